/*
 * Puts a user header into a given container: photo, name, coins and the pending check-in badge,
 * with taps on the notification button and the check-in card passed to a Listener from the caller.
 * The constructor stores what initView needs; initView takes its view from MainViewPresenter,
 * looks up its children through a ViewHolder, fills them with initValues and puts the view into
 * the emptied container.
 */
package viewpresenter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.alvevan.spfcapp.R;

import models.user.UserModel;

import utils.UTILS;

public class UserHeaderPresenter extends MainViewPresenter {

    ViewHolder mHolder;
    UserModel dataModel;
    int checkin;
    Listener listener;

    public UserHeaderPresenter(Activity context, int layout, ViewGroup viewGroup, UserModel dataModel, int checkin, Listener listener){
        this.context = context;
        viewHolder = viewGroup;
        // Must be set before initView, which fills the header from them.
        this.dataModel = dataModel;
        this.checkin = checkin;
        this.listener = listener;

        initView(layout, viewGroup);
    }

    @Override
    protected View initView(int layout, ViewGroup view) {
        //Configura o mainView
        View holderView = super.initView(layout, view);
        mHolder = new ViewHolder(holderView);

        initValues(dataModel);

        // A new header replaces the previous one.
        view.removeAllViews();
        view.addView(holderView);

        return holderView;
    }

    /**
     * Inicia os valores na tela: foto, nome, moedas e check-ins
     * @param user usuário
     */
    void initValues(UserModel user){
        RequestOptions options = new RequestOptions()
                .circleCrop()
                .placeholder(R.drawable.ic_placeholderuser)
                .error(R.drawable.ic_placeholderuser);
        // The photo is cropped to a circle, with the user placeholder shown while it loads and
        // again if the load fails.
        UTILS.getImageAt(context, user.getImg(), mHolder.userImage, options);

        mHolder.userName.setText(user.getNome());

        // "moeda" for 0 and 1, "moedas" from 2 on.
        int moedas = user.getMoedas();
        // For 1 coin this reads "1 " plus the moeda string, for 5 it reads "5 " plus moedas; a
        // negative count also takes the singular.
        mHolder.userMoedas.setText(moedas + " " + context.getResources().getString(moedas <= 1 ? R.string.moeda : R.string.moedas));

        // The count of check-ins waiting shows only when there is one.
        mHolder.checkinCount.setText(String.valueOf(checkin));
        // GONE rather than INVISIBLE, so a hidden badge takes no room in the header.
        mHolder.checkinCount.setVisibility(checkin > 0 ? View.VISIBLE : View.GONE);

        // Each tap calls the listener given to the constructor directly; neither call passes any
        // data from the header.
        mHolder.notification.setOnClickListener(v -> listener.OnNotificationClick());
        mHolder.checkinCard.setOnClickListener(v -> listener.OnCardClick());
    }

    public interface Listener{
        void OnNotificationClick();
        void OnCardClick();
    }

    /**
     * Looks each child up once, by its id in the inflated header layout.
     */
    static class ViewHolder{
        ImageView userImage;
        TextView userName;
        TextView userMoedas;
        View notification;
        View checkinCard;
        TextView checkinCount;

        public ViewHolder(View view){
            userImage = view.findViewById(R.id.img_header_user);
            userName = view.findViewById(R.id.txt_header_nome);
            userMoedas = view.findViewById(R.id.txt_header_moedas);
            notification = view.findViewById(R.id.btn_header_notification);
            checkinCard = view.findViewById(R.id.view_header_checkin);
            checkinCount = view.findViewById(R.id.txt_header_checkin);
        }
    }

}
