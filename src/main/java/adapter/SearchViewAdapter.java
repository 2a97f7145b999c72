/*
 * Renders search result groups in a list, one row per SearchData. Each row shows a label for the
 * item's type, a result count and, for one type, an icon. Rows reuse their looked-up views through
 * a holder stored in the view tag. Tapping a row hands that row's SearchData to the
 * ISearchSelectable callback, when one was given.
 */
package adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.alvevan.spfcapp.R;

import data.SearchData;

import java.util.List;

public class SearchViewAdapter extends ArrayAdapter<SearchData> {
    Context context;
    Activity activity;
    int layoutResourceId;
    List<SearchData> data = null;
    ISearchSelectable callback = null;
    private final static String TAG = SearchViewAdapter.class.getSimpleName();

    public interface ISearchSelectable {
        public void OnSearchSelected(final SearchData search_data);
    }

    /**
     * The ArrayAdapter gets the application context, while string lookups and inflation go through
     * the activity.
     */
    public SearchViewAdapter(Activity activity, int layoutResourceId, List<SearchData> data, ISearchSelectable callback) {
        super(activity.getApplicationContext(), layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = activity.getApplicationContext();
        this.data = data;
        this.activity = activity;
        this.callback = callback;
    }

    static class SearchDataHolder {
        ImageView imgIcon;
        TextView txtTitle;
        TextView txtResults;
        LinearLayout btnBg;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A position past the list returns the recycled view unchanged, which may be null.
        if(position >= data.size())
            return convertView;

        View row = convertView;
        SearchDataHolder holder = null;

        // A new row looks up its views once and stores the holder in its tag; a recycled row reads
        // the holder back.
        if (row == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new SearchDataHolder();
            holder.btnBg = row.findViewById(R.id.btnBg);
            holder.imgIcon = row.findViewById(R.id.imgIcon);
            holder.txtTitle = row.findViewById(R.id.txtTitle);
            holder.txtResults = row.findViewById(R.id.txtResults);
            row.setTag(holder);
        }
        else {
            holder = (SearchDataHolder) row.getTag();
        }

        final SearchData item = data.get(position);

        int idIcon = -1;
        String strType;
        // Each listed type id maps to one label string, and only 107 also sets an icon. Any other
        // id falls back to the default search label.
        switch (item.getIdTipo()) {
            case 105:
                strType = activity.getString(R.string.news);
                break;
            case 106:
                strType = activity.getString(R.string.wall);
                break;
            case 107:
                strType = activity.getString(R.string.recipes);
                idIcon = R.drawable.ic_nocircle_receitas;
                break;
            case 108:
                strType = activity.getString(R.string.catalog);
                break;
            case 109:
                strType = activity.getString(R.string.trainings);
                break;
            case 110:
                strType = activity.getString(R.string.products);
                break;
            case 111:
                strType = activity.getString(R.string.informatives);
                break;
            case 112:
                strType = activity.getString(R.string.awards);
                break;
            case 114:
                strType = activity.getString(R.string.agenda);
                break;
            default:
                strType = activity.getString(R.string.puratos_search);
                break;
        }

        // The icon is loaded only when the type set one; otherwise imgIcon is left as it was.
        if (idIcon != -1) {
            Glide.with(getContext()).load(idIcon).into(holder.imgIcon);
        }

        holder.txtTitle.setText(strType);

        // A total of exactly 1 picks the singular text and any other count, 0 included, the
        // plural. The count is then placed into the chosen format.
        int idTex = item.getTot() == 1 ? R.string.x_results_s : R.string.x_results_p;
        holder.txtResults.setText(String.format(activity.getString(idTex), item.getTot()));

        if (callback != null) {
            // The listener is set again on each bind, so it captures this row's item rather than
            // the one a recycled row showed before.
            holder.btnBg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callback.OnSearchSelected(item);
                }
            });
        }

        return row;
    }
}
