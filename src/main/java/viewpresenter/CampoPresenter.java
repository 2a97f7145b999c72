/*
 * Lays out eleven tappable selector views on a pitch container and moves them into the shape of a
 * chosen formation. Each selector is inflated once and kept in seletores in creation order with a
 * 1-based slot id. getCampoMethod turns a scheme number into a table method that maps slot ids to
 * fractions of the field, and changeSelectorPositions scales those by the stored width and height
 * into pixel centers. The methods that change a single selector take its 0-based list index,
 * re-measure the view and re-center it on its stored point, so a scheme must be applied first or
 * they center on (0, 0).
 */
package viewpresenter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.RequestOptions;
import com.alvevan.spfcapp.MainActivity;
import com.alvevan.spfcapp.R;
import com.google.android.material.math.MathUtils;

import data.EscalacaoData;

import java.util.ArrayList;
import java.util.List;

import utils.AsyncOperation;
import utils.TRACKING;
import utils.UTILS;

public class CampoPresenter extends MainViewPresenter {

    /**
     * Pitch container; createSelectors empties and fills it, and each selector is placed inside it
     * with setX and setY.
     */
    RelativeLayout relativeLayout;
    /**
     * Scheme number handed to getCampoMethod; starts at 1 (get343), and passSize reapplies
     * whatever value it holds.
     */
    int esquema = 1;
    /**
     * Selectors in creation order, so list index equals slot id minus one.
     */
    List<Seletor> seletores = new ArrayList<>();

    /**
     * Holds the pitch width in pixels; changeSelectorPositions multiplies it by a slot's x
     * fraction.
     */
    int weight;
    int height;
    /**
     * Read at tap time rather than when the handler is built, so a listener set after construction
     * still receives taps; null means taps are ignored.
     */
    OnClickListener onClickListener;


    /**
     * Context and parent are stored before initView runs because createSelectors inflates through
     * context; afterwards the selectors exist but stay transparent until changeEsquema or passSize
     * places them.
     */
    public CampoPresenter(Activity context, int layout, ViewGroup viewHolder, int width, int height) {
        this.context = context;
        this.viewHolder = viewHolder;
        weight = width;
        this.height = height;
        Log.d("Campo", "w:" + width + "| h :" + height);
        initView(layout, viewHolder);
    }

    /**
     * btn is the 0-based list index of the tapped selector, the same index changeButtonNOME,
     * changeButtonImgNome and removeAtleta take.
     */
    public interface OnClickListener {
        void OnClick(int btn);
    }

    /**
     * Replaces any earlier listener; null turns tap reporting off.
     */
    public void setClickListenet(OnClickListener listener) {
        onClickListener = listener;
    }

    /**
     * Builds the view through the base class, finds the pitch container, creates eleven selectors
     * in it, then makes the result the only child of viewParent.
     */
    @Override
    protected View initView(int layoutRes, ViewGroup viewParent) {
        View v = super.initView(layoutRes, viewParent);
        relativeLayout = v.findViewById(R.id.relative_campo);
        createSelectors(11);
        viewParent.removeAllViews();
        viewParent.addView(v);
        return v;
    }

    /**
     * Call whenever the pitch's real size is known or changes; the current scheme is re-run so
     * every center is recomputed from the new size.
     */
    public void passSize(int w, int h) {
        weight = w;
        height = h;
        changeEsquema(esquema);
        Log.d("Campo", "w:" + w + "| h :" + h);
    }

    /**
     * Inflates quant selectors only while the list holds fewer than quant entries. Each is
     * transparent, gets a Seletor with a 1-based id and a (0, 0) placeholder point, and reports
     * its 0-based loop index on tap, so Seletor id 1 reports 0.
     */
    public void createSelectors(int quant) {
        relativeLayout.removeAllViews();
        if(seletores.size() < quant ){
            for (int i = 0; i < quant; i++) {
                // The lambda needs an effectively final copy of the loop index.
                final int id = i;
                View v = LayoutInflater.from(context).inflate(R.layout.include_campo_selector, null, false);
                v.findViewById(R.id.btn_selector).setOnClickListener(view -> {
                    if (onClickListener != null)
                        onClickListener.OnClick(id);
                });
                // Stays invisible until putButton sets alpha to 1 after a real position is
                // computed.
                v.setAlpha(0f);
                relativeLayout.addView(v);
                // Ids 1 to 11 are the keys every formation table switches on.
                seletores.add(new Seletor(i + 1, v, new Vector2(0, 0)));
            }
        }



    }

    /**
     * Takes a scheme number from 1 to 17 and moves every selector using the last size from the
     * constructor or passSize.
     */
    public void changeEsquema(int esquema) {
        this.esquema = esquema;
        changeSelectorPositions(getCampoMethod(esquema));
    }

    /**
     * Labels and images are set first, which re-measures each filled view, so the putButton calls
     * inside changeSelectorPositions then center with up-to-date sizes.
     */
    public void changeEsquema(EscalacaoData data) {
        this.esquema = data.getEsquema();
        changeImageOptions(data);
        changeSelectorPositions(getCampoMethod(data.getEsquema()));
    }

    /**
     * Player i in data goes to seletores index i, at most eleven players. Each gets an image when
     * the player has one, a label of its value plus a percent sign (35 gives "35%"), and is
     * re-centered on its current stored point.
     */
    void changeImageOptions(EscalacaoData data){
        this.esquema = data.getEsquema();

        // Rebuilds the selectors when the list is empty so the loop has views to fill.
        if(seletores == null || seletores.size() <= 0){
            createSelectors(11);
        }

        if(seletores.size() > 0){
            for (int i = 0; i < data.getPlayers().size(); i++) {
                Seletor sel = seletores.get(i) ;
                View v = sel.view;
                View btnSel = v.findViewById(R.id.btn_selector);
                TextView name = v.findViewById(R.id.txt_selector);
                name.setVisibility(View.VISIBLE);
                ImageView img = v.findViewById(R.id.img_atleta);
                // Without an image the view keeps what it already shows; otherwise Glide options
                // request 32-bit ARGB decoding.
                if(data.getPlayers().get(i).getImg() != null)
                    UTILS.getImageAt(context,data.getPlayers().get(i).getImg(),img,new RequestOptions().format(DecodeFormat.PREFER_ARGB_8888));

                name.setText(data.getPlayers().get(i).getPerc() + "%");

                // measure(0, 0) passes UNSPECIFIED specs, so the view reports its natural size;
                // half of each is subtracted so the view's center, not its corner, sits on
                // sel.pos.
                v.measure(0, 0);
                int pw = v.getMeasuredWidth() / 2;
                int ph = v.getMeasuredHeight() / 2;

                sel.view.setX(sel.pos.x - pw);
                sel.view.setY(sel.pos.y - ph);

                // This empty handler replaces the one from createSelectors, so taps on filled
                // selectors no longer reach onClickListener.
                btnSel.setOnClickListener(e -> {
                });
                // Leaves after index 10, the eleventh player, so later players are never read.
                if(i == 10){
                    return;
                }
            }
        }




    }

    /**
     * x is the fraction times the width; y is 0.95 minus the fraction, times the height, so larger
     * fractions sit higher on screen. With width 1080, height 1600 and fraction (0.5, 0.45) the
     * center becomes (540, 800).
     */
    void changeSelectorPositions(CampoInterface campo) {
        for (int i = 0; i < seletores.size(); i++) {
            // Looks up by the 1-based slot id, not the list index.
            Vector2 pos = campo.GetPos(seletores.get(i).id);
            float w = getMargin(weight, pos.x);
            // Fraction 0 lands 5% above the bottom edge; fraction 0.06 lands at 0.89 of the
            // height.
            float h = getMargin(height, 0.95f - pos.y);
            seletores.get(i).setPos(new Vector2(w, h));
            putButton(seletores.get(i));

        }

    }

    /**
     * Reveals the selector and centers it on seletor.pos using its last measured size; a view not
     * yet measured reports 0, so its top-left corner lands on the point.
     */
    void putButton(Seletor seletor) {
        seletor.view.setAlpha(1);
        int pw = seletor.view.getMeasuredWidth() / 2;
        int ph = seletor.view.getMeasuredHeight() / 2;
        // lerp with amount 1 returns the end value, so the view jumps straight to the target.
        float x = MathUtils.lerp(seletor.view.getX(), seletor.pos.x - pw, 1);
        float y = MathUtils.lerp(seletor.view.getY(), seletor.pos.y - ph, 1);
        seletor.view.setX(x);
        seletor.view.setY(y);
    }

    /**
     * Marks the selector at index id as filled: the plus becomes a minus, the button drops to 70%
     * opacity, and each space in the name becomes a line break, so a three-word name takes three
     * lines. An id outside the list throws IndexOutOfBoundsException.
     */
    public void changeButtonNOME(int id, String nome) {
        new AsyncOperation(context, 40, 999, MainActivity.emptyAsync, TRACKING.TRACKING_SELETORESCALACAO_ADICIONAR, id).execute();
        Seletor sel = seletores.get(id);
        View v = sel.view;
        View btnSel = v.findViewById(R.id.btn_selector);
        TextView name = v.findViewById(R.id.txt_selector);
        TextView plus = v.findViewById(R.id.txt_plus);

        plus.setText("-");
        btnSel.setAlpha(0.7f);
        name.setText(nome.replace(" ", "\n"));
        name.setVisibility(View.VISIBLE);

        // Re-measuring is needed because the new label changes the view's size.
        v.measure(0, 0);
        int pw = v.getMeasuredWidth() / 2;
        int ph = v.getMeasuredHeight() / 2;

        sel.view.setX(sel.pos.x - pw);
        sel.view.setY(sel.pos.y - ph);

    }

    /**
     * Like changeButtonNOME but also loads the image at url and keeps the button fully opaque. The
     * extra 10 in ph lifts the view 10 pixels above true centering: a measured height of 120 gives
     * 70 instead of 60.
     */
    public void changeButtonImgNome(int id, String url,String nome) {
        new AsyncOperation(context, 40, 999, MainActivity.emptyAsync, TRACKING.TRACKING_SELETORESCALACAO_ADICIONAR, id).execute();
        Seletor sel = seletores.get(id);

        View v = sel.view;
        View btnSel = v.findViewById(R.id.btn_selector);
        TextView name = v.findViewById(R.id.txt_selector);
        TextView plus = v.findViewById(R.id.txt_plus);
        ImageView img = v.findViewById(R.id.img_atleta);
        UTILS.getImageAt(context, url, img);
        plus.setText("-");
        btnSel.setAlpha(1);
        name.setText(nome.replace(" ", "\n"));
        name.setVisibility(View.VISIBLE);

        v.measure(0, 0);
        int pw = v.getMeasuredWidth() / 2;
        int ph = (v.getMeasuredHeight() / 2) + 10;

        sel.view.setX(sel.pos.x - pw);
        sel.view.setY(sel.pos.y - ph);

    }

    /**
     * Clears the selector's image and re-centers the view; label and minus sign keep their current
     * state.
     */
    public void removeAtleta(int id) {
        // Same call as in changeButtonNOME except for the REMOVER id in place of ADICIONAR.
        new AsyncOperation(context, 40, 999, MainActivity.emptyAsync, TRACKING.TRACKING_SELETORESCALACAO_REMOVER, id).execute();
        Seletor sel = seletores.get(id);
        View v = sel.view;
        ImageView img = v.findViewById(R.id.img_atleta);
        // An emptied ImageView can change the measured size used below.
        img.setImageBitmap(null);
        v.measure(0, 0);
        int pw = v.getMeasuredWidth() / 2;
        int ph = v.getMeasuredHeight() / 2;

        sel.view.setX(sel.pos.x - pw);
        sel.view.setY(sel.pos.y - ph);
    }

    /**
     * Returns the table method for the scheme as a reference on this instance; numbers 1 to 17
     * each have one, any other number returns null.
     */
    CampoInterface getCampoMethod(int esquema) {
        CampoInterface camp = null;
        switch (esquema) {
            case 1:
                camp = this::get343;
                break;
            case 2:
                camp = this::get352;
                break;
            case 3:
                camp = this::get4132;
                break;
            case 4:
                camp = this::get41212;
                break;
            case 5:
                camp = this::get4141;
                break;
            case 6:
                camp = this::get4222;
                break;
            case 7:
                camp = this::get4231;
                break;
            case 8:
                camp = this::get424;
                break;
            case 9:
                camp = this::get433;
                break;
            case 10:
                camp = this::get433falso9;
                break;
            case 11:
                camp = this::get4411;
                break;
            case 12:
                camp = this::get442;
                break;
            case 13:
                camp = this::get451;
                break;
            case 14:
                camp = this::get5212;
                break;
            case 15:
                camp = this::get523;
                break;
            case 16:
                camp = this::get532;
                break;
            case 17:
                camp = this::get541;
                break;

        }
        return camp;
    }

    /**
     * Scheme 11. Every table returns the fraction pair of slot ids 1 to 11, null for other ids,
     * and puts slot 1 at (0.5, 0.06). Here slots 2 to 5 and 6 to 9 form two rows of four, then one
     * slot at 0.62 and one at 0.8.
     */
    Vector2 get4411(int pos) {
        switch (pos) {
            case 1:
                return new Vector2(0.5f, 0.06f);
            case 2:
                return new Vector2(0.11f, 0.25f);
            case 3:
                return new Vector2(0.35f, 0.22f);
            case 4:
                return new Vector2(0.65f, 0.22f);
            case 5:
                return new Vector2(0.89f, 0.25f);
            case 6:
                return new Vector2(0.11f, 0.5f);
            case 7:
                return new Vector2(0.35f, 0.5f);
            case 8:
                return new Vector2(0.65f, 0.5f);
            case 9:
                return new Vector2(0.89f, 0.5f);
            case 10:
                return new Vector2(0.5f, 0.62f);
            case 11:
                return new Vector2(0.5f, 0.8f);
            default:
                return null;
        }
    }

    /**
     * Scheme 14: a row of five with its center lowest at 0.18, a pair at 0.44, one at 0.62 and a
     * pair at 0.78.
     */
    Vector2 get5212(int pos) {
        switch (pos) {
            case 1:
                return new Vector2(0.5f, 0.06f);
            case 2:
                return new Vector2(0.11f, 0.25f);
            case 3:
                return new Vector2(0.32f, 0.22f);
            case 4:
                return new Vector2(0.5f, 0.18f);
            case 5:
                return new Vector2(0.68f, 0.22f);
            case 6:
                return new Vector2(0.89f, 0.25f);
            case 7:
                return new Vector2(0.33f, 0.44f);
            case 8:
                return new Vector2(0.67f, 0.44f);
            case 9:
                return new Vector2(0.5f, 0.62f);
            case 10:
                return new Vector2(0.32f, 0.78f);
            case 11:
                return new Vector2(0.68f, 0.78f);
            default:
                return null;
        }
    }

    /**
     * Scheme 7: a row of four, a pair at 0.42, three across at 0.63, one at 0.82; slots 1 to 8
     * match get4222.
     */
    Vector2 get4231(int pos) {
        switch (pos) {
            case 1:
                return new Vector2(0.5f, 0.06f);
            case 2:
                return new Vector2(0.11f, 0.25f);
            case 3:
                return new Vector2(0.35f, 0.22f);
            case 4:
                return new Vector2(0.65f, 0.22f);
            case 5:
                return new Vector2(0.89f, 0.25f);
            case 6:
                return new Vector2(0.33f, 0.42f);
            case 7:
                return new Vector2(0.67f, 0.42f);
            case 8:
                return new Vector2(0.22f, 0.63f);
            case 9:
                return new Vector2(0.5f, 0.63f);
            case 10:
                return new Vector2(0.78f, 0.63f);
            case 11:
                return new Vector2(0.5f, 0.82f);
            default:
                return null;
        }
    }

    /**
     * Scheme 6: after the row of four, three pairs at 0.42, 0.63 and 0.82.
     */
    Vector2 get4222(int pos) {
        switch (pos) {
            case 1:
                return new Vector2(0.5f, 0.06f);
            case 2:
                return new Vector2(0.11f, 0.25f);
            case 3:
                return new Vector2(0.35f, 0.22f);
            case 4:
                return new Vector2(0.65f, 0.22f);
            case 5:
                return new Vector2(0.89f, 0.25f);
            case 6:
                return new Vector2(0.33f, 0.42f);
            case 7:
                return new Vector2(0.67f, 0.42f);
            case 8:
                return new Vector2(0.22f, 0.63f);
            case 9:
                return new Vector2(0.78f, 0.63f);
            case 10:
                return new Vector2(0.33f, 0.82f);
            case 11:
                return new Vector2(0.67f, 0.82f);
            default:
                return null;
        }
    }

    /**
     * Scheme 13: a row of four, five slots between 0.45 and 0.54 with slot 8 lowest, and one at
     * 0.78.
     */
    Vector2 get451(int pos) {
        switch (pos) {
            case 1:
                return new Vector2(0.5f, 0.06f);
            case 2:
                return new Vector2(0.11f, 0.25f);
            case 3:
                return new Vector2(0.35f, 0.22f);
            case 4:
                return new Vector2(0.65f, 0.22f);
            case 5:
                return new Vector2(0.89f, 0.25f);
            case 6:
                return new Vector2(0.11f, 0.5f);
            case 7:
                return new Vector2(0.33f, 0.54f);
            case 8:
                return new Vector2(0.5f, 0.45f);
            case 9:
                return new Vector2(0.67f, 0.54f);
            case 10:
                return new Vector2(0.89f, 0.5f);
            case 11:
                return new Vector2(0.5f, 0.78f);
            default:
                return null;
        }
    }

    /**
     * Scheme 12: matches get4411 for slots 1 to 9; slots 10 and 11 form a pair at 0.78.
     */
    Vector2 get442(int pos) {
        switch (pos) {
            case 1:
                return new Vector2(0.5f, 0.06f);
            case 2:
                return new Vector2(0.11f, 0.25f);
            case 3:
                return new Vector2(0.35f, 0.22f);
            case 4:
                return new Vector2(0.65f, 0.22f);
            case 5:
                return new Vector2(0.89f, 0.25f);
            case 6:
                return new Vector2(0.11f, 0.5f);
            case 7:
                return new Vector2(0.35f, 0.5f);
            case 8:
                return new Vector2(0.65f, 0.5f);
            case 9:
                return new Vector2(0.89f, 0.5f);
            case 10:
                return new Vector2(0.32f, 0.78f);
            case 11:
                return new Vector2(0.68f, 0.78f);
            default:
                return null;
        }
    }

    /**
     * Scheme 3: a row of four, one center slot at 0.43, three across at 0.62, a pair at 0.82.
     */
    Vector2 get4132(int pos) {
        switch (pos) {
            case 1:
                return new Vector2(0.5f, 0.06f);
            case 2:
                return new Vector2(0.11f, 0.25f);
            case 3:
                return new Vector2(0.35f, 0.22f);
            case 4:
                return new Vector2(0.65f, 0.22f);
            case 5:
                return new Vector2(0.89f, 0.25f);
            case 6:
                return new Vector2(0.5f, 0.43f);
            case 7:
                return new Vector2(0.2f, 0.62f);
            case 8:
                return new Vector2(0.5f, 0.62f);
            case 9:
                return new Vector2(0.8f, 0.62f);
            case 10:
                return new Vector2(0.32f, 0.82f);
            case 11:
                return new Vector2(0.68f, 0.82f);
            default:
                return null;
        }
    }

    /**
     * Scheme 1: three across at 0.25, four at 0.5, then sides at 0.75 and center at 0.8.
     */
    Vector2 get343(int pos) {
        switch (pos) {
            case 1:
                return new Vector2(0.5f, 0.06f);
            case 2:
                return new Vector2(0.2f, 0.25f);
            case 3:
                return new Vector2(0.5f, 0.25f);
            case 4:
                return new Vector2(0.8f, 0.25f);
            case 5:
                return new Vector2(0.11f, 0.5f);
            case 6:
                return new Vector2(0.35f, 0.5f);
            case 7:
                return new Vector2(0.65f, 0.5f);
            case 8:
                return new Vector2(0.89f, 0.5f);
            case 9:
                return new Vector2(0.2f, 0.75f);
            case 10:
                return new Vector2(0.5f, 0.8f);
            case 11:
                return new Vector2(0.8f, 0.75f);
            default:
                return null;
        }
    }

    /**
     * Scheme 4: after the row of four, slots 6 to 9 form a diamond from 0.41 to 0.65 with sides at
     * 0.53, then a pair at 0.82.
     */
    Vector2 get41212(int pos) {
        switch (pos) {
            case 1:
                return new Vector2(0.5f, 0.06f);
            case 2:
                return new Vector2(0.11f, 0.25f);
            case 3:
                return new Vector2(0.35f, 0.22f);
            case 4:
                return new Vector2(0.65f, 0.22f);
            case 5:
                return new Vector2(0.89f, 0.25f);
            case 6:
                return new Vector2(0.5f, 0.41f);
            case 7:
                return new Vector2(0.25f, 0.53f);
            case 8:
                return new Vector2(0.5f, 0.65f);
            case 9:
                return new Vector2(0.75f, 0.53f);
            case 10:
                return new Vector2(0.32f, 0.82f);
            case 11:
                return new Vector2(0.68f, 0.82f);
            default:
                return null;
        }
    }

    /**
     * Scheme 5: a row of four, a center slot at 0.41, a second row of four at 0.6 on the same x
     * positions, one at 0.8.
     */
    Vector2 get4141(int pos) {
        switch (pos) {
            case 1:
                return new Vector2(0.5f, 0.06f);
            case 2:
                return new Vector2(0.11f, 0.25f);
            case 3:
                return new Vector2(0.35f, 0.22f);
            case 4:
                return new Vector2(0.65f, 0.22f);
            case 5:
                return new Vector2(0.89f, 0.25f);
            case 6:
                return new Vector2(0.5f, 0.41f);
            case 7:
                return new Vector2(0.11f, 0.6f);
            case 8:
                return new Vector2(0.35f, 0.6f);
            case 9:
                return new Vector2(0.65f, 0.6f);
            case 10:
                return new Vector2(0.89f, 0.6f);
            case 11:
                return new Vector2(0.5f, 0.8f);
            default:
                return null;
        }
    }

    /**
     * Scheme 8: a row of four, a pair at 0.5, and a second row of four with outer slots at 0.78
     * and inner at 0.82.
     */
    Vector2 get424(int pos) {
        switch (pos) {
            case 1:
                return new Vector2(0.5f, 0.06f);
            case 2:
                return new Vector2(0.11f, 0.25f);
            case 3:
                return new Vector2(0.35f, 0.22f);
            case 4:
                return new Vector2(0.65f, 0.22f);
            case 5:
                return new Vector2(0.89f, 0.25f);
            case 6:
                return new Vector2(0.33f, 0.5f);
            case 7:
                return new Vector2(0.67f, 0.5f);
            case 8:
                return new Vector2(0.11f, 0.78f);
            case 9:
                return new Vector2(0.35f, 0.82f);
            case 10:
                return new Vector2(0.65f, 0.82f);
            case 11:
                return new Vector2(0.89f, 0.78f);
            default:
                return null;
        }
    }

    /**
     * Scheme 10: same as get433 except slot 10 at 0.71 instead of 0.8.
     */
    Vector2 get433falso9(int pos) {
        switch (pos) {
            case 1:
                return new Vector2(0.5f, 0.06f);
            case 2:
                return new Vector2(0.11f, 0.25f);
            case 3:
                return new Vector2(0.35f, 0.22f);
            case 4:
                return new Vector2(0.65f, 0.22f);
            case 5:
                return new Vector2(0.89f, 0.25f);
            case 6:
                return new Vector2(0.31f, 0.52f);
            case 7:
                return new Vector2(0.5f, 0.45f);
            case 8:
                return new Vector2(0.69f, 0.52f);
            case 9:
                return new Vector2(0.2f, 0.75f);
            case 10:
                return new Vector2(0.5f, 0.71f);
            case 11:
                return new Vector2(0.8f, 0.75f);
            default:
                return null;
        }
    }

    /**
     * Scheme 9: a row of four, three slots with center at 0.45 and sides at 0.52, then three with
     * center at 0.8 and sides at 0.75.
     */
    Vector2 get433(int pos) {
        switch (pos) {
            case 1:
                return new Vector2(0.5f, 0.06f);
            case 2:
                return new Vector2(0.11f, 0.25f);
            case 3:
                return new Vector2(0.35f, 0.22f);
            case 4:
                return new Vector2(0.65f, 0.22f);
            case 5:
                return new Vector2(0.89f, 0.25f);
            case 6:
                return new Vector2(0.31f, 0.52f);
            case 7:
                return new Vector2(0.5f, 0.45f);
            case 8:
                return new Vector2(0.69f, 0.52f);
            case 9:
                return new Vector2(0.2f, 0.75f);
            case 10:
                return new Vector2(0.5f, 0.8f);
            case 11:
                return new Vector2(0.8f, 0.75f);
            default:
                return null;
        }
    }

    /**
     * Scheme 2: slots 1 to 8 match get343; then a center slot at 0.63 and a pair at 0.82.
     */
    Vector2 get352(int pos) {
        switch (pos) {
            case 1:
                return new Vector2(0.5f, 0.06f);
            case 2:
                return new Vector2(0.2f, 0.25f);
            case 3:
                return new Vector2(0.5f, 0.25f);
            case 4:
                return new Vector2(0.8f, 0.25f);
            case 5:
                return new Vector2(0.11f, 0.5f);
            case 6:
                return new Vector2(0.35f, 0.5f);
            case 7:
                return new Vector2(0.65f, 0.5f);
            case 8:
                return new Vector2(0.89f, 0.5f);
            case 9:
                return new Vector2(0.32f, 0.82f);
            case 10:
                return new Vector2(0.5f, 0.63f);
            case 11:
                return new Vector2(0.68f, 0.82f);
            default:
                return null;
        }
    }

    /**
     * Scheme 17: the row of five shared with get5212, get532 and get523, four across at 0.5, one
     * at 0.78.
     */
    Vector2 get541(int pos) {
        switch (pos) {
            case 1:
                return new Vector2(0.5f, 0.06f);
            case 2:
                return new Vector2(0.11f, 0.25f);
            case 3:
                return new Vector2(0.32f, 0.22f);
            case 4:
                return new Vector2(0.5f, 0.18f);
            case 5:
                return new Vector2(0.68f, 0.22f);
            case 6:
                return new Vector2(0.89f, 0.25f);
            case 7:
                return new Vector2(0.11f, 0.5f);
            case 8:
                return new Vector2(0.35f, 0.5f);
            case 9:
                return new Vector2(0.65f, 0.5f);
            case 10:
                return new Vector2(0.89f, 0.5f);
            case 11:
                return new Vector2(0.5f, 0.78f);
            default:
                return null;
        }
    }

    /**
     * Scheme 16: a row of five, three across with center at 0.48 and sides at 0.5, a pair at 0.78.
     */
    Vector2 get532(int pos) {
        switch (pos) {
            case 1:
                return new Vector2(0.5f, 0.06f);
            case 2:
                return new Vector2(0.11f, 0.25f);
            case 3:
                return new Vector2(0.32f, 0.22f);
            case 4:
                return new Vector2(0.5f, 0.18f);
            case 5:
                return new Vector2(0.68f, 0.22f);
            case 6:
                return new Vector2(0.89f, 0.25f);
            case 7:
                return new Vector2(0.2f, 0.5f);
            case 8:
                return new Vector2(0.5f, 0.48f);
            case 9:
                return new Vector2(0.8f, 0.5f);
            case 10:
                return new Vector2(0.33f, 0.78f);
            case 11:
                return new Vector2(0.67f, 0.78f);
            default:
                return null;
        }
    }

    /**
     * Scheme 15: a row of five, a pair at 0.44, then sides at 0.73 and center at 0.78.
     */
    Vector2 get523(int pos) {
        switch (pos) {
            case 1:
                return new Vector2(0.5f, 0.06f);
            case 2:
                return new Vector2(0.11f, 0.25f);
            case 3:
                return new Vector2(0.32f, 0.22f);
            case 4:
                return new Vector2(0.5f, 0.18f);
            case 5:
                return new Vector2(0.68f, 0.22f);
            case 6:
                return new Vector2(0.89f, 0.25f);
            case 7:
                return new Vector2(0.33f, 0.44f);
            case 8:
                return new Vector2(0.67f, 0.44f);
            case 9:
                return new Vector2(0.2f, 0.73f);
            case 10:
                return new Vector2(0.5f, 0.78f);
            case 11:
                return new Vector2(0.8f, 0.73f);
            default:
                return null;
        }
    }

    /**
     * Truncates toward zero: 1000 and 0.333 give 333.
     */
    int getMargin(int x, float y) {
        return (int) ((x) * (y));
    }

    /**
     * Holds fractional table positions and, in Seletor.pos, pixel centers.
     */
    static class Vector2 {
        public float x;
        public float y;

        public Vector2(float _x, float _y) {
            x = _x;
            y = _y;
        }
    }

    /**
     * Binds a 1-based slot id to its view and the pixel point its center should sit on; pos is
     * replaced by changeSelectorPositions.
     */
    static class Seletor {
        public int id;
        public View view;
        public Vector2 pos;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public View getView() {
            return view;
        }

        public void setView(View view) {
            this.view = view;
        }

        public Vector2 getPos() {
            return pos;
        }

        public void setPos(Vector2 pos) {
            this.pos = pos;
        }

        public Seletor(int _id, View _view, Vector2 _pos) {
            id = _id;
            view = _view;
            pos = _pos;
        }
    }

    /**
     * Single method, so each table method can be passed by method reference; GetPos receives a
     * 1-based slot id.
     */
    public interface CampoInterface {
        Vector2 GetPos(int pos);
    }

}
