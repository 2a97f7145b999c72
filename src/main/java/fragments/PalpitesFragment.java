/*
 * Loads one guessing round from the server and turns it into pages inside a single FrameLayout:
 * page 0 is the match intro and pages 1 to maxPages each hold one question, entered as a score
 * pair, a two-option choice or an athlete from a picker list. All pages are inflated up front and
 * kept in instantiatedViews by page index, so navigation only hides the current view and shows
 * another, with actualPage tracking the position. Each question writes its answer into respostas
 * under its page number, and the main button sends them all joined into one string once every page
 * has an entry. Server replies reach CallHandler, are posted to handlerOp and are then routed by
 * operation id to OnAsyncOperationSuccess or OnAsyncOperationError. The hasResponded flag switches
 * the main button and the navigation between answering a round and reviewing one already answered.
 */
package fragments;

import adapter.AdapterPlayerSelector;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvevan.spfcapp.MainActivity;
import com.alvevan.spfcapp.PalpitesListActivity;
import com.alvevan.spfcapp.R;
import com.google.android.gms.ads.AdListener;
import com.google.gson.Gson;

import data.AtletaData;
import data.PalpiteData;
import data.PalpitePerguntaData;
import data.PositonData;
import data.RewardedAds;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import utils.AdMobController;
import utils.AsyncOperation;
import utils.OnLoadListener;
import utils.TRACKING;
import utils.UTILS;

/**
 * Receives the results of its own requests through IAsyncOpCallback; the OP_ constants tell the
 * callback which request a reply belongs to.
 */
public class PalpitesFragment extends MainFragment implements AsyncOperation.IAsyncOpCallback {

    ViewHolder mHolder;
    /**
     * Operation ids passed to AsyncOperation and handed back as OP_ID, so they must stay distinct
     * from each other.
     */
    private static final int OP_GET_PALPITE = 0;
    private static final int OP_SET_PALPITE = 1;
    private static final int OP_GET_ATLETAS = 2;

    /**
     * Page index to inflated view: 0 is the intro or the error screen, 1..maxPages are the
     * questions, and after a successful send the result screen replaces the entry at maxPages.
     */
    Hashtable<Integer, View> instantiatedViews = new Hashtable<>();
    /**
     * Page index to answer string, always of the form questionId:value; writing the same page
     * again replaces its entry, so the size counts answered pages.
     */
    Hashtable<Integer, String> respostas = new Hashtable<>();

    /**
     * Current page, from 0 (intro) to maxPages (last question or result screen).
     */
    int actualPage = 0;
    /**
     * Equal to the number of questions, so it is also the index of the last page.
     */
    int maxPages;
    int idPalpite;
    Dialog loading;
    /**
     * Becomes true when the loaded round already carries values on its first question, or after
     * the server accepts a send.
     */
    boolean hasResponded = false;
    /**
     * The one view of the frame that is currently visible; navigation hides it before showing the
     * next.
     */
    View actualView;
    PalpiteData palpiteData;

    AdapterPlayerSelector adapter;
    /**
     * Set by getAtletas just before the picker opens, so the shared adapter listener writes its
     * answer to the question that opened it.
     */
    int posID;
    /**
     * Label of the athlete question that opened the picker; the chosen name is written into it.
     */
    TextView atletaSelector;
    /**
     * Lets the responded last-page button reload the round only once.
     */
    boolean secondView = false;
    /**
     * Holds the question id passed in by getAtletas, used as the prefix of the athlete answer, not
     * a question type.
     */
    int tipo;

    RewardedAds rewardedAds;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the frame is inflated here; page views are added when the round arrives, since
        // getParpite returns before the reply.
        View view = inflater.inflate(R.layout.fragment_palpites, container, false);
        mHolder = new ViewHolder(view);

        getParpite();

        initActions();
        return view;
    }

    /**
     * Wires the arrows, the main button and the picker's back label. It runs again after a
     * successful round load, restoring the main button listener that the expired check or the
     * error screen may have replaced.
     */
    void initActions(){
        mHolder.left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs the question of the current page (page p shows question p-1); the left
                // arrow is visible only above page 1, so the index is at least 1. On page 3 it
                // logs question index 2, then moves to page 2.
                new AsyncOperation(activity, 40, 999, MainActivity.emptyAsync, TRACKING.TRACKING_PALPITES_VOLTAR,palpiteData.getPerguntas().get(actualPage-1).getId()).execute();
                previusView();
                checkPosition();

            }
        });

        mHolder.right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs the question the next page will show, since page p+1 holds question p; the
                // arrow is hidden on the last page, which keeps the index inside the list.
                new AsyncOperation(activity, 40, 999, MainActivity.emptyAsync, TRACKING.TRACKING_PALPITES_PROXIMO,palpiteData.getPerguntas().get(actualPage).getId()).execute();
                nextView();
                checkPosition();

            }
        });

        mHolder.btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Answering mode: the last page sends, page 0 starts after an ad, other pages
                // advance.
                if(!hasResponded){
                    if(actualPage == maxPages){
                        // Sends only when every question page has an answer.
                        if(checkAnswer()){
                            setAnswer();
                            new AsyncOperation(activity, 40, 999, MainActivity.emptyAsync, TRACKING.TRACKING_PALPITES_FINALIZAR,idPalpite).execute();

                        }else{
                            Toast.makeText(activity, "Responda todos os palpites", Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        if(0 == actualPage){
                            new AsyncOperation(activity, 40, 999, MainActivity.emptyAsync, TRACKING.TRACKING_PALPITES_PARTICIPAR,idPalpite).execute();
                            // The first question is shown only after the ad is closed, so the
                            // indicator and arrows stay hidden until then.
                            AdMobController.startBeforeAd(activity, new AdListener() {
                                @Override
                                public void onAdClosed() {
                                    nextView();
                                    mHolder.indicator.setVisibility(View.VISIBLE);
                                    checkPosition();
                                }
                            }, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");



                        }else{
                            nextView();
                            checkPosition();
                        }

                    }

                }else{
                    // Review mode: page 0 opens the first question and the button becomes a way
                    // back to the intro.
                    if(0 == actualPage){
                        nextView();
                        mHolder.btn.setText("Voltar");
                        mHolder.indicator.setVisibility(View.VISIBLE);
                        checkPosition();
                    }else{
                        // On the last page after a send the result screen is shown; the first
                        // press clears the frame and reloads the round so the saved answers
                        // appear, and secondView makes later presses here do nothing.
                        if(actualPage == maxPages){
                            if(!secondView){
                                mHolder.frameLayout.removeAllViews();
                                mHolder.btn.setText("Ver Palpite");
                                actualPage = 0;
                                getParpite();
                                secondView = true;
                            }
                        }else{
                            // From any middle page in review mode the button jumps straight back
                            // to the intro and hides the indicator.
                            actualPage = 0;
                            mHolder.btn.setText("Ver Palpite");
                            mHolder.indicator.setVisibility(View.INVISIBLE);
                            getInstantiatedView(actualPage);

                            new AsyncOperation(activity, 40, 999, MainActivity.emptyAsync, TRACKING.TRACKING_PALPITES_VER_PALPITES,idPalpite).execute();


                        }

                    }
                }
            }
        });

        mHolder.voltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AsyncOperation(activity, 40, 999, MainActivity.emptyAsync, TRACKING.TRACKING_PALPITES_LISTA_VOLTAR,idPalpite).execute();

                // Hides the athlete picker without recording an answer.
                mHolder.atletas.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Sends the round id and all answers as one request; the reply comes back as OP_SET_PALPITE.
     */
    void setAnswer(){

        Hashtable<String, Object> data = new Hashtable<>();
        data.put("idPalpite", idPalpite);
        data.put("palpites", parceAnswer());

        new AsyncOperation(activity, 143, OP_SET_PALPITE, this).execute(data);
    }

    /**
     * Resets to page 0, starts the round request and shows a loading dialog that handlerOp
     * dismisses on any reply.
     */
    void getParpite(){
        actualPage = 0;
        new AsyncOperation(activity, 142, OP_GET_PALPITE, this).execute();
        loading = OnLoadListener.createLoadDialog(activity);
    }

    /**
     * Updates the page counter and arrow visibility. The button text changes only when an arrow
     * flips, and the next-arrow check runs last, so its label wins. With maxPages 3, moving from
     * page 2 to 3 keeps the left arrow as it is and hides the right one, so the label becomes
     * Finalizar while not yet answered.
     */
    void checkPosition(){
        mHolder.quant.setText(actualPage + "/" + maxPages);

        if(actualPage > 1){
            //mostra a esquerda
            if(mHolder.left.getVisibility() == View.INVISIBLE){
                mHolder.left.setVisibility(View.VISIBLE);
                mHolder.btn.setText(!hasResponded ? "Próximo" : "Voltar");
            }
        }else{
            //esconde botão de voltar
            if(mHolder.left.getVisibility() == View.VISIBLE){
                mHolder.left.setVisibility(View.INVISIBLE);
                mHolder.btn.setText(!hasResponded ? "Próximo" : "Voltar");
            }
        }

        if(actualPage < maxPages){
            //mostra o botão de próximo
            if(mHolder.right.getVisibility() == View.INVISIBLE){
                mHolder.right.setVisibility(View.VISIBLE);
                mHolder.btn.setText(hasResponded ? "Voltar" : "Próximo");
            }
        }else{
            //esconde o botão de próximo
            if(mHolder.right.getVisibility() == View.VISIBLE){
                mHolder.right.setVisibility(View.INVISIBLE);
                mHolder.btn.setText(!hasResponded ? "Finalizar" : "Voltar");
            }
        }
    }


    /**
     * Builds the intro as page 0 and question i as page i+1. A NullPointerException from missing
     * round fields stops the loop and leaves the pages built so far.
     */
    void addViews(PalpiteData palpite){
        try {
            maxPages = palpite.getPerguntas().size();
            idPalpite = palpite.getId();
            instantiateFirtView(palpite);
            for (int i = 0; i < palpite.getPerguntas().size(); i++) {
                int tipo = palpite.getPerguntas().get(i).getTipo();
                instantiateView(i + 1, tipo, palpite.getPerguntas().get(i), palpite);
            }
        }catch (NullPointerException e){
            e.printStackTrace();
        }


    }

    /**
     * Bounds are kept by the callers: the arrows and the main button only move within 0..maxPages.
     */
    void nextView(){
        actualPage ++;
        getInstantiatedView(actualPage);
    }
    void previusView(){
        actualPage --;
        getInstantiatedView(actualPage);
    }

    /**
     * Builds page 0 from the round's header fields and, while unanswered, disables the main button
     * when the round has expired.
     */
    void instantiateFirtView(PalpiteData palpite){
        View view = LayoutInflater.from(getContext()).inflate(R.layout.include_palpite_tipo_0, mHolder.frameLayout, false);
        TextView tittle = view.findViewById(R.id.txt_tittle);
        TextView txt_rodada = view.findViewById(R.id.txt_rodada);
        TextView txtMessage = view.findViewById(R.id.txt_message);
        TextView txt_expiration = view.findViewById(R.id.txt_expiration);

        ImageView imageClub1 = view.findViewById(R.id.img_club_1);
        TextView txtClub1 = view.findViewById(R.id.txt_club_1);

        ImageView imageClub2 = view.findViewById(R.id.img_club_2);
        TextView txtClub2 = view.findViewById(R.id.txt_club_2);

        Button btn_ver_todos = view.findViewById(R.id.btn_ver_todos);

        // The list of other rounds is offered only when the round carries a more value.
        if(palpite.getMore() != null){
            btn_ver_todos.setVisibility(View.VISIBLE);

            btn_ver_todos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, PalpitesListActivity.class);
                    startActivity(intent);
                }
            });
        }


        tittle.setText(""+palpite.getCampeonato());
        String dateStr1 = palpite.getDataHoraJogo();
        // The game date-time is expected as a date, a space and a time; only the first five
        // characters of the time are kept, so a time of 20:30:00 becomes 20:30.
        String[] str = dateStr1.split(" ");
        dateStr1 = str[0];

        String finalStr = "DISPONÍVEL ATÉ "+UTILS.formatDateFromDB(dateStr1);
        String hour = str[1];
        hour = hour.substring(0,5);// pega hora e minuto
        hour = UTILS.formatDateFromDBEvent(hour);
        hour = " ás "+hour;
        finalStr += hour;
        txt_expiration.setText(finalStr);

        // Shows the round beside the first five characters of the formatted date part.
        String dateStr = palpite.getDataHoraJogo();
        String[] dateParts = dateStr.split(" ");
        dateStr = UTILS.formatDateFromDB(dateParts[0]);
        String hourStr = dateStr.substring(0,5);
        txt_rodada.setText(palpite.getRodada() + " - " + hourStr);




        // Each # in the layout's text is replaced by the round's coin count.
        String message = txtMessage.getText().toString();
        message = message.replace("#",String.valueOf(palpite.getCoins()));
        txtMessage.setText(message); // coins






        UTILS.getImageAt(activity,palpite.getImgClube1(),imageClub1);
        UTILS.getImageAt(activity,palpite.getImgClube2(),imageClub2);


        mHolder.frameLayout.addView(view);
        // Page 0 starts visible and becomes the current view.
        putView(0, view);
        actualView = view;

        if(!hasResponded){

            // An expired round dims the button and swaps in a listener that does nothing; only
            // initActions on the next load puts the real one back.
            if(!checkExpired(palpite.getExpire())){
                mHolder.btn.setAlpha(0.5f);
                mHolder.btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        return;
                    }
                });
            }

        }
    }

    /**
     * Returns true while the expiry is still ahead. Removing dashes, colons and spaces from the
     * expiry leaves digits whose first twelve are read as yyyyMMddHHmm, then compared as numbers
     * with the current time in the same form. The result has minute precision: an expiry within
     * the current minute gives 0 and counts as expired. Fewer than twelve characters left after
     * the stripping makes substring throw.
     */
    boolean checkExpired(String string){

        String rep = string.replace("-","").replace(":","").replace(" ","");
        String realDate = rep.substring(0,12);

        Double expireDate = Double.parseDouble(realDate);
        Date nowDate = Calendar.getInstance().getTime();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmm");
        String now = dateFormat.format(nowDate);

        Double nowDateDouble = Double.parseDouble(now);

        Double result = expireDate-nowDateDouble;

        Log.d("Result-Expire",String.valueOf(result));

        if(result > 0){
            return true;
        }

        return false;
    }

    /**
     * Adds one hidden page for a question; a type other than 1, 2 or 3 adds nothing, so that page
     * has no view and navigating to it keeps the previous view on screen.
     */
    void instantiateView(final int pos, int tipo, final PalpitePerguntaData data, PalpiteData palpite){
        switch (tipo){
            case 1:
                View view = LayoutInflater.from(getContext()).inflate(R.layout.include_palpite_tipo_1, mHolder.frameLayout, false);
                TextView tittle = view.findViewById(R.id.txt_tittle);
                TextView txt_rodada = view.findViewById(R.id.txt_rodada);
                TextView txtMessage = view.findViewById(R.id.txt_message);

                ImageView imageClub1 = view.findViewById(R.id.img_club_1);
                TextView txtClub1 = view.findViewById(R.id.txt_club_1);
                final EditText edtClub1 = view.findViewById(R.id.edt_club_1);

                ImageView imageClub2 = view.findViewById(R.id.img_club_2);
                TextView txtClub2 = view.findViewById(R.id.txt_club_2);
                final EditText edtClub2 = view.findViewById(R.id.edt_club_2);


                // Type 1 pages take the date from the expiry, not from the game date-time.
                String dateStr = palpite.getExpire();
                String[] str = dateStr.split(" ");
                dateStr = UTILS.formatDateFromDB(str[0]);
                String hourStr = dateStr.substring(0,5);

                txt_rodada.setText(palpite.getRodada() + " - " + hourStr);
                tittle.setText(palpite.getCampeonato());
                txtMessage.setText(data.getPergunta());

                txtClub1.setText(palpite.getClube1());
                txtClub2.setText(palpite.getClube2());

                UTILS.getImageAt(activity,palpite.getImgClube1(), imageClub1);
                UTILS.getImageAt(activity,palpite.getImgClube2(), imageClub2);

                // Saved values are shown and locked. They are set before the watchers are
                // attached, so they never enter respostas.
                if(data.getV1() != null){
                    edtClub1.setText(data.getV1());
                    edtClub1.setFocusable(false);

                }

                if(data.getV2() != null){
                    edtClub2.setText(data.getV2());
                    edtClub2.setFocusable(false);
                }

                // One-element arrays let both watchers read and update the same two values. Each
                // edit rebuilds the whole answer, so for question 7, typing 2 in the first field
                // then 1 in the second records 7:2/ and then 7:2/1.
                final String[] v1 = {""};
                final String[] v2 = {""};


                edtClub1.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        v1[0] = edtClub1.getText().toString();
                        String result = data.getId()+":"+v1[0] +"/"+v2[0];
                        setAnswer(pos, result);

                    }
                });

                edtClub2.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        v2[0] = edtClub2.getText().toString();
                        String result = data.getId()+":"+v1[0]+"/"+v2[0];
                        setAnswer(pos, result);


                    }
                });







                mHolder.frameLayout.addView(view);
                putView(pos, view);
                // Hidden until navigation reaches this page.
                view.setVisibility(View.GONE);
                break;


            case 2:
                View choiceView = LayoutInflater.from(getContext()).inflate(R.layout.include_palpite_tipo_2, mHolder.frameLayout, false);
                TextView tittle2 = choiceView.findViewById(R.id.txt_tittle);
                TextView txt_rodada2 = choiceView.findViewById(R.id.txt_rodada);
                TextView txtMessage2 = choiceView.findViewById(R.id.txt_message);
                RadioGroup radioGroup = choiceView.findViewById(R.id.radio_palpites);


                tittle2.setText(palpite.getCampeonato());
                txt_rodada2.setText(palpite.getRodada());
                txtMessage2.setText(data.getPergunta());

                // A saved choice disables the first two buttons and checks one of them: a saved 0
                // checks the second child and a saved 1 the first, the same mapping the answer
                // listener below uses. No listener is attached while toggling, so nothing is
                // recorded or logged.
                if(data.getV1() != null){
                    int checked = 0;
                    RadioButton button;
                    RadioButton button2;
                    checked = Integer.parseInt(data.getV1());

                    button = (RadioButton) radioGroup.getChildAt(1);
                    button2 = (RadioButton) radioGroup.getChildAt(0);
                    button.setEnabled(false);
                    button.setFocusable(false);
                    button2.setEnabled(false);
                    button2.setFocusable(false);

                    switch (checked){

                        case 0:
                            button.toggle();
                            break;

                        case 1:
                            button2.toggle();
                            break;
                    }

                    radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId) {

                        }
                    });

                }

                // This listener replaces any set before, so it is the one that runs on a change.
                radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // Position of the checked button among the group's children, not its view
                        // id.
                        int selected = group.indexOfChild(group.findViewById(group.getCheckedRadioButtonId()));


                        // Tracking value in the form index@questionId, such as 0@12.
                        String trackingPage = selected +"@"+data.getId();

                        new AsyncOperation(activity, 40, 999, MainActivity.emptyAsync, TRACKING.TRACKING_PALPITES_SELECIONAR,trackingPage).execute();


                        // The first option is stored as 1 and the second as 0; any other child
                        // index records nothing.
                        switch (selected){
                            case 0:
                                setAnswer(pos, data.getId()+":"+"1");
                                break;

                            case 1:
                                setAnswer(pos, data.getId()+":"+"0");

                                break;
                        }
                    }
                });





                mHolder.frameLayout.addView(choiceView);
                putView(pos, choiceView);
                choiceView.setVisibility(View.GONE);
                break;


            case 3:

                View athleteView = LayoutInflater.from(getContext()).inflate(R.layout.include_palpite_tipo_3, mHolder.frameLayout, false);
                TextView tittle3 = athleteView.findViewById(R.id.txt_tittle);
                TextView txt_rodada3 = athleteView.findViewById(R.id.txt_rodada);
                TextView txtMessage3 = athleteView.findViewById(R.id.txt_message);
                final TextView atleta = athleteView.findViewById(R.id.txt_jogador);

                tittle3.setText(palpite.getCampeonato());
                txt_rodada3.setText(palpite.getRodada());
                txtMessage3.setText(data.getPergunta());
                // Each setOnClickListener replaces the previous one, so the picker listener set
                // last is what runs. A saved answer leaves the label disabled, and a disabled view
                // does not dispatch clicks.
                atleta.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });

                if(data.getV1() != null){
                    // The label shows v2, the stored name, while v1 only decides whether a saved
                    // answer exists.
                    atleta.setText(data.getV2());
                    atleta.setEnabled(false);
                    atleta.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            return;
                        }
                    });
                }

                atleta.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new AsyncOperation(activity, 40, 999, MainActivity.emptyAsync, TRACKING.TRACKING_PALPITES_SELETOR, idPalpite).execute();
                        atletaSelector = atleta;
                        // Passes the question id, which becomes the prefix of the answer written
                        // by the picker.
                        getAtletas(pos, data.getId());

                    }
                });

                mHolder.frameLayout.addView(athleteView);
                putView(pos, athleteView);
                athleteView.setVisibility(View.GONE);
                break;
        }

    }

    /**
     * Both branches do the same put; Hashtable replaces an existing key, so each page keeps only
     * its latest answer.
     */
    void setAnswer(int pos, String answer){

        if(checkIfExistAnswer(pos)){

            respostas.put(pos, answer); //atualiza a resposta

        }else{

            respostas.put(pos, answer); //cria nova resposta

        }

    }

    boolean checkIfExistAnswer(int pos){
        if(respostas.containsKey(pos)){
            return true;
        }

        return false;
    }

    void putView(int position, View view){

        instantiatedViews.put(position,view);

    }

    /**
     * Hides the current view and shows the page's view. An unknown page changes nothing and
     * returns the view already shown.
     */
    View getInstantiatedView(int position){
        if(instantiatedViews.containsKey(position)){
            if(actualView != null && actualView.getVisibility() == View.VISIBLE){
                actualView.setVisibility(View.GONE);
            }

            actualView = instantiatedViews.get(position);
            actualView.setVisibility(View.VISIBLE);
            return actualView;
        }

        return actualView;
    }

    /**
     * The athlete list is requested only once; later openings reuse the adapter, and posID and
     * tipo are refreshed each time so the answer goes to the question that opened it.
     */
    void getAtletas(int pos, int tipo){

        posID = pos;
        this.tipo = tipo;

        if(adapter == null)
            new AsyncOperation(activity, 154, OP_GET_ATLETAS, this).execute();
        else
            mHolder.atletas.setVisibility(View.VISIBLE);

    }

    /**
     * Builds the picker from the loaded lists; a pick logs the athlete, fills the label, stores
     * questionId:athleteId for the saved page and closes the picker.
     */
    void initAtletas(List<AtletaData> atletas, List<PositonData> posicoes){
        mHolder.atletas.setVisibility(View.VISIBLE);
        adapter = new AdapterPlayerSelector(activity, atletas, posicoes, new AdapterPlayerSelector.Listener() {
            @Override
            public void getAtleta(AtletaData data) {
                new AsyncOperation(activity, 40, 999, MainActivity.emptyAsync, TRACKING.TRACKING_PALPITES_LISTA_SELECIONAR,data.getId()).execute();
                atletaSelector.setText(data.getNome());
                String r = tipo + ":"+data.getId();
                setAnswer(posID, r);
                mHolder.atletas.setVisibility(View.GONE);

            }
        });
        mHolder.recyclerView.setAdapter(adapter);
        mHolder.recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));


    }

    /**
     * Keys in respostas are only question pages 1..maxPages, so a size of at least maxPages means
     * each question has an entry, though a score entry may still be only half filled, such as
     * 7:2/.
     */
    boolean checkAnswer(){
        if(respostas.size() >= maxPages){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Joins the answers with a trailing semicolon in Hashtable iteration order, which is neither
     * page order nor insertion order: 7:2/1 and 8:1 give 7:2/1;8:1; or 8:1;7:2/1;.
     */
    String parceAnswer(){
        String result = "";

        Iterator it = respostas.values().iterator();
        while (it.hasNext()) {
            result = result + it.next() + ";";
        }

        return result;
    }

    /**
     * After an accepted send, shows the result screen in place of the last question and registers
     * it as page maxPages, so the review flow treats it as the last page.
     */
    void createOkScren(PalpiteData data){
        if(hasResponded){
            View view = LayoutInflater.from(getContext()).inflate(R.layout.include_palpite_result, mHolder.frameLayout, false);
            TextView tittle = view.findViewById(R.id.txt_tittle);
            TextView txt_rodada = view.findViewById(R.id.txt_rodada);

            tittle.setText(data.getCampeonato());
            txt_rodada.setText(data.getRodada());

            mHolder.left.setVisibility(View.INVISIBLE);

            actualView.setVisibility(View.GONE);
            mHolder.frameLayout.addView(view);
            putView(maxPages, view);
            view.setVisibility(View.VISIBLE);

        }
    }

    /**
     * The error screen becomes page 0 and the current view; the caller sets the button text and
     * action.
     */
    void createErrorScreen(){
        View view = LayoutInflater.from(activity).inflate(R.layout.inclcude_palpite_error, mHolder.frameLayout, false);
        mHolder.frameLayout.addView(view);
        putView(0, view);
        actualView = view;

    }

    @Override
    public void CallHandler(int OP_ID, JSONObject jsonResult, boolean success) {
        Message msg = new Message();
        Bundle b = new Bundle();
        b.putInt("opId", OP_ID);
        b.putString("response", jsonResult.toString());
        b.putBoolean("success", success);
        msg.setData(b);
        handlerOp.sendMessage(msg);
    }

    /**
     * Bound to the Looper of the thread that built the fragment. Every reply dismisses the loading
     * dialog, the athlete list's included, then the message is unpacked and routed by its success
     * flag.
     */
    private Handler handlerOp = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            loading.dismiss();
            int opId;
            JSONObject jsonResult;
            boolean success;
            try {
                opId = msg.getData().getInt("opId");
                jsonResult = new JSONObject(msg.getData().getString("response"));
                success = msg.getData().getBoolean("success");
            } catch (JSONException e) {
                UTILS.DebugLog("Error", "Error getting handlers params.");
                return false;
            }
            if (success)
                OnAsyncOperationSuccess(opId, jsonResult);
            else
                OnAsyncOperationError(opId, jsonResult);
            return false;
        }
    });


    @Override
    public void OnAsyncOperationSuccess(int OP_ID, JSONObject jsonResult) {
        // Routes a successful reply by the operation id set when its request was made.
        switch (OP_ID) {

            case OP_SET_PALPITE:

                // A missing Status keeps 0. Status is read before the Object lookup, so a
                // JSONException there still leaves the 200 in place.
                int status = 0;

                if(jsonResult.has("Status")){
                    try {
                        status = jsonResult.getInt("Status");
                        String doc = jsonResult.getJSONObject("Object").getString("documentacao");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                // Only status 200 marks the round as answered and shows the result screen.
                if(status == 200){
                    hasResponded = true;
                    createOkScren(palpiteData);
                }


                break;

            case OP_GET_PALPITE:

                int Status = 0;

                if(jsonResult.has("Status")){
                    try {
                        Status = jsonResult.getInt("Status");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // With Object but a status other than 200 nothing changes on screen; without
                // Object the error screen offers a reload.
                if(jsonResult.has("Object")){
                    if (Status == 200) {

                        // Clears the old pages before rebuilding; instantiatedViews keeps its
                        // entries, but the rebuild overwrites them by page index.
                        if(mHolder.frameLayout.getChildCount() > 0)
                            mHolder.frameLayout.removeAllViews();

                        try {
                            Gson gson = new Gson();

                            PalpiteData data = gson.fromJson(jsonResult.getString("Object"), PalpiteData.class);

                            // A round with no question shows the error screen.
                            if(data.getPerguntas() != null && data.getPerguntas().size() > 0){
                                // The main button again, after an error screen's Atualizar had
                                // taken it over.
                                initActions();
                                mHolder.btn.setText("Participar");
                                // The guess counts as answered when the first question already has
                                // v1 or v2.
                                if(data.getPerguntas().get(0).getV1() != null || data.getPerguntas().get(0).getV2() != null){
                                    hasResponded = true;
                                    mHolder.btn.setText("Ver Palpite");
                                }

                                // Stored before the pages are built so the arrow listeners can
                                // look up question ids.
                                palpiteData = data;

                                addViews(data);
                            }else {
                                // A round with no questions offers the list of other rounds when
                                // more is present, otherwise a reload.
                                createErrorScreen();
                                if(data.getMore() != null){
                                    mHolder.btn.setText("Ver Últimos Resultados");

                                    mHolder.btn.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(activity, PalpitesListActivity.class);
                                            startActivity(intent);
                                        }
                                    });


                                }else{
                                    mHolder.btn.setText("Atualizar");

                                    mHolder.btn.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            getParpite();
                                        }
                                    });
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }else{
                    createErrorScreen();
                    mHolder.btn.setText("Atualizar");

                    mHolder.btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getParpite();
                        }
                    });
                }


                break;

            case OP_GET_ATLETAS:

                int stt = 0;

                if(jsonResult.has("Status")){
                    try {
                        stt = jsonResult.getInt("Status");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                if(jsonResult.has("Object")){
                    if(stt == 200){

                        try {
                            Gson gson = new Gson();

                            JSONObject obj = jsonResult.getJSONObject("Object");

                            // Athletes come from itens and positions from pos inside Object.
                            AtletaData[] atl = gson.fromJson(obj.getString("itens"),AtletaData[].class);
                            PositonData[] posicoes = gson.fromJson(obj.getString("pos"),PositonData[].class);

                            // Either array is null when its field is JSON null.
                            List<AtletaData> atletas_list = atl == null ? null : new ArrayList<>(Arrays.asList(atl));
                            List<PositonData> posicoes_list = posicoes == null ? null : new ArrayList<>(Arrays.asList(posicoes));


                            // The picker opens only when both lists are present; otherwise the
                            // click leaves the screen unchanged.
                            if(atl != null && posicoes != null)
                                initAtletas(atletas_list, posicoes_list);


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                }

                break;
        }
    }

    @Override
    public void OnAsyncOperationError(int OP_ID, JSONObject jsonError) {

        // A failed send with Status 202 shows the server's msg or a fixed text; any other status
        // shows nothing. Failures of the other two requests show the generic send error.
        if(OP_ID == OP_SET_PALPITE){

            int code = 0;
            try {
                if(jsonError.has("Status")){
                    code = jsonError.getInt("Status");

                    if(code == 202){
                        if(jsonError.has("msg")){
                            Toast.makeText(activity, jsonError.getString("msg"), Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(activity, "Você já realizou o palpite", Toast.LENGTH_SHORT).show();
                        }

                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
                // An unreadable Status or msg shows the generic send error, as the errors of the
                // other operations do.
                Toast.makeText(activity, activity.getResources().getString(R.string.erro_enviar_palpite), Toast.LENGTH_LONG).show();

            }


        }else{
            Toast.makeText(activity, activity.getResources().getString(R.string.erro_enviar_palpite), Toast.LENGTH_LONG).show();

        }



    }

    /**
     * Caches the fixed views of the fragment layout: the page frame, the indicator with its arrows
     * and counter, the main button and the athlete picker with its list and back label.
     */
    static class ViewHolder{

        FrameLayout frameLayout;
        View indicator;
        TextView left;
        TextView quant;
        TextView right;
        Button btn;

        View atletas;
        RecyclerView recyclerView;
        LinearLayout showMoedas;

        TextView voltar;


        public ViewHolder(View view){
            frameLayout = view.findViewById(R.id.view_content);
            showMoedas = view.findViewById(R.id.show_moedas);
            indicator = view.findViewById(R.id.view_indicator);
            left = view.findViewById(R.id.txt_voltar);
            quant = view.findViewById(R.id.txt_quantidade);
            right = view.findViewById(R.id.txt_proxima);
            btn = view.findViewById(R.id.btn_next);

            atletas = view.findViewById(R.id.view_card_selecionar);
            recyclerView = view.findViewById(R.id.recycle_atletas);
            voltar = view.findViewById(R.id.txt_voltar_palpites);
        }

    }
}
