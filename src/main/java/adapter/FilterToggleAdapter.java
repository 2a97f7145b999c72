/*
 * Shows each FilterData as a CheckBox in a row inflated from the layout id the caller gives, which
 * must contain check_filter. The on/off state lives in toggled, a list parallel to data by
 * position, rather than in the views, so it survives row recycling. Ticking a box writes into
 * toggled, and setToggle sets every entry and rebinds. getToggled reads the ticked filters back
 * out.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import com.alvevan.spfcapp.R;

import data.FilterData;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of filters that are each switched on or off. All start off.
 */
public class FilterToggleAdapter extends RecyclerView.Adapter<FilterToggleAdapter.ViewHolder> {

    List<FilterData> data;
    Context context;
    int layout;
    /**
     * Whether each filter, by position, is on.
     */
    List<Boolean> toggled = new ArrayList<>();

    public FilterToggleAdapter(List<FilterData> data, Context context, int layout) {
        this.data = new ArrayList<>(data);
        this.context = context;
        this.layout = layout;
        // One entry per filter, so indices in toggled match indices in data; no method adds to
        // either list afterwards, so the sizes stay equal.
        for (int i = 0; i < this.data.size(); i++) {
            toggled.add(false);
        }
    }

    /**
     * Switches every filter on or off.
     */
    public void setToggle(boolean toggle) {
        for (int i = 0; i < toggled.size(); i++) {
            toggled.set(i, toggle);
        }
        notifyDataSetChanged();
    }

    /**
     * The filters that are on, in list order.
     */
    public List<FilterData> getToggled() {
        List<FilterData> result = new ArrayList<>();
        // Walks data and toggled together by index. With three filters and only the second on, the
        // result holds just that filter.
        for (int i = 0; i < data.size(); i++) {
            if (toggled.get(i)) {
                result.add(data.get(i));
            }
        }
        return result;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        FilterData filter = data.get(position);

        // Cleared before setChecked, so restoring the stored state does not reach a listener as if
        // the user had ticked the box.
        holder.check.setOnCheckedChangeListener(null);
        holder.check.setText(filter.getTitulo());
        holder.check.setChecked(toggled.get(position));
        holder.check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The position is read at tick time rather than captured at bind, so it follows
                // the row if it moves. NO_POSITION, when the holder has no current adapter
                // position, writes nothing.
                int index = holder.getAdapterPosition();
                if (index != RecyclerView.NO_POSITION) {
                    toggled.set(index, isChecked);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        CheckBox check;

        public ViewHolder(View itemView) {
            super(itemView);
            check = itemView.findViewById(R.id.check_filter);
        }
    }
}
