/*
 * Android fragment that places eleven selector views on a football-field layout and moves them
 * into the formation chosen by a string or numeric code. onCreateView inflates the field and adds
 * eleven hidden selectors to the seletores list. changeEsquema picks a CampoInterface table of
 * fractional coordinates, and changeSelectorPositions turns those fractions into pixel centres
 * using the container's current size. putButton then centres and reveals each view. The list index
 * (0..10) is what clicks report and what changeButton and removeAtleta take, while Seletor.id
 * (1..11) is the key into the coordinate tables. Positioning needs relativeLayout to be laid out,
 * because getWidth and getHeight return 0 before that and every selector would then land at 0.
 */
package fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvevan.spfcapp.MainActivity;
import com.alvevan.spfcapp.R;

import data.EscalaAtleta;
import data.EscalacaoData;

import java.util.ArrayList;
import java.util.List;

import utils.AsyncOperation;
import utils.TRACKING;

public class CampoFragment extends MainFragment {
    /**
     * Selectors in creation order; index a holds the selector whose id is a + 1, so list position
     * and table key always differ by one.
     */
    List<Seletor> seletores = new ArrayList<>();

    /**
     * Container the selector views are added to; its width and height are the base for every pixel
     * position.
     */
    RelativeLayout relativeLayout;
    View view;
    /**
     * Receives the 0-based index of a tapped selector; may be null, in which case taps are
     * ignored.
     */
    OnClickListener onClickListener;

    public CampoFragment(){
        super();
    }
    /**
     * A fragment rebuilt by the system uses the no-argument constructor, so the listener given
     * here is absent after such a rebuild until setClickListenet supplies one.
     */
    public CampoFragment(OnClickListener onClickListener){
        super();
        this.onClickListener = onClickListener;
    }

    public void setClickListenet(OnClickListener listener){
        this.onClickListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        view = inflater.inflate(R.layout.fragment_campo, container, false);

        relativeLayout = view.findViewById(R.id.relative_campo);

        // A new layout gets selectors of its own; those of a layout shown before are gone with it.
        seletores.clear();
        // Must run after relativeLayout is assigned, since createSelectors adds the inflated views
        // to it.
        createSelectors(11);

        return view;
    }

    /**
     * Builds amount selectors in order, each hidden with alpha 0 and given a placeholder position
     * of (0,0) until a formation is applied.
     */
    void createSelectors(int amount){
        // Skipped once the list holds amount or more. onCreateView empties it first, so each new
        // layout gets its own.
        if(seletores.size() < amount) {
            for(int a = 0; a < amount; a++) {
                // Effectively-final copy of the loop counter so the anonymous listener can capture
                // it; it is the 0-based list index, not the 1-based id.
                int id = a;
                // Inflated against relativeLayout without attaching so its layout params fit a
                // RelativeLayout, then added explicitly below.
                View includedLayout = LayoutInflater.from(getLifecycleActivity()).inflate(R.layout.include_campo_selector, relativeLayout, false);

                Button btn = includedLayout.findViewById(R.id.btn_selector);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(onClickListener != null){
                            // Reports the list index, so a selector created at a = 3 reports 3
                            // while its table key is 4.
                            onClickListener.OnClick(id);
                        }
                    }
                });

                // Kept invisible until putButton places it, so selectors do not flash at the
                // container's corner before a formation exists.
                includedLayout.setAlpha(0);
                relativeLayout.addView(includedLayout);
                // Id a + 1 makes the first selector (a = 0) use table entry 1, which every table
                // places at (0.5, 0.06).
                seletores.add(new Seletor(a + 1, includedLayout, new Vector2(0, 0)));
            }
        }
    }

    /**
     * Accepts keys such as "433" or "433falso9"; see getCampoMethod(String) for the full set.
     */
    public void changeEsquema(String esquema){
        changeSelectorPositions(getCampoMethod(esquema));
    }

    /**
     * Numeric codes 1 to 17 map to the same tables as the string keys, in the order listed in
     * getCampoMethod(int).
     */
    public void changeEsquema(int esquema){changeSelectorPositions(getCampoMethod(esquema));};

    /**
     * Text is filled before positions are recomputed, so the positioning pass works on selectors
     * that already show the player data.
     */
    public void changeEsquema(EscalacaoData data){
        changeImageOptions(data);
        changeSelectorPositions(getCampoMethod(data.getEsquema()));
    }

    /**
     * Writes each player's percentage and name into the selector with the same index, then
     * recentres it on its stored pos.
     */
    void changeImageOptions(EscalacaoData escalacao){
        // Recreates the eleven selectors if the list was emptied; relies on relativeLayout from
        // onCreateView.
        if(seletores == null || seletores.size() <= 0){
            createSelectors(11);
        }

        if(seletores.size() > 0) {
            // Walks the player list, not the selector list, so a twelfth player would make
            // seletores.get(a) throw IndexOutOfBoundsException; fewer than eleven leaves the later
            // selectors unchanged.
            for (int a = 0; a < escalacao.getPlayers().size(); a++) {
                Seletor seletor = seletores.get(a);
                View layout = seletor.view;

                Button btn = layout.findViewById(R.id.btn_selector);
                TextView txt_name = layout.findViewById(R.id.txt_selector);

                EscalaAtleta atleta = escalacao.getPlayers().get(a);

                // getPerc 75 becomes the button text "75%".
                btn.setText(atleta.getPerc() + "%");
                // Each space becomes a line break, so a two-word name shows on two lines under the
                // button.
                txt_name.setText(atleta.getName().replace(" ", "\n"));

                // A MeasureSpec of 0 means UNSPECIFIED, so the view reports the size its new text
                // needs even before the next layout pass.
                layout.measure(0, 0);
                int width = layout.getMeasuredWidth() / 2;
                int height = layout.getMeasuredHeight() / 2;
                // pos is a centre point, so half the measured size is subtracted to get the
                // top-left corner; at this point pos may still be the previous formation's value.
                seletor.view.setX(seletor.pos.x - width);
                seletor.view.setY(seletor.pos.y - height);

                // Replaces the listener set in createSelectors with one that does nothing, so
                // selectors filled here no longer call onClickListener.
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }
        }
    }

    /**
     * Looks up each selector's point by its 1-based id, converts it to pixels, stores it as the
     * new pos and shows the view there.
     */
    void changeSelectorPositions(CampoInterface campoMethod){
        for(int a = 0; a < seletores.size(); a++){
            // campoMethod comes straight from getCampoMethod and is used unchecked, so only
            // recognised codes may reach here.
            Vector2 position = campoMethod.GetPos(seletores.get(a).id);
            int x = getMargin(relativeLayout.getWidth(), position.x);
            // Table y grows from the bottom goal upward while screen y grows downward; 0.95 - y
            // flips it. In a 1000 px tall layout the keeper at 0.06 lands near 890 px from the top
            // and a table value of 0.8 near 150 px.
            int y = getMargin(relativeLayout.getHeight(), 0.95f - position.y);
            seletores.get(a).setPos(new Vector2(x, y));

            putButton(seletores.get(a));
        }
    }

    /**
     * Makes the selector visible and centres it on pos using its laid-out size.
     */
    void putButton(Seletor seletor){
        seletor.view.setAlpha(1);
        // getWidth and getHeight are the last laid-out size; for a view not yet laid out both are
        // 0 and its top-left corner sits on pos.
        int width = seletor.view.getWidth() / 2;
        int height = seletor.view.getHeight() / 2;
        seletor.view.setX(seletor.pos.x - width);
        seletor.view.setY(seletor.pos.y - height);
    }

    /**
     * pos is the 0-based list index the click listener reported; a value outside 0..10 makes
     * seletores.get throw.
     */
    public void changeButton(int pos, String info){
        // Starts an AsyncOperation tagged TRACKING_SELETORESCALACAO_ADICIONAR with this index
        // before the view changes.
        new AsyncOperation(activity, 40, 999, MainActivity.emptyAsync, TRACKING.TRACKING_SELETORESCALACAO_ADICIONAR, pos).execute();

        Seletor seletor = seletores.get(pos);
        View layout = seletor.view;

        Button btn = layout.findViewById(R.id.btn_selector);
        TextView txt_name = layout.findViewById(R.id.txt_selector);

        // The "-" label and 0.7 alpha mark a filled selector; removeAtleta restores "+" and full
        // alpha.
        btn.setText("-");
        btn.setAlpha(0.7f);
        txt_name.setText(info);

        // Measured again because info changes the label's size, and the centre must stay on pos.
        layout.measure(0, 0);
        int width = layout.getMeasuredWidth() / 2;
        int height = layout.getMeasuredHeight() / 2;
        seletor.view.setX(seletor.pos.x - width);
        seletor.view.setY(seletor.pos.y - height);
    }

    /**
     * Returns the selector at list index pos to its empty state and logs the removal with
     * TRACKING_SELETORESCALACAO_REMOVER.
     */
    public void removeAtleta(int pos){
        new AsyncOperation(activity, 40, 999, MainActivity.emptyAsync, TRACKING.TRACKING_SELETORESCALACAO_REMOVER, pos).execute();

        Seletor seletor = seletores.get(pos);
        View layout = seletor.view;

        Button btn = layout.findViewById(R.id.btn_selector);
        TextView txt_name = layout.findViewById(R.id.txt_selector);

        // Same label, alpha and caption pattern as an empty selector, then recentred the same way
        // as in changeButton.
        btn.setText("+");
        btn.setAlpha(1f);
        txt_name.setText("Selecionar");

        layout.measure(0, 0);
        int width = layout.getMeasuredWidth() / 2;
        int height = layout.getMeasuredHeight() / 2;
        seletor.view.setX(seletor.pos.x - width);
        seletor.view.setY(seletor.pos.y - height);
    }

    /**
     * Maps each key to an adapter over one coordinate table; any other string, including a case
     * variant, yields null.
     */
    CampoInterface getCampoMethod(String esquema){
        switch (esquema){
            case "343":
                return new CampoInterface() {
                    @Override
                    public Vector2 GetPos(int pos) {
                        return  get343(pos);
                    }
                };
            case "352":
                return new CampoInterface() {
                    @Override
                    public Vector2 GetPos(int pos) {
                        return  get352(pos);
                    }
                };
            case "424":
                return new CampoInterface() {
                    @Override
                    public Vector2 GetPos(int pos) {
                        return  get424(pos);
                    }
                };
            case "433":
                return new CampoInterface() {
                    @Override
                    public Vector2 GetPos(int pos) {
                        return  get433(pos);
                    }
                };
            case "442":
                return new CampoInterface() {
                    @Override
                    public Vector2 GetPos(int pos) {
                        return  get442(pos);
                    }
                };
            case "451":
                return new CampoInterface() {
                    @Override
                    public Vector2 GetPos(int pos) {
                        return  get451(pos);
                    }
                };
            case "523":
                return new CampoInterface() {
                    @Override
                    public Vector2 GetPos(int pos) {
                        return  get523(pos);
                    }
                };
            case "532":
                return new CampoInterface() {
                    @Override
                    public Vector2 GetPos(int pos) {
                        return  get532(pos);
                    }
                };
            case "541":
                return new CampoInterface() {
                    @Override
                    public Vector2 GetPos(int pos) {
                        return  get541(pos);
                    }
                };
            case "4141":
                return new CampoInterface() {
                    @Override
                    public Vector2 GetPos(int pos) {
                        return  get4141(pos);
                    }
                };
            case "41212":
                return new CampoInterface() {
                    @Override
                    public Vector2 GetPos(int pos) {
                        return  get41212(pos);
                    }
                };
            case "5212":
                return new CampoInterface() {
                    @Override
                    public Vector2 GetPos(int pos) {
                        return  get5212(pos);
                    }
                };
            case "4411":
                return new CampoInterface() {
                    @Override
                    public Vector2 GetPos(int pos) {
                        return  get4411(pos);
                    }
                };
            case "433falso9":
                return new CampoInterface() {
                    @Override
                    public Vector2 GetPos(int pos) {
                        return  get433falso9(pos);
                    }
                };
            case "4222":
                return new CampoInterface() {
                    @Override
                    public Vector2 GetPos(int pos) {
                        return get4222(pos);
                    }
                };
            case "4231":
                return new CampoInterface() {
                    @Override
                    public Vector2 GetPos(int pos) {
                        return get4231(pos);
                    }
                };
            // The key "4131" uses the get4132 table, the same one numeric code 3 selects.
            case "4131":
                return new CampoInterface() {
                    @Override
                    public Vector2 GetPos(int pos) {
                        return get4132(pos);
                    }
                };
            // A null result is passed on by changeEsquema to changeSelectorPositions, which calls
            // GetPos on it.
            default: return null;
        }
    }

    /**
     * Codes 1 to 17 each select one table; any other number, such as 0, yields null exactly like
     * an unknown string key.
     */
    CampoInterface getCampoMethod(int esquema){
        switch (esquema){
            case 1: return new CampoInterface() {
                @Override
                public Vector2 GetPos(int pos) {return get343(pos);} };

            case 2: return new CampoInterface() {
            @Override
            public Vector2 GetPos(int pos) { return get352(pos); } };

            case 3: return new CampoInterface() {
            @Override
            public Vector2 GetPos(int pos) { return get4132(pos); } };

            case 4: return new CampoInterface() {
            @Override
            public Vector2 GetPos(int pos) { return get41212(pos); } };

            case 5: return new CampoInterface() {
            @Override
            public Vector2 GetPos(int pos) { return get4141(pos); } };

            case 6: return new CampoInterface() {
            @Override
            public Vector2 GetPos(int pos) { return get4222(pos); } };

            case 7: return new CampoInterface() {
            @Override
            public Vector2 GetPos(int pos) { return get4231(pos); } };

            case 8: return new CampoInterface() {
            @Override
            public Vector2 GetPos(int pos) { return get424(pos); } };

            case 9: return new CampoInterface() {
            @Override
            public Vector2 GetPos(int pos) { return get433(pos); } };

            case 10: return new CampoInterface() {
            @Override
            public Vector2 GetPos(int pos) { return get433falso9(pos); } };

            case 11: return new CampoInterface() {
            @Override
            public Vector2 GetPos(int pos) { return get4411(pos); } };

            case 12: return new CampoInterface() {
            @Override
            public Vector2 GetPos(int pos) { return get442(pos); } };

            case 13: return new CampoInterface() {
            @Override
            public Vector2 GetPos(int pos) { return get451(pos); } };

            case 14: return new CampoInterface() {
            @Override
            public Vector2 GetPos(int pos) {return get5212(pos); } };

            case 15: return new CampoInterface() {
            @Override
            public Vector2 GetPos(int pos) { return get523(pos); } };

            case 16: return new CampoInterface() {
            @Override
            public Vector2 GetPos(int pos) { return get532(pos); } };

            case 17: return new CampoInterface() {
            @Override
            public Vector2 GetPos(int pos) { return get541(pos); } };
            default: return null;
        }
    }

    /**
     * Every table returns a centre as fractions of the field (x from the left, y from the own
     * goal) for ids 1 to 11 and null for any other id. Here three at y 0.25, four across at 0.5,
     * and three between 0.75 and 0.8.
     */
    Vector2 get343(int pos){
        Vector2 point = null;
        switch (pos){
            case 1: point = new Vector2(0.5f, 0.06f); break;
            case 2: point = new Vector2(0.2f, 0.25f); break;
            case 3: point = new Vector2(0.5f, 0.25f); break;
            case 4: point = new Vector2(0.8f, 0.25f); break;
            case 5: point = new Vector2(0.11f, 0.5f); break;
            case 6: point = new Vector2(0.35f, 0.5f); break;
            case 7: point = new Vector2(0.65f, 0.5f); break;
            case 8: point = new Vector2(0.89f, 0.5f); break;
            case 9: point = new Vector2(0.2f, 0.75f); break;
            case 10: point = new Vector2(0.5f, 0.8f); break;
            case 11: point = new Vector2(0.8f, 0.75f); break;
        }

        return point;
    }

    /**
     * Same first eight points as get343; the last three become one point at 0.63 with two behind
     * it at 0.82.
     */
    Vector2 get352(int pos){
        Vector2 point = null;
        switch (pos){
            case 1: point = new Vector2(0.5f, 0.06f); break;
            case 2: point = new Vector2(0.2f, 0.25f); break;
            case 3: point = new Vector2(0.5f, 0.25f); break;
            case 4: point = new Vector2(0.8f, 0.25f); break;
            case 5: point = new Vector2(0.11f, 0.5f); break;
            case 6: point = new Vector2(0.35f, 0.5f); break;
            case 7: point = new Vector2(0.65f, 0.5f); break;
            case 8: point = new Vector2(0.89f, 0.5f); break;
            case 9: point = new Vector2(0.32f, 0.82f); break;
            case 10: point = new Vector2(0.5f, 0.63f); break;
            case 11: point = new Vector2(0.68f, 0.82f); break;
        }

        return point;
    }

    /**
     * Four at the back (wide ones at 0.25, central ones at 0.22), one at 0.43, three at 0.62 and
     * two at 0.82.
     */
    Vector2 get4132(int pos){
        Vector2 point = null;
        switch (pos){
            case 1: point = new Vector2(0.5f, 0.06f); break;
            case 2: point = new Vector2(0.11f, 0.25f); break;
            case 3: point = new Vector2(0.35f, 0.22f); break;
            case 4: point = new Vector2(0.65f, 0.22f); break;
            case 5: point = new Vector2(0.89f, 0.25f); break;
            case 6: point = new Vector2(0.5f, 0.43f); break;
            case 7: point = new Vector2(0.2f, 0.62f); break;
            case 8: point = new Vector2(0.5f, 0.62f); break;
            case 9: point = new Vector2(0.8f, 0.62f); break;
            case 10: point = new Vector2(0.32f, 0.82f); break;
            case 11: point = new Vector2(0.68f, 0.82f); break;
        }

        return point;
    }

    /**
     * Same back four and single point at 0.41 as get4141, then two at 0.53, one at 0.65 and two at
     * 0.82.
     */
    Vector2 get41212(int pos){
        Vector2 point = null;
        switch (pos){
            case 1: point = new Vector2(0.5f, 0.06f); break;
            case 2: point = new Vector2(0.11f, 0.25f); break;
            case 3: point = new Vector2(0.35f, 0.22f); break;
            case 4: point = new Vector2(0.65f, 0.22f); break;
            case 5: point = new Vector2(0.89f, 0.25f); break;
            case 6: point = new Vector2(0.5f, 0.41f); break;
            case 7: point = new Vector2(0.25f, 0.53f); break;
            case 8: point = new Vector2(0.5f, 0.65f); break;
            case 9: point = new Vector2(0.75f, 0.53f); break;
            case 10: point = new Vector2(0.32f, 0.82f); break;
            case 11: point = new Vector2(0.68f, 0.82f); break;
        }

        return point;
    }

    /**
     * Back four, one at 0.41, four across at 0.6 and one at 0.8.
     */
    Vector2 get4141(int pos){
        Vector2 point = null;
        switch (pos){
            case 1: point = new Vector2(0.5f, 0.06f); break;
            case 2: point = new Vector2(0.11f, 0.25f); break;
            case 3: point = new Vector2(0.35f, 0.22f); break;
            case 4: point = new Vector2(0.65f, 0.22f); break;
            case 5: point = new Vector2(0.89f, 0.25f); break;
            case 6: point = new Vector2(0.5f, 0.41f); break;
            case 7: point = new Vector2(0.11f, 0.6f); break;
            case 8: point = new Vector2(0.35f, 0.6f); break;
            case 9: point = new Vector2(0.65f, 0.6f); break;
            case 10: point = new Vector2(0.89f, 0.6f); break;
            case 11: point = new Vector2(0.5f, 0.8f); break;
        }

        return point;
    }

    /**
     * Back four, two at 0.42, two wide at 0.63 (x 0.22 and 0.78) and two at 0.82.
     */
    Vector2 get4222(int pos){
        Vector2 point = null;
        switch (pos){
            case 1: point = new Vector2(0.5f, 0.06f); break;
            case 2: point = new Vector2(0.11f, 0.25f); break;
            case 3: point = new Vector2(0.35f, 0.22f); break;
            case 4: point = new Vector2(0.65f, 0.22f); break;
            case 5: point = new Vector2(0.89f, 0.25f); break;
            case 6: point = new Vector2(0.33f, 0.42f); break;
            case 7: point = new Vector2(0.67f, 0.42f); break;
            case 8: point = new Vector2(0.22f, 0.63f); break;
            case 9: point = new Vector2(0.78f, 0.63f); break;
            case 10: point = new Vector2(0.33f, 0.82f); break;
            case 11: point = new Vector2(0.67f, 0.82f); break;
        }

        return point;
    }

    /**
     * Matches get4222 up to id 8, but adds a central point at 0.63 and a single point at 0.82.
     */
    Vector2 get4231(int pos){
        Vector2 point = null;
        switch (pos){
            case 1: point = new Vector2(0.5f, 0.06f); break;
            case 2: point = new Vector2(0.11f, 0.25f); break;
            case 3: point = new Vector2(0.35f, 0.22f); break;
            case 4: point = new Vector2(0.65f, 0.22f); break;
            case 5: point = new Vector2(0.89f, 0.25f); break;
            case 6: point = new Vector2(0.33f, 0.42f); break;
            case 7: point = new Vector2(0.67f, 0.42f); break;
            case 8: point = new Vector2(0.22f, 0.63f); break;
            case 9: point = new Vector2(0.5f, 0.63f); break;
            case 10: point = new Vector2(0.78f, 0.63f); break;
            case 11: point = new Vector2(0.5f, 0.82f); break;
        }

        return point;
    }

    /**
     * Back four, two at 0.5, and four forward, the wide pair at 0.78 and the central pair at 0.82.
     */
    Vector2 get424(int pos){
        Vector2 point = null;
        switch (pos){
            case 1: point = new Vector2(0.5f, 0.06f); break;
            case 2: point = new Vector2(0.11f, 0.25f); break;
            case 3: point = new Vector2(0.35f, 0.22f); break;
            case 4: point = new Vector2(0.65f, 0.22f); break;
            case 5: point = new Vector2(0.89f, 0.25f); break;
            case 6: point = new Vector2(0.33f, 0.5f); break;
            case 7: point = new Vector2(0.67f, 0.5f); break;
            case 8: point = new Vector2(0.11f, 0.78f); break;
            case 9: point = new Vector2(0.35f, 0.82f); break;
            case 10: point = new Vector2(0.65f, 0.82f); break;
            case 11: point = new Vector2(0.89f, 0.78f); break;
        }

        return point;
    }

    /**
     * Back four, three in a shallow arc with the middle one lower at 0.45, and three forward with
     * the centre one highest at 0.8.
     */
    Vector2 get433(int pos){
        Vector2 point = null;
        switch (pos){
            case 1: point = new Vector2(0.5f, 0.06f); break;
            case 2: point = new Vector2(0.11f, 0.25f); break;
            case 3: point = new Vector2(0.35f, 0.22f); break;
            case 4: point = new Vector2(0.65f, 0.22f); break;
            case 5: point = new Vector2(0.89f, 0.25f); break;
            case 6: point = new Vector2(0.31f, 0.52f); break;
            case 7: point = new Vector2(0.50f, 0.45f); break;
            case 8: point = new Vector2(0.69f, 0.52f); break;
            case 9: point = new Vector2(0.2f, 0.75f); break;
            case 10: point = new Vector2(0.5f, 0.8f); break;
            case 11: point = new Vector2(0.8f, 0.75f); break;
        }

        return point;
    }

    /**
     * Identical to get433 except id 10, which sits at 0.71 instead of 0.8.
     */
    Vector2 get433falso9(int pos){
        Vector2 point = null;
        switch (pos){
            case 1: point = new Vector2(0.5f, 0.06f); break;
            case 2: point = new Vector2(0.11f, 0.25f); break;
            case 3: point = new Vector2(0.35f, 0.22f); break;
            case 4: point = new Vector2(0.65f, 0.22f); break;
            case 5: point = new Vector2(0.89f, 0.25f); break;
            case 6: point = new Vector2(0.31f, 0.52f); break;
            case 7: point = new Vector2(0.50f, 0.45f); break;
            case 8: point = new Vector2(0.69f, 0.52f); break;
            case 9: point = new Vector2(0.2f, 0.75f); break;
            case 10: point = new Vector2(0.5f, 0.71f); break;
            case 11: point = new Vector2(0.8f, 0.75f); break;
        }

        return point;
    }

    /**
     * Back four, four across at 0.5, then one at 0.62 and one at 0.8.
     */
    Vector2 get4411(int pos){
        Vector2 point = null;
        switch (pos){
            case 1: point = new Vector2(0.5f, 0.06f); break;
            case 2: point = new Vector2(0.11f, 0.25f); break;
            case 3: point = new Vector2(0.35f, 0.22f); break;
            case 4: point = new Vector2(0.65f, 0.22f); break;
            case 5: point = new Vector2(0.89f, 0.25f); break;
            case 6: point = new Vector2(0.11f, 0.5f); break;
            case 7: point = new Vector2(0.35f, 0.5f); break;
            case 8: point = new Vector2(0.65f, 0.5f); break;
            case 9: point = new Vector2(0.89f, 0.5f); break;
            case 10: point = new Vector2(0.5f, 0.62f); break;
            case 11: point = new Vector2(0.5f, 0.8f); break;
        }

        return point;
    }

    /**
     * Back four, four across at 0.5 and two at 0.78.
     */
    Vector2 get442(int pos){
        Vector2 point = null;
        switch (pos){
            case 1: point = new Vector2(0.5f, 0.06f); break;
            case 2: point = new Vector2(0.11f, 0.25f); break;
            case 3: point = new Vector2(0.35f, 0.22f); break;
            case 4: point = new Vector2(0.65f, 0.22f); break;
            case 5: point = new Vector2(0.89f, 0.25f); break;
            case 6: point = new Vector2(0.11f, 0.5f); break;
            case 7: point = new Vector2(0.35f, 0.5f); break;
            case 8: point = new Vector2(0.65f, 0.5f); break;
            case 9: point = new Vector2(0.89f, 0.5f); break;
            case 10: point = new Vector2(0.32f, 0.78f); break;
            case 11: point = new Vector2(0.68f, 0.78f); break;
        }

        return point;
    }

    /**
     * Back four, then five points across with the centre one lower at 0.45 and the inner pair at
     * 0.54, and one at 0.78.
     */
    Vector2 get451(int pos){
        Vector2 point = null;
        switch (pos){
            case 1: point = new Vector2(0.5f, 0.06f); break;
            case 2: point = new Vector2(0.11f, 0.25f); break;
            case 3: point = new Vector2(0.35f, 0.22f); break;
            case 4: point = new Vector2(0.65f, 0.22f); break;
            case 5: point = new Vector2(0.89f, 0.25f); break;
            case 6: point = new Vector2(0.11f, 0.5f); break;
            case 7: point = new Vector2(0.33f, 0.54f); break;
            case 8: point = new Vector2(0.5f, 0.45f); break;
            case 9: point = new Vector2(0.67f, 0.54f); break;
            case 10: point = new Vector2(0.89f, 0.5f); break;
            case 11: point = new Vector2(0.5f, 0.78f); break;
        }

        return point;
    }

    /**
     * Back five with the centre at 0.18 and the outer points rising to 0.25, two at 0.44, one at
     * 0.62 and two at 0.78.
     */
    Vector2 get5212(int pos){
        Vector2 point = null;
        switch (pos){
            case 1: point = new Vector2(0.5f, 0.06f); break;
            case 2: point = new Vector2(0.11f, 0.25f); break;
            case 3: point = new Vector2(0.32f, 0.22f); break;
            case 4: point = new Vector2(0.5f, 0.18f); break;
            case 5: point = new Vector2(0.68f, 0.22f); break;
            case 6: point = new Vector2(0.89f, 0.25f); break;
            case 7: point = new Vector2(0.33f, 0.44f); break;
            case 8: point = new Vector2(0.67f, 0.44f); break;
            case 9: point = new Vector2(0.5f, 0.62f); break;
            case 10: point = new Vector2(0.32f, 0.78f); break;
            case 11: point = new Vector2(0.68f, 0.78f); break;
        }

        return point;
    }

    /**
     * Same back five and two at 0.44 as get5212, then three forward with the wide points at 0.73
     * and the centre at 0.78.
     */
    Vector2 get523(int pos){
        Vector2 point = null;
        switch (pos){
            case 1: point = new Vector2(0.5f, 0.06f); break;
            case 2: point = new Vector2(0.11f, 0.25f); break;
            case 3: point = new Vector2(0.32f, 0.22f); break;
            case 4: point = new Vector2(0.5f, 0.18f); break;
            case 5: point = new Vector2(0.68f, 0.22f); break;
            case 6: point = new Vector2(0.89f, 0.25f); break;
            case 7: point = new Vector2(0.33f, 0.44f); break;
            case 8: point = new Vector2(0.67f, 0.44f); break;
            case 9: point = new Vector2(0.2f, 0.73f); break;
            case 10: point = new Vector2(0.5f, 0.78f); break;
            case 11: point = new Vector2(0.8f, 0.73f); break;
        }

        return point;
    }

    /**
     * Back five, three at about 0.5 with the centre at 0.48, and two at 0.78.
     */
    Vector2 get532(int pos){
        Vector2 point = null;
        switch (pos){
            case 1: point = new Vector2(0.5f, 0.06f); break;
            case 2: point = new Vector2(0.11f, 0.25f); break;
            case 3: point = new Vector2(0.32f, 0.22f); break;
            case 4: point = new Vector2(0.5f, 0.18f); break;
            case 5: point = new Vector2(0.68f, 0.22f); break;
            case 6: point = new Vector2(0.89f, 0.25f); break;
            case 7: point = new Vector2(0.2f, 0.5f); break;
            case 8: point = new Vector2(0.5f, 0.48f); break;
            case 9: point = new Vector2(0.8f, 0.5f); break;
            case 10: point = new Vector2(0.33f, 0.78f); break;
            case 11: point = new Vector2(0.67f, 0.78f); break;
        }

        return point;
    }

    /**
     * Back five, four across at 0.5 and one at 0.78.
     */
    Vector2 get541(int pos){
        Vector2 point = null;
        switch (pos){
            case 1: point = new Vector2(0.5f, 0.06f); break;
            case 2: point = new Vector2(0.11f, 0.25f); break;
            case 3: point = new Vector2(0.32f, 0.22f); break;
            case 4: point = new Vector2(0.5f, 0.18f); break;
            case 5: point = new Vector2(0.68f, 0.22f); break;
            case 6: point = new Vector2(0.89f, 0.25f); break;
            case 7: point = new Vector2(0.11f, 0.5f); break;
            case 8: point = new Vector2(0.35f, 0.5f); break;
            case 9: point = new Vector2(0.65f, 0.5f); break;
            case 10: point = new Vector2(0.89f, 0.5f); break;
            case 11: point = new Vector2(0.5f, 0.78f); break;
        }

        return point;
    }

    /**
     * The cast truncates toward zero, so base 1080 and percent 0.11 give 118 rather than a rounded
     * value.
     */
    int getMargin(int base, float percent){
        return (int)((base) * percent);
    }

    /**
     * Adapter from a 1-based selector id to a fractional field position.
     */
    public interface CampoInterface{
        Vector2 GetPos(int pos);
    }

    /**
     * Holds either fractional table coordinates or pixel centre coordinates, depending on where it
     * is used.
     */
    class Vector2{
        public Vector2(float x, float y){
            this.x = x;
            this.y = y;
        }

        public float x;
        public float y;
    }

    /**
     * One selector on the field: its 1-based table id, its inflated view, and the pixel centre it
     * was last placed at.
     */
    class Seletor{
        public Seletor(int id, View view, Vector2 pos){
            this.id = id;
            this.view = view;
            this.pos = pos;
        }

        public int  id;
        public int atletaId;
        public View view;
        /**
         * Pixel centre, set by changeSelectorPositions; the text-update methods recentre around
         * it.
         */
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

        public int getAtletaId() {
            return atletaId;
        }

        public void setAtletaId(int atletaId) {
            this.atletaId = atletaId;
        }
    }

    /**
     * Gets the 0-based list index of the tapped selector, the same index changeButton and
     * removeAtleta accept.
     */
    public interface OnClickListener{
        public void OnClick(int pos);
    }
}
