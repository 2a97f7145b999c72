/*
 * Shows a ranking split into groups. At start it requests the group list, builds one radio button
 * per group, selects the first and requests that group's first page. Replies reach CallHandler,
 * are moved by handlerOp onto the thread that built the activity, and are dispatched by opId to
 * initRankGroups or initRank. The fields page and actualID are shared by the group buttons, the
 * adapter's end-of-list listener and the reply handler. page holds the next page to fetch and only
 * advances after a non-empty page arrives.
 */
package com.alvevan.spfcapp;

import adapter.AdapterRankItem;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Dimension;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;

import data.PositonData;
import data.RankData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import utils.AsyncOperation;
import utils.TRACKING;
import utils.UTILS;

public class RankingActivity extends MainActivity implements AsyncOperation.IAsyncOpCallback {
    /**
     * Operation ids echoed back with each reply; OnAsyncOperationSuccess switches on them to tell
     * a group-list reply from a ranking-page reply.
     */
    private static final int OP_GET_RANK_GROUPS = 0;
    private static final int OP_GET_RANK = 1;
    ViewHolder mHolder;
    /**
     * page is the next page to request for the selected group: reset to 1 on a group change and
     * raised by one after each non-empty page. actualID is the selected group id, reused when the
     * list asks for more rows.
     */
    int page = 1,actualID;
    /**
     * Id handed to the adapter with each batch; it stays 1 until a reply carries a user entry,
     * then keeps the last user id received.
     */
    int userID = 1;
    /**
     * Makes the automatic selection of the first group happen only on the first group-list reply.
     */
    boolean hasCreatedGrups =false;
    AdapterRankItem adapterRankItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ranking);

        // ViewHolder looks up its views in field initializers, so it must be built after
        // setContentView or every view reference is null.
        mHolder = new ViewHolder();

        mHolder.imgInfo.setOnClickListener(v -> showDialog());
        getRankingGrupos();


    }


    public void showDialog(){



        View viewDialog = LayoutInflater.from(this).inflate(R.layout.dialog_informativo_ranking,null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setView(viewDialog).create();
        // show() installs the dialog's content, so the window background and findViewById below
        // only work after it. The second background replaces the first; the InsetDrawable leaves a
        // 30 pixel transparent margin around the dialog.
        AlertDialog dialog = builder.show();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ColorDrawable back= new ColorDrawable(Color.TRANSPARENT );
        InsetDrawable inset = new InsetDrawable(back,30);
        dialog.getWindow().setBackgroundDrawable(inset);

        dialog.setCancelable(true);

        dialog.findViewById(R.id.menu_itm_dialog_ranking).setOnClickListener(v -> {

            dialog.dismiss();
        });



    }

    void getRankingGrupos()
    {
        // The reply comes back through CallHandler under OP_GET_RANK_GROUPS and ends in
        // initRankGroups.
        new AsyncOperation(activity,138,OP_GET_RANK_GROUPS,this).execute();
    }

    /**
     * Requests one page of a group. A null id or page is left out of the body. The reply is
     * handled under OP_GET_RANK, and the value of page at that moment decides whether it replaces
     * or extends the list.
     */
    void getRanking(Integer id, Integer page)
    {
        Toast.makeText(activity,"Carregando...",Toast.LENGTH_SHORT).show();
        Hashtable<String, Object> body = new Hashtable<String, Object>();
        if(id!=null){
            body.put("id", id);
        }

        if(page!=null ){
            body.put("page", page);
        }

        // The reply of a page asked before, of this or another group, no longer fits the list.
        new AsyncOperation(activity,139,OP_GET_RANK,this).cancelRequest();
        new AsyncOperation(activity,139,OP_GET_RANK,this).execute(body);
    }

    void initRankGroups(List<PositonData> data)
    {

        for (PositonData rank:data){
            // Inflated without a parent, so the layout params set below are the only ones the
            // button gets.
            RadioButton radioButton = (RadioButton)LayoutInflater.from(activity).inflate(R.layout.include_radio_button,null,false);

            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            int width = displaymetrics.widthPixels;

            // Each button is a third of the screen width plus an eighth of that third. For
            // example, on a 1080 px screen that is 360 + 45 = 405 px, with weight 1 and a 10 px
            // left margin.
            int difWidth = (width/3);
            int padding =  difWidth/8;
            int max = padding +difWidth;
            RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(max,
                    ViewGroup.LayoutParams.MATCH_PARENT,1);
            layoutParams.setMargins(10,0,0,0);
            radioButton.setText(rank.getNome());
            radioButton.setTextSize(Dimension.SP,15);
            final  int idGroup = rank.getId();
            radioButton.setLayoutParams(layoutParams);
            radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Records the selection as a tracking operation carrying the group id; its
                    // reply goes to emptyAsync, not to this activity.
                    new AsyncOperation(activity, 40, 999,
                            emptyAsync, TRACKING.TRACKING_RANKING_SELECIONAR,idGroup).execute();
                    mHolder.radioGroup.check(v.getId());
                    // Resetting page to 1 makes the coming reply replace the list and refresh the
                    // user header instead of appending.
                    page =1;
                    getRanking(idGroup,page);
                    // actualID is only needed for later pages; this first page already used
                    // idGroup directly.
                    actualID = idGroup;
                }
            });
            mHolder.radioGroup.addView(radioButton);

        }

        // Only on the first group reply: selects the first button and loads its first page. data
        // must hold at least one group here, since get(0) on an empty list throws
        // IndexOutOfBoundsException.
        if(!hasCreatedGrups){

            RadioButton radioButtonSelect = (RadioButton)mHolder.radioGroup.getChildAt(0);

            int id = data.get(0).getId();
            actualID = id;
            page = 1;
            getRanking(actualID,page);
            // toggle() checks the button without running its click listener, so no tracking
            // operation or second page request is sent.
            radioButtonSelect.toggle();
            hasCreatedGrups = true;
        }

    }


    /**
     * Called from a page reply while page still holds the number of the page just received. The
     * first non-null list creates the adapter; its onLastItem asks for actualID at the already
     * advanced page. After that, page 1 replaces the adapter's data and later pages append. Trace:
     * a page-1 reply fills the list, the caller sets page to 2, reaching the end requests page 2,
     * and that page is appended.
     */
    void initRank(List<RankData> listItems, RankData userInfo)
    {
        // A null userInfo keeps the previous userID.
        if(userInfo !=null){
            userID = userInfo.getId();
        }

        if (listItems != null){
            if(adapterRankItem == null){

                adapterRankItem = new AdapterRankItem( activity, listItems,userID ,new AdapterRankItem.Listener() {
                    @Override
                    public void onLastItem() {
                        getRanking(actualID,page);


                    }
                });
                mHolder.recyclerRanking.setAdapter(adapterRankItem);
                mHolder.recyclerRanking.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL,false));

            }else{

                if(page == 1){
                    adapterRankItem.newData(listItems,userID );
                }else{
                    adapterRankItem.addData(listItems, userID);
                }

            }

        }


        // The user header only changes with a first page: a user entry shows it with photo,
        // position, name, level and score, and no entry hides it.
        if(page == 1) {
            if (userInfo != null) {

                mHolder.userTop.setVisibility(View.VISIBLE);

                UTILS.getImageAt(activity, userInfo.getImg(), mHolder.userImage, new RequestOptions()
                        .circleCrop()
                        .placeholder(R.drawable.ic_placeholderuser)
                        .error(R.drawable.ic_placeholderuser));

                mHolder.userPos.setText(String.valueOf(userInfo.getRank()));
                mHolder.userNome.setText(userInfo.getNome());
                mHolder.userNivel.setText(userInfo.isSocioTorcedor() ? "Sócio Torcedor" : "Torcedor");
                mHolder.userPontos.setText(String.valueOf(userInfo.getScore()));

            } else mHolder.userTop.setVisibility(View.GONE);

        }
    }


    //region async helper
    private Handler handlerOp = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // handlerOp was built with the looper of the thread that constructed the activity, so
            // this runs there. The response travels as text because a Bundle cannot hold a
            // JSONObject; text that fails to parse is only logged.
            try {
                int opId = msg.getData().getInt("opId");
                JSONObject response = new JSONObject(msg.getData().getString("response"));
                boolean success = msg.getData().getBoolean("success");
                if(success)
                    OnAsyncOperationSuccess(opId, response);
                else
                    OnAsyncOperationError(opId, response);
            } catch (JSONException e) {
                UTILS.DebugLog("Error", "Error getting handlers params.");
            }
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });

    @Override
    public void CallHandler(int opId, JSONObject response, boolean success) {
        // Packs the result into a Message so that handlerOp, not the calling thread, runs the
        // success or error code that touches the views.
        Message msg = new Message();
        Bundle b = new Bundle();
        b.putInt("opId",opId);
        b.putString("response",response.toString());
        b.putBoolean("success",success);
        msg.setData(b);
        handlerOp.sendMessage(msg);
    }

    @Override
    public void OnAsyncOperationSuccess(int opId, JSONObject response) {
        // statusAPI stays 0 when Status is missing or not an int, so such replies change nothing.
        int statusAPI =0;
        switch(opId){
            case OP_GET_RANK_GROUPS:
                if(response.has("Status")){
                    try {
                        statusAPI = response.getInt("Status");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if(response.has("Object")){
                    if(statusAPI == 200){
                        try {

                            Gson gson = new Gson();
                            JSONObject data=  response.getJSONObject("Object");
                            // The groups sit under Object.itens as a JSON array string, which Gson
                            // maps to PositonData entries.
                            PositonData[] dados =  gson.fromJson(data.getString("itens"),PositonData[].class);
                            List<PositonData> listItems = new ArrayList<>(Arrays.asList(dados));

                            if(dados!= null)initRankGroups(listItems);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }
                break;

            case OP_GET_RANK:
                if(response.has("Status")){
                    try {
                        statusAPI = response.getInt("Status");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if(response.has("Object")){
                    if(statusAPI == 200){
                        try {

                            Gson gson = new Gson();
                            JSONObject data=  response.getJSONObject("Object");
                            if(data.has("itens")){
                                // A page carries its rows in itens and, optionally, a user entry
                                // for the header in user.
                                RankData[] list =  gson.fromJson(data.getString("itens"),RankData[].class);
                                RankData user = null;
                                if(data.has("user")) user = gson.fromJson(data.getString("user"),RankData.class);
                                // An empty first page empties the list and refreshes the header; a
                                // later empty page leaves both the list and page unchanged.
                                if(list != null && list.length > 0){
                                    initRank(new ArrayList<>(Arrays.asList(list)), user);
                                    page++;
                                }else if(page == 1){
                                    initRank(new ArrayList<>(), user);
                                }

                            }else{
                                // Only a first-page reply without itens resets the adapter; a
                                // later page without itens is ignored and page does not advance.
                                if (adapterRankItem != null && page ==1)  adapterRankItem.newData(null, -1 );
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }
                break;

        }
    }

    /**
     * Failed requests are ignored, so the list, the header and page stay as they were.
     */
    @Override
    public void OnAsyncOperationError(int opId, JSONObject response) {

    }


    /**
     * Its field initializers call the activity's findViewById when the holder is constructed.
     */
    class ViewHolder{

        RadioGroup radioGroup = findViewById(R.id.radioGroup_filters);
        View userTop = findViewById(R.id.view_userTop);
        TextView userPos = findViewById(R.id.txt_pos);
        ImageView userImage = findViewById(R.id.img_photo);
        TextView userNome = findViewById(R.id.txt_nome);
        TextView userNivel = findViewById(R.id.txt_nivel);
        TextView userPontos = findViewById(R.id.txt_pontos);
        ImageView imgInfo = findViewById(R.id.imgInfo);
        RecyclerView recyclerRanking = findViewById(R.id.recycle_ranking);

    }



}
