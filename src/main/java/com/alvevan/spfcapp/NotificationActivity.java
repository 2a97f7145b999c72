/*
 * Lists the user's notifications in a RecyclerView, loading them one page at a time, and routes a
 * tapped notification to its target screen. Every AsyncOperation response reaches CallHandler,
 * which packs it into a Message for handlerOp; the handler re-parses it and dispatches by
 * operation id. Paging is driven by the adapter's onBottom callback and gated by hasData. Marking
 * all as read resets page to 1 and sets seeAll, so the refetched first page replaces the list
 * instead of extending it. Some notification types open an activity; others return a bundle to the
 * caller and finish.
 */
package com.alvevan.spfcapp;

import adapter.NotificationAdapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import data.NotificationData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import utils.AsyncOperation;
import utils.TRACKING;
import utils.UTILS;

public class NotificationActivity extends MainActivity implements AsyncOperation.IAsyncOpCallback {

    /**
     * Local operation ids that let OnAsyncOperationSuccess tell the two request kinds apart.
     */
    private static final int OP_ID_NOTIFICATION = 0;
    private static final int OP_ID_SET_ALL = 1;

    NotificationAdapter adapter;

    ViewHolder mHolder;

    /**
     * True only after a non-empty page has arrived and before the next page is requested. This
     * allows at most one pagination request at a time and stops paging after an empty page.
     */
    boolean hasData = false;
    /**
     * Set after a successful mark-all so the next page-1 result replaces the adapter data; it is
     * cleared when that replacement happens.
     */
    boolean seeAll = false;
    /**
     * One-based page number sent as "page". GetByPagination increments it, and a successful
     * mark-all resets it to 1.
     */
    int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notification);

        // Must follow setContentView, because ViewHolder resolves its views in field initializers.
        mHolder = new ViewHolder();

        initAction();

        getNotification();
    }

    void initAction() {

        // The icon toggles the mark-all text. Tapping that text sends the request and, since the
        // text was visible, hides it again.
        mHolder.more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setViewVisibility();
            }
        });

        mHolder.marcarTodas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMarkAll();
                setViewVisibility();
            }
        });
    }

    void setViewVisibility() {
        if(mHolder.marcarTodas.getVisibility() == View.VISIBLE) {
            mHolder.marcarTodas.setVisibility(View.GONE);
        } else {
            mHolder.marcarTodas.setVisibility(View.VISIBLE);
        }
    }

    void setMarkAll() {
        // Runs the mark-all operation with no parameters; its response arrives under
        // OP_ID_SET_ALL.
        new AsyncOperation(activity, 162, OP_ID_SET_ALL, this, 183).execute();
    }

    void getNotification() {
        Hashtable<String, Object> hPrms = new Hashtable<>();
        hPrms.put("page", page);
        // The response comes back under OP_ID_NOTIFICATION for whatever page value was current
        // when the request was sent.
        new AsyncOperation(activity, 161, OP_ID_NOTIFICATION, this, TRACKING.TRACKING_NOTIFICACAO_RELOAD).execute(hPrms);
    }

    /**
     * The first non-empty page creates the adapter and layout manager with that list. Later pages
     * are appended, or replace the list when seeAll is set. If the first page is empty, no adapter
     * is created, so onBottom never fires and paging cannot start.
     */
    void initNotification(List<NotificationData> data) {
        if(adapter == null) {
            adapter = new NotificationAdapter(activity, data, new NotificationAdapter.Listener() {
                @Override
                public void isPressed(NotificationData data) {
                    SetNotification(data);
                }

                @Override
                public void onBottom() {
                    GetByPagination();
                }
            });
            mHolder.recyclerView.setAdapter(adapter);
            mHolder.recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        } else if(data != null){
            if(seeAll) {
                adapter.setData(data);
                seeAll = false;
            } else {
                adapter.addData(data);
            }
        }
    }

    /**
     * Example: page 1 returns items and hasData becomes true. Reaching the bottom requests page 2
     * and clears hasData, so repeated bottom events are ignored until page 2 returns items. An
     * empty page 2 leaves hasData false and paging stops.
     */
    void GetByPagination() {
        if (hasData) {
            page ++;
            getNotification();
            hasData = false;
        }
    }

    /**
     * Every tap sends a selection tracking event with idPush, including taps on unknown types,
     * then routes by getTipo.
     */
    void SetNotification(NotificationData data){
        Hashtable<String, Object> hPrms = new Hashtable<>();
        hPrms.put("idPush", data.getIdPush());
        new AsyncOperation(activity, 93, 999,emptyAsync, TRACKING.TRACKING_NOTIFICACAO_SELECIONAR, data.getIdPush()).execute(hPrms);

        switch (data.getTipo()){
            // Opened with only an "id" extra, so NoticiaActivity fetches the item by id instead of
            // loading a URL.
            case 1: // Noticia
                Intent intent = new Intent(activity, NoticiaActivity.class);
                intent.putExtra("id", data.getId());
                startActivity(intent);
                break;
            case 2: //quiz
                Log.i("MasterBakers", "Entrou aqui");
                // Types handled by the calling screen are returned as a nested "pushBundle"
                // holding the type, idPush and a type-specific id key, together with screenKey 4.
                // This activity then finishes.
                Bundle menuPushBundle = new Bundle();
                menuPushBundle.putInt("t", data.getTipo());
                menuPushBundle.putInt("idPush", data.getIdPush());
                menuPushBundle.putInt("idQuiz", data.getId());
                Bundle bundle = new Bundle();
                bundle.putBundle("pushBundle", menuPushBundle);
                bundle.putInt("screenKey", 4);
                setResult(bundle);
                break;
            case 10: //pesquisa
                Bundle menuPushBundlePesquisa = new Bundle();
                menuPushBundlePesquisa.putInt("t", data.getTipo());
                menuPushBundlePesquisa.putInt("idPush", data.getIdPush());
                menuPushBundlePesquisa.putInt("idPesquisa", data.getId());
                Bundle bundlePesquisa = new Bundle();
                bundlePesquisa.putBundle("pushBundle", menuPushBundlePesquisa);
                bundlePesquisa.putInt("screenKey", 4);
                setResult(bundlePesquisa);
                break;
            // These types carry no target id, only the type and the push id.
            case 3:
            case 4:
            case 7:
                Bundle menuPushBundle1 = new Bundle();
                menuPushBundle1.putInt("t", data.getTipo());
                menuPushBundle1.putInt("idPush", data.getIdPush());
                Bundle bundle1 = new Bundle();
                bundle1.putBundle("pushBundle", menuPushBundle1);
                bundle1.putInt("screenKey", 4);
                setResult(bundle1);
                break;
            case 5:
                Intent intent1 = new Intent(activity, PerfilAtletaActivity.class);
                intent1.putExtra("id", data.getId());
                startActivity(intent1);
                break;
            case 6:
                Intent intent2 = new Intent(activity, SocioTorcedorActivity.class);
                startActivity(intent2);
                break;
            case 8:
                Intent intent3 = new Intent(activity, EscalarTimeActivity.class);
                intent3.putExtra("esquema", data.getId());
                startActivity(intent3);
                break;
            case 9:
                Intent intent4 = new Intent(activity, LojaActivity.class);
                startActivity(intent4);
                break;
            case 11:
                Intent intent6 = new Intent(activity, PlayerActivity.class);
                intent6.putExtra("push", true);
                intent6.putExtra("id", data.getId());
                startActivity(intent6);
                break;
            case 12://historia
                Intent intent7 = new Intent(this, MatchHistoryActivity.class);
                intent7.putExtra("id", data.getId());
                startActivity(intent7);
                break;
            case 13://Loja item id
                Intent intent8 = new Intent(this, ItemLojaActivity.class);
                intent8.putExtra("id", data.getId());
                startActivity(intent8);
                break;
            case 14:
                Intent intent9 = new Intent(activity, ConfigurationActivity.class);
                startActivity(intent9);
                break;
            case 15://ranking
                Intent intent10 = new Intent(activity, RankingActivity.class);
                startActivity(intent10);
                break;
            case 16://agenda
                Bundle menuPushBundle2 = new Bundle();
                menuPushBundle2.putInt("t", data.getTipo());
                menuPushBundle2.putInt("idPush", data.getIdPush());
                menuPushBundle2.putInt("idAgenda", data.getId());
                Bundle bundle2 = new Bundle();
                bundle2.putBundle("pushBundle", menuPushBundle2);
                bundle2.putInt("screenKey", 4);
                setResult(bundle2);
                break;
            // Unknown types do nothing beyond the tracking call already sent.
            default:
                break;
        }
    }

    /**
     * Reuses the intent that started this activity, copies the bundle's entries into its extras,
     * returns it with RESULT_OK, then finishes. The caller receives it only if it started this
     * activity for a result.
     */
    void setResult(Bundle bundle){
        Intent intent = getIntent();
        intent.putExtras(bundle);

        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    /**
     * Created in a field initializer without an explicit Looper, so it binds to the looper of the
     * thread that constructs the activity and runs the success and error handlers there.
     */
    private Handler handlerOp = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            int OperationID;
            JSONObject result;
            boolean success;
            try {
                OperationID = msg.getData().getInt("opId");
                // The response travels as a string and is parsed again here; malformed text is
                // logged and the message is dropped.
                result = new JSONObject(msg.getData().getString("response"));
                success = msg.getData().getBoolean("success");
            } catch (JSONException e) {
                UTILS.DebugLog("Error", "Error getting handlers params.");
                return false;
            }

            if (success) {
                OnAsyncOperationSuccess(OperationID, result);
            } else {
                OnAsyncOperationError(OperationID, result);
            }

            // Returning false lets Handler.handleMessage run as well, and the base implementation
            // does nothing.
            return false;
        }
    });
    
    @Override
    public void CallHandler(int opId, JSONObject response, boolean success) {
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putInt("opId", opId);
        bundle.putString("response", response.toString());
        bundle.putBoolean("success", success);
        msg.setData(bundle);
        handlerOp.sendMessage(msg);
    }

    @Override
    public void OnAsyncOperationSuccess(int op, JSONObject response) {
        // Status defaults to 0, so a response without "Status" fails the 200 check and is ignored.
        int status = 0;
        switch (op) {
            case OP_ID_NOTIFICATION:
                if (response.has("Status")) {
                    try {
                        status = (int) response.get("Status");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if(status == 200 && response.has("Object")) {
                    try {
                        JSONObject object = response.getJSONObject("Object");
                        // The list lives under Object.itens as a JSON array; it is read back as
                        // text and Gson maps it into NotificationData objects.
                        String itens = object.getString("itens");
                        Gson gson = new Gson();

                        NotificationData[] notifications = gson.fromJson(itens, NotificationData[].class);
                        if (notifications != null && notifications.length > 0) {
                            // Copied into an ArrayList, which, unlike the fixed-size Arrays.asList
                            // view, supports adding elements.
                            List<NotificationData> teste = new ArrayList<>(Arrays.asList(notifications));
                            initNotification(teste);
                            // Set only for non-empty pages, which is what lets GetByPagination ask
                            // for the next one.
                            hasData = true;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                break;
            case OP_ID_SET_ALL:
                if (response.has("Status")) {
                    try {
                        status = (int) response.get("Status");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // On success the list is reloaded from page 1 with seeAll set, so the fresh page
                // replaces the old rows rather than being appended.
                if (status == 200) {
                    seeAll = true;
                    page = 1;
                    Toast.makeText(activity, "Todas notificações marcadas como lidas com sucesso", Toast.LENGTH_LONG).show();
                    getNotification();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void OnAsyncOperationError(int op, JSONObject response) {

    }


    /**
     * Views are resolved with findViewById as the fields initialize, so the holder is valid only
     * once the layout is set.
     */
    class ViewHolder{

        RecyclerView recyclerView       = findViewById(R.id.notification_recycler);
        ImageView more                  = findViewById(R.id.img_marcar_todos);
        TextView marcarTodas            = findViewById(R.id.text_marcar_todas);

        public ViewHolder() {}
    }
}
