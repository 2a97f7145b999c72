/*
 * Shows one voucher campaign, whose id comes from the launching intent, as a grid of coupon tiles,
 * and lets the user redeem codes and prizes. initCampanha requests the campaign, parses the
 * "Object" field into VoucherData and, on the first load, builds the grid and fetches the terms
 * text over Volley; on later loads it only refreshes the coupon count. A typed code goes out
 * through useCupom, and a grid tap opens the prize dialog that leads to redeemPrize; both answer
 * through makeMessage dialogs that either animate one extra coupon or reload the campaign. The
 * fields data, cupons, adapter and dialog are shared by all these callbacks, and initActions runs
 * after every successful load so its listeners can read data.
 */
package com.alvevan.spfcapp;

import adapter.CupomAdapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;

import data.VoucherData;
import data.VoucherItemData;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import utils.AsyncOperation;
import utils.TRACKING;
import utils.UTILS;

public class CampanhaActivity extends MainActivity {
    /**
     * Campaign id from the intent extra, or 0 when the extra is absent; it is sent with the load
     * request and with the tracking events.
     */
    int id;
    ViewHolder mHolder;

    /**
     * Grid size: coluns comes from data.getCols() and rows is derived in setCampanha; cupons is
     * the user's coupon count, set from data.getScore() and raised locally by startCupomAnimation.
     */
    int coluns = 0;
    int rows = 0;
    int cupons = 0;
    /**
     * Null until the first successful load, then replaced by a freshly parsed object on every
     * load.
     */
    VoucherData data;
    /**
     * Set by showHowWork, so the automatic tutorial in initActions opens at most once for this
     * activity instance.
     */
    boolean hasVisualized;
    CupomAdapter adapter;
    /**
     * The prize dialog from resgatarCupom, kept so that redeemPrize can close it when the server
     * answers with status 200.
     */
    AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_campanha);

        id = getIntent().getIntExtra("id", 0);

        // ViewHolder looks up its views in its field initializers, so it must be built after
        // setContentView, or every field would be null.
        mHolder = new ViewHolder();
        initCampanha();
        setSupportActionBar(mHolder.tolbar);
        setTitle("Campanha");
    }

    void initActions() {
        // The video tutorial opens by itself only when none was shown yet and prefs lacks the key;
        // the key is written right away, so later loads skip it.
        if(!hasVisualized && !prefs.containsKey("prts_reg_tutorial")) {
            showHowWork(data.getUrl(), "");
            prefs.put("prts_reg_tutorial", "view");
        }

        // initActions runs after every load; setOnClickListener replaces the earlier listener, so
        // handlers do not pile up.
        mHolder.resgatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(checkEditCode()) {
                    useCupom();
                }
            }
        });

        mHolder.how.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends a tracking event tagged with the campaign id before showing the terms; the
                // null link makes showHowWork take its HTML branch.
                new AsyncOperation(activity, 40, 999, MainActivity.emptyAsync, TRACKING.TRACKING_VOUCHER_AJUDA, id).execute();
                // getTerms() still returns the terms URL until the Volley request in setCampanha
                // succeeds, and only then returns the fetched text.
                showHowWork( null, data.getTerms());
            }
        });

        mHolder.premio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AsyncOperation(activity, 40, 999, MainActivity.emptyAsync, TRACKING.TRACKING_VOUCHER_ABRIRLISTA, id).execute();
                // The list of redeemed prizes is opened for the same campaign id.
                Intent go = new Intent(CampanhaActivity.this, ResgatadosActivity.class);
                go.putExtra("id", id);
                startActivity(go);
            }
        });
    }

    void initCampanha() {
        Hashtable<String, Object> values = new Hashtable<>();
        values.put("id", id);
        // Request 113 with the campaign id; CallHandler only routes the result to the success or
        // the error method.
        new AsyncOperation(this, 113, 0, new AsyncOperation.IAsyncOpCallback() {
            @Override
            public void CallHandler(int CallbackID, JSONObject result, boolean Success) {
                if (Success) {
                    OnAsyncOperationSuccess(CallbackID, result);
                } else {
                    OnAsyncOperationError(CallbackID, result);
                }
            }

            @Override
            public void OnAsyncOperationSuccess(int CallbackID, JSONObject result) {
                // A reply without "Object" is dropped without any message to the user.
                if (result.has("Object")) {
                    try {
                        Gson gs = new Gson();
                        // Read before the parse replaces data, so the already fetched terms text
                        // can move onto the new object.
                        String terms = data == null ? null : data.getTerms();
                        data = gs.fromJson(result.getString("Object"), VoucherData.class);
                        // adapter is only assigned in createCropedImageViews. Until then every
                        // successful load goes through setCampanha; afterwards only the score is
                        // refreshed, and the terms text that setCampanha fetched is kept.
                        if (adapter != null) {
                            data.setTerms(terms);
                            refreshCampanha();
                        } else {
                            setCampanha();
                        }
                        // Runs after data is set, because the listeners and the tutorial read
                        // data.getUrl() and data.getTerms().
                        initActions();
                    }catch (JSONException jex) {
                        jex.printStackTrace();
                    }
                }
            }

            @Override
            public void OnAsyncOperationError(int CallbackID, JSONObject result) {
                // A failure is shown, not sent again at once: the same request would fail again
                // in a loop for as long as the device is offline.
                makeMessage(false, result.optString("msg"));
            }
        }).execute(values);
    }

    void refreshCampanha() {
        // Only the count changes; a changed item list or column count from the server is not
        // applied to the grid built earlier.
        cupons = data.getScore();
        adapter.setCupons(cupons);
    }

    void setCampanha() {
        cupons = data.getScore();
        coluns = data.getCols();
        if(data.getItems() != null && data.getItems().size() > 0) {
            // Finds the largest qtd among the items, for example qtds 3, 10 and 6 give big = 10.
            int big = 0;
            for(int i = 0; i < data.getItems().size(); i++) {
                if(data.getItems().get(i).getQtd() > big) {
                    big = data.getItems().get(i).getQtd();
                }
            }
            // Rounded up, so the grid holds the coupon of the largest prize: a largest qtd of 10
            // with 4 columns gives 3 rows, and a qtd below the column count still gives 1 row. A
            // cols value of 0 throws ArithmeticException here. Null or empty items leave rows at
            // its previous value.
            rows = (big + coluns - 1) / coluns;
            // The prize grid: the campaign picture cut into coluns x rows coupons.
            createCropedImageViews(cropedImages(BitmapFactory.decodeResource(getResources(), R.drawable.placeholder), coluns, rows), data.getItems());
        }
        // A new request queue is made on each call.
        RequestQueue queue = Volley.newRequestQueue(this);
        // On arrival the terms field holds a URL; a successful GET replaces it with the response
        // body, and an error leaves the URL in place.
        String url = data.getTerms();
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        data.setTerms(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        queue.add(stringRequest);

        // The reset label is only ever made visible here, never hidden again.
        if(data.getReset() > 0) {
            mHolder.reset.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the shorter side, for example 300 for a 400x300 bitmap.
     */
    public int getSquareCropDimensionForBitmap(Bitmap bitmap) {
        //use the smallest dimension of the image to crop to
        return Math.min(bitmap.getWidth(), bitmap.getHeight());
    }

    /**
     * Same result as the one-argument form; qtdW and qtdH do not affect it.
     */
    public int getSquareCropDimensionForBitmap(Bitmap image, int qtdW, int qtdH) {
        //use the smallest dimension of the image to crop to
        return Math.min(image.getWidth(), image.getHeight());
    }

    // crops the image centred to the grid's aspect ratio, then splits it into qtdW x qtdH tiles
    List<Bitmap> cropedImages(Bitmap image, int qtdW, int qtdH) {
        List<Bitmap> bitmaps = new ArrayList<>();

        // True when the image is wider than the grid's aspect ratio, so its sides are trimmed;
        // otherwise its top and bottom are trimmed.
        boolean widder = (float) image.getWidth() / (float) image.getHeight() > (float) qtdW / (float) qtdH;

        int cutSizeW = 0, cutSizeH = 0;
        float cropRatio = (float) qtdW / (float) qtdH;
        int width = 0, height = 0;
        int x = 0, y = 0;
        Log.d("Bitmap-Images", "imageW "+image.getWidth()+" imageH "+image.getHeight());
        if (widder) {
            // Example: a 1000x500 image and a 4x3 grid give ratio 1.333, which is below 2.0, so
            // width = round(500 × 1.333) = 667, height = 500 and x = round(333 / 2) = 167.
            width = Math.round(image.getHeight() * cropRatio);
            height = image.getHeight();
            x = Math.round(((float) image.getWidth() - (float) width) / 2);
        } else {
            width = image.getWidth();
            height = Math.round((float) image.getWidth() / cropRatio);
            y = Math.round(((float) image.getHeight() - (float) height) / 2);
        }
        Log.d("Bitmap-Images", "Widder "+widder+ " width "+width+" height "+height+" cropRatio "+cropRatio+" padingX "+x+" paddingY "+y);
        // Integer division drops leftover pixels: in the example, 667 / 4 = 166 and 500 / 3 = 166,
        // so a few pixels on the right and bottom are never used.
        cutSizeW = width / qtdW;
        cutSizeH = height / qtdH;

        // Tiles are added row by row, so list index i × qtdW + j matches the cell order of a
        // GridView with qtdW columns.
        for (int i = 0; i < qtdH; i++) {
            for (int j = 0; j < qtdW; j++) {
                 Bitmap bitmap = Bitmap.createBitmap(image,
                        cutSizeW * j + x,
                        cutSizeH * i + y,
                        cutSizeW,
                        cutSizeH);
                bitmaps.add(bitmap);
            }
        }

        return bitmaps;
    }

    void createCropedImageViews(List<Bitmap> bitmaps, List<VoucherItemData> itemData) {
        // The adapter receives the tiles, the items and the current count; assigning it makes
        // later loads take the refresh path.
        adapter = new CupomAdapter(this, bitmaps, itemData, cupons, new CupomAdapter.Interaction() {
            @Override
            public void OnClick(int position) {
                // The clicked position is used directly as an index into data.getItems(), both for
                // the tracking id and in resgatarCupom.
                new AsyncOperation(activity, 40, 999, MainActivity.emptyAsync, TRACKING.TRACKING_VOUCHER_MOSTRARITEM, data.getItems().get(position).getId()).execute();
                resgatarCupom(position);
            }

            @Override
            public void AnimSpin() {
                // After the spin animation, cuponAdd is set to -1 and the adapter is put into the
                // "lastAlpha" state.
                adapter.setCuponAdd(-1);
                adapter.setAnimState("lastAlpha");
            }

            @Override
            public void AnimAlpha() {

            }

            @Override
            public void AnimLast() {
                Log.d("Anim-Adapter-C", "finished");
            }
        });

        mHolder.grid.setAdapter(adapter);
        // The column count must equal the qtdW used in cropedImages for the tiles to form the
        // picture again.
        mHolder.grid.setNumColumns(coluns);
    }

    int getImageSize(Bitmap image) {
        return image.getWidth();
    }

    /**
     * Integer division, so a zero WidthRows throws ArithmeticException.
     */
    int getCutSize(int Width, int WidthRows) {
        return Width / WidthRows;
    }

    /**
     * Only an empty field is rejected; a field of spaces passes here and is stripped in useCupom.
     */
    boolean checkEditCode() {
        if(mHolder.codigo.getText().toString().isEmpty()) {
            mHolder.codigo.setError("Coloque o codigo antes");
            return false;
        }

        return true;
    }

    void useCupom() {
        Hashtable<String, Object> values = new Hashtable<>();
        values.put("id", id);
        // All spaces are removed, for example "AB 12 3" becomes "AB123".
        values.put("code", mHolder.codigo.getText().toString().replace(" ",""));
        // Request 111 carries the campaign id and the code, and the AsyncOperation also gets the
        // code-submission tracking tag.
        new AsyncOperation(this, 111, 0, new AsyncOperation.IAsyncOpCallback() {
            @Override
            public void CallHandler(int CallbackID, JSONObject result, boolean Success) {
                if (Success) {
                    OnAsyncOperationSuccess(CallbackID, result);
                } else {
                    OnAsyncOperationError(CallbackID, result);
                }
            }

            @Override
            public void OnAsyncOperationSuccess(int CallbackID, JSONObject result) {
                // Status 200 shows a success dialog whose OK adds a coupon, 202 shows a failure
                // dialog, and any other status or a reply without "Message" shows nothing.
                if (result.has("Message")) {
                    try {
                        int messageCode = result.getInt("Status");
                        if (messageCode == 200) {
                            String message = result.getString("Message");
                            makeMessage(true, message, true);
                        }

                        if (messageCode == 202) {
                            String message = result.getString("Message");
                            makeMessage(false, message, true);
                        }

                    } catch (JSONException jex) {
                        jex.printStackTrace();
                    }
                }
            }

            // A failed request gives the user no feedback.
            @Override
            public void OnAsyncOperationError(int CallbackID, JSONObject result) {

            }
        }, TRACKING.TRACKING_VOUCHER_SUBMETERCODIGO, id).execute(values);
    }

    /**
     * Used for prize redemption and for load errors; a tracking event is sent as soon as the
     * dialog opens.
     */
    void makeMessage(boolean success, String message) {
        new AsyncOperation(this.activity, 40, 999, MainActivity.emptyAsync, TRACKING.TRACKING_PREMIOVOUCHER_RESGATAR, id).execute();
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setMessage(message);
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // On success the OK button sends a further event and reloads the campaign, which
                // refreshes the score through refreshCampanha once the grid exists.
                if(success) {
                    new AsyncOperation(CampanhaActivity.this.activity, 40, 999, MainActivity.emptyAsync, TRACKING.TRACKING_PREMIOVOUCHER_RESGATARSIM, id).execute();
                    initCampanha();
                }
                new AsyncOperation(CampanhaActivity.this.activity, 40, 999, MainActivity.emptyAsync, TRACKING.TRACKING_PREMIOVOUCHER_RESGATARNAO, id).execute();
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Sends no tracking; OK only starts the coupon animation when both flags are true.
     */
    void makeMessage(boolean success, String message, boolean resgatado) {

        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setMessage(message);
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(success && resgatado) {
                    startCupomAnimation();
                }
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    void startCupomAnimation() {
        // Without a grid there is nothing to animate, and the count is not raised either.
        if (adapter == null) return;
        // One accepted code adds one coupon locally; the server score replaces this count on the
        // next campaign load.
        adapter.setCupons(++cupons);
        adapter.setCuponAdd(cupons);
        adapter.notifyDataSetChanged();
    }

    void resgatarCupom(int index) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        // The dialog shows the prize name, the number of coupons it costs and a button for
        // redeeming it.
        View dialogView = inflater.inflate(R.layout.dialog_ver_premio, null);
        TextView name = dialogView.findViewById(R.id.txt_premio_name);
        TextView qtd = dialogView.findViewById(R.id.txt_cupom_qnt);
        TextView aviso = dialogView.findViewById(R.id.txt_aviso);
        Button btn = dialogView.findViewById(R.id.btn_resgatar);

        if (data.getReset() > 0) {
            aviso.setVisibility(View.VISIBLE);
        }

        // qtd is the number of coupons the prize costs.
        qtd.setText(String.valueOf(data.getItems().get(index).getQtd()));

        // An empty title leaves the layout's own text in place.
        if (!data.getItems().get(index).getTitle().isEmpty()) {
            name.setText(data.getItems().get(index).getTitle());
        }

        // The red tint marks a prize the user cannot afford yet, and it is applied only on API 23
        // and above, where getColor(int) exists; the button stays clickable either way.
        if (cupons < data.getItems().get(index).getQtd() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            btn.setBackgroundColor(getColor(R.color.colorButtonRedTransp));
        }
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(CampanhaActivity.this);
                builder.setMessage("Realmente deseja resgatar este prêmio?")
                        .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The callback's id parameter hides the field, so redeemPrize gets
                                // the item id, not the campaign id.
                                redeemPrize(data.getItems().get(index).getId());
                            }
                        })
                        .setNegativeButton("Não", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });

                AlertDialog alertDialog = builder.create();

                alertDialog.show();
            }
        });

        builder.setView(dialogView);
        // Kept in the field so that a 200 answer from redeemPrize can dismiss it.
        dialog = builder.create();
        // A transparent window background leaves only the inflated layout visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * A non-null TubeLink shows the video view with an "ENTENDI" button; null shows the html text
     * with a button that opens the video.
     */
    void showHowWork(String TubeLink, String html) {
        hasVisualized = true;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_como_funciona, null);

        TextView txtName = dialogView.findViewById(R.id.txt_card_name);
        View holderVideo = dialogView.findViewById(R.id.holder_video);
        View holderHtml = dialogView.findViewById(R.id.holder_html);

        WebView videoWeb = dialogView.findViewById(R.id.web_dialog_video);

        WebView htmlWeb = dialogView.findViewById(R.id.web_dialog_html);

        Button btn = dialogView.findViewById(R.id.btn_howto_action);
        Button btnEntendi = dialogView.findViewById(R.id.btn_howto_action2);

        if (TubeLink != null) {
            holderVideo.setVisibility(View.VISIBLE);
            holderHtml.setVisibility(View.GONE);

            // The link is placed into an iframe 315 pixels high that fills the width of the
            // dialog.
            String frameVideo = "<iframe width=\"100%\" height=\"315\" src=\"" + TubeLink + "\" frameborder=\"0\" allowfullscreen></iframe></body></html>";
            // JavaScript is turned on for the embedded player in the iframe.
            videoWeb.getSettings().setJavaScriptEnabled(true);
            videoWeb.loadData(frameVideo, "text/html", "utf-8");
            txtName.setText("Campanha");

            btnEntendi.setText("ENTENDI");

        } else {
            holderVideo.setVisibility(View.GONE);
            holderHtml.setVisibility(View.VISIBLE);

            htmlWeb.getSettings().setUseWideViewPort(true);
            htmlWeb.getSettings().setLoadWithOverviewMode(true);
            // The charset is given in the MIME type, so the encoding argument is null. The data is
            // read as a URL, so "%" and "#" are escaped, or they would garble or cut the text.
            htmlWeb.loadData(loadHtmlEmbed(html).replace("%", "%25").replace("#", "%23"), "text/html; charset=utf-8", null);

            btn.setText("VER VÍDEO DA CAMPANHA");
        }

        builder.setView(dialogView);
        AlertDialog alertDialog = builder.create();

        // The tracking event is sent when the dialog opens, not when a button is tapped; each
        // branch wires only its own button.
        if (TubeLink != null) {
            new AsyncOperation(this.activity, 40, 999, MainActivity.emptyAsync, TRACKING.TRACKING_AJUDAVOUCHER_CONFIRMAR, id).execute();
            btnEntendi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
        } else {
            new AsyncOperation(this.activity, 40, 999, MainActivity.emptyAsync, TRACKING.TRACKING_AJUDAVOUCHER_VERVIDEO, id).execute();
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens a new dialog in video mode for the campaign URL, then closes this one.
                    showHowWork(data.getUrl(), "");
                    alertDialog.dismiss();
                }
            });
        }


        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();
    }

    /**
     * Wraps the terms HTML in a full page with a viewport meta tag and a style rule that makes
     * each span a block element no wider than the page. On any exception it logs and returns "",
     * so the WebView then shows an empty page.
     */
    private String loadHtmlEmbed(String body) {

        try {

            StringBuilder sb = new StringBuilder();
            sb.append("<!DOCTYPE html>");
            sb.append("<html>");
            sb.append("<head>"
                    + " <meta name=\"viewport\" content=\"width=100, initial-scale=1, maximum-scale=1.0, minimum-scale=1.0, "
                    + "shrink-to-fit=no\" /> </head>");
            sb.append("<body>");

            sb.append("<style> span { "
                    + "display: block; max-width: 100%; height: auto; } </style>");

            List<String> medias = new ArrayList<>();

            // The strings between `<img src="` and the next quote, each expected to be an image
            // URL, in the order UTILS.getStringsBetweenStrings returns them.
            medias = UTILS.getStringsBetweenStrings(body, "<img src=\"", "\"");

            int len = medias.size();
            for (int i = 0; i < len; i++) {
                // Example: `<img src="a.png">` becomes `<img src="a.png"
                // onclick="AndroidFunction.expand('a.png')">`; quote and quoteReplacement make the
                // URL match and insert literally, even when it holds regex characters or "$".
                body = body.replaceFirst(Pattern.quote(medias.get(i)), Matcher.quoteReplacement(String.format("%s\" onclick=\"AndroidFunction.expand('%s')", medias.get(i), medias.get(i))));
            }

            sb.append(body);

            // Defines a page-level expand function that passes its argument on to
            // AndroidFunction.expand.
            sb.append("\n" + "<script language=\"javascript\">\n" + "function expand(str) {\n" + "    AndroidFunction.expand(str);\n"
                    + "}\n" + "</script>");

            sb.append("</body>");
            sb.append("</html>");

            body = sb.toString();
        } catch (Exception e) {
            UTILS.DebugLog("Error", e);
            return "";
        }

        return body;
    }

    /**
     * Request 110 sends the prize item's id under the key "id".
     */
    void redeemPrize(int id) {
        Hashtable<String, Object> values = new Hashtable<>();
        values.put("id", id);
        new AsyncOperation(this, 110, 0, new AsyncOperation.IAsyncOpCallback() {
            @Override
            public void CallHandler(int CallbackID, JSONObject result, boolean Success) {
                if (Success) {
                    OnAsyncOperationSuccess(CallbackID, result);
                } else {
                    OnAsyncOperationError(CallbackID, result);
                }
            }

            @Override
            public void OnAsyncOperationSuccess(int CallbackID, JSONObject result) {
                if (result.has("Message")) {
                    try {
                        int messageCode = result.getInt("Status");
                        // On 200 the result dialog opens and the prize dialog closes; pressing OK
                        // then reloads the campaign.
                        if(messageCode == 200) {
                            String message = result.getString("Message");
                            makeMessage(true, message);
                            dialog.dismiss();
                        }

                        // On 202 the prize dialog stays open behind the failure message.
                        if(messageCode == 202) {
                            String message = result.getString("Message");
                            makeMessage(false, message);
                        }
                    }catch (JSONException jex) {
                        jex.printStackTrace();
                    }
                }
            }

            // A failed request gives the user no feedback.
            @Override
            public void OnAsyncOperationError(int CallbackID, JSONObject result) {

            }
        }).execute(values);
    }

    public class MyJavaScriptInterface {

        Context mContext;

        MyJavaScriptInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void expand(String strUrl) {
            // The clicked URL is put into a Bundle under the key "media" and set as the data of a
            // new Message.
            Bundle arguments = new Bundle();
            arguments.putString("media", strUrl);
            Message msg = new Message();
            msg.setData(arguments);
        }
    }

    /**
     * Each field is found through the activity's findViewById when the holder is built, so it
     * reflects the layout set before construction.
     */
    class ViewHolder {
        Toolbar tolbar = findViewById(R.id.topbar);
        GridView grid = findViewById(R.id.grid_cupons);
        Button how = findViewById(R.id.btn_como_funciona);
        ImageView premio = findViewById(R.id.btn_presente);
        EditText codigo = findViewById(R.id.edt_codigo);
        TextView resgatar = findViewById(R.id.txt_resgatar);
        TextView reset = findViewById(R.id.txt_reset);

        public ViewHolder()  {
        }
    }
}
