/*
 * Shows one PalpiteData in detail: a header built from the JSON passed in the "data" extra, and a
 * list of its items fetched from the server by its id. onCreate starts the request, then fills the
 * header, which also stores the hit count. The AsyncOperation result goes through CallHandler into
 * a Message for handlerOp, which unpacks it on the main thread and dispatches it to
 * OnAsyncOperationSuccess. That method parses the items and hands them to initPalpites, which
 * fills the counters and the list.
 */
package com.alvevan.spfcapp;

import adapter.AdapterPalpiteDetail;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import data.PalpiteData;
import data.PalpiteDetailData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import utils.AsyncOperation;
import utils.UTILS;

public class PalpiteDetailActivity extends MainActivity implements AsyncOperation.IAsyncOpCallback {

    private static final int OP_GET_PALPITE = 0;
    ViewHolder mHolder;
    AdapterPalpiteDetail adapter;

    /**
     * Summary counters: acertos comes from the header data, total from the fetched item count, and
     * erros is their difference.
     */
    int total;
    int acertos;
    int erros;

    /**
     * Created with no explicit Looper, so it uses the creating thread's looper and the callbacks
     * run on the UI thread where views can be touched. A response string that is not valid JSON is
     * logged and the message dropped.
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
        setContentView(R.layout.activity_palpite_detail);

        // ViewHolder looks its views up in field initializers, so it must be built after
        // setContentView or every field is null.
        this.mHolder = new ViewHolder();

        Intent intent = getIntent();
        if (intent.hasExtra("data")) {

            PalpiteData data = new Gson().fromJson(intent.getStringExtra("data"), PalpiteData.class);
            // The request starts before ajustHeader, but a result posted through CallHandler is
            // handled by the main looper only after onCreate returns, so acertos is already set
            // when initPalpites computes erros.
            getPalpites(data.getId());
            ajustHeader(data);

        } else {
            finish();
            Toast.makeText(activity, "Erro ao carregar", Toast.LENGTH_SHORT).show();
        }

        initAction();
    }

    void initAction() {
        mHolder.voltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    void getPalpites(int id) {

        Hashtable<String, Object> params = new Hashtable<>();
        params.put("id", id);

        AsyncOperation as = new AsyncOperation(activity, 156, OP_GET_PALPITE, this);
        as.execute(params);
    }

    void ajustHeader(PalpiteData data) {

        // When penC1 is set, the versus mark is hidden and empate shows it in brackets, e.g. "4"
        // and "3" give "(4x3)", or "(4)" when penC2 is null.
        if (data.getPenC1() != null) {
            mHolder.versus.setVisibility(View.GONE);
            mHolder.empate.setVisibility(View.VISIBLE);

            String result = data.getPenC1();
            if (data.getPenC2() != null) result += "x" + data.getPenC2();

            mHolder.empate.setText("(" + result + ")");

        }

        if (data.getTime1img() != null) UTILS.getImageAt(activity, data.getTime1img(), this.mHolder.imgTime1);

        if (data.getGolsClube1() != null) mHolder.gols1.setText(data.getGolsClube1());

        if (data.getTime2img() != null) UTILS.getImageAt(activity, data.getTime2img(), this.mHolder.imgTime2);

        if (data.getGolsClube2() != null) mHolder.gols2.setText(data.getGolsClube2());

        if (data.getMoedas() != null) mHolder.moedas.setText("+"+data.getMoedas());

        // Kept for initPalpites, which derives erros from it; when absent it stays 0.
        if (data.getAcertos() != null) acertos = Integer.parseInt(data.getAcertos());

    }

    /**
     * Example: acertos 3 with 5 items gives total 5 and erros 2. Only the first call creates the
     * adapter; later calls refresh the counters but the list shown stays the one the adapter was
     * built with.
     */
    void initPalpites(List<PalpiteDetailData> list) {

        total = list.size();
        erros = total - acertos;

        mHolder.acertos.setText(String.valueOf(acertos));
        mHolder.erros.setText(String.valueOf(erros));
        mHolder.total.setText(String.valueOf(total));

        if (adapter == null) {
            adapter = new AdapterPalpiteDetail(activity, list);
            mHolder.recyclerView.setAdapter(adapter);
            mHolder.recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        }

    }

    class ViewHolder {
        ImageView imgTime1 = findViewById(R.id.img_time_1);
        ImageView imgTime2 = findViewById(R.id.img_time_2);
        TextView gols1 = findViewById(R.id.txt_result_1);
        TextView gols2 = findViewById(R.id.txt_result_2);
        TextView empate = findViewById(R.id.txt_empate);
        View versus = findViewById(R.id.txt_versus);
        TextView moedas = findViewById(R.id.txt_moedas);

        TextView acertos = findViewById(R.id.txt_acertos);
        TextView erros = findViewById(R.id.txt_erros);
        TextView total = findViewById(R.id.txt_total);

        TextView voltar = findViewById(R.id.txt_voltar);

        RecyclerView recyclerView = findViewById(R.id.view_respostas);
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
                // A missing or unreadable Status leaves status at 0, so the response is ignored
                // like a failure.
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
                            // Object.itens holds a JSON array as text, which Gson parses into
                            // entries; a null result is skipped, and the ArrayList copy makes the
                            // fixed-size Arrays.asList view resizable.
                            PalpiteDetailData[] listas = new Gson().fromJson(response.getJSONObject("Object").getString("itens"), PalpiteDetailData[].class);

                            if (listas != null) {
                                initPalpites(new ArrayList<>(Arrays.asList(listas)));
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
