/*
 * Lists the redeemed vouchers for an id passed in the starting intent. onCreate reads the id,
 * builds the view holder and requests the list. The request uses an AsyncOperation with its own
 * anonymous callback rather than the activity. A progress bar stays visible from the request until
 * any reply, and a successful reply fills the RecyclerView with a new adapter.
 */
package com.alvevan.spfcapp;

import adapter.ResgatadosAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import data.VoucherItemData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import utils.AsyncOperation;

public class ResgatadosActivity extends MainActivity  {
    ViewHolder mHolder;
    /**
     * Stays 0 when the intent carries no id extra, and 0 is then what the request sends.
     */
    int id= 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resgatados);

        Intent intent = getIntent();

        if(intent.hasExtra("id")){
            id = intent.getIntExtra("id",0);
        }

        // Must follow setContentView, because the holder's fields call findViewById as it is
        // built.
        mHolder = new ViewHolder();

        getVoucherList(id);

        setSupportActionBar(mHolder.tolbar);
        setTitle("Resgatados");

    }

    void getVoucherList(int id)
    {
        Hashtable<String, Object> body = new Hashtable<String, Object>();
        body.put("id", id);
        //Requesting redeemed items from API

        mHolder.load.setVisibility(View.VISIBLE);

        // The anonymous callback handles its own reply: CallHandler hides the progress bar on both
        // outcomes, then forwards to the success or error method.
        AsyncOperation ao = new AsyncOperation(this, 114, 0, new AsyncOperation.IAsyncOpCallback() {
            @Override public void CallHandler(int opId, JSONObject response, boolean success) {
                mHolder.load.setVisibility(View.GONE);
                if(success) OnAsyncOperationSuccess(opId, response);
                else OnAsyncOperationError(opId, response);
            }

            @Override
            public void OnAsyncOperationSuccess(int opId, JSONObject response) {

                if(response.has("Object")) {
                    try {
                        Gson gson = new Gson();
                        // Here Object itself is the JSON array string of vouchers, mapped by Gson
                        // to VoucherItemData entries.
                        VoucherItemData[] dados =  gson.fromJson(response.getString("Object"),VoucherItemData[].class);

                        List<VoucherItemData> ListResgatados = new ArrayList<>(Arrays.asList(dados));
                        // A new adapter and layout manager are set on every successful reply,
                        // replacing whatever the list showed before.
                        ResgatadosAdapter adapter = new ResgatadosAdapter(ListResgatados,getApplicationContext());
                        mHolder.view.setAdapter(adapter);
                        mHolder.view.setLayoutManager(new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL, false));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }

            // Failures leave the list empty; the progress bar was already hidden in CallHandler.
            @Override public void OnAsyncOperationError(int opId, JSONObject response) { }
        });
        ao.execute(body);
    }

    class ViewHolder{
        Toolbar tolbar = findViewById(R.id.topbar);
        RecyclerView view = findViewById(R.id.recycler_premios_resgatados);
        ProgressBar load = findViewById(R.id.progress_loading);

    }

}
