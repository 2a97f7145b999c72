package fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Base of the app's fragments. activity is set when the fragment is attached, before
 * onCreateView; bind runs once the view exists (before onResume) and unbind when it goes.
 * onReload and onBackPressed are hooks for the fragments holder.
 */
public abstract class MainFragment extends Fragment {

    protected Activity activity;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        activity = requireActivity();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bind();
    }

    @Override
    public void onDestroyView() {
        unbind();
        super.onDestroyView();
    }

    public void bind() {
    }

    public void unbind() {
    }

    public void onReload() {
    }

    public void onBackPressed() {
    }

    public Activity getLifecycleActivity() {
        return activity;
    }
}
