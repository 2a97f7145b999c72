/*
 * Shows one match card per PartidaData for a ViewPager, inflating the layout resource passed to
 * the constructor. Each page gets both club images, the stadium, an optional title and header, a
 * purchase button and a row of channel icons built from a comma-separated id list. The time is
 * filled only when hide is false. The three constructors differ in whether hide and a purchase
 * Listener are set, and without a listener the purchase button opens the match's link through an
 * ACTION_VIEW intent.
 */
package pager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.alvevan.spfcapp.R;

import data.PartidaData;

import java.util.List;

import utils.UTILS;

public class NextGamePageAdapter extends PagerAdapter {

    Context context;
    List<PartidaData> list;

    /**
     * Layout resource id from the caller; it must contain every view id that ViewHolder looks up.
     */
    int layout = 0;
    /**
     * When true the time text is not set, leaving whatever the layout holds.
     */
    boolean hide = false;

    public NextGamePageAdapter(Context context, List<PartidaData> data, int layout) {
        this.context = context;
        this.list = data;
        this.layout = layout;
    }

    public NextGamePageAdapter(Context context, List<PartidaData> data, int layout, boolean hide) {
        this.context = context;
        this.list = data;
        this.layout = layout;
        this.hide = hide;
    }

    public NextGamePageAdapter(Context context, List<PartidaData> data, int layout, boolean hide, Listener listener) {
        this.context = context;
        this.list = data;
        this.layout = layout;
        this.hide = hide;
        this.listener = listener;
    }

    public interface Listener{
        void OnPurchase(PartidaData obj);
    }

    /**
     * Assigned only by the five-argument constructor; null otherwise, which selects the intent
     * path on purchase.
     */
    Listener listener;

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public boolean isViewFromObject(View v, Object o) {
        return v == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        View mview = LayoutInflater.from(context).inflate(layout,container,false);

        ViewHolder holder = new ViewHolder(mview);

        final PartidaData obj = list.get(position);

        if(!list.get(position).isGames()){
            holder.txtVs.setVisibility(View.GONE);
        }

        UTILS.getImageAt(context,obj.getClubeImg1(),holder.image1);
        UTILS.getImageAt(context,obj.getClubeImg2(),holder.image2);

        if(!hide){
            holder.timer.setText(UTILS.formatHourFromDBEvent(obj.getDataHora()));
        }

        holder.local.setText(obj.getEstadio());

        if(obj.getTitle() != null){
            holder.txtCampeonato.setText(obj.getTitle());
        }

        // The header block is made visible only for a non-null, non-empty header; otherwise its
        // visibility stays as the layout sets it.
        if(obj.getHeader() != null){
            if(!obj.getHeader().isEmpty()){
                holder.tipoPartida.setVisibility(View.VISIBLE);
                holder.txtTipoPartida.setText(obj.getHeader());
            }
        }

        // Without a link the button is INVISIBLE rather than GONE, so it still takes its space and
        // the card layout does not shift.
        if(obj.getLinkCompra() != null) {
            holder.comprar.setVisibility(View.VISIBLE);
            holder.comprar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A supplied listener takes over the purchase entirely; the link is opened
                    // here only when there is none.
                    if(listener != null){
                        listener.OnPurchase(obj);
                    }
                    else{
                        String ancora = obj.getLinkCompra();
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(ancora));
                        context.startActivity(i);
                    }
                }
            });
        }
        else{
            holder.comprar.setVisibility(View.INVISIBLE);
        }

        // Comma-separated channel ids, e.g. "3,7" or "3, 7" adds two icons in that order. Spaces
        // around an id are dropped, and an empty entry adds no icon.
        if (obj.getIdTransmissao() != null) {

            String[] idsTransmissao = obj.getIdTransmissao().split(",");

            Log.d("Async",obj.getIdTransmissao() + "  :  " + idsTransmissao.length);

            for(int i = 0;i<idsTransmissao.length;i++){
                if(!idsTransmissao[i].trim().isEmpty()){
                    addTransmistion(holder.tvs,idsTransmissao[i].trim());
                }
            }
        }

        // Added only once all views are filled; destroyItem removes this same view object.
        container.addView(mview);

        return mview;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Adds one channel icon with 10 px left padding, keeping its aspect ratio through
     * adjustViewBounds. The id must be numeric: Integer.parseInt throws NumberFormatException on
     * an entry like "x", which aborts building the page.
     */
    void addTransmistion(LinearLayout l,String id){

        ImageView img = new ImageView(context);
        img.setPadding(10,0,0,0);
        img.setAdjustViewBounds(true);
        img.setImageResource(UTILS.getChanelD(Integer.parseInt(id)));
        l.addView(img);
    }

    /**
     * Looks up each child view once per page; an id missing from the layout leaves its field null.
     */
    class ViewHolder {

        public View tipoPartida;
        public TextView txtTipoPartida;
        public ImageView imgTipoPartida;
        public TextView txtCampeonato;
        public TextView txtVs;
        public ImageView image1;
        public ImageView image2;
        public TextView timer;
        public TextView local;

        public LinearLayout tvs;

        public Button comprar;

        public ViewHolder(View v) {
            tipoPartida = v.findViewById(R.id.view_ag_tipo);
            txtTipoPartida = v.findViewById(R.id.txt_age_tipo);
            imgTipoPartida = v.findViewById(R.id.img_age_tipo);
            txtCampeonato = v.findViewById(R.id.txt_tipo_jogo);
            txtVs = v.findViewById(R.id.txt_versus);
            image1 = v.findViewById(R.id.img_time_1);
            image2 = v.findViewById(R.id.img_time_2);
            timer = v.findViewById(R.id.txt_jogo_time);
            local = v.findViewById(R.id.txt_jogo_local);
            tvs = v.findViewById(R.id.view_where_watch);
            comprar = v.findViewById(R.id.btn_comprar);
        }
    }
}
