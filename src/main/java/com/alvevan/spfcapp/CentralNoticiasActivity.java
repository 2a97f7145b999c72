/*
 * Shows a paged list of news banners with a filter panel of radio buttons. On creation it requests
 * the filter list and the first page. Both answers come back through CallHandler, which hands them
 * to handlerOp so OnAsyncOperationSuccess can parse them by operation id and feed initFilters or
 * initNoticias. Reaching the last item asks for the next page through GetByPagination, and picking
 * a filter restarts at page one and replaces the list. The fields page, filters, hasData and
 * resetData hold the paging state these methods share, and most taps also send a separate tracking
 * request.
 */
package com.alvevan.spfcapp;

import adapter.NoticiaAdapter;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import data.BannerData;
import data.FilterData;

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

public class CentralNoticiasActivity extends MainActivity implements AsyncOperation.IAsyncOpCallback {

    /**
     * Holds the view references; it is built in onCreate after setContentView.
     */
    ViewHolder mHolder;
    /**
     * Created on the first news response; later responses go through ChangeData or AddMoreData.
     */
    NoticiaAdapter adapter;
    /**
     * Gate for pagination: set true when a response with items arrives and cleared as soon as
     * GetByPagination sends a request, so repeated end-of-list callbacks during one load send only
     * one request.
     */
    boolean hasData = false;
    /**
     * When true, the next page replaces the list instead of appending. An empty first page of a
     * filter empties the list.
     */
    boolean resetData = false;
    /**
     * Current filter id as text; empty means unfiltered, which decides whether GetByPagination
     * calls getNoticias with or without a filter.
     */
    String filters = "";

    /**
     * One-based page number sent with each news request; GetByPagination increments it and
     * choosing a filter sets it back to 1.
     */
    int page = 1;

    /**
     * Operation ids passed to AsyncOperation and handed back in the callback, so
     * OnAsyncOperationSuccess can tell news responses from filter responses.
     */
    private static final int OP_ID_NOTICIA = 0;
    private static final int OP_ID_FILTERS = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_central_noticias);
        Log.e("d", "d");

        // ViewHolder looks views up in its field initializers, so it has to be built after
        // setContentView or every reference would be null.
        this.mHolder = new ViewHolder();

        // Filters and the first page are requested independently, and each response is dispatched
        // by its own operation id.
        getFilters();
        getNoticias();
        initAction();
    }

    void initAction() {
        mHolder.filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setViewVisibility();
            }
        });

        mHolder.close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing always sends the close tracking event, while removeView only hides the
                // panel if it is showing.
                new AsyncOperation(activity,40,999,emptyAsync,TRACKING.TRACKING_DESTAQUES_FILTROS_FECHAR).execute();
                removeView();
            }
        });
    }

    /**
     * Toggles the filter panel and sends the matching open or close tracking event.
     */
    void setViewVisibility(){
        if(mHolder.filtros.getVisibility() == View.VISIBLE){
            new AsyncOperation(activity,40,999,emptyAsync,TRACKING.TRACKING_DESTAQUES_FILTROS_FECHAR).execute();
            mHolder.filtros.setVisibility(View.GONE);
        }else {
            new AsyncOperation(activity,40,999,emptyAsync,TRACKING.TRACKING_DESTAQUES_FILTROS_ABRIR).execute();
            mHolder.filtros.setVisibility(View.VISIBLE);
        }
    }

    void removeView(){
        if(mHolder.filtros.getVisibility() == View.VISIBLE){
            mHolder.filtros.setVisibility(View.GONE);
        }
    }

    /**
     * Requests the current page without a filter; page must already hold the wanted value because
     * it is read here.
     */
    void getNoticias(){
        Hashtable<String,Object> ht = new Hashtable<>();
        ht.put("page",page);
        new AsyncOperation(activity,124,OP_ID_NOTICIA,this).execute(ht);
    }

    void getFilters(){
        new AsyncOperation(activity,160,OP_ID_FILTERS,this).execute();
    }

    /**
     * Also records f in filters, so the later pages requested by GetByPagination keep the same
     * filter.
     */
    void getNoticias(String f){
        filters = f;
        Hashtable<String,Object> ht = new Hashtable<>();
        ht.put("filter",f);
        ht.put("page",page);
        new AsyncOperation(activity,124,OP_ID_NOTICIA,this).execute(ht);
    }

    /**
     * The first call creates the adapter with that list regardless of resetData. After that,
     * resetData picks replacing over appending and is cleared once used.
     */
    void initNoticias(List<BannerData> banner){

        if (adapter == null){
            adapter = new NoticiaAdapter(activity, banner, new NoticiaAdapter.Listener() {
                @Override
                public void OnCick(BannerData data) {
                    String url = "";
                    int id = 0;

                    // Items with a URL open in an external viewer via ACTION_VIEW. The rest open
                    // NoticiaActivity through AdMobController with the item id and its share link,
                    // or an empty string if it has none.
                    if (data.getUrl() != null) {
                        url = data.getUrl();
                        id = data.getId();
                        new AsyncOperation(activity,40,999,emptyAsync,TRACKING.TRACKING_DESTAQUES_SELECIONAR,id).execute();
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    } else{
                        Intent intent = new Intent(activity, NoticiaActivity.class);
                        intent.putExtra("id",data.getId());
                        intent.putExtra("url", (data.getShare() != null) ? data.getShare() : "");

                        AdMobController.starIntetentBeforeAd(activity,intent,"ca-app-pub-3940256099942544/1033173712");
                    }

                    // Sent in both branches, so an item with a URL produces two tracking requests.
                    new AsyncOperation(activity,40,999,emptyAsync,TRACKING.TRACKING_HOME_NOTICIAOPEN,data.getId()).execute();
                }

                @Override
                public void OnLast() {
                    // The adapter reports reaching the last item; GetByPagination decides whether
                    // a new page is requested.
                    GetByPagination();
                }
            });
            mHolder.recyclerView.setAdapter(adapter);
            mHolder.recyclerView.setLayoutManager(new LinearLayoutManager(activity,RecyclerView.VERTICAL,false));
        }else {
            if (banner != null) {
                if (resetData){
                    adapter.ChangeData(banner);
                    resetData = false;
                }else {
                    adapter.AddMoreData(banner);
                }
            }
        }
    }

    void initFilters(List<FilterData> datas){

        FilterData filterT = new FilterData(0,"Todos");  //Todos por default
        datas.add(0,filterT);

        for (FilterData data : datas) {

            RadioButton mRadioButton = (RadioButton) LayoutInflater.from(activity).inflate(R.layout.include_radio_button, null, false);
            // Dimensions come back in pixels as floats and are truncated to int for the padding.
            float marginbottom = getResources().getDimension(R.dimen.margin_10);
            float marginhorizontal = getResources().getDimension(R.dimen.margin_15);
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mRadioButton.setPadding((int)marginhorizontal,(int)marginbottom,(int)marginhorizontal,(int)marginbottom);
            mRadioButton.setText(data.getTitulo());
            mRadioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            mRadioButton.setMaxLines(1);
            Drawable background = getResources().getDrawable(R.drawable.radio_flat_selector_rec);
            mRadioButton.setBackground(background);

            ColorStateList states = getResources().getColorStateList(R.color.radio_white_black);
            mRadioButton.setTextColor(states);

            // Captured for each button so its click handler knows its own filter id.
            final String filterId = String.valueOf(data.getId());
            mRadioButton.setLayoutParams(params);
            mRadioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AsyncOperation(activity,40,999,emptyAsync,TRACKING.TRACKING_DESTAQUES_FILTROS_SELECIONAR,filterId).execute();

                    final int checkedId = v.getId();
                    // Marks the clicked button as checked in the group through its view id.
                    mHolder.radioGroup.check(checkedId);

                    if (filterId.equals("0")){
                        page = 1;
                        filters = "";
                        getNoticias();
                        resetData = true;
                    } else {
                        page = 1;
                        getNoticias(filterId);
                        resetData = true;
                    }
                    mHolder.filtros.setVisibility(View.GONE);
                }
            });

            mHolder.radioGroup.addView(mRadioButton);
        }
    }

    /**
     * Example: page 1 arrived with items (hasData true) under filter "5". Reaching the end sets
     * page to 2, requests page 2 with filter "5" and clears hasData, so further end-of-list calls
     * do nothing until a page brings items.
     */
    void GetByPagination(){

        if (hasData){
            page++;
            if (filters.isEmpty()){
                getNoticias();
            } else {
                getNoticias(filters);
            }
            hasData = false;
        }
    }


    /**
     * Built during activity construction, so it is bound to the looper of the thread that created
     * the activity, and the success and error handlers run there.
     */
    private Handler handlerOp = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            int opID = 0;
            JSONObject response = null;
            boolean success = false;

            try {
                opID = msg.getData().getInt("opId");
                // The response travels as a string and is parsed again here; if parsing fails the
                // message is dropped after logging and neither handler runs.
                response = new JSONObject(msg.getData().getString("response"));
                success = msg.getData().getBoolean("success");

            } catch (JSONException e) {
                UTILS.DebugLog("Error", "Error getting handlers params.");
                return false;
            }

            if (success) {
                OnAsyncOperationSuccess(opID, response);
            } else {
                OnAsyncOperationError(opID, response);
            }

            return false;
        }
    });

    @Override
    public void CallHandler(int op_id, JSONObject response, boolean success) {
        // Packs the operation id, the JSON text and the success flag into a Bundle, so the result
        // is handled later by handlerOp instead of inside this call.
        Message msg = new Message();
        Bundle bdl = new Bundle();
        bdl.putInt("opId", op_id);
        bdl.putString("response", response.toString());
        bdl.putBoolean("success", success);
        msg.setData(bdl);
        this.handlerOp.sendMessage(msg);
    }

    @Override
    public void OnAsyncOperationSuccess(int operation_id, JSONObject response) {
        switch (operation_id) {

            case OP_ID_NOTICIA:
                // Status stays 0 when it is missing or unreadable, which skips the whole response.
                int status = 0;
                if (response.has("Status")) {
                    try {
                        status = (int) response.get("Status");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                if (status == 200) {
                    if (response.has("Object")) {
                        try {
                            JSONObject obj = response.getJSONObject("Object");
                            Gson gson = new Gson();

                            // Items arrive as a JSON string under Object.itens and are mapped by
                            // Gson. The array is copied into an ArrayList before it is passed on.
                            BannerData[] noticias = gson.fromJson(obj.getString("itens"), BannerData[].class);
                            if (noticias != null && noticias.length > 0) {
                                initNoticias(new ArrayList<>(Arrays.asList(noticias)));
                                hasData = true;
                            } else {
                                // An empty page leaves hasData false, so reaching the end of the
                                // list stops further page requests. The first page of a filter
                                // replaces the list, here with nothing; a later one adds nothing.
                                initNoticias(new ArrayList<>());
                                Toast.makeText(activity,"Sem destaques para este filtro", Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            break;

            case OP_ID_FILTERS:
                int statusFilter = 0;
                if (response.has("Status")) {
                    try {
                        statusFilter = (int) response.get("Status");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                if (statusFilter == 200) {
                    if (response.has("Object")) {
                        try {
                            JSONObject obj = response.getJSONObject("Object");
                            Gson gson = new Gson();

                            // Wrapped in a new ArrayList because initFilters inserts into the
                            // list, which a fixed-size Arrays.asList view would reject.
                            FilterData[] filters = gson.fromJson(obj.getString("itens"), FilterData[].class);
                            if (filters != null) {
                                initFilters(new ArrayList<>(Arrays.asList(filters)));
                                hasData = true;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
        }
    }

    @Override
    public void OnAsyncOperationError(int operation_id, JSONObject response) {

    }

    /**
     * Each field initializer calls the activity's findViewById when the holder is constructed.
     */
    class ViewHolder {
        ViewHolder(){
        }

        ImageView filter = findViewById(R.id.img_filter);
        View filtros = findViewById(R.id.filtros);
        TextView close = findViewById(R.id.close);
        RecyclerView recyclerView = findViewById(R.id.noticias_recycler);
        RadioGroup radioGroup = findViewById(R.id.radio_group);
    }

}
