/*
 * Shows ChatMessageData rows as chat bubbles. tipo 1 is aligned to the start with one background
 * colour, and any other tipo to the end with another. The text and the picture each appear only
 * when present. The caller passes the whole reloaded conversation to addMessages, which appends
 * only ids not yet listed. Existing rows keep their place, and no message is ever removed or
 * updated.
 */
package adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvevan.spfcapp.R;

import data.ChatMessageData;

import java.util.ArrayList;
import java.util.List;

import utils.UTILS;

/**
 * The contact chat: the user's messages on the right, the club's answers (tipo 1) on the left,
 * each with its text, its picture if any and its date.
 */
public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.ViewHolder> {

    List<ChatMessageData> data;
    Context context;

    public MessageAdapter(List<ChatMessageData> data, Context context) {
        // A copy, so later reloads go through addMessages rather than through the caller's list.
        this.data = new ArrayList<>(data);
        this.context = context;
    }

    /**
     * Appends the messages not shown yet. The chat comes whole on every reload, so the messages
     * already listed (same id) are skipped.
     */
    public void addMessages(List<ChatMessageData> messages) {
        // A null reload changes nothing and sends no notification.
        if (messages == null) {
            return;
        }
        int start = data.size();
        // Each incoming message is compared by id with every listed one, including those appended
        // earlier in this same loop, so a duplicate within one reload is dropped too. The work
        // grows with both list sizes multiplied.
        for (ChatMessageData message : messages) {
            boolean shown = false;
            for (ChatMessageData old : data) {
                if (old.getId() == message.getId()) {
                    shown = true;
                    break;
                }
            }
            if (!shown) {
                data.add(message);
            }
        }
        // Only the new tail is announced. With 12 listed and a reload of 14 holding the 12 known
        // ids, rows 12 and 13 are inserted.
        if (data.size() > start) {
            notifyItemRangeInserted(start, data.size() - start);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_message, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ChatMessageData message = data.get(position);
        boolean doClube = message.getTipo() == 1;

        // The outer row's gravity places the bubble; both branches set it because a recycled
        // holder may come from the other side.
        holder.linha.setGravity(doClube ? Gravity.START : Gravity.END);
        holder.balao.setBackgroundColor(doClube ? Color.parseColor("#EEEEEE") : Color.parseColor("#FFD6D6"));

        // Text and picture each set their visibility in both branches, so a recycled holder does
        // not keep the previous message's content.
        if (message.getTexto() != null && !message.getTexto().isEmpty()) {
            holder.texto.setVisibility(View.VISIBLE);
            holder.texto.setText(message.getTexto());
        } else {
            holder.texto.setVisibility(View.GONE);
        }

        if (message.getImg() != null && !message.getImg().isEmpty()) {
            holder.imagem.setVisibility(View.VISIBLE);
            UTILS.getImageAt(context, message.getImg(), holder.imagem);
        } else {
            holder.imagem.setVisibility(View.GONE);
        }

        holder.data.setText(message.getDataHora() != null ? UTILS.formatDateFromDB(message.getDataHora()) : "");
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        LinearLayout linha, balao;
        TextView texto, data;
        ImageView imagem;

        public ViewHolder(View itemView) {
            super(itemView);
            // The row's root view must itself be a LinearLayout, or this cast throws
            // ClassCastException.
            linha = (LinearLayout) itemView;
            balao = itemView.findViewById(R.id.view_balao_message);
            texto = itemView.findViewById(R.id.txt_texto_message);
            imagem = itemView.findViewById(R.id.img_message);
            data = itemView.findViewById(R.id.txt_data_message);
        }
    }
}
