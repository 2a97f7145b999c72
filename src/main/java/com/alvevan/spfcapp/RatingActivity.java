/*
 * Runs a star-rating prompt. onCreate requests the per-star texts, and moving the stars shows the
 * text stored for that star count; that text sets the title and whether a comment field, a store
 * button and an image appear. Concluir, or the confirm button of the store dialog, sends the stars
 * and the comment. A 200 reply swaps to the finishing panel, sets auxRatingConcluido so Concluir
 * then closes the screen, and stores a completion flag in prefs. Replies pass from CallHandler
 * through handlerOp to OnAsyncOperationSuccess, which dispatches by opId.
 */
package com.alvevan.spfcapp;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.Gson;

import data.PositonData;
import data.Rating;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import utils.AsyncOperation;
import utils.SecurePreferences;
import utils.UTILS;

public class RatingActivity extends MainActivity implements AsyncOperation.IAsyncOpCallback {

    ViewHolder mHolder;
    /**
     * Per-star texts in reply order, indexed by star count: data[0] is shown first, and data[n]
     * after a rating that rounds up to n.
     */
    Rating[] data;
    /**
     * The last star count chosen, rounded up. It is 0 until the bar changes and is the value
     * submitted.
     */
    int auxRating;
    /**
     * Set after a successful submission; from then on Concluir closes the activity instead of
     * sending again.
     */
    boolean auxRatingConcluido;
    /**
     * Static and rebuilt on every onCreate; the submit reply writes the completion flag through
     * it.
     */
    public static SecurePreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rating);

        prefs = new SecurePreferences(getApplicationContext(), "br.com.bizsys.masterbakers.APP_PREFS", "YOUR_PREFS_SECRET_KEY", true);

        Intent intent = getIntent();
        Log.i("Ratingss", String.valueOf(intent.hasExtra("requestRating")));
        // finish() only schedules the close, so without the extra the rest of onCreate, including
        // the request, still runs.
        if (!intent.hasExtra("requestRating")) {
            finish();
        }

        // ViewHolder resolves its views in field initializers, so it must follow setContentView.
        mHolder = new ViewHolder();

        getRatingGrupos();


        mHolder.ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Half stars round up, e.g. 2.5 becomes 3 and selects data[3]. Before the texts
                // arrive, or with no text for that count, only the stars are kept.
                auxRating = (int) Math.ceil(rating);
                if (data != null && auxRating < data.length) {
                    initRatings(data[auxRating], auxRating, true);
                }
            }
        });

        mHolder.txtAvaliarDepois.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The first press sends the comment text with auxRating. After a successful send the same
        // button closes the screen.
        mHolder.btnConcluir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!auxRatingConcluido) {
                    setRatingGrupos(String.valueOf(mHolder.edit_text.getText()));
                } else {
                    finish();
                }

            }
        });
    }

    /**
     * Fills the prompt from one Rating: the title and message, the comment field when showInput is
     * 1, and the store button when store is non-zero. With btnConcluir true, an image hides
     * Concluir and no image shows it. With false, as on the first load, Concluir keeps its current
     * visibility.
     */
    public void initRatings(Rating data, int star, boolean btnConcluir) {
        Log.i("Ratings", "Result: " + data);
        if (star == 0 || star == 1) {
            mHolder.txtDescricao.setText(data.getMsg());
        }
        if (star == 2) {
            mHolder.txtDescricao.setText(data.getMsg());
        } else if (star == 3) {
            mHolder.txtDescricao.setText(data.getMsg());
        } else if (star == 4) {
            mHolder.txtDescricao.setText(data.getMsg());
        } else if (star <= 5) {
            mHolder.txtDescricao.setText(data.getMsg());
        }

        mHolder.txtAvalie.setText(data.getTitulo());
        if (data.getShowInput() == 1) {
            mHolder.edit_text.setVisibility(View.VISIBLE);
        } else {
            mHolder.edit_text.setVisibility(View.GONE);
        }
        if (data.getStore() != 0) {
            mHolder.btnAvaliarAgora.setVisibility(View.VISIBLE);
        } else {
            mHolder.btnAvaliarAgora.setVisibility(View.GONE);
        }

        if (data.getImg() != null) {
            // The same image is loaded into both image views.
            UTILS.getImageAt(this, data.getImg(), mHolder.imgRating);
            UTILS.getImageAt(this, data.getImg(), mHolder.imgBadgesRating);
            mHolder.imgRating.setVisibility(View.VISIBLE);
            if (btnConcluir) {
                mHolder.btnConcluir.setVisibility(View.GONE);
            }
        } else {
            mHolder.imgRating.setVisibility(View.GONE);
            if (btnConcluir) {
                mHolder.btnConcluir.setVisibility(View.VISIBLE);
            }
        }

        // The listener is replaced on every call, so the dialog always shows the Rating displayed
        // last.
        mHolder.btnAvaliarAgora.setOnClickListener(v -> showDialog(data));
    }

    /**
     * Shows the Rating's stars read-only. Confirming dismisses the dialog and submits an empty
     * comment with auxRating, not with the dialog's star value.
     */
    public void showDialog(Rating data) {

        View viewDialog = LayoutInflater.from(this).inflate(R.layout.dialog_rating, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setView(viewDialog).create();
        // The views are looked up only after show(), which installs the dialog's content.
        AlertDialog dialog = builder.show();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ColorDrawable back = new ColorDrawable(Color.TRANSPARENT);
        InsetDrawable inset = new InsetDrawable(back, 30);
        dialog.getWindow().setBackgroundDrawable(inset);

        dialog.setCancelable(true);
        TextView textAvalie = dialog.findViewById(R.id.txt_avalie_dialog);
        TextView txtDescricao = dialog.findViewById(R.id.txt_descricao_dialog);
        RatingBar rb = dialog.findViewById(R.id.ratingBar_dialog);
        Button btnConcluidoDialog = dialog.findViewById(R.id.btn_concluido_dialog);

        textAvalie.setText(data.getTitulo());
        txtDescricao.setText(data.getMsg());
        rb.setRating(data.getStar());
        rb.setIsIndicator(true);

        btnConcluidoDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                setRatingGrupos("");
            }
        });

        dialog.findViewById(R.id.menu_itm_dialog_ranking).setOnClickListener(v -> {

            dialog.dismiss();
        });



    }

    void getRatingGrupos() {
        // The reply arrives under OP_GET_RATINGS_GROUPS; the constants are declared further down,
        // which static final fields allow.
        new AsyncOperation(activity, 189, OP_GET_RATINGS_GROUPS, this).execute();
    }

    /**
     * Example: three stars with the comment ok sends stars=3 and msg=ok. auxRating is 0 if the bar
     * was never moved.
     */
    void setRatingGrupos(String description) {
        Hashtable<String, Object> body = new Hashtable<String, Object>();
        body.put("stars", auxRating);
        body.put("msg", description);

        Log.i("Rating", "" + body);
        new AsyncOperation(activity, 190, OP_SET_RATINGS_GROUPS, this).execute(body);
    }


    //region async helper
    private Handler handlerOp = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            try {
                int opId = msg.getData().getInt("opId");
                JSONObject response = new JSONObject(msg.getData().getString("response"));
                boolean success = msg.getData().getBoolean("success");

                if (success)
                    OnAsyncOperationSuccess(opId, response);
                else
                    OnAsyncOperationError(opId, response);
            } catch (JSONException e) {
                UTILS.DebugLog("Error", "Error getting handlers params.");
            }

            return false;
        }
    });

    @Override
    public void CallHandler(int opId, JSONObject response, boolean success) {
        Message msg = new Message();
        Bundle b = new Bundle();
        b.putInt("opId", opId);
        b.putString("response", response.toString());
        b.putBoolean("success", success);
        msg.setData(b);
        handlerOp.sendMessage(msg);
    }

    /**
     * Operation ids echoed back by AsyncOperation to pick the branch in OnAsyncOperationSuccess.
     */
    private static final int OP_GET_RATINGS_GROUPS = 0;
    private static final int OP_SET_RATINGS_GROUPS = 1;

    @Override
    public void OnAsyncOperationSuccess(int opId, JSONObject response) {
        int statusAPI = 0;
        switch (opId) {

            case OP_GET_RATINGS_GROUPS:
                if (response.has("Status")) {
                    try {
                        // Parses Object.itens into data as soon as Status exists. A missing Object
                        // or itens throws JSONException, which is only printed; data then stays
                        // null, so star changes only move the stars.
                        statusAPI = response.getInt("Status");
                        Gson gson = new Gson();
                        JSONObject data = response.getJSONObject("Object");
                        Rating[] dados = gson.fromJson(data.getString("itens"), Rating[].class);
                        this.data = dados;
                        // Entry 0 is shown with btnConcluir false, so Concluir keeps its layout
                        // visibility until the stars change.
                        if (dados != null && dados.length > 0) initRatings(dados[0], 0, false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (response.has("Object")) {
                    if (statusAPI == 200) {
                        try {

                            Gson gson = new Gson();
                            JSONObject data = response.getJSONObject("Object");
                            PositonData[] dados = gson.fromJson(data.getString("itens"), PositonData[].class);
                            List<PositonData> listItems = new ArrayList<>(Arrays.asList(dados));


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }


                break;

            case OP_SET_RATINGS_GROUPS:
                // Stays 0 if Status is absent, so only a reply with Status 200 moves to the
                // finishing panel.
                int statusResponse = 0;
                if (response.has("Status")) {
                    try {
                        statusResponse = response.getInt("Status");
                        statusResponse = response.getInt("Status");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                if (statusResponse == 200) {
                    try {
                        // The views change before msg is read from the top level of the reply.
                        // Without msg, a JSONException stops the block there, leaving
                        // auxRatingConcluido false and the flag unsaved.
                        mHolder.txtAvaliarDepois.setText(R.string.voltar);
                        mHolder.txtAvaliarDepois.setTextColor(getResources().getColor(R.color.colorRedSPFC7));
                        mHolder.ll_inicial.setVisibility(View.GONE);
                        mHolder.ll_finalizar.setVisibility(View.VISIBLE);
                        mHolder.btnConcluir.setVisibility(View.VISIBLE);
                        mHolder.txtDescriptionRating.setText(response.getString("msg"));
                        mHolder.txtTittleRating.setText("Avaliador");
                        auxRatingConcluido = true;
                        // Stores the string true, not a boolean, under prts_rating.
                        prefs.put("prts_rating", "true");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;

        }
    }

    /**
     * Failures are only logged; the prompt stays as it was and Concluir can send again.
     */
    @Override
    public void OnAsyncOperationError(int opId, JSONObject response) {
        Log.i("Ratings", "Status: " + response);
    }


    /**
     * Field initializers call the activity's findViewById when the holder is constructed.
     */
    class ViewHolder {

        Button btnAvaliarAgora = findViewById(R.id.btn_avaliar_agora);
        RatingBar ratingBar = findViewById(R.id.ratingBar);
        TextView txtDescricao = findViewById(R.id.txt_descricao);
        EditText edit_text = findViewById(R.id.edit_text);
        ImageView imgRating = findViewById(R.id.img_rating);
        TextView txtAvalie = findViewById(R.id.txt_avalie);
        Button btnConcluir = findViewById(R.id.btn_concluir);
        TextView txtAvaliarDepois = findViewById(R.id.txt_avaliar_depois);
        ImageView imgBadgesRating = findViewById(R.id.img_badges_rating);
        TextView txtDescriptionRating = findViewById(R.id.txt_description_rating);
        TextView txtTittleRating = findViewById(R.id.txt_tittle_rating);
        LinearLayout ll_finalizar = findViewById(R.id.ll_finalizar);
        LinearLayout ll_inicial = findViewById(R.id.ll_inicial);
    }


}
