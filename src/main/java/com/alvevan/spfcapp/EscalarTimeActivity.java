/*
 * Builds an 11-slot team line-up on a football field view and saves it to the server. onCreate
 * reads the line-up id, formation and title from the Intent. It always requests the athlete list,
 * and it also requests the saved line-up when the id is not negative. Tapping a field button opens
 * the athlete list, and picking an athlete fills that slot in atletasToAdd and on the field.
 * Server replies go through CallHandler and the main-thread Handler to OnAsyncOperationSuccess or
 * OnAsyncOperationError, which switch on the OP_ ids. A saved line-up that has players sets
 * canChange to false, locks the field buttons and disables the continue button.
 */
package com.alvevan.spfcapp;

import adapter.AdapterPlayerSelector;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import data.AtletaData;
import data.BannerLojaData;
import data.PositonData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import utils.AsyncOperation;
import utils.TRACKING;
import utils.UTILS;

import viewpresenter.CampoPresenter;

/**
 * The activity is its own AsyncOperation callback for the three OP_ operations, so every reply
 * comes back through CallHandler.
 */
public class EscalarTimeActivity extends MainActivity implements AsyncOperation.IAsyncOpCallback {

    private static final int OP_GET_ESCALACAO = 0;
    private static final int OP_GET_ATLETAS = 1;
    private static final int OP_SET_ESCALA = 2;
    ViewHolder mHolder;
    /**
     * id defaults to 1, so an Intent without "id" loads line-up 1; a negative id means a new
     * line-up with no saved data to fetch. idEsquema is the 1-based formation, which is also the
     * index of a radio button plus one.
     */
    int id = 1, idEsquema = -1;
    CampoPresenter campo;
    /**
     * Holds one entry per field button, indexed by button id 0 to 10; a null entry means that slot
     * has no athlete yet.
     */
    AtletaEscalado[] atletasToAdd = new AtletaEscalado[11];
    /**
     * The slot index last tapped on the field, which addAtleta fills when an athlete is picked.
     */
    int buttonID;
    AdapterPlayerSelector adapter;
    String title;
    BannerLojaData patrocinador;
    /**
     * Becomes false once a saved line-up with players arrives; changeButton then ignores taps, so
     * the saved line-up cannot be edited.
     */
    boolean canChange = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_escalar_time);
        // ViewHolder runs findViewById in its field initialisers, so it must be created after
        // setContentView or every view would be null.
        mHolder = new ViewHolder();
        initView();
        title = activity.getResources().getString(R.string.monte_seu_escalao);

        Intent intent = getIntent();
        if (intent.hasExtra("esquema")) {
            idEsquema = intent.getIntExtra("esquema", 1);
        }
        if (intent.hasExtra("id")) {
            id = intent.getIntExtra("id", -1);
        }
        if (intent.hasExtra("tittle")) {
            String titulo = intent.getStringExtra("tittle");
            if (titulo != null && !titulo.isEmpty()) {
                title = titulo;
                mHolder.tittle.setText(title);
                mHolder.tittle2.setText(title);
            }
        }
        // Formation ids below 1 are raised to 1, so the radio lookup at child index idEsquema - 1
        // never gets a negative index.
        if (idEsquema < 1) {
            idEsquema = 1;
        }

        initAction();
        if (id < 0) {
            if (idEsquema > 0)
                initCampo(idEsquema);
            else
                initCampo(1);
        } else {
            getEscalacao();
            initCampo(1);
        }
        // This runs after initCampo has installed the radio listener. If the button was not
        // already checked, toggling it fires the listener, which sends the tracking event and
        // redraws the field with this formation. This also replaces the formation 1 used by
        // initCampo(1) in the saved-line-up branch.
        RadioButton temp = (RadioButton) mHolder.radioGroup.getChildAt(idEsquema - 1);
        temp.toggle();
        getAtletas();
    }

    /**
     * Requests the saved line-up for id, and the reply arrives as OP_GET_ESCALACAO. The numbers
     * 131, 132 and 133 passed to AsyncOperation pick the server operation, while the OP_ constants
     * tag each reply.
     */
    void getEscalacao() {
        Hashtable table = new Hashtable();
        table.put("id", id);
        new AsyncOperation(activity, 131, OP_GET_ESCALACAO, this).execute(table);
    }

    void getAtletas() {
        Hashtable table = new Hashtable();
        table.put("id", id);
        new AsyncOperation(activity, 132, OP_GET_ATLETAS, this).execute(table);
    }

    void initView() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay()
                .getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;

        // The integer division runs first. A 1920 px screen gives 1920 / 100 = 19, then 19 * 95 =
        // 1805 px, a little below an exact 95 percent.
        mHolder.positions.getLayoutParams().height = height / 100 * 95;
        mHolder.positions.requestLayout();
    }

    void initAction() {
        // Returns from the athlete list to the field without changing any slot.
        mHolder.voltar.setOnClickListener(v -> {
            mHolder.holderPositions.setVisibility(View.VISIBLE);
            mHolder.atletas.setVisibility(View.GONE);
        });
        mHolder.btnContinue.setOnClickListener(v -> {
            sendAtletas(atletasToAdd);
        });
        mHolder.btnShare.setOnClickListener(v -> {
            // Sends a share tracking event, then opens ShareCampoActivity with the same id,
            // formation and title, so the field can be rebuilt there.
            new AsyncOperation(activity, 40, 999, emptyAsync, TRACKING.TRACKING_COMPARTILHAR_ESCALACAO, "Compartilhar").execute();
            Intent intent = new Intent(activity, ShareCampoActivity.class);
            intent.putExtra("id", id);
            intent.putExtra("esquema", idEsquema);
            intent.putExtra("tittle", title);
            startActivity(intent);
        });
    }

    void initCampo(int idEsquema) {
        // The field size is read here during onCreate. OnAsyncOperationSuccess passes the size
        // again when the athlete list arrives.
        campo = new CampoPresenter(activity, R.layout.fragment_campo, (ViewGroup) mHolder.fragmentLayout
                , mHolder.fragmentLayout.getWidth(), mHolder.fragmentLayout.getHeight());
        campo.changeEsquema(idEsquema);
        campo.setClickListenet(this::changeButton);
        initRadio();
    }

    void initRadio() {
        if (idEsquema < 1)
            idEsquema = 1;
        mHolder.radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
                    // Turns the checked button's position in the group into the 1-based formation
                    // id; for example, the third radio button gives 2 + 1 = 3.
                    idEsquema = group.indexOfChild(group.findViewById(group.getCheckedRadioButtonId())) + 1;
                    new AsyncOperation(activity, 40, 999, emptyAsync, TRACKING.TRACKING_SELETORESCALACAO_SELECIONAR, idEsquema).execute();
                    campo.changeEsquema(idEsquema);
                }
        );
    }

    /**
     * Field button callback. It remembers which slot was tapped and swaps the field for the
     * athlete list, but only while the line-up can still be edited.
     */
    void changeButton(int id) {
        if (canChange) {
            mHolder.atletas.setVisibility(View.VISIBLE);
            mHolder.holderPositions.setVisibility(View.GONE);
            buttonID = id;
        }
    }

    void initBanner() {
        if (patrocinador != null) {
            Log.d("Async", patrocinador.toString());
            UTILS.getImageAt(activity, patrocinador.getImg(), mHolder.patrocinioImg);
            // The sponsor colour is accepted with or without a leading "#". Both "FF0000" and
            // "#FF0000" become "#FF0000" before parsing.
            if (!patrocinador.getCor().isEmpty()) {
                String color = "#" + patrocinador.getCor().replace("#", "");
                int colorAparent = Color.parseColor(color);
                mHolder.patrocinioBack.setBackgroundColor(colorAparent);
            }
            mHolder.patrocinio.setOnClickListener(v -> {
                // An embed value of "1" opens the sponsor link inside NavegadorActivity; any other
                // value hands the URL to an external viewer through ACTION_VIEW.
                if (patrocinador.getEmbed() != null && patrocinador.getEmbed().equals("1")) {
                    Intent intent = new Intent(activity, NavegadorActivity.class);
                    intent.putExtra("link", patrocinador.getUrl());
                    startActivity(intent);
                } else {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(patrocinador.getUrl())));
                }
            });
        }
    }

    /**
     * Shows a saved line-up. Each player's 1-based pos selects button pos - 1 on the field. The
     * continue button is then dimmed, disabled and given a listener that does nothing, so the
     * line-up cannot be sent again.
     */
    void initEsquema(List<Players> dataList, int id) {
        RadioButton temp = (RadioButton) mHolder.radioGroup.getChildAt(id - 1);
        temp.toggle();
        campo.changeEsquema(id);
        for (Players data : dataList) {
            campo.changeButtonImgNome(data.pos - 1, data.getImg(), data.getNome());
        }
        mHolder.btnContinue.setAlpha(.5f);
        mHolder.btnContinue.setEnabled(false);
        mHolder.btnContinue.setOnClickListener(v -> {
        });
    }

    /**
     * AdapterPlayerSelector calls addAtleta when an athlete is chosen from the list.
     */
    void initAtletas(List<AtletaData> data, List<PositonData> ps) {
        adapter = new AdapterPlayerSelector(this, data, ps, this::addAtleta);
        mHolder.recyclerView.setAdapter(adapter);
        mHolder.recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
    }

    /**
     * Fills the slot tapped last; the position sent to the server is buttonID + 1, so slot 0 is
     * position 1.
     */
    void addAtleta(AtletaData atleta) {
        atletasToAdd[buttonID] = new AtletaEscalado(buttonID + 1, atleta.getId());
        adapter.addAtleta(buttonID, new AtletaEscalado(buttonID + 1, atleta.getId()));
        // The check runs after the new entry is stored, so it also clears the button of the
        // current slot. The image or name is redrawn just below, which is why this step must come
        // before the redraw.
        checkAtletaPlacements(atleta.getId());
        if (atleta.getImg() != null && !atleta.getImg().isEmpty())
            campo.changeButtonImgNome(buttonID, atleta.getImg(), atleta.getNome());
        else
            campo.changeButtonNOME(buttonID, atleta.getNome());
        mHolder.atletas.setVisibility(View.GONE);
        mHolder.holderPositions.setVisibility(View.VISIBLE);
        new AsyncOperation(activity, 40, 999, emptyAsync, TRACKING.TRACKING_SELETORESCALACAO_LIST_SELECIONAR, atleta.getId()).execute();
    }

    /**
     * Finds every slot that holds this athlete and clears its button on the field, so one athlete
     * never appears in two positions.
     */
    void checkAtletaPlacements(int idAtleta) {
        for (AtletaEscalado data : atletasToAdd) {
            if (data != null && data.idPlayer == idAtleta) {
                campo.removeAtleta(data.idPosicao - 1);
                // The slot the athlete left is empty again, so he is not sent twice.
                if (data.idPosicao - 1 != buttonID)
                    atletasToAdd[data.idPosicao - 1] = null;
            }
        }
    }

    /**
     * Sends the line-up only when all 11 slots are filled. Players go as "position:athleteId;"
     * pairs in slot order, for example "1:45;2:67;...;11:90;".
     */
    void sendAtletas(AtletaEscalado[] atletas) {
        StringBuilder atletasBuilder = new StringBuilder();

        if (!checkArray(atletas)) {
            Toast.makeText(this, getResources().getString(R.string.selecione_11_jogadores), Toast.LENGTH_SHORT).show();
            return;
        }

        if (idEsquema < 1)
            idEsquema = 1;
        for (AtletaEscalado atleta :
                atletas) {
            atletasBuilder.append(atleta.idPosicao).append(":").append(atleta.idPlayer).append(";");
        }
        Hashtable table = new Hashtable();
        table.put("idEscalacao", id);
        table.put("idEsquema", idEsquema);
        table.put("players", atletasBuilder.toString());
        new AsyncOperation(activity, 133, OP_SET_ESCALA, this).execute(table);
    }

    /**
     * Returns false on the first empty slot, so a partly filled line-up never reaches the server.
     */
    boolean checkArray(AtletaEscalado[] atletas) {
        for (AtletaEscalado atleta :
                atletas) {
            if (atleta == null)
                return false;
        }
        return true;
    }

    @Override
    public void CallHandler(int opId, JSONObject response, boolean success) {
        Message msg = new Message();
        Bundle bundleData = new Bundle();
        bundleData.putInt("opId", opId);
        bundleData.putString("response", response.toString());
        bundleData.putBoolean("success", success);
        msg.setData(bundleData);
        handlerOp.sendMessage(msg);
    }

    /**
     * The Handler is created when the activity object is built, so it posts to that thread's
     * Looper, and the success and error methods run there and can touch views. Returning false
     * marks the message as not fully handled.
     */
    private Handler handlerOp = new Handler(message -> {
        int opId;
        JSONObject response;
        boolean success;

        try {
            opId = message.getData().getInt("opId");
            response = new JSONObject(Objects.requireNonNull(message.getData().getString("response")));

            success = message.getData().getBoolean("success");
        } catch (JSONException e) {
            UTILS.DebugLog("Error", "Error getting handlers params.");
            return false;
        }

        if (success)
            OnAsyncOperationSuccess(opId, response);
        else
            OnAsyncOperationError(opId, response);
        return false;
    });

    @Override
    public void OnAsyncOperationSuccess(int opId, JSONObject response) {
        // Stays 0 when the reply has no readable "Status", so none of the status == 200 branches
        // below run for such a reply.
        int statusCode = 0;
        switch (opId) {
            case OP_GET_ATLETAS:
                if (campo != null)
                    campo.passSize(mHolder.fragmentLayout.getWidth(), mHolder.fragmentLayout.getHeight());
                if (response.has("Status"))
                    try {
                        statusCode = response.getInt("Status");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                if (response.has("Object") && statusCode == 200) {
                    try {
                        Gson gson = new Gson();
                        JSONObject data = response.getJSONObject("Object");
                        // "itens" and "pos" hold JSON array strings that Gson turns into athletes
                        // and positions; the list is built only when both arrays parse.
                        AtletaData[] atletas = gson.fromJson(data.getString("itens"), AtletaData[].class);
                        PositonData[] posicoes = gson.fromJson(data.getString("pos"), PositonData[].class);

                        if (atletas != null && posicoes != null) {
                            List<AtletaData> atletaList = new ArrayList<AtletaData>(Arrays.asList(atletas));
                            List<PositonData> posicoesList = new ArrayList<PositonData>(Arrays.asList(posicoes));
                            initAtletas(atletaList, posicoesList);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case OP_GET_ESCALACAO:
                if (response.has("Status"))
                    try {
                        statusCode = response.getInt("Status");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                if (response.has("Object") && statusCode == 200) {
                    try {
                        Players[] data;
                        int esquema;
                        Gson gson = new Gson();
                        JSONObject object = response.getJSONObject("Object");
                        data = gson.fromJson(object.getString("players"), Players[].class);
                        esquema = object.getInt("idEsquema");
                        if (object.has("patrocinador") && object.getString("patrocinador") != JSONObject.NULL) {
                            patrocinador = gson.fromJson(object.getString("patrocinador"), BannerLojaData.class);
                        }
                        // A saved line-up with players locks the field. An empty one leaves it
                        // editable and redraws the field with the formation already chosen. The
                        // sponsor banner is set up in both cases.
                        if (data != null && data.length > 0) {
                            List<Players> atletaList = new ArrayList<Players>(Arrays.asList(data));
                            Log.d("Async", "Data: " + Arrays.toString(data));
                            canChange = false;
                            if (esquema < 1)
                                esquema = 1;
                            initEsquema(atletaList, esquema);
                        } else {
                            canChange = true;
                            campo.changeEsquema(idEsquema);
                        }
                        initBanner();
                        Log.d("Async", "Esquema baixado");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case OP_SET_ESCALA:
                if (response.has("Status"))
                    try {
                        statusCode = response.getInt("Status");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                // Status 200 disables the continue button the same way initEsquema does, so a
                // saved line-up is not sent twice; status 202 shows the server's "msg" text.
                if (statusCode == 200) {
                    Toast.makeText(this, getResources().getString(R.string.escalao_cadastrado_com_sucesso), Toast.LENGTH_LONG).show();
                    mHolder.btnContinue.setAlpha(.5f);
                    mHolder.btnContinue.setEnabled(false);
                    mHolder.btnContinue.setOnClickListener(v -> {
                    });
                } else if (statusCode == 202) {
                    try {
                        Toast.makeText(this, response.getString("msg"), Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    @Override
    public void OnAsyncOperationError(int opId, JSONObject response) {
        switch (opId) {
            case OP_GET_ATLETAS:
                if (campo != null)
                    campo.passSize(mHolder.fragmentLayout.getWidth(), mHolder.fragmentLayout.getHeight());
                break;
        }
    }

    class ViewHolder {
        View holderPositions = findViewById(R.id.holder_positions);
        View positions = findViewById(R.id.view_card_quiz);
        RadioGroup radioGroup = findViewById(R.id.radio_escalas);
        View fragmentLayout = findViewById(R.id.frame_campo);
        Button btnContinue = findViewById(R.id.btn_concluir);
        Button btnShare = findViewById(R.id.btn_compartilhar);
        TextView tittle = findViewById(R.id.txt_tittle);
        TextView tittle2 = findViewById(R.id.txt_tittle2);
        View patrocinio = findViewById(R.id.view_patrocinio);
        ImageView patrocinioBack = findViewById(R.id.img_patrocinio_background);
        ImageView patrocinioImg = findViewById(R.id.img_patrocinio);
        View atletas = findViewById(R.id.view_card_selecionar);
        RecyclerView recyclerView = findViewById(R.id.recycle_atletas);
        TextView voltar = findViewById(R.id.txt_voltar);
    }

    /**
     * Gson fills this from the saved line-up's "players" array. pos is the 1-based field position.
     */
    public static class Players {
        private String img;
        private String nome;
        private int pos;

        public String getImg() {
            return img;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public String getNome() {
            return nome;
        }

        public void setNome(String nome) {
            this.nome = nome;
        }

        public int getPos() {
            return pos;
        }

        public void setPos(int pos) {
            this.pos = pos;
        }
    }

    /**
     * One filled slot. idPosicao is the 1-based position and idPlayer the athlete id, and these
     * two values form each "position:athleteId;" pair sent to the server.
     */
    public static class AtletaEscalado {
        public Integer idPosicao;
        public int idPlayer;

        public AtletaEscalado(int idPosicao, int idPlayer) {
            this.idPosicao = idPosicao;
            this.idPlayer = idPlayer;
        }

        @Override
        public String toString() {
            return "AtletaEscalado{" +
                    "idPosicao=" + idPosicao +
                    ", idPlayer=" + idPlayer +
                    '}';
        }
    }
}
