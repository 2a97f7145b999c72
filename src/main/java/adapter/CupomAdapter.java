/*
 * Fills a grid of voucher cells, one per bitmap in list. The first cupons cells show their earned
 * back image and the rest show a front icon. Cells whose position matches a prize quantity in
 * itens get a prize icon and a click that reports the prize's index. When cuponAdd is set, the
 * newly earned cell spins from front to back after a delay while the other cells fade to 40%
 * alpha. animState triggers further alpha passes, and the Interaction listener is called when a
 * spin ends and when the last cell is drawn, so the caller can drive the next step.
 */
package adapter;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.alvevan.spfcapp.R;

import data.VoucherItemData;

import java.util.List;

public class CupomAdapter extends BaseAdapter {
    private List<Bitmap> list;
    /**
     * Each item's getQtd() is a 1-based cell number, so qtd 5 marks the cell at position 4 as a
     * prize.
     */
    private List<VoucherItemData> itens;
    Context context;
    Interaction listener;

    Animation animSlideLeft, animSlideRight, animFadeIn;
    /**
     * Number of earned vouchers; cells at positions 0 to cupons - 1 show the back image.
     */
    private int cupons;
    /**
     * A no-argument Handler posts to the looper of the thread that creates the adapter, so delayed
     * spins run on that thread.
     */
    private Handler myHandler = new Handler();
    private SpinRunnable mRunnable;

    /**
     * 1-based position of the voucher just earned, or -1 when no spin is pending.
     */
    int cuponAdd = -1;
    long DURATION = 100;
    private boolean on_attach = true;
    /**
     * Holds none, firtAlpha or lastAlpha; it selects the alpha pass done in getView and the
     * listener callback fired for the last cell.
     */
    private String animState = "none";


    public CupomAdapter(Context context, List<Bitmap> list,List<VoucherItemData> itens, int cupons,Interaction listener) {
        this.context = context;
        this.list = list;
        this.itens = itens;
        this.cupons = cupons;
        this.listener = listener;
    }

    public int getCupons() {
        return cupons;
    }

    public void setCupons(int cupons) {
        this.cupons = cupons;
        // Changing the count drops any alpha pass, so the refreshed grid only shows the new earned
        // state.
        animState = "none";
        notifyDataSetChanged();
    }

    public String getAnimState() {
        return animState;
    }

    public void setAnimState(String animState) {
        this.animState = animState;
        notifyDataSetChanged();
    }

    public int getCuponAdd() {
        return cuponAdd;
    }

    /**
     * Unlike the other setters, this does not refresh the grid; the value is read on the next
     * getView, for example after setCupons or setAnimState.
     */
    public void setCuponAdd(int cuponAdd) {
        this.cuponAdd = cuponAdd;
    }

    //REPRESENTA A QUANTIDADE TOTAL DE VALE QUE O USUÁRIO DEVE TER!
    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        initValues();
        View view;

        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.adapter_cupon_list, null);
            // Only newly inflated cells fade in from 0; recycled cells keep whatever alpha they
            // had.
            FadeIN(view, position,0f,DURATION);
        } else {
            view = convertView;
        }

        View holderBack = view.findViewById(R.id.holder_image_back);
        ImageView iconPresente = view.findViewById(R.id.img_icon_presente);
        ImageView background = view.findViewById(R.id.image_view_back);
        background.setImageBitmap(list.get(position));
        ImageView ivFront = view.findViewById(R.id.image_view);
        ivFront.setImageResource(R.drawable.icon_cupom);
        // A recycled view may come from a prize position, so its gift icon and click go first.
        iconPresente.setVisibility(View.GONE);
        view.setOnClickListener(null);

        if(itens != null && itens.size() > 0){
            for (int i = 0; i < itens.size(); i++) {
                // If several items share a qtd, the later item's click listener replaces the
                // earlier one, so OnClick reports the later index.
                if(position == itens.get(i).getQtd()-1){
                    ivFront.setImageResource(R.drawable.icon_cupom_premio);
                    iconPresente.setVisibility(View.VISIBLE);
                    int finalI = i;
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                             listener.OnClick(finalI);
                        }
                    });
                }
            }
        }

        // Earned cells show the back image, except the cell at cuponAdd - 1, whose front stays
        // until SpinRunnable flips it. Example: cupons 3 and cuponAdd 3 give back images at 0 and
        // 1, a front waiting to spin at 2, and fronts from 3 on.
        if (position <= cupons - 1) {
            if (position != (cuponAdd - 1)) {
                holderBack.setVisibility(View.VISIBLE);
                ivFront.setVisibility(View.GONE);
            }
        } else {
            holderBack.setVisibility(View.GONE);
            ivFront.setVisibility(View.VISIBLE);
        }

        // DELAY PARA DEIXAR COMEÇAR PELO ÚLTIMO CUPOM
        int cuponAdd = this.cuponAdd;
        // Only the local copy is decremented to a 0-based index, so the field keeps its 1-based
        // value across getView calls.
        if(cuponAdd != -1){
            --cuponAdd;
            if (position == cuponAdd) {
                Log.d("Anim-Adapter", "Spin");
                mRunnable = new SpinRunnable(holderBack, ivFront, position);
                // Each matching getView replaces mRunnable and posts a new spin 800 ms later.
                myHandler.postDelayed(mRunnable, 800);
            } else {
                // Every other cell dims from full alpha to 40% while the new cell waits to spin.
                FadeOUT(view,position,DURATION/5);
            }
        } else  {
            // In the lastAlpha state the last earned cell stays at full alpha and the other cells
            // rise from 0.4 back to 1.
            if(animState == "lastAlpha"){
                if(position == cupons - 1){
                    view.setAlpha(1f);
                } else FadeIN(view,position,0.4f,DURATION/5); //ANIMA OS ITENS RESTANTES DEIXANDO PARA O MESMO NIVEL ALPHA DO ÚLTIMO ITEM
            }
        }

        if(position >= list.size() - 1){ //ULTIMO ITEM DA LISTA
            if(animState == "firtAlpha") {
                Log.d("Anim-Adapter", "FirtAlpha");
                listener.AnimAlpha(); // ANIMA 100% ALPHA DO ÚLTIMO ITEM
            }
            if(animState == "lastAlpha") {
                Log.d("Anim-Adapter", "LastAlpha");
                listener.AnimLast(); // ANIMA 40% ALPHA DO ÚLTIMO ITEM
            }
        }
        return view;
    }

    void initValues() {
        animSlideLeft = AnimationUtils.loadAnimation(context, R.anim.slide_left);
        animSlideRight = AnimationUtils.loadAnimation(context, R.anim.slide_righ);
        animFadeIn = AnimationUtils.loadAnimation(context, R.anim.fade_in);
    }

    /**
     * Flips one cell. The front icon runs slide_spin_in; when that ends, the front is hidden, the
     * back is shown and runs slide_spin_off. Only when the second animation ends does the listener
     * get AnimSpin.
     */
    class SpinRunnable implements Runnable {
        View ivBack;
        ImageView ivFront;
        int position;

        public SpinRunnable(View ivBack, ImageView ivFront, int position) {
            this.ivBack = ivBack;
            this.ivFront = ivFront;
            this.position = position;
        }

        @Override
        public void run() {
            Animation animSpinIn = AnimationUtils.loadAnimation(context, R.anim.slide_spin_in);
            animSpinIn.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) { }

                @Override
                public void onAnimationEnd(Animation animation) {
                    ivFront.setVisibility(View.GONE);
                    ivBack.setVisibility(View.VISIBLE);
                    Animation animSpinOff = AnimationUtils.loadAnimation(context, R.anim.slide_spin_off);
                    animSpinOff.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }
                        @Override
                        public void onAnimationEnd(Animation animation) {
                             listener.AnimSpin(); // CHAMA A PRÓXIMA ANIMAÇÃO DE CUPOM
                        }
                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    ivBack.startAnimation(animSpinOff);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            ivFront.startAnimation(animSpinIn);
        }
    }


    /**
     * ANIMAÇÕES
     * */
    private void FadeIN(View view, int position,float alphaLevel,long durationItem) {

        // While on_attach is true, the delay is durationItem × (position + 1) / 3 in integer
        // milliseconds. With DURATION 100, a new cell at position 5 waits 200 ms before its 500 ms
        // fade.
        if (!on_attach) {
            position = -1;
        }
        boolean isNotFirtItem = position == -1;
        position += 1;
        view.setAlpha(alphaLevel); // DEFINI O NIVEL ALPHA INICIAL DESEJADO
        AnimatorSet animSet = new AnimatorSet();
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(view, "alpha", alphaLevel, 0.5f, 1.0f);// FAZ A ANIMAÇÃO PARA DEIXAR COM 100% DE ALPHA
        ObjectAnimator.ofFloat(view, "alpha", alphaLevel).start();
        animator2.setStartDelay(isNotFirtItem ? (durationItem / 2) : (durationItem * position) / 3);
        animator2.setDuration(500);
        animSet.play(animator2);
        animator2.start();
    }

    private void FadeOUT(View view, int position,long durationItem) {

        // With durationItem DURATION / 5 = 20, position 2 waits 20 × 3 / 3 = 20 ms and position 0
        // waits 20 / 3 = 6 ms before fading from 1 to 0.4 over 500 ms.
        if (!on_attach) {
            position = -1;
        }
        boolean isNotFirtItem = position == -1;
        position += 1;
        view.setAlpha(1); // DEFINI O NIVEL ALPHA INICIAL DESEJADO
        AnimatorSet animSet = new AnimatorSet();
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(view, "alpha",1, 0.4f);// FAZ A ANIMAÇÃO PARA DEIXAR COM 40% DE ALPHA
        ObjectAnimator.ofFloat(view, "alpha",1).start();// FAZ A ANIMAÇÃO PARA DEIXAR COM 100% DE ALPHA
        animator2.setStartDelay(isNotFirtItem ? (durationItem / 2) : (durationItem * position) / 3);
        animator2.setDuration(500);
        animSet.play(animator2);
        animator2.start();
    }


    /**
     * OnClick gets the itens index of the tapped prize and AnimSpin fires when a spin ends.
     * AnimAlpha and AnimLast fire when the last cell is drawn in the firtAlpha and lastAlpha
     * states.
     */
    public interface Interaction{
        void OnClick(int position);
        void AnimSpin();
        void AnimAlpha();
        void AnimLast();
    }


}
