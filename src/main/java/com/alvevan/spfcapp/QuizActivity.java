/*
 * Runs a timed multiple-choice quiz screen: each question is fetched from the server, shown with
 * its answers shuffled, and ends either with a tap or when its countdown runs out. Server results
 * reach CallHandler, which packs them into a Message so handlerOp can pass them to
 * OnAsyncOperationSuccess or OnAsyncOperationError on the handler's thread. A good fetch calls
 * initQuiz, which starts the question timer. A tap or a timeout goes through the two-argument
 * initOptions, which scores the pick, reports it and then either starts nextTimer toward the next
 * fetch or shows the closing popup. The fields actualQuiz, maxQuiz, acertos and canAnwer hold the
 * progress that all these steps share.
 */
package com.alvevan.spfcapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.ads.AdSize;
import com.google.gson.Gson;

import data.QuizData;
import data.RespostasData;
import data.RewardedAds;

import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import utils.AdMobController;
import utils.AsyncOperation;
import utils.MoedasController;
import utils.TRACKING;
import utils.UTILS;

/**
 * Implementing IAsyncOpCallback lets operations created with this as their callback deliver
 * results to CallHandler; tracking calls pass emptyAsync instead, so their results never come
 * here.
 */
public class QuizActivity extends MainActivity implements AsyncOperation.IAsyncOpCallback {

    ViewHolder mHolder;
    /**
     * All three come from the launching Intent; quant carries progress as "done/total", for
     * example "3/10".
     */
    String tittle, img, quant;
    /**
     * id is the quiz id sent with every fetch, color selects one of three overlay themes in
     * initQuiz, actualQuiz counts questions shown so far and maxQuiz is the total.
     */
    int id, color, actualQuiz, maxQuiz;
    QuizData quiz;
    RewardedAds reward;
    /**
     * Answers of the current question; the same list object is shuffled, drawn and later redrawn
     * by the timeout handler.
     */
    List<RespostasData> options;
    CountDownTimer timer;
    /**
     * Five-second countdown between a finished question and the next fetch, or the exit on the
     * last one.
     */
    CountDownTimer nextTimer;
    /**
     * Set by onStop and cleared by onResume, so onResume only acts after a real stop and not on
     * first start.
     */
    boolean hasExited = false;
    /**
     * Starts from the Intent value, so a quiz entered midway keeps its earlier score.
     */
    int acertos = 0;

    /**
     * Operation ids that tell the two server calls apart when their results come back through
     * handlerOp.
     */
    private final static int OP_GET_QUIZ = 0;
    private final static int OP_SET_QUIZ = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz);

        LinearLayout mAdView = findViewById(R.id.adView);
        AdMobController.createBannerAd(activity, mAdView, AdSize.BANNER, "ca-app-pub-0000000000000000/0000000000");

        Intent content = getIntent();
        id = content.getIntExtra("id", 0);
        color = content.getIntExtra("color", 0);
        tittle = content.getStringExtra("tittle");
        img = content.getStringExtra("img");
        quant = content.getStringExtra("quant");
        acertos =content.getIntExtra("acertos", 0);
        Log.d("Acertos", "Quiz: " + acertos);

        // quant must be two integers around a slash; "3/10" gives actualQuiz 3 and maxQuiz 10,
        // while a value with no slash or non-numeric parts throws here.
        String[] QuantArr = quant.split("/");
        actualQuiz = Integer.parseInt(QuantArr[0]);
        maxQuiz = Integer.parseInt(QuantArr[1]);

        nextTimer = new CountDownTimer(5000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Whole seconds come from integer division, so 3999 ms remaining shows as 3.
                int timeFinish = (int)millisUntilFinished/1000;
                if (actualQuiz >= maxQuiz){
                    mHolder.btnNext.setText("Saindo em (" + timeFinish + ")");
                }else{
                    mHolder.btnNext.setText("Próxima Pergunta(" + timeFinish + ")");
                }
            }

            @Override
            public void onFinish() {
                // Leaves the screen once all questions are used; otherwise reports the automatic
                // advance and fetches the next question.
                if (actualQuiz >= maxQuiz){
                    finish();
                }else {
                    new AsyncOperation(activity, 40, 999, emptyAsync,
                            TRACKING.TRACKING_QUIZ_PROXIMA_PERGUNTA_TIMER, quiz.getId()).execute();
                    getQuiz(id);
                }
            }
        };

        // The holder is built before the first fetch and before initAction, because both the
        // result handling and the button wiring read its views.
        mHolder = new ViewHolder();
        getQuiz(id);
        initAction();
    }

    @Override
    protected void onResume() {

        // If the screen was stopped while a question was open, the question counts as timed
        // out: the bar is zeroed and the finish logic runs directly, since onStop cancelled the
        // real timer. An answered question only takes up the countdown to the next one again.
        if (hasExited && timer != null) {
            if (canAnwer) {
                mHolder.progressTime.setProgress(0);
                mHolder.time.setText(String.valueOf(0));
                timer.onFinish();
            } else if (actualQuiz < maxQuiz) {
                nextTimer.start();
            }
            hasExited = false;
        }

        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setIntentResult();
    }

    @Override
    protected void onStop() {
        // Both countdowns are cancelled because CountDownTimer keeps ticking while the screen is
        // hidden; the flag lets onResume settle the question that was open.
        hasExited = true;
        if (timer != null) {
            timer.cancel();
        }
        if (nextTimer != null) {
            nextTimer.cancel();
        }
        super.onStop();
    }

    void initAction(){
        mHolder.btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each press reports a tracking event for the current question id.
                new AsyncOperation(activity, 40, 999, emptyAsync,
                        TRACKING.TRACKING_QUIZ_PROXIMA_PERGUNTA, quiz.getId()).execute();

                // Only fetches while questions remain; on the last question initQuiz swaps this
                // listener for an exit handler.
                if (actualQuiz < maxQuiz){
                    getQuiz(id);
                }

                // Stops the automatic advance, so its onFinish cannot fetch a second question
                // after this manual fetch.
                nextTimer.cancel();
            }
        });

        mHolder.txtSair.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AsyncOperation(activity, 40, 999, emptyAsync,
                        TRACKING.TRACKING_QUIZ_PROXIMA_SAIR, quiz.getId()).execute();
                finish();
                setIntentResult();
            }
        });
    }

    /**
     * The same quiz id is sent for every question; nothing here picks the question, so the
     * response alone decides what is shown next.
     */
    void getQuiz(int id){

        Hashtable<String, Object> params = new Hashtable<String, Object>();
        params.put("id", id);
        // Runs as operation OP_GET_QUIZ with this as the callback, so the result arrives in
        // OnAsyncOperationSuccess or OnAsyncOperationError.
        new AsyncOperation(activity, 54, OP_GET_QUIZ, this).execute(params);
    }

    void initQuiz(QuizData quizData){

        quiz = quizData;
        options = quizData.getRespostas();
        // Reopens answering for the new question, after the previous one closed it.
        canAnwer = true;

        // Counts this question as shown; going from 3 to 4 makes the label below read "4/10".
        actualQuiz += 1;

        // The result bar and buttons stay hidden until the question is answered or times out.
        mHolder.menu_bottom.setVisibility(View.INVISIBLE);
        mHolder.menuGameStatus.setVisibility(View.INVISIBLE);

        mHolder.scrollView.scrollTo(0,0);

        // Any color other than 0, 1 or 2 leaves the overlay filter and the title color unchanged.
        switch (color) {
            case 0:
                mHolder.foreground.setColorFilter(activity.getResources().getColor(R.color.colorButtonRedTransp2));
                mHolder.tittle.setTextColor(activity.getResources().getColor(R.color.colorWhite));
                break;
            case 1:
                mHolder.foreground.setColorFilter(activity.getResources().getColor(R.color.colorButtonWhiteTransp));
                mHolder.tittle.setTextColor(activity.getResources().getColor(R.color.colorBlackLetter));
                break;
            case 2:
                mHolder.foreground.setColorFilter(activity.getResources().getColor(R.color.colorButtonBlackTransp));
                mHolder.tittle.setTextColor(activity.getResources().getColor(R.color.colorWhite));
                break;
        }

        if (img != null) {
            UTILS.getImageAt(activity, img, mHolder.background);
        }

        mHolder.tittle.setText(tittle);
        mHolder.description.setText(quizData.getPergunta());
        mHolder.progressTime.setVisibility(View.VISIBLE);
        mHolder.progressTime.setMax(quizData.getTempo());
        mHolder.progressTime.setProgress(quizData.getTempo());

        String textQuant = actualQuiz + "/" + maxQuiz;
        mHolder.quizQuant.setText(textQuant);

        String textAcertos = String.valueOf(acertos);
        // Zero and one both take the singular: "0 Acerto", "1 Acerto", "2 Acertos".
        if (acertos > 1){
            textAcertos = textAcertos + " Acertos";
        }else{
            textAcertos = textAcertos + " Acerto";
        }
        mHolder.acertos.setText(textAcertos);

        mHolder.time.setText(String.valueOf(quizData.getTempo()));

        // Shuffles in place, so the timeout redraw through options lists the answers in the same
        // order as this draw.
        Collections.shuffle(options);
        initOptions(options);

        // The timer is built again for every question, with that question's time; the one before
        // is cancelled so a running countdown is replaced, not doubled.
        if(timer != null){
            timer.cancel();
        }
        // One extra second lets the first tick show the full time: with tempo 15 the timer runs
        // 16000 ms and the first tick near 15999 ms shows 15, matching the bar's max.
        timer = new CountDownTimer((quizData.getTempo() + 1) * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                int timeFinish = (int) millisUntilFinished / 1000;
                mHolder.progressTime.setProgress(timeFinish);
                mHolder.time.setText(String.valueOf(timeFinish));
            }

            @Override
            public void onFinish() {

                // Closes answering, then redraws with -1 as "no pick", which also sends the
                // timeout report.
                canAnwer = false;

                initOptions(options, -1);
                // Set after the redraw on purpose, so "Tempo acabou!" replaces the "Você errou"
                // text that the redraw writes.
                mHolder.txtGameStatus.setText("Tempo acabou!");
                mHolder.txtGameCoin.setText("-" + quiz.getMoedasTimeout());

                new AsyncOperation(activity, 40, 999, emptyAsync,
                        TRACKING.TRACKING_QUIZ_TEMPOESGOTADO, quiz.getId()).execute();

            }
        };
        timer.start();

        // On the last question the Next button becomes an exit that reports leaving and closes the
        // screen.
        if (actualQuiz >= maxQuiz) {
            mHolder.btnNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new AsyncOperation(activity, 40, 999, emptyAsync,
                            TRACKING.TRACKING_QUIZ_PROXIMA_SAIR, quiz.getId()).execute();
                    finish();
                    setIntentResult();
                }
            });
        }
    }

    void initOptions(List<RespostasData> respostasDataList){

        // Clears the previous question's rows so each call draws exactly one row per answer.
        if (mHolder.options.getChildCount() > 0){
            mHolder.options.removeAllViews();
        }

        for (RespostasData resposta : respostasDataList){

            View convertView = LayoutInflater.from(activity).inflate(R.layout.adapter_answer,null, false);
            final TextView txtAnswer = convertView.findViewById(R.id.txt_answer);
            final TextView txtPorc = convertView.findViewById(R.id.txt_porc);
            final ProgressBar progressAnswer = convertView.findViewById(R.id.progress_answer);
            final ImageView imgBackground = convertView.findViewById(R.id.img_background);

            txtAnswer.setText(resposta.getResposta());
            txtAnswer.setTextColor(getResources().getColor(R.color.colorBlackLetter));
            txtPorc.setVisibility(View.GONE);
            progressAnswer.setVisibility(View.GONE);
            imgBackground.setVisibility(View.VISIBLE);

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Taps only count while canAnwer is true; the two-argument redraw turns it
                    // off, so each question takes one answer.
                    if (canAnwer) {
                        new AsyncOperation(activity, 40, 999, emptyAsync,
                                TRACKING.TRACKING_QUIZ_RESPONDER, quiz.getId()).execute();
                        // Hands the tapped answer's id to the scoring redraw.
                        initOptions(respostasDataList, resposta.getId());
                    }
                }
            });

            mHolder.options.addView(convertView);
        }
    }

    /**
     * Scores and redraws the answers: the correct one is marked, the picked one shows its result
     * and all the others fade to 30% opacity. It then updates the score, sends the answer or
     * timeout report, and starts the next step.
     */
    void initOptions(List<RespostasData> respostasDataList, int idResposta){

        if (mHolder.options.getChildCount() > 0){
            mHolder.options.removeAllViews();
        }

        // Stops the question countdown so its onFinish cannot also fire after a tap.
        if (timer != null) {timer.cancel();}

        canAnwer = false;

        // Only turns true when the row whose id equals idResposta has getCorreto() equal to 1;
        // with -1 and no answer carrying that id it stays false.
        boolean acertou = false;
        for (RespostasData resposta : respostasDataList){

            View convertView = LayoutInflater.from(activity).inflate(R.layout.adapter_answer,null, false);
            final TextView txtAnswer = convertView.findViewById(R.id.txt_answer);
            final ImageView imgStatus = convertView.findViewById(R.id.img_status);
            final TextView txtPorc = convertView.findViewById(R.id.txt_porc);
            final ProgressBar progressAnswer = convertView.findViewById(R.id.progress_answer);
            final ImageView imgBackground = convertView.findViewById(R.id.img_background);

            txtAnswer.setText(resposta.getResposta());
            txtAnswer.setTextColor(getResources().getColor(R.color.colorBlackLetter));
            txtPorc.setVisibility(View.GONE);
            progressAnswer.setVisibility(View.GONE);
            imgBackground.setVisibility(View.VISIBLE);

            // The correct answer is always marked, even when it was not picked, so the player sees
            // the right one.
            if (resposta.getCorreto() == 1){
                imgStatus.setVisibility(View.VISIBLE);
                imgStatus.setImageResource(R.drawable.ic_correct);
            }

            if (idResposta == resposta.getId()){
                if (resposta.getCorreto() == 1){
                    acertou = true;
                }else{
                    acertou = false;
                }
            }

            if (resposta.getId() != idResposta){
                convertView.setAlpha(0.3f);
            }else{
                if (resposta.getCorreto() == 1){
                    imgStatus.setVisibility(View.VISIBLE);
                    imgStatus.setImageResource(R.drawable.ic_correct);
                }else{
                    imgStatus.setVisibility(View.VISIBLE);
                    imgStatus.setImageResource(R.drawable.ic_incorrect);
                }
            }

            mHolder.options.addView(convertView);
        }

        // Scrolls down by the height of firtView to bring the answers and the result bar into
        // view.
        mHolder.scrollView.scrollTo(0, mHolder.firtView.getHeight());

        if (acertou) {
            acertos += 1;

            String textAcertos = String.valueOf(acertos);
            if (acertos > 1){
                textAcertos = textAcertos + " Acertos";
            }else{
                textAcertos = textAcertos + " Acerto";
            }
            mHolder.acertos.setText(textAcertos);

            mHolder.txtGameStatus.setText("Você acertou");
            mHolder.txtGameCoin.setText("+" + quiz.getMoedasVitoria());
            mHolder.txtGameCoin.setVisibility(View.VISIBLE);
            // Shows the coin award from getMoedasVitoria inside the showMoedas view.
            MoedasController.showNewMoedas(activity, mHolder.showMoedas, quiz.getMoedasVitoria());

        }else{
            mHolder.txtGameStatus.setText("Você errou");
            mHolder.txtGameCoin.setVisibility(View.GONE);
        }

        // On the last question the popup replaces the countdown, and its Ok button closes the
        // screen.
        if (actualQuiz >= maxQuiz) {
            showExitPopup();
        }else{
            nextTimer.start();
        }

        mHolder.menu_bottom.setVisibility(View.VISIBLE);
        mHolder.menuGameStatus.setVisibility(View.VISIBLE);

        // A positive id sends the answer with the bar's remaining progress as "tempo"; any other
        // id, including the -1 used on timeout, sends the timeout report.
        if (idResposta > 0 ) {
            Hashtable<String, Object> params = setQuizParams(quiz.getId(), idResposta, -1, mHolder.progressTime.getProgress());
            new AsyncOperation(activity, 117, OP_SET_QUIZ, this).execute(params);
        }else{
            setTimeOut();
        }
    }

    void showExitPopup(){
        // Any exception while building or showing the dialog is swallowed, so the screen simply
        // stays open.
        try {
            if (activity != null) {

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                String mensagem = "Parabéns! Você respondeu todas as perguntas deste Quiz!\n"+
                        "Continue participando";

                builder.setMessage(mensagem);
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                    }
                });
                builder.show();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Any negative argument leaves its key out; for example (12, 5, -1, 8) gives {idPergunta=12,
     * idResposta=5, tempo=8}.
     */
    Hashtable<String, Object> setQuizParams(int idPergunta, int idResposta, int timeout, int tempoSelecionado) {

        Hashtable<String, Object> params = new Hashtable<String, Object>();
        params.put("idPergunta", idPergunta);

        if (idResposta >= 0) {
            params.put("idResposta", idResposta);
        }
        if (timeout >= 0) {
            params.put("timeout", timeout);
        }
        if (tempoSelecionado >= 0) {
            params.put("tempo", tempoSelecionado);
        }

        return params;
    }

    void setTimeOut(){
        // Sends only idPergunta and timeout=1.
        Hashtable<String, Object> params = setQuizParams(quiz.getId(), -1, 1, -1);
        new AsyncOperation(activity, 117, OP_SET_QUIZ, this).execute(params);
    }

    void setIntentResult(){}

    /**
     * Built with no Looper argument during field setup, so it posts to the thread that creates the
     * activity, and all result handling runs there. The response travels as a string and is parsed
     * again here; a parse failure drops the message.
     */
    private android.os.Handler handlerOp = new android.os.Handler(new android.os.Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            int opId;
            JSONObject response;
            boolean success;
            try {
                opId = msg.getData().getInt("opId");
                response = new JSONObject(msg.getData().getString("response"));
                success = msg.getData().getBoolean("success");
            } catch (JSONException e) {
                UTILS.DebugLog("Error", "Error getting handlers params.");
                return false;
            }
            if (success) {
                OnAsyncOperationSuccess(opId, response);
            } else {
                OnAsyncOperationError(opId, response);
            }
            return false;
        }
    });

    /**
     * Gate for answer taps: true from initQuiz until a tap or a timeout ends the question.
     */
    boolean canAnwer = true;

    //AsyncOperation
    @Override
    public void CallHandler(int opId, JSONObject response, boolean success) {
        // response must not be null, since it is converted with toString for the Bundle.
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putInt("opId", opId);
        bundle.putString("response", response.toString());
        bundle.putBoolean("success", success);
        msg.setData(bundle);
        handlerOp.sendMessage(msg);
    }

    @Override
    public void OnAsyncOperationSuccess(int opId, JSONObject response) {
        //aqui devem ser tratadas as operações de sucesso
        switch (opId) {
            // Needs Status 200 and an "Object" field; any other status does nothing, and a
            // question with no text closes the screen.
            case OP_GET_QUIZ:
                QuizData quizData;
                int status = 0;
                if (response.has("Status")) {
                    try {
                        status = response.getInt("Status");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (response.has("Object") && status == 200) {
                    try {
                        quizData = new Gson().fromJson(response.getString("Object"), QuizData.class);
                        if (quizData != null && quizData.getPergunta() != null) {
                            initQuiz(quizData);
                        } else {
                            finish();
                            setIntentResult();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                break;

            // status is set before "us" is read, so a missing "us" still leaves status 200 for the
            // reward step; a positive "us" is saved as text under prts_getsaldo.
            case OP_SET_QUIZ:
                status = 0;

                if (response.has("Status")) {
                    try {
                        status = response.getInt("Status");
                        Log.i("onResume", "setQuiz: Response: " + response);
                        if (response.getInt("us") > 0) {
                            Log.i("onResume", "setQuiz: Response: " + response + " " + response.getInt("us"));
                            prefs.put("prts_getsaldo", response.getString("us"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                if (status == 200) {
                    // On status 200 the "reward" value is parsed with Gson into a RewardedAds
                    // object and kept in reward.
                    try {
                        Gson gson = new Gson();
                        RewardedAds reward1 = gson.fromJson(response.getString("reward"), RewardedAds.class);
                        if (response.has("reward")) {
                            reward = reward1;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }
    @Override
    public void OnAsyncOperationError(int opId, JSONObject response) {
        //aqui devem ser tratadas as operações com erro
        switch (opId) {
            // Status 202 shows the server's msg, or a default congratulation when msg is missing
            // or unreadable; any other status shows the quiz-no-longer-exists message. Errors from
            // OP_SET_QUIZ match no case and are ignored.
            case OP_GET_QUIZ:
                int status = 0;
                if (response.has("Status")) {
                    try {
                        status = response.getInt("Status");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                if (status == 202) {
                    if (response.has("msg")) {
                        try {
                            showMessageFinish(response.getString("msg"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showMessageFinish(activity.getResources().getString(R.string.parabens_perguntas2));
                        }
                    } else {
                        showMessageFinish(activity.getResources().getString(R.string.parabens_perguntas2));
                    }
                }else{
                    showMessageFinish(activity.getResources().getString(R.string.esse_quiz_nao_existe_mais));
                }

                break;
        }
    }

    /**
     * Its field initializers call the activity's findViewById when the holder is built, so it must
     * be created after setContentView, as onCreate does.
     */
    class ViewHolder{

        ScrollView scrollView = findViewById(R.id.scroll_quiz);
        LinearLayout firtView = findViewById(R.id.view_firtView);
        LinearLayout showMoedas = findViewById(R.id.show_moedas);
        TextView tittle = findViewById(R.id.txt_quiz_tittle);
        LinearLayout ads = findViewById(R.id.view_ads);
        ProgressBar progressTime = findViewById(R.id.progress_quiz_timer);
        TextView time = findViewById(R.id.txt_quiz_timer);
        TextView quizQuant = findViewById(R.id.txt_quiz_number);
        TextView acertos = findViewById(R.id.txt_quiz_number_acertos);
        TextView description = findViewById(R.id.txt_description_quiz);
        LinearLayout options = findViewById(R.id.view_quiz_options);

        LinearLayout menu_bottom = findViewById(R.id.menu_bottom);
        Button btnNext = findViewById(R.id.btn_next_quiz);
        TextView txtSair = findViewById(R.id.txt_sair);

        LinearLayout menuGameStatus = findViewById(R.id.menu_game_status);
        TextView txtGameStatus = findViewById(R.id.txt_game_status);
        TextView txtGameCoin = findViewById(R.id.txt_game_coin);

        ImageView background = findViewById(R.id.img_background);
        ImageView foreground = findViewById(R.id.img_foreground);

        public ViewHolder(){

        }
    }
}
