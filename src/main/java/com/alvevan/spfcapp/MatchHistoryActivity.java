/*
 * Shows one match's history, using the match id from the intent. onCreate requests the match
 * through an AsyncOperation, whose result comes back through CallHandler. CallHandler packs the
 * result into a Message and posts it to handlerOp, which unpacks it and calls the success or error
 * method. On a success with Status 200, the "Object" value is turned into MatchHistoryData by
 * Gson. initMatchHistory then fills the header views, adds one line per goal to each team's
 * column, and adds one inflated row per stat to the details container.
 */
package com.alvevan.spfcapp;

import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;

import com.google.gson.Gson;

import data.MatchHistoryData;
import data.MatchHistoryDetailsData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import utils.AsyncOperation;
import utils.UTILS;

public class MatchHistoryActivity extends MainActivity implements AsyncOperation.IAsyncOpCallback {

    private static final int OP_GET_MATCH = 0;
    /**
     * Created in onCreate only after setContentView, because ViewHolder's field initializers look
     * up views in the layout and would find nothing before it is set.
     */
    ViewHolder mHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match_history);
        mHolder = new ViewHolder();
        // Falls back to 22 when the intent carries no "id" extra.
        getMatch(getIntent().getIntExtra("id", 22));
    }

    void getMatch(int id) {
        Hashtable<String, Object> params = new Hashtable<>();
        params.put("id", id);
        new AsyncOperation(activity, 153, OP_GET_MATCH, this).execute(params);
    }

    /**
     * Null text fields become empty strings so a partial response still renders; goals and stats
     * are skipped entirely when their lists are null.
     */
    void initMatchHistory(MatchHistoryData data) {
        mHolder.partidaType.setText(data.getTitle() != null ? data.getTitle() : "");
        mHolder.partidaLocal.setText(data.getSubtit() != null ? data.getSubtit() : "");

        mHolder.nomeTime1.setText(data.getClube1() != null ? data.getClube1() : "");
        mHolder.golsTime1.setText(data.getGols1() != null ? data.getGols1() : "");
        UTILS.getImageAt(activity, data.getClubeImg1(), mHolder.imgTime1);

        mHolder.nomeTime2.setText(data.getClube2() != null ? data.getClube2() : "");
        mHolder.golsTime2.setText(data.getGols2() != null ? data.getGols2() : "");
        UTILS.getImageAt(activity, data.getClubeImg2(), mHolder.imgTime2);

        if (data.getListGols() != null) {
            if (data.getListGols().getT1() != null) {
                initClubGols(new ArrayList<String>(Arrays.asList(data.getListGols().getT1())), mHolder.viewGolsTime1, 0);
            }

            if (data.getListGols().getT2() != null) {
                initClubGols(new ArrayList<String>(Arrays.asList(data.getListGols().getT2())), mHolder.viewGolsTime2, 1);
            }
        }

        if (data.getStats() != null) {
            initMatchDetails(data.getStats());
        }

    }

    /**
     * Appends rather than replaces, so calling it twice for the same layout duplicates the goal
     * lines.
     */
    void initClubGols(List<String> list, LinearLayout view, int whoTeam) {
        for (String s : list) {
            int margin = (int) getResources().getDimension(R.dimen.margin_5);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

            params.bottomMargin = margin;
            params.topMargin = margin;

            TextView goal = new TextView(activity);
            goal.setText(s);
            goal.setLayoutParams(params);
            goal.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            // The four drawable slots are left, top, right, bottom; for whoTeam 0 this sets
            // left=ball and right=null, and for whoTeam 1 it sets left=null and right=ball.
            goal.setCompoundDrawablesWithIntrinsicBounds(whoTeam == 0 ? getResources().getDrawable(R.drawable.ic_ball) : null, null,
                    whoTeam == 1 ? getResources().getDrawable(R.drawable.ic_ball) : null, null);
            // Tint lists on compound drawables are only available from API 23, so older devices
            // tint the single ball drawable through DrawableCompat instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                goal.setCompoundDrawableTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorBlack)));
            } else {
                // Team 1 has its ball on the right (index 2), team 0 on the left (index 0)
                DrawableCompat.setTint(DrawableCompat.wrap(goal.getCompoundDrawables()[whoTeam == 1 ? 2 : 0]), getResources().getColor(R.color.colorBlack));
            }

            goal.setCompoundDrawablePadding(margin);
            goal.setTextAlignment(whoTeam == 1 ? View.TEXT_ALIGNMENT_TEXT_END : View.TEXT_ALIGNMENT_TEXT_START);
            goal.setTextColor(getResources().getColor(R.color.colorBlack));
            view.addView(goal);
        }

    }

    void initMatchDetails(List<MatchHistoryDetailsData> list) {
        for (MatchHistoryDetailsData m : list) {
            // The parent is passed so the row gets its layout params, but attachToRoot is false
            // because the row is added by hand once its texts are set.
            View view = LayoutInflater.from(activity).inflate(R.layout.adapter_match_details, mHolder.matchDetails, false);

            TextView txtClub1Detail = view.findViewById(R.id.txt_club1);
            TextView txtTitDetail = view.findViewById(R.id.txt_tit);
            TextView txtClub2Detail = view.findViewById(R.id.txt_club2);

            txtClub1Detail.setText(m.getV1() != null ? m.getV1() : "");
            txtTitDetail.setText(m.getTipo() != null ? m.getTipo() : "");
            txtClub2Detail.setText(m.getV2() != null ? m.getV2() : "");


            mHolder.matchDetails.addView(view);
        }
    }

    /**
     * A Handler built without a Looper uses the Looper of the thread that creates it, here the
     * thread constructing the activity, so the success and error methods run on that thread.
     */
    private Handler handlerOp = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            int id = 0;
            JSONObject response = null;
            boolean success;
            try {
                id = msg.getData().getInt("opId");
                // If the response string cannot be parsed, the message is logged and dropped, and
                // neither success nor error is called.
                response = new JSONObject(msg.getData().getString("response"));

                success = msg.getData().getBoolean("success");
            } catch (JSONException e) {
                UTILS.DebugLog("Error", "Error getting handlers params.");
                return false;
            }

            if (success) {
                OnAsyncOperationSuccess(id, response);
            } else {
                OnAsyncOperationError(id, response);
            }

            return false;
        }
    });

    @Override
    public void CallHandler(int id, JSONObject response, boolean success) {
        // The JSON goes through the Bundle as a string and is parsed again in handlerOp, because a
        // Bundle cannot carry a JSONObject directly.
        Message msg = new Message();
        Bundle params = new Bundle();
        params.putInt("opId", id);
        params.putString("response", response.toString());
        params.putBoolean("success", success);
        msg.setData(params);
        handlerOp.sendMessage(msg);
    }

    @Override
    public void OnAsyncOperationSuccess(int id, JSONObject response) {
        // Stays 0 when "Status" is missing or not an int, which fails the 200 check below, so
        // nothing is shown.
        int status = 0;
        switch (id) {
            case OP_GET_MATCH:

                if (response.has("Status")) {
                    try {
                        status = response.getInt("Status");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                if (response.has("Object") && status == 200) {
                    try {
                        // getString returns the "Object" value as JSON text, which Gson then maps
                        // onto MatchHistoryData; a null result leaves the screen unchanged.
                        MatchHistoryData result = new Gson().fromJson(response.getString("Object"), MatchHistoryData.class);
                        if (result != null) {
                            initMatchHistory(result);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;

        }
    }

    @Override
    public void OnAsyncOperationError(int id, JSONObject response) {

    }

    /**
     * Each field is looked up once, when the holder is constructed, using the enclosing activity's
     * findViewById.
     */
    class ViewHolder {
        TextView partidaType = findViewById(R.id.txt_age_tipo);
        TextView partidaLocal = findViewById(R.id.txt_local_match);

        ImageView imgTime1 = findViewById(R.id.img_time_1);
        TextView nomeTime1 = findViewById(R.id.txt_club_1);
        TextView golsTime1 = findViewById(R.id.txt_result_1);

        ImageView imgTime2 = findViewById(R.id.img_time_2);
        TextView nomeTime2 = findViewById(R.id.txt_club_2);
        TextView golsTime2 = findViewById(R.id.txt_result_2);

        LinearLayout viewGolsTime1 = findViewById(R.id.view_gols_club_1);
        LinearLayout viewGolsTime2 = findViewById(R.id.view_gols_club_2);
        LinearLayout matchDetails = findViewById(R.id.view_match_details);

        public ViewHolder() {
        }

    }
}
