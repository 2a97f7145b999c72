/*
 * Shows one question at a time with either a free-text answer or a list of options with vote
 * counts. It requests the question through an AsyncOperation, parses the JSON reply into a
 * QuizData with Gson, and builds the answer rows. Each result comes in through CallHandler and is
 * packed into a Message. handlerOp then closes the loading dialog and passes the reply on by
 * operation id. Answering posts the choice or text, and the next button fetches another question,
 * posts a skip, or shows an end message. The click listeners share canAnswer, respondeu and max,
 * and initPesquisa resets all three for each question.
 */
package fragments;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.ViewModelProvider;

import com.alvevan.spfcapp.MainActivity;
import com.alvevan.spfcapp.R;
import com.google.android.gms.ads.AdSize;
import com.google.gson.Gson;

import data.QuizData;
import data.RespostasData;

import java.text.DecimalFormat;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

import utils.AdMobController;
import utils.AsyncOperation;
import utils.OnLoadListener;
import utils.ProgressBarAnimation;
import utils.TRACKING;
import utils.UTILS;

import galvinex.utils.MoedasViewModel;

public class PesquisaFragment extends MainFragment implements AsyncOperation.IAsyncOpCallback {

    /**
     * Operation ids given to AsyncOperation and echoed back as opId; they pick the branch taken in
     * OnAsyncOperationSuccess.
     */
    private static final int OP_GET_PESQUISA = 0;
    private static final int OP_SET_PESQUISA = 1;
    private static final int OP_SET_JUMP_PESQUISA = 2 ;
    /**
     * Question currently shown; set by initPesquisa and read by the OP_SET_PESQUISA branch to get
     * the amount passed to giveMoedas.
     */
    QuizData pesquisa ;
    private MoedasViewModel mMoedasViewModel;

    /**
     * Lets only the first answer per question through: whichever listener records an answer clears
     * it, and initPesquisa sets it again.
     */
    boolean canAnswer = true ;
    /**
     * True once an answer was sent; the next button uses it to choose between fetching a new
     * question and posting a skip.
     */
    boolean respondeu ;
    /**
     * Dialog created after each fetch is started; handlerOp dismisses it on every reply, and
     * setPUSH closes any one still open.
     */
    Dialog loading ;

    /**
     * Id of a specific question to open; onCreateView fetches that question when it is above zero,
     * while -1 means the default fetch.
     */
    int pushID = -1 ;

    /**
     * Running total of all option counts for the current question; it is the percentage
     * denominator and the progress bar maximum in setAnswer, and a vote adds one so it stays equal
     * to the sum.
     */
    int max = 0;

    public PesquisaFragment(){
    }
    public PesquisaFragment (int pushID){
    this.pushID = pushID ;
    }

    /**
     * Opens a given question on an existing screen. The reply is rendered through mHolder, so this
     * relies on onCreateView having already built the holder.
     */
    public void setPUSH (int pushID){
        this.pushID = pushID;
        if (loading != null) {
            loading.dismiss();
        }
        getPesquisa(pushID);
            }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.include_card_quiz,container,false);
        mHolder = new ViewHolder(view);

        // The banner is built only when display density is above 1.0; otherwise the ad container
        // is left empty.
        if (activity.getResources().getDisplayMetrics().density > 1.0) {

            LinearLayout adContainerView = view.findViewById(R.id.adView);
            AdMobController.createBannerAd(activity ,adContainerView, AdSize.BANNER , "ca-app-pub-0000000000000000/0000000000");

        }

        // A positive pushID requests that exact question; otherwise the default next question is
        // requested.
        if (pushID  > 0 ) {
            getPesquisa(pushID);
        }else {

            getPesquisa();
        }
        return view;
    }

    @Override
    public void bind() {
        super.bind();
        // Scoped to the host activity, so the same MoedasViewModel instance is shared with
        // anything else that asks this activity for it.
        mMoedasViewModel = new ViewModelProvider(requireActivity()).get(MoedasViewModel.class);

    }

    /**
     * Requests the default question with empty params; the reply is handled under OP_GET_PESQUISA.
     */
    void getPesquisa (){
        Hashtable<String, Object> params = new Hashtable<String, Object>();
        AsyncOperation op = new AsyncOperation(activity , 119,OP_GET_PESQUISA,this);
        op.execute(params);
        loading = OnLoadListener.createLoadDialog(activity);
    }

    /**
     * Same request as above but with idPergunta set, so a specific question is asked for.
     */
    void getPesquisa (int id){
        Hashtable<String, Object> params = new Hashtable<String, Object>();
        params.put("idPergunta", id);
        AsyncOperation op = new AsyncOperation(activity , 119,OP_GET_PESQUISA,this);
        op.execute(params);
        loading = OnLoadListener.createLoadDialog(activity);
    }
    /**
     * Resets per-question state, fills the title and text, and removes the previous rows. It adds
     * an open-answer row when getRespAberta() is 1 and one row per option when getRespostas() is
     * non-null, so both can appear together. Last, it rebinds the next button to this quiz.
     */
    void initPesquisa (final QuizData quiz) {
        pesquisa = quiz ;
        canAnswer = true ;

        respondeu = false ;
        max = 0 ;

        mHolder.viewNext.setVisibility(View.VISIBLE);
        mHolder.viewAlignTop.setVisibility(View.VISIBLE);
        mHolder.viewAlign.setVisibility(View.VISIBLE);
        // Scrolls back to the top so a new question is not shown at the previous scroll position.
        mHolder.scroll.fullScroll(View.FOCUS_UP);
        mHolder.txtTitle.setText(quiz.getGrupo());
        mHolder.txtDescription.setText(quiz.getPergunta());
        // Without this the new rows would be appended below the previous question's rows.
        if (mHolder.viewResults.getChildCount() > 0 ) {
            mHolder.viewResults.removeAllViews();
        }
        if (pesquisa.getImg() !=null){
            UTILS.getImageAt(activity, pesquisa.getImg(), mHolder.background);
        }


        if (quiz.getRespAberta() == 1 ){

            View view = LayoutInflater.from(activity).inflate(R.layout.adapter_open_answer, mHolder.viewResults, false );
            final EditText answer = view.findViewById(R.id.edt_answer);

            final TextView enviada =  view.findViewById(R.id.txt_resposta_enviada);
            final Button enviar = view.findViewById(R.id.btn_enviar);


            enviar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (canAnswer){

                        // Spaces are stripped only to test for blank input; the text actually sent
                        // keeps them. For example "  " becomes "" and shows the error, while "a b"
                        // is sent as "a b".
                        String aux = answer.getText().toString();
                        aux = aux.replace(" ","");
                        // usage log event for this survey
                        new AsyncOperation(activity, 40, 999,
                                MainActivity.emptyAsync, TRACKING.TRACKING_PESQUISAS_ABERTA, quiz.getId()).execute();
                        // The tracking event above is sent on every press while canAnswer is true,
                        // including presses rejected here for empty text.
                        if (!aux.isEmpty()) {
                            // Flags are set before sending so a second tap cannot post the answer
                            // twice.
                            respondeu = true ;
                            canAnswer = false ;
                            setPesquisa(quiz.getId(),null,answer.getText().toString(), false);

                            // The field is locked and the button hidden so the sent text can no
                            // longer be edited or resent.
                            answer.setFocusable(false);
                            enviada.setVisibility(View.VISIBLE);
                            enviar.setVisibility(View.INVISIBLE);

                        } else {

                            answer.setError("Escreva sua resposta antes de enviar!");
                        }
                    }
                }
            });

            mHolder.viewResults.addView(view, mHolder.viewResults.getChildCount());

        }
           if (quiz.getRespostas() != null ) {

               // All counts are summed before any row is built; counts 3, 5 and 2 give max 10.
               for (RespostasData resp : quiz.getRespostas() ){
                    max = max + resp.getQtd();
               }

              for (final RespostasData r : quiz.getRespostas()) {

                  View view = LayoutInflater.from(activity).inflate(R.layout.adapter_answer, null, false);
                  final ProgressBar progressBar = view.findViewById(R.id.progress_answer);


                  TextView txtAnswer = view.findViewById(R.id.txt_answer);
                  TextView txtPorc = view.findViewById(R.id.txt_porc);

                  txtAnswer.setText(r.getResposta());
                  txtPorc.setVisibility(View.GONE);
                  // The count is written with "%" but kept hidden; setAnswer later replaces it
                  // with the computed share.
                  txtPorc.setText(r.getQtd() + "%");



                  progressBar.setVisibility(View.VISIBLE);
                  // Every bar starts empty until a vote is made.
                  progressBar.setProgress(0);
                  Log.d("Resposta", "quant: " + r.getQtd() + " max: " + max);

                  view.setOnClickListener(new View.OnClickListener() {
                      @Override
                      public void onClick(View view) {

                          if (canAnswer) {


                              respondeu = true;
                              canAnswer = false;

                              // The count is raised on the list element itself, so setAnswer reads
                              // the new vote, and max++ keeps the total equal to the sum. With
                              // counts 3, 5, 2 and a click on the second option, they become 3, 6,
                              // 2 and max becomes 11.
                              int i = quiz.getRespostas().indexOf(r);
                              int qtdAux = quiz.getRespostas().get(i).getQtd();

                              quiz.getRespostas().get(i).setQtd(qtdAux + 1);
                              max ++;
                              // When getShowResults() is 1, all rows are rebuilt with percentages;
                              // otherwise only the clicked bar's progress is set to 100 to mark
                              // the choice.
                              if (pesquisa.getShowResults() != null && pesquisa.getShowResults().intValue() == 1) {

                                  setAnswer(quiz, r.getId());
                                  new AsyncOperation(activity, 40, 999,
                                          MainActivity.emptyAsync, TRACKING.TRACKING_PESQUISAS_SELECIONAR, quiz.getId()).execute();
                              }else {

                                  progressBar.setProgress(100);
                              }


                              // The vote is posted in both cases, with no text and not as a skip.
                              setPesquisa(quiz.getId(), r.getId(), null, false);

                          }

                      }
                  });

                  mHolder.viewResults.addView(view, mHolder.viewResults.getChildCount());
              }

          }

        mHolder.viewNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // When getBtnNovoDesafio() is not 1, the end message is shown locally and no
                // request is made.
                if (quiz.getBtnNovoDesafio() == 1 ){

                    // An answered question fetches the next one directly. An unanswered one posts
                    // a skip as OP_SET_JUMP_PESQUISA, and a 200 reply to that skip then calls
                    // getPesquisa.
                    if (respondeu){

                        new AsyncOperation(activity, 40, 999,
                                MainActivity.emptyAsync, TRACKING.TRACKING_PESQUISAS_PROXIMA, quiz.getId()).execute();
                        getPesquisa();

                    } else {
                        new AsyncOperation(activity, 40, 999,
                                MainActivity.emptyAsync, TRACKING.TRACKING_PESQUISAS_PULAR, quiz.getId()).execute();
                        setPesquisa(quiz.getId(),null,null, true);

                    }

                } else {

                    initNonPesquisa("Todas as pesquisas foram respondidas");
                }
            }
        });

        mHolder.txtNext.setText("Próxima");
    }

    /**
     * Clears the question text and answer rows and shows msg with a changed button label. viewNext
     * keeps whatever click listener initPesquisa last set.
     */
    void initNonPesquisa (String msg) {


        mHolder.viewNext.setVisibility(View.VISIBLE);
        mHolder.viewAlignTop.setVisibility(View.VISIBLE);
        mHolder.viewAlign.setVisibility(View.VISIBLE);
        mHolder.txtTitle.setText("");
        mHolder.txtDescription.setText("");
        mHolder.txtSemPesquisa.setText(msg);
        mHolder.txtNext.setText("Obrigado");
        if (mHolder.viewResults.getChildCount() > 0 ) {
            mHolder.viewResults.removeAllViews();
        }
    }

    /**
     * Rebuilds every option row to show its share of max; id is not read here.
     */
    void setAnswer (final QuizData quiz, int id ) {
      mHolder.viewResults.removeAllViews();
      Log.d("Resposta", "max: " + max);

            for (RespostasData r : quiz.getRespostas()){


                View view = LayoutInflater.from(activity).inflate(R.layout.adapter_answer,null,false);
                final ProgressBar progressBar = view.findViewById(R.id.progress_answer);


                TextView txtAnswer = view.findViewById(R.id.txt_answer);
                TextView txtPorc = view.findViewById(R.id.txt_porc);

                txtAnswer.setText(r.getResposta());

                Log.d("Resposta", "max: " + max);
                // The share is computed in float as count divided by max times 100. With count 6
                // and max 11 this is 54.5454..., which "##.##" formats as "54.55".
                float aux = (float) r.getQtd() / max * 100;

                DecimalFormat df = new DecimalFormat("##.##");
                String porcentagem = df.format(aux) + "%";

                Log.d("Resposta", "quant: " + r.getQtd() + " max: " + max + "porc" + Math.round(aux) + "%");
                txtPorc.setVisibility(View.VISIBLE);
                txtPorc.setText(porcentagem);

                progressBar.setVisibility(View.VISIBLE);
                // Setting the bar's maximum to max lets the raw count serve as progress, so the
                // bar length matches the percentage.
                progressBar.setMax(max);

                // API 24 and above has the animated setProgress(int, boolean). Older versions run
                // ProgressBarAnimation from 0 to the count over 1000 ms.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){

                    progressBar.setProgress(r.getQtd(), true);
                }else {


                    ProgressBarAnimation anim = new ProgressBarAnimation(progressBar, 0, r.getQtd());
                    anim.setDuration(1000);
                    progressBar.startAnimation(anim);
                }

                mHolder.viewResults.addView(view, mHolder.viewResults.getChildCount());
            }

    }
    /**
     * Posts an answer, or a skip when isJump is true. idResposta and aberta are added only when
     * non-null because Hashtable rejects null values. isJump chooses the operation id, so the
     * reply is handled as a skip rather than as an answer.
     */
    void setPesquisa (int idPergunta , Integer idResposta , String aberta, boolean isJump) {

        Hashtable<String, Object> params = new Hashtable<String, Object>();
        params.put("idPergunta", idPergunta);

        mHolder.txtNext.setText("Próxima");
        if (idResposta !=null) {
            params.put("idResposta", idResposta);

        }

        if (aberta !=null) {
            params.put("aberta", aberta);

        }
        if (isJump){
            AsyncOperation op = new AsyncOperation(activity, 120, OP_SET_JUMP_PESQUISA, this);
            op.execute(params);
        }else {
            AsyncOperation op = new AsyncOperation(activity, 120, OP_SET_PESQUISA, this);
            op.execute(params);
        }
    }



    /**
     * The Handler is built when the fragment is constructed, so it runs on that thread's looper.
     * It dismisses the dialog first, and if the response string fails to parse as JSON it returns
     * without dispatching.
     */
    private Handler handlerOp = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            loading.dismiss();
            int opId;
            JSONObject response;
            boolean success;
            try {
                opId = message.getData().getInt("opId");
                response = new JSONObject(message.getData().getString("response"));
                success = message.getData().getBoolean("success");
            } catch (JSONException e) {
                UTILS.DebugLog("Error", "Error getting handlers params.");
                return false;
            }

            if (success)
                PesquisaFragment.this.OnAsyncOperationSuccess(opId, response);
            else
                PesquisaFragment.this.OnAsyncOperationError(opId, response);
            return false;
        }
    });

    @Override
    public void CallHandler(int opId, JSONObject response, boolean success) {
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


        switch (opId) {
            case OP_GET_PESQUISA:
                Log.d("Async-PEsquisa", response.toString() );
                // Status stays 0 when the key is absent, so such a reply matches no branch below
                // and nothing is rendered.
                int status = 0;
                try {
                    if (response.has("Status"))
                        status = response.getInt("Status");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (response.has("Object") && status == 200 ) {
                    try {
                        // A "msg" key takes precedence: the message is shown instead of a question
                        // even when Object is present.
                        if(!response.has("msg")){

                            // Object is read as a string and parsed by Gson into QuizData; a null
                            // result leaves the screen unchanged.
                            QuizData quizData = new Gson().fromJson(response.getString("Object"), QuizData.class);
                            if (quizData != null)
                                initPesquisa(quizData);

                        }else{

                            String msg = response.getString("msg");
                            if (msg !=null)
                                initNonPesquisa(msg);

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;

            case OP_SET_PESQUISA:


                if (response.has("Status")) {
                    try {

                        if (response.getInt("Status") == 200 ) {

                            // Moedas are given before "us" is read, so a reply without "us" still
                            // gives them; its JSONException is caught afterwards. A positive "us"
                            // is stored as a string in MainActivity.prefs under "prts_getsaldo".
                            mMoedasViewModel.giveMoedas(pesquisa.getMoedas());

                            if (response.getInt("us")>0) {
                                Log.i("onResume",  "setPesquisa: "+"Response: "+response +" "+ response.getInt("us") );
                                MainActivity.prefs.put("prts_getsaldo", response.getString("us"));
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;

            case OP_SET_JUMP_PESQUISA:

                if (response.has("Status")) {
                    try {
                            // The skip was accepted, so the next question is requested; any other
                            // status leaves the current question on screen.
                            if (response.getInt("Status") == 200) {
                                getPesquisa();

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

    }


    /**
     * Looks up the include_card_quiz views once, so each render reuses the same references.
     */
    class ViewHolder {


        TextView txtTitle, txtDescription, txtCategoryButton, txtNext, txtSemPesquisa;
        LinearLayout viewResults, viewAlign, viewAction, viewNext, viewAlignTop;
        NestedScrollView scroll;
        ImageView background;


        public ViewHolder(View view) {

            txtTitle = view.findViewById(R.id.txt_nome_quiz);
            txtDescription = view.findViewById(R.id.txt_description_quiz);
            viewResults = view.findViewById(R.id.view_results_quiz);
            scroll = view.findViewById(R.id.swipe_view);
            viewAlign = view.findViewById(R.id.space_bottom_card_quiz);
            viewAlignTop = view.findViewById(R.id.space_bottom_card_quiz_0);
            viewNext = view.findViewById(R.id.view_next);
            txtNext = view.findViewById(R.id.txt_next);
            viewAction = view.findViewById(R.id.view_action_quiz);
            txtCategoryButton = view.findViewById(R.id.txt_categoria_2_quiz);
            background = view.findViewById(R.id.img_background);
            txtSemPesquisa = view.findViewById(R.id.txt_sem_pesquisa);

        }
    }

    /**
     * Set in onCreateView; initPesquisa, initNonPesquisa, setAnswer and setPesquisa all read it.
     */
    private ViewHolder mHolder ;
}
