/*
 * Shared base that holds the activity and the target container and inflates layouts for the
 * home-screen presenters.
 */
package viewpresenter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MainViewPresenter {

    public Activity context;
    public ViewGroup viewHolder;

    protected View initView(int layout, android.view.ViewGroup viewGroup) {

        //Configura o mainView
        LayoutInflater inflater = LayoutInflater.from(context);

        // The view is not attached here; each subclass adds it itself.
        return inflater.inflate(layout, viewGroup, false);
    }

}
