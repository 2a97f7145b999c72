/*
 * Lists PalpiteData entries page by page and opens the tapped one in PalpiteDetailActivity.
 * onCreate requests page 1. Each successful response is parsed from Object.itens and passed to
 * initPalpites, and it advances pager. The adapter's OnLast callback then requests the page pager
 * now holds. Results travel from AsyncOperation through CallHandler into handlerOp, which unpacks
 * them on the main thread before OnAsyncOperationSuccess runs.
 */
package com.alvevan.spfcapp;

import adapter.AdapterPalpitesList;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import data.PalpiteData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import utils.AsyncOperation;
import utils.TRACKING;
import utils.UTILS;

public class PalpitesListActivity extends MainActivity implements AsyncOperation.IAsyncOpCallback {

    ViewHolder mHolder;
    AdapterPalpitesList adapter;
    private static final int OP_GET_PALPITE = 0;

    /**
     * Next page to request, starting at 1; after page 1 arrives it becomes 2, so the following
     * OnLast asks for page 2.
     */
    int pager = 1;

    /**
     * Runs on the looper of the thread that builds the activity; response text that is not valid
     * JSON is logged and the message dropped.
     */
    private Handler handlerOp = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            int opID = 0;
            JSONObject response = null;
            boolean success = false;

            try {
                opID = msg.getData().getInt("opId");
                response = new JSONObject(msg.getData().getString("response"));
                success = msg.getData().getBoolean("success");
            } catch (JSONException e) {
                UTILS.DebugLog("Error", "Error getting handlers params.");
                return false;
            }

            if (success)
                OnAsyncOperationSuccess(opID, response);
            else
                OnAsyncOperationError(opID, response);

            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_palpites_list);

        this.mHolder = new ViewHolder();

        getPalpites(pager);
    }

    void getPalpites(int page) {

        Hashtable<String, Object> params = new Hashtable<>();
        params.put("page", page);

        AsyncOperation as = new AsyncOperation(activity, 155, OP_GET_PALPITE, this);
        as.execute(params);
    }

    /**
     * The first page creates the adapter and its listener; later pages go to ChangeList, so the
     * listener built here serves every page.
     */
    void initPalpites(List<PalpiteData> list) {
        if (adapter == null) {
            adapter = new AdapterPalpitesList(activity, list, new AdapterPalpitesList.Listener() {
                @Override
                public void OnClick(PalpiteData data) {
                    // Reports the selection with the item id through a separate AsyncOperation
                    // whose result goes to emptyAsync. It then serializes the item with Gson into
                    // the "data" extra, which PalpiteDetailActivity reads back into a PalpiteData.
                    new AsyncOperation(activity, 40, 999, MainActivity.emptyAsync, TRACKING.TRACKING_MEUSPALPITES_SELECIONAR_PALPITE, data.getId()).execute();
                    String result = new Gson().toJson(data);
                    Intent intent = new Intent(activity, PalpiteDetailActivity.class);
                    intent.putExtra("data", result);
                    startActivity(intent);
                }

                @Override
                public void OnLast() {
                    getPalpites(pager);
                }
            });
            mHolder.recyclerView.setAdapter(adapter);
            mHolder.recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        } else {
            adapter.ChangeList(list);
        }
    }

    class ViewHolder {
        RecyclerView recyclerView = findViewById(R.id.recycker_palpites);
    }

    @Override
    public void CallHandler(int opId, JSONObject response, boolean success) {
        Message msg = new Message();
        Bundle bundler = new Bundle();
        bundler.putInt("opId", opId);
        bundler.putString("response", response.toString());
        bundler.putBoolean("success", success);
        msg.setData(bundler);
        handlerOp.sendMessage(msg);
    }

    @Override
    public void OnAsyncOperationSuccess(int opId, JSONObject response) {

        switch (opId) {

            case OP_GET_PALPITE:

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
                        if (response.has("Object")) {
                            PalpiteData[] listas = new Gson().fromJson(response.getJSONObject("Object").getString("itens"), PalpiteData[].class);

                            if (listas != null) {
                                initPalpites(new ArrayList<>(Arrays.asList(listas)));
                                // Advanced only when a page parsed, even an empty array; a failed
                                // or non-200 response leaves pager unchanged, so the next OnLast
                                // asks for the same page again.
                                pager++;
                            }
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

}
