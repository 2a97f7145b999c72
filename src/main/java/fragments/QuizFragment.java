/*
 * Lists quiz categories in a paged RecyclerView and, when one is tapped, hides the list and fills
 * a single card with that quiz's title, description, progress and colours, whose play button
 * starts QuizActivity. Each load goes through getQuizes, which runs an AsyncOperation with this
 * fragment as callback. CallHandler passes the reply through handlerOp to OnAsyncOperationSuccess,
 * which sends the parsed items to initCategorias or, when pushQuiz is positive, sends only the
 * first item to initPushQuiz. categoryPage and hasData together drive paging: a reply with items
 * re-arms hasData, and reaching the last row asks for the next page. All view work goes through
 * mHolder, so onCreateView must have run before a reply is handled.
 */
package fragments;

import adapter.AdapterQuizCategoria;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvevan.spfcapp.MainActivity;
import com.alvevan.spfcapp.QuizActivity;
import com.alvevan.spfcapp.R;
import com.google.gson.Gson;

import data.QuizCategoriaData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import utils.AdMobController;
import utils.AsyncOperation;
import utils.TRACKING;
import utils.UTILS;

public class QuizFragment extends MainFragment implements AsyncOperation.IAsyncOpCallback {

    /**
     * Operation id passed to AsyncOperation and matched in OnAsyncOperationSuccess; it is the only
     * id handled there.
     */
    private static final int OP_GET_QUIZES = 0;
    Dialog loading;
    ViewHolder mHolder;
    AdapterQuizCategoria adapter;
    /**
     * Page of categories last requested; 1 makes the next reply replace the list, and higher
     * values make it append.
     */
    int categoryPage=1;
    /**
     * Id of the quiz the card currently shows, set by a category tap or a push load and handed to
     * QuizActivity.
     */
    int categoryID=0;
    /**
     * A positive value makes the next successful load open that quiz's card directly instead of
     * the list; -1 means there is no such quiz.
     */
    int pushQuiz = -1;
    /**
     * Set while a play tap is being handled so that repeated taps do not start a second quiz.
     */
    boolean openingQuiz = false;
    /**
     * True once a reply brought items; Onlast clears it when it asks for another page, so one page
     * request runs at a time and an empty page stops paging.
     */
    boolean hasData = false;

    public QuizFragment() {

    }

    /**
     * Builds the fragment with a quiz id that the first load opens directly, as setPUSH does for
     * an existing fragment.
     */
    public QuizFragment(int push) {
        this.pushQuiz = push;

    }

    /**
     * Stores the id and loads at once; because pushQuiz is then positive, the reply goes to
     * initPushQuiz rather than to the list.
     */
    public void setPUSH(int id){
        pushQuiz = id;
        getQuizes(null,id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.include_card_quiz, container, false);
        mHolder = new ViewHolder(v);

        initAction();

        return v;
    }

    @Override
    public void onReload() {
        super.onReload();
        // Starts again from page 1 and keeps a pending push quiz, so that quiz is still opened on
        // this load.
        categoryPage = 1;
        if (pushQuiz>0)
            getQuizes(null,pushQuiz);
        else
            getQuizes(null,null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result that carries a 'quant' extra changes the card, and it replaces the
        // progress text on the category button.
        if (resultCode == Activity.RESULT_OK)
            if (data != null)
                if (data.hasExtra("quant"))
                    mHolder.txtCategoryButton.setText(data.getStringExtra("quant"));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, including a return from QuizActivity, so the progress figures
        // are fetched again; resetting to page 1 makes the reply replace rows rather than append
        // them.
        categoryPage = 1;
        if (pushQuiz>0)
            getQuizes(null,pushQuiz);
        else
            getQuizes(null,null);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Without an adapter no list has been built yet, so a first page is fetched; otherwise the
        // existing list is shown again.
        if (adapter == null){
            categoryPage = 1;
            getQuizes(null, null);
        }else {
            mHolder.categorias.setVisibility(View.VISIBLE);
        }
    }

    private void initAction() {
        mHolder.viewNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends a tracking event through AsyncOperation; its result goes to
                // MainActivity.emptyAsync, not to this fragment.
                new AsyncOperation(activity, 40, 999, MainActivity.emptyAsync, TRACKING.TRACKING_GRUPOQUIZ_VOLTAR)
                        .execute();
                // Makes the same choice as onBackPressed: fetch page 1 if no list exists yet, else
                // show the list again.
                if (adapter == null){
                    categoryPage = 1;
                    getQuizes(null, null);
                }else
                    mHolder.categorias.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Each argument is sent only when it is non-null, so getQuizes(null, null) sends an empty
     * table. The reply arrives later through CallHandler rather than as a return value.
     */
    void getQuizes(Integer page, Integer id){
        Hashtable<String, Object>params=new Hashtable<>();
        if (page!=null) params.put("page", page);
        if (id!=null) params.put("id", id);

        AsyncOperation op = new AsyncOperation(getLifecycleActivity(), 116, OP_GET_QUIZES,this);
        op.execute(params);
    }

    /**
     * Hides the list and turns the card into the detail view for one quiz. progresso is expected
     * as 'hits/total' text: it is shown as is, and its part before '/' becomes the hit count given
     * to QuizActivity.
     */
    private void initQuiz(String titulo, String desc, String quantidade,String progresso, String url,int color, boolean ativo){
        mHolder.categorias.setVisibility(View.GONE);
        UTILS.getImageAt(activity,url, mHolder.imgBackground);
        // color selects a theme: 0 gives a red translucent overlay with white text, 1 a white
        // translucent overlay with dark text, and 2 a black translucent overlay with white text.
        // Any other value leaves the colours of the previous card.
        switch (color){
            case 0:
                mHolder.imgForeground.setColorFilter(getLifecycleActivity().
                        getResources().
                        getColor(R.color.colorButtonRedTransp2));
                mHolder.txtTitle.setTextColor(getLifecycleActivity().
                        getResources().
                        getColor(R.color.colorWhite));
                mHolder.txtCategoryButton.setTextColor(getLifecycleActivity().
                        getResources().
                        getColor(R.color.colorWhite));
                mHolder.txtDescription.setTextColor(getLifecycleActivity().
                        getResources().
                        getColor(R.color.colorWhite));
                mHolder.txtNext.setTextColor(getLifecycleActivity().
                        getResources().
                        getColor(R.color.colorWhite));
                break;

            case 1:
                mHolder.imgForeground.setColorFilter(getLifecycleActivity().
                        getResources().
                        getColor(R.color.colorButtonWhiteTransp));
                mHolder.txtTitle.setTextColor(getLifecycleActivity().
                        getResources().
                        getColor(R.color.colorBlackLetter));
                mHolder.txtCategoryButton.setTextColor(getLifecycleActivity().
                        getResources().
                        getColor(R.color.colorBlackLetter));
                mHolder.txtDescription.setTextColor(getLifecycleActivity().
                        getResources().
                        getColor(R.color.colorBlackLetter));
                mHolder.txtNext.setTextColor(getLifecycleActivity().
                        getResources().
                        getColor(R.color.colorBlackLetter));
                break;

            case 2:
                mHolder.imgForeground.setColorFilter(getLifecycleActivity().
                        getResources().
                        getColor(R.color.colorButtonBlackTransp));
                mHolder.txtTitle.setTextColor(getLifecycleActivity().
                        getResources().
                        getColor(R.color.colorWhite));
                mHolder.txtCategoryButton.setTextColor(getLifecycleActivity().
                        getResources().
                        getColor(R.color.colorWhite));
                mHolder.txtDescription.setTextColor(getLifecycleActivity().
                        getResources().
                        getColor(R.color.colorWhite));
                mHolder.txtNext.setTextColor(getLifecycleActivity().
                        getResources().
                        getColor(R.color.colorWhite));
                break;
            default:
                break;
        }

        mHolder.viewNext.setVisibility(View.VISIBLE);
        mHolder.viewAlignTop.setVisibility(View.VISIBLE);
        mHolder.viewAlign.setVisibility(View.VISIBLE);
        mHolder.txtTitle.setText(titulo);
        mHolder.txtDescription.setText(desc);
        mHolder.txtCategoryButton.setText(progresso);
        mHolder.viewResults.setVisibility(View.GONE);
        mHolder.viewAction.setVisibility(View.VISIBLE);
        mHolder.txtCategoryButton.setVisibility(View.VISIBLE);
        // The card is reused, so both branches set the button state, alpha and listener; the empty
        // listener in the else branch replaces one left from an active quiz.
        if (ativo){
            mHolder.action.setActivated(true);
            mHolder.action.setAlpha(1f);
            mHolder.action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!openingQuiz){
                        openingQuiz = true;
                        new AsyncOperation(activity, 40, 999, MainActivity.emptyAsync, TRACKING.TRACKING_GRUPOQUIZ_INICIAR)
                                .execute();
                        // For progress '7/10' the split gives '7', so 7 hits are passed on; a push
                        // quiz passes '0', which has no '/' and yields 0.
                        int hits = Integer.parseInt(progresso.split("/")[0]);
                        openQuiz(categoryID,titulo,color,url,quantidade,hits);
                    }
                }
            });
        }else {
            mHolder.action.setActivated(false);
            mHolder.action.setAlpha(.5f);
            mHolder.action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }


    /**
     * On the first call lista goes straight into the new adapter. Later calls append when
     * categoryPage is above 1, for a next page, and replace the rows otherwise, for a reload.
     */
    private void initCategorias(List<QuizCategoriaData> lista){
        mHolder.categorias.setVisibility(View.VISIBLE);
        if (adapter == null)
            adapter = new AdapterQuizCategoria(getContext(), lista, new AdapterQuizCategoria.Listener() {

                @Override
                public void OnClick(int id,String titulo, String desc, String quantidade,String progresso, String url,int color, boolean ativo) {
                    // Fills the card first, then records categoryID so that the play button opens
                    // this category.
                    initQuiz(titulo, desc, quantidade,progresso,url,color,ativo);
                    new AsyncOperation(activity, 40, 999, MainActivity.emptyAsync, TRACKING.TRACKING_GRUPOQUIZ_SELECT, id)
                            .execute();
                    categoryID = id;
                }

                @Override
                public void OnLastItem() {
                    // The adapter reports that its last row was reached, which may fetch the next
                    // page.
                    Onlast();
                }
            });
        else if (lista != null)
            if (categoryPage>1)
                adapter.addCategoria(lista);
            else
                adapter.changeCategoria(lista);
        // Attached once, so a page added later keeps the list where it was scrolled.
        if (mHolder.categorias.getAdapter() != adapter) {
            mHolder.categorias.setAdapter(adapter);
            mHolder.categorias.setLayoutManager(new LinearLayoutManager(getLifecycleActivity(), RecyclerView.VERTICAL, false));
        }
    }

    void Onlast(){
        // Asks for page categoryPage+1 only if the previous reply had items. Clearing hasData
        // right after the request blocks further requests until a reply with items sets it again.
        if (hasData){
            categoryPage ++;
            getQuizes(categoryPage,null);
            hasData = false;
        }
    }

    private void initPushQuiz(QuizCategoriaData quiz){
        // Shows the pushed quiz with progress '0', theme 0 and an active play button.
        initQuiz(quiz.getTitulo(), quiz.getDescricao(), quiz.getQuantidade(),"0",quiz.getImg(),0,true);
        // The play button opens categoryID, as after a tap on a category.
        categoryID = quiz.getId();
        // Cleared so that later loads (resume, reload, paging) show the category list again.
        pushQuiz = -1;
    }

    private void openQuiz(int id,String titulo, int color, String url,String quantidade, int acertos){
        Log.d("Acertos", "acertos: "+acertos);
        // Packs the quiz into the extras QuizActivity reads and hands the intent to
        // AdMobController instead of calling startActivity here.
        Intent i = new Intent(getContext(), QuizActivity.class);
        i.putExtra("id",id);
        i.putExtra("tittle",titulo);
        i.putExtra("color",color);
        i.putExtra("img",url);
        i.putExtra("quant",quantidade);
        i.putExtra("acertos",acertos);
        AdMobController.starIntetentBeforeAd(activity,
                i,
                "ca-app-pub-0000000000000000/0000000000");
        // Cleared once the intent is handed off, so the play button accepts taps again.
        openingQuiz = false;
    }

    /**
     * Bound to the Looper of the thread that constructs the fragment, so results posted here are
     * handled on that thread rather than on the thread that calls CallHandler.
     */
    private Handler handlerOp = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            int opId;
            JSONObject resultData;
            boolean resultStatus;
            try {
                opId = msg.getData().getInt("opId");
                // The response travels as a string in the Bundle and is parsed again here; if
                // parsing fails, the message is dropped with a log line.
                resultData = new JSONObject(msg.getData().getString("response"));
                resultStatus = msg.getData().getBoolean("success");
            } catch (JSONException e) {
                UTILS.DebugLog("Error", "Error getting handlers params.");
                return false;
            }

            if (resultStatus)
                QuizFragment.this.OnAsyncOperationSuccess(opId, resultData);
            else
                QuizFragment.this.OnAsyncOperationError(opId, resultData);

            // Returning false lets Handler fall through to its own handleMessage, which does
            // nothing for this plain Handler.
            return false;
        }
    });

    @Override
    public void CallHandler(int operationID, JSONObject response, boolean status) {
        // Copies the id, response and status into a Bundle so that the handling moves onto
        // handlerOp's thread instead of running in the caller.
        Message msg = new Message();
        Bundle b = new Bundle();
        b.putInt("opId", operationID);
        b.putString("response", response.toString());
        b.putBoolean("success", status);
        msg.setData(b);
        handlerOp.sendMessage(msg);
    }

    @Override
    public void OnAsyncOperationSuccess(int operationId, JSONObject response) {
        // Stays 0 if 'Status' is missing or unreadable, so such replies are ignored below.
        int statusCode = 0;   //codigo status saida

        //verifica código status
        if (response.has("Status"))
            try{ statusCode = response.getInt("Status");}
            catch (JSONException e){e.printStackTrace();}

        switch (operationId){
            case OP_GET_QUIZES:
                // Items are read from Object.itens, taken as text and mapped by Gson onto an array
                // of QuizCategoriaData.
                if (response.has("Object") && (statusCode == 200)){
                    try {
                        JSONObject obj = response.getJSONObject("Object");
                        QuizCategoriaData[] categoria = new Gson().fromJson(obj.getString("itens"),QuizCategoriaData[].class);

                        // An empty or null array changes nothing; after Onlast has cleared hasData
                        // it stays false, which ends paging.
                        if (categoria!=null&&categoria.length>0){
                            hasData = true;
                            List<QuizCategoriaData> lista = new ArrayList<>(Arrays.asList(categoria));
                            // A pending push quiz takes only the first item and skips the list.
                            if (pushQuiz>0)
                                initPushQuiz(lista.get(0));
                            else
                                initCategorias(lista);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
        }
    }

    @Override
    public void OnAsyncOperationError(int operationId, JSONObject response) {

    }

    /**
     * Looks up the card's views once in onCreateView; the list and the detail card both live in
     * this one layout and are switched by visibility.
     */
    class ViewHolder {
        TextView txtTitle;
        TextView txtDescription;
        LinearLayout viewResults;
        LinearLayout viewAlign;
        LinearLayout viewAlignTop;
        LinearLayout viewNext;
        TextView txtNext;
        LinearLayout viewAction;
        TextView txtCategoryButton;
        Button action;
        RecyclerView categorias;
        ImageView imgBackground;
        ImageView imgForeground;

        public ViewHolder(View view){
            txtTitle = view.findViewById(R.id.txt_nome_quiz);
            txtDescription = view.findViewById(R.id.txt_description_quiz);
            viewResults = view.findViewById(R.id.view_results_quiz);
            viewAlign = view.findViewById(R.id.space_bottom_card_quiz);
            viewAlignTop = view.findViewById(R.id.space_bottom_card_quiz_0);
            viewNext = view.findViewById(R.id.view_next) ;
            txtNext = view.findViewById(R.id.txt_next);
            viewAction = view.findViewById(R.id.view_action_quiz);
            txtCategoryButton = view.findViewById(R.id.txt_categoria_2_quiz);
            action = view.findViewById(R.id.btn_quiz_play);
            categorias = view.findViewById(R.id.view_categorias);
            imgBackground = view.findViewById(R.id.img_background);
            imgForeground = view.findViewById(R.id.img_foreground);
        }
    }
}
