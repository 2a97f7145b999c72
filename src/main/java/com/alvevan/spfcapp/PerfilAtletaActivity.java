/*
 * Shows one athlete profile, fetched by the id from the "id" extra. onCreate starts the request,
 * and the result travels from AsyncOperation through CallHandler and handlerOp to
 * OnAsyncOperationSuccess. That method parses Object into AtletaData for initAtleta, which fills
 * the header views and then has initFragments build a two-page ViewPager. The adapter field
 * doubles as the mark that the profile is built, and onRestart checks it before fetching again.
 */
package com.alvevan.spfcapp;

import adapter.PageAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;

import data.AtletaData;
import data.FragmentData;

import fragments.AtletaCasaDetailsFragment;
import fragments.AtletaChartFragment;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

import utils.AsyncOperation;
import utils.FragmentHolder;
import utils.UTILS;

public class PerfilAtletaActivity extends MainActivity implements AsyncOperation.IAsyncOpCallback {


    private static final int OP_ID_JOGADOR = 0;

    /**
     * Read once in onCreate, 0 when the extra is missing, and reused by onRestart and the chart
     * page.
     */
    int idAtleta;
    private PagerAdapter adapter;
    /**
     * Pages for the ViewPager; never cleared, so each initFragments call appends two more.
     */
    private ArrayList<FragmentHolder> pageList = new ArrayList<>();
    ViewHolder mHolder;

    private Handler handlerOp = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            int opID = 0;
            JSONObject response = null;
            boolean success = false;

            try{
                opID = msg.getData().getInt("opId");
                response = new JSONObject(msg.getData().getString("response"));
                success = msg.getData().getBoolean("success");
            }catch (JSONException e) {
                UTILS.DebugLog("Error","Error getting handlers params.");
                return false;
            }

            if(success)
                OnAsyncOperationSuccess(opID,response);
            else
                OnAsyncOperationError(opID,response);

            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The pages are built again from the athlete fetched below, and their fragments take
        // arguments that the system cannot give back, so the saved fragments are not restored
        // (nor the pager's pages: the layout does not save them).
        super.onCreate(null);
        setContentView(R.layout.activity_perfil_atleta);

        this.mHolder = new ViewHolder();

        Intent intent = getIntent();
        idAtleta = intent.getIntExtra("id", 0);

        getPlayer(idAtleta);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Builds a new AsyncOperation with the same arguments as getPlayer only to call
        // cancelRequest on it.
        new AsyncOperation(activity, 128, OP_ID_JOGADOR, this).cancelRequest();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        new AsyncOperation(activity, 128, OP_ID_JOGADOR, this).cancelRequest();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // cancelRequest is also called from onStop and onDestroy, so leaving by any path drops the
        // fetch. onCreate starts it, and onRestart again while the profile is not shown.
        new AsyncOperation(activity, 128, OP_ID_JOGADOR, this).cancelRequest();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // adapter is set only in initFragments, so it is still null if the fetch was dropped
        // before its result arrived. For example, leaving while loading and returning refetches,
        // while returning to a built profile does not.
        if (adapter == null) {
            getPlayer(idAtleta);
        }
    }

    void getPlayer(int id) {

        Hashtable<String, Object> params = new Hashtable<>();
        params.put("id", id);

        AsyncOperation as = new AsyncOperation(activity, 128, OP_ID_JOGADOR, this);
        as.execute(params);
    }

    void initAtleta(AtletaData atleta) {

        if (atleta != null) {
            // Position, name, full name and place are set without checks; shirt number, the badge
            // and birth date only when present.
            mHolder.atletaPos.setText(atleta.getPos());

            if (atleta.getCamisa() != null)
                mHolder.atletaNum.setText(String.valueOf(atleta.getCamisa()));

            mHolder.atletaName.setText(atleta.getNome());

            // The badge is shown for any positive value and never hidden here, so otherwise the
            // layout's own visibility applies.
            if (atleta.getMadeCotia() > 0) {
                mHolder.madeInCotia.setVisibility(View.VISIBLE);
            }

            mHolder.atletaCompleteName.setText(atleta.getNomeCompleto());

            // A null birth date gives an empty string, which skips the line and leaves the view as
            // laid out.
            String data = atleta.getDataNascimento() != null ? UTILS.formatDateFromDB(atleta.getDataNascimento()) : "";

            if (!data.isEmpty()) {
                int age = UTILS.getBirthByDate(atleta.getDataNascimento());
                // An age of -1 drops the suffix; otherwise age 25 appends "(25 " plus
                // R.string.anos and ")" directly after the date with no space.
                String resultData = data + (age != -1 ? "(" + age + " " + getString(R.string.anos) + ")" : "");
                mHolder.atletaNascimento.setText(resultData);
            }

            mHolder.atletaNacionalidade.setText(atleta.getLocal());

            UTILS.getImageAt(activity, atleta.getImg(), this.mHolder.atletaimg, new RequestOptions().placeholder(R.drawable.placeholder).error(R.drawable.placeholder));

            initFragments(atleta);
        } else {
            Toast.makeText(activity, "Problemas em achar o atleta", Toast.LENGTH_SHORT).show();
            onBackPressed();
        }
    }

    void initFragments(AtletaData player) {

        // The chart page gets only the id and the details page the whole AtletaData; their titles
        // are "Data" and "Data 3".
        pageList.add(new FragmentHolder(new FragmentData(new AtletaChartFragment(idAtleta), "Data")));
        pageList.add(new FragmentHolder(new FragmentData(new AtletaCasaDetailsFragment(player), "Data 3")));

        // Assigning adapter here marks the profile as built for onRestart.
        adapter = new PageAdapter(getSupportFragmentManager(), pageList);
        mHolder.dataPager.setAdapter(adapter);
        // The margin between pages is in pixels.
        mHolder.dataPager.setPageMargin(20);
    }

    void printScreen() {

    }

    class ViewHolder {
        ImageView share = findViewById(R.id.img_share);
        ImageView madeInCotia = findViewById(R.id.img_madein_cotia);
        ImageView atletaimg = findViewById(R.id.img_atleta);
        TextView atletaPos = findViewById(R.id.txt_posicao);
        TextView atletaNum = findViewById(R.id.txt_numero_camisa);
        TextView atletaName = findViewById(R.id.txt_nome_atleta);
        TextView atletaCompleteName = findViewById(R.id.txt_nome_atleta_completo);
        TextView atletaNascimento = findViewById(R.id.txt_atleta_nascimento);
        TextView atletaPeso = findViewById(R.id.txt_atleta_peso);
        TextView atletaNacionalidade = findViewById(R.id.txt_atleta_nacionalidade);

        ViewPager dataPager = findViewById(R.id.view_dados_pager);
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
            case OP_ID_JOGADOR:

                int status = 0;
                if (response.has("Status")) {
                    try {
                        // Status is read by cast instead of getInt; a missing Status leaves 0 and
                        // the response is ignored.
                        status = (Integer) response.get("Status");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                if (status == 200 && response.has("Object")) {

                    try {
                        if (response.has("Object")) {
                            // Unlike the list screens, Object is the athlete itself; getString
                            // returns the nested object's JSON text for Gson to parse.
                            AtletaData atleta = new Gson().fromJson(response.getString("Object"), AtletaData.class);

                            if (atleta != null) {
                                initAtleta(atleta);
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
