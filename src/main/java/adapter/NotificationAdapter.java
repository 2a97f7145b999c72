/*
 * Shows the notification titles in a scrolling list and passes taps and the end of the list to a
 * Listener. The screen fills it with the constructor or setData, appends later pages with addData,
 * and onBindViewHolder calls onBottom when the last row is bound, so the screen can fetch the next
 * page. The adapter keeps its own copy of the list, so changes to the caller's list show only once
 * passed in again.
 */
package adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvevan.spfcapp.R;

import data.NotificationData;

import java.util.ArrayList;
import java.util.List;

/**
 * The notifications received, by title. A tap opens what the notification points to.
 */
public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.ViewHolder> {

    Activity activity;
    List<NotificationData> data;
    Listener listener;
    /**
     * The list size at which onBottom was last called, so each end of the list asks once.
     */
    private int lastAsked = -1;

    public NotificationAdapter(Activity activity, List<NotificationData> data, Listener listener) {
        this.activity = activity;
        // Copied, so setData and addData change only this adapter's list; a null list throws here.
        this.data = new ArrayList<>(data);
        this.listener = listener;
    }

    /**
     * Replaces the notifications with a first page.
     */
    public void setData(List<NotificationData> list) {
        data = new ArrayList<>(list);
        // Resetting lets the end of the new first page ask again, even when it has the same size
        // as the old list.
        lastAsked = -1;
        notifyDataSetChanged();
    }

    /**
     * Appends a further page of notifications.
     */
    public void addData(List<NotificationData> list) {
        // With nothing added the size stays equal to lastAsked, so an empty page also stops
        // further onBottom calls until setData brings a new list.
        if (list == null || list.isEmpty()) {
            return;
        }
        // Example: with 20 rows and a page of 10, start is 20 and rows 20 to 29 are announced as
        // inserted, so the rows already shown are not rebound.
        int start = data.size();
        data.addAll(list);
        notifyItemRangeInserted(start, list.size());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.adapter_notification, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final NotificationData notification = data.get(position);

        holder.titulo.setText(notification.getTitulo());
        // Only the title takes taps, not the whole row; the captured notification is the one of
        // this bind, so a recycled holder reports its new item.
        holder.titulo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.isPressed(notification);
            }
        });

        // Example: with 20 rows, binding position 19 calls onBottom and sets lastAsked to 20;
        // scrolling back over 19 asks nothing more until addData makes 30 rows and position 29 is
        // bound.
        if (position >= data.size() - 1 && lastAsked != data.size()) {
            lastAsked = data.size();
            listener.onBottom();
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public interface Listener {
        void isPressed(NotificationData data);
        void onBottom();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView titulo;

        public ViewHolder(View itemView) {
            super(itemView);
            titulo = itemView.findViewById(R.id.txt_titulo_notification);
        }
    }
}
