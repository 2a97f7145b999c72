/*
 * Inflates a layout through the base presenter, wraps the result in a ViewHolder and makes it the
 * only child of the parent given to the constructor.
 */
package viewpresenter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import models.user.UserModel;

public class CarteirinhaPresenter extends MainViewPresenter {


    /**
     * Set by initView before the constructor returns.
     */
    ViewHolder mHolder;

    public CarteirinhaPresenter(Activity context, int layout, ViewGroup viewHolder){
        this.context = context;
        this.viewHolder = viewHolder;
        initView(layout, viewHolder);
    }


    @Override
    protected View initView(int layout, ViewGroup viewParent) {
        View v = super.initView(layout, viewParent);
        mHolder = new ViewHolder(v);
        // Emptying the parent first leaves the inflated view as its sole child.
        viewParent.removeAllViews();
        viewParent.addView(v);
        return v;
    }

    class ViewHolder {
        ImageView userImage, galo;
        ImageView bgGalo;
        ImageView userQrCode;
        TextView userName, userID;
        TextView userDate, userCadastro;
        View imagesHolder;
        View mainView;


        public ViewHolder(View v) {

        }

    }

    public void initValues(UserModel user){

    }


    String createId(int len) {
        return "";
    }


}
