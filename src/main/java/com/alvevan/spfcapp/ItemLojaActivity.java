/*
 * Shows one store product, lets the user redeem it with coins, and for owned items shows its
 * coupon or downloads its file. Server requests go through AsyncOperation with this activity as
 * callback; CallHandler posts each reply to handlerOp, which passes it to OnAsyncOperationSuccess
 * or OnAsyncOperationError by operation id. A product reply feeds initProduto, which fills the
 * fields left at -1 by the intent and sets up the screen. A successful purchase sets isMy and
 * refetches the product, so the owned view replaces the price view. The download button must set
 * fileName, url, file_size and the dialog fields before initDownload runs, and openFile reads
 * fileName when the download finishes.
 */
package com.alvevan.spfcapp;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.downloader.OnDownloadListener;
import com.downloader.PRDownloader;
import com.downloader.PRDownloaderConfig;
import com.google.gson.Gson;

import data.ProdutoData;

import java.io.File;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import models.user.UserModel;

import org.json.JSONException;
import org.json.JSONObject;

import repository.user.UserRepository;

import utils.AsyncOperation;
import utils.CONSTANTS;
import utils.TRACKING;
import utils.UTILS;

import galvinex.user.UserViewModel;

/**
 * AsyncOperation reports each request that has this activity as callback through CallHandler,
 * carrying the operation id given at construction; tracking calls pass emptyAsync instead, so
 * their replies never come here.
 */
public class ItemLojaActivity extends MainActivity implements AsyncOperation.IAsyncOpCallback{

    /**
     * The operation ids are the only values the switch statements in OnAsyncOperationSuccess and
     * OnAsyncOperationError tell apart; any other id falls through to default and is ignored.
     */
    private static final int OP_GET_PRODUTO = 0;
    private static final int OP_GET_PRODUTO_REGULAMENTO = 1;
    private static final int OP_SET_COMPRA = 2;

    private ViewHolder     mHolder;
    /**
     * id, idCupom, valor and valorST start at -1 when the intent lacks them, and initProduto fills
     * only the ones still negative, so intent values win over the server's.
     */
    int id;
    int idCupom;
    int valor;
    int valorST;
    /**
     * Only tested for null: any tipoValor extra, whatever its text, greys out the confirm button
     * in initProduto.
     */
    String tipoValor;
    /**
     * True while a rules request is in flight; the button's click listener ignores taps until a
     * success, error or showRegulamento resets it.
     */
    boolean isOpeningRegulamenro = false;
    /**
     * Set only by updateUser from the user LiveData. If the product reply arrives before the user
     * data, initProduto's check still sees false.
     */
    boolean isSocio = false;
    /**
     * True when the item is already owned, either from the intent or after a purchase succeeds; it
     * hides prices and shows the download or coupon view.
     */
    boolean isMy = false;
    String regulamento;
    private UserViewModel userViewModel;
    /**
     * Matched in onRequestPermissionsResult to pick out the storage request made by
     * AskForMediaPermission.
     */
    private static final int RQ_PERMISSIONS_STORAGE = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ViewHolder's field initializers call findViewById, so the layout must be set before the
        // holder is built at the next steps.
        setContentView(R.layout.activity_item_loja);

        Intent it = getIntent();

        // getIntExtra gives -1 for a missing key, the marker initProduto looks for.
        id = it.getIntExtra("id", -1);
        idCupom = it.getIntExtra("idCupom", -1);
        valor = it.getIntExtra("valor", -1);
        valorST = it.getIntExtra("valorST", -1);
        isMy = it.getBooleanExtra("isMy", false);

        try {
            // getStringExtra returns null when the extra is absent, which leaves the confirm
            // button enabled.
            tipoValor = it.getStringExtra("tipoValor");
        }catch (Exception e){
            e.printStackTrace();
        }

        mHolder = new ViewHolder();

        // Listeners are attached before the product request starts; the reply arrives later
        // through handlerOp.
        initAction();
        getProduto();

        verificaPermissao();

        // PRDownloader is set up here, before any tap on the download button can call
        // initDownload. The database option stores download state so an interrupted download can
        // resume.
        PRDownloaderConfig config = PRDownloaderConfig.newBuilder()
                .setDatabaseEnabled(true)
                .build();
        PRDownloader.initialize(getApplicationContext(), config);

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Make sure it's our storage permission request
        if (requestCode == RQ_PERMISSIONS_STORAGE) {
            // An empty result array means the request was interrupted. Any single denial also
            // shows the toast; nothing happens when every permission is granted.
            if (grantResults.length > 0) {
                for (int g : grantResults) {
                    if (g != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(this, R.string.error_storage_permission_not_granted, Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

            } else {
                Toast.makeText(this, R.string.error_storage_permission_not_granted, Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * For a file: URL, URLConnection guesses the content type from the file name's extension, so
     * "12345.png" gives "image/png". It returns null if the connection throws.
     */
    private String getType(final File file) {
        String contentType = null;

        try {
            contentType = file.toURL().openConnection().getContentType();

        } catch (Exception localException) {
            localException.printStackTrace();
        }

        return contentType;
    }

    private void openFile() {
        try {
            // fileName was set by the download button before initDownload and is cleared once the
            // File is built, so the next download gets a new name.
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + fileName);
            fileName = "";
            String type = getType(file);

            // A null type makes equals throw, and the catch below only logs it. A PDF is opened
            // from the remote url through the Google Docs viewer rather than from the local copy.
            if(type.equals("application/pdf")){
                Intent intentUrl = new Intent(Intent.ACTION_VIEW);
                intentUrl.setData(Uri.parse("https://docs.google.com/viewer?url=" + url));
                startActivity(intentUrl);
            } else {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                // Other files open from the local Downloads copy with the guessed MIME type,
                // started after a 2000 ms delay.
                Uri uri = Uri.fromFile(file);

                browserIntent.setDataAndType( uri , type);
                new Handler().postDelayed(() -> {
                    startActivity(browserIntent);
                }, 2000);
            }

        } catch (Exception e) {
            Log.e("ItemLojaActivity", "Erro na função openFile: " + e.getMessage());
        }
    }

    @Override
    public void bindViewModel() {
        super.bindViewModel();

        // activity and prefs come from MainActivity; the repository is handed to the ViewModel
        // before any user request.
        UserRepository repository = new UserRepository(activity, prefs);

        userViewModel = new ViewModelProvider(this).get(UserViewModel.class);
        userViewModel.setmRepository(repository);

        // The observer is registered before getUser(false) so its result reaches updateUser and
        // sets isSocio.
        userViewModel.getUserData().observe(this, this::updateUser);
        userViewModel.getUser(false);
    }

    @Override
    public void unBindViewModel() {
        super.unBindViewModel();

    }

    void updateUser(UserModel u){
        // Only the socio flag is kept; it controls which price the purchase dialog shows and
        // whether initProduto greys out the confirm button.
        isSocio = u.isSocioTorcedor();
    }

    void initAction(){

        mHolder.regulamento.setOnClickListener(v -> {

            if(!isOpeningRegulamenro){
                // Sends a tracking event with the current id, which is still -1 if neither the
                // intent nor a product reply has set it yet.
                new AsyncOperation(activity, 40, 999, emptyAsync, TRACKING.TRACKING_LOJA_PRODUTO_ABRIRREGULAMENTO, id).execute();
                getRegulamento();
            }

        });

        // Tapping the coupon code copies its visible text, the value initProduto put there from
        // the product.
        mHolder.txtCupom.setOnClickListener(v -> setClipboard(ItemLojaActivity.this, mHolder.txtCupom.getText().toString()));
    }

    private void setClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The "Copied Text" label only describes the clip; the pasted content is the coupon text.
        ClipData clip = ClipData.newPlainText("Copied Text", text);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(activity, activity.getResources().getString(R.string.cupom_copiado), Toast.LENGTH_SHORT).show();
    }

    void getProduto(){
        Hashtable h = new Hashtable();
        h.put("id", id);

        // The coupon id is sent only when positive, so -1 or 0 requests the product by id alone.
        // After a purchase, idCupom holds the value from the reply.
        if (idCupom > 0){
            h.put("idCupom", idCupom);
        }

        // The reply returns as OP_GET_PRODUTO and goes to initProduto. This runs on create and
        // again after each successful purchase.
        new AsyncOperation(activity, 136, OP_GET_PRODUTO, this).execute(h);
    }

    void getRegulamento(){
        // This flag stops the regulamento button from starting more requests. The reply clears it,
        // whatever it holds.
        isOpeningRegulamenro  = true;

            // A request is sent only while no rules text is stored; the reply arrives as
            // OP_GET_PRODUTO_REGULAMENTO.
            if(regulamento == null){
                Hashtable h = new Hashtable();
                h.put("id", id);
                new AsyncOperation(activity, 137, OP_GET_PRODUTO_REGULAMENTO, this).execute(h);
            }
    }

    void getUser_2(){
        // Called after a purchase so the observer in bindViewModel receives fresh user data.
        userViewModel.getUser();

    }

    void initProduto(ProdutoData p){

        Log.d("ItemLojaActivity", "initProduto - Loja: "  + p.toString());

        // Each fallback is in its own try so one bad field leaves the others to be filled.
        if(id < 0){
            try {
                id = p.getId();
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        if(valor < 0){
            try {
                // The server sends prices as strings; "150" gives 150, while null or non-numeric
                // text throws and is caught, leaving -1, which hides that price.
                valor = Integer.parseInt(p.getValor());
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        if(valorST < 0){
            try {
                valorST = Integer.parseInt(p.getValorST());
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        if (idCupom < 0) {
            try {
                idCupom = p.getIdCupom();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A CustomTarget sets the image by hand, and the full-screen listener is attached only in
        // onResourceReady, so alertFullScreen runs only once a drawable is in the ImageView.
        Glide.with(activity)
                .load(p.getImg())
                .error(R.drawable.ic_bag_loja)
                .placeholder(R.drawable.ic_bag_loja)
                .into(new CustomTarget<Drawable>() {
                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }

                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        mHolder.itemImg.setImageDrawable(resource);
                        mHolder.itemImg.setOnClickListener(v -> alertFullScreen());
                    }
                });

        mHolder.description.setText(p.getNome());
        mHolder.regulamentoDescription.setText(p.getDescricao());

        // The socio price shows with a trailing "*" only when positive and not owned; otherwise
        // the socio block and the exclusive label are hidden.
        if(valorST > 0 && !isMy) {
            mHolder.socioCoin.setVisibility(View.VISIBLE);
            mHolder.socioCoinText.setText(valorST + "*");
        } else{
            mHolder.txtExclusivo.setVisibility(View.GONE);
            mHolder.socioCoin.setVisibility(View.GONE);
        }

        // The positive case shows the price text view, while the other case hides its whole
        // container.
        if(valor > 0 && !isMy) {
            mHolder.normalCoinText.setVisibility(View.VISIBLE);
            mHolder.normalCoinText.setText(valor + "");
        } else{
            mHolder.normalCoin.setVisibility(View.GONE);
        }

        // Owned items of tipo 1 swap the buy controls for the download button. Owned items of tipo
        // 0 show the coupon block only if the product has a coupon, plus an expiry line when a
        // date is present.
        if(p.getTipo() == 1 && isMy) {
            mHolder.btnBaixarArquivo.setVisibility(View.VISIBLE);
            mHolder.confirmar.setVisibility(View.GONE);
            mHolder.socio.setVisibility(View.GONE);
            mHolder.txtExclusivo.setVisibility(View.GONE);
        } else if(p.getTipo() == 0 && isMy) {
            if(p.getCupom() != null){
                mHolder.confirmar.setVisibility(View.GONE);
                mHolder.cupom.setVisibility(View.VISIBLE);
                mHolder.txtCupom.setText(p.getCupom());
                if(p.getDataExpiracao() != null){
                    String sData = UTILS.formatDateFromDB(p.getDataExpiracao());
                    mHolder.txtExpiraCupom.setText(activity.getResources().getString(R.string.expira_em) + " " + sData);
                }
            }
        }


        // Tracks the tap, then opens the confirmation dialog with this product; the purchase
        // starts only from that dialog.
        mHolder.confirmar.setOnClickListener(v -> {
            new AsyncOperation(activity, 40, 999, emptyAsync, TRACKING.TRACKING_LOJA_PRODUTO_CONFIRMAR, p.getId()).execute();
            initPopupCompra(p);
        });

        mHolder.btnBaixarArquivo.setOnClickListener(v -> {
            // The saved name is the current time in milliseconds plus an extension: a server name
            // containing ".pdf" gives "12345.pdf", any other gives "12345.png". The extension
            // later decides how openFile opens it.
            if(p.getFile_name().contains(".pdf")){
                fileName = Calendar.getInstance().getTimeInMillis() + ".pdf";
            } else {
                fileName = Calendar.getInstance().getTimeInMillis() + ".png";
            }
            // url and file_size are fields because initDownload and its progress listener read
            // them.
            url = p.getUrl();
            file_size = p.getFile_size();

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);

            LayoutInflater inflater = getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.dialog_download, null);
            txtProgresso = dialogView.findViewById(R.id.txt_progresso_download);
            pbProgresso = dialogView.findViewById(R.id.pb_download_arquivo);
            btnCancelar = dialogView.findViewById(R.id.btn_cancelar);

            builder.setView(dialogView);
            // The dialog is built but not shown here; the download's start-or-resume listener
            // shows it.
            dialog = builder.create();
            dialog.setCancelable(false);

            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // The returned download id lets the cancel button stop this download; cancelling
            // dismisses the dialog through the cancel listener.
            int downloadId = initDownload(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath());

            btnCancelar.setOnClickListener(v1 -> PRDownloader.cancel(downloadId));
        });

        // These checks run after the confirm listener is set, because setOnClickListener makes a
        // view clickable again and would undo offButton. A product priced only in socio coins is
        // greyed out for users who are not socio.
        if(p.getValor() == null && p.getValorST() != null && !isSocio){
            offButton();
        }

        if(tipoValor != null){
            offButton();
        }

    }

    void alertFullScreen(){
        // The dialog cannot be dismissed by back or outside taps; only the close icon dismisses
        // it.
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity, R.style.DialogFullScreen);
        dialog.setCancelable(false);
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.include_img_full_screen, null, false);
        AlertDialog alertDialogMessage = dialog.create();
        ImageView imgFull = dialogView.findViewById(R.id.img);
        ImageView imgClose = dialogView.findViewById(R.id.img_close);

        // Reuses the drawable already shown on screen, so no second image load is needed.
        imgFull.setImageDrawable(mHolder.itemImg.getDrawable());

        imgClose.setOnClickListener(v -> {
            try {
                alertDialogMessage.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        alertDialogMessage.setView(dialogView);

        try {
            alertDialogMessage.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void offButton(){
        // The button stops responding and is tinted grey; any later setOnClickListener on it would
        // make it clickable again.
        mHolder.confirmar.setClickable(false);
        mHolder.confirmar.setBackgroundTintList(ColorStateList.valueOf(activity.getResources().getColor(R.color.colorGray)));
        mHolder.confirmar.setTextColor(activity.getResources().getColor(R.color.colorPrimareText));
    }

    void showRegulamento(String report){
        // Clears the in-flight flag so the rules button works again once the dialog is up.
        isOpeningRegulamenro  = false;

        if(regulamento != null) {
            regulamento = report;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final LayoutInflater inflater = getLayoutInflater();
        // Uses the instagram dialog layout with its image hidden and its WebView shown to display
        // the HTML rules.
        View v = inflater.inflate(R.layout.dialog_instagram, null);
        ImageView imgVideo = v.findViewById(R.id.img_storie);
        WebView webVideo = v.findViewById(R.id.img_storie_video);

        imgVideo.setVisibility(View.GONE);
        webVideo.setVisibility(View.VISIBLE);

        loadHtmlEmbed(webVideo, report);

        builder.setView(v);
        try {
            AlertDialog alert = builder.create();
            Objects.requireNonNull(alert.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            alert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the purchase confirmation dialog; only its confirm button sends the purchase request.
     */
    void  initPopupCompra(ProdutoData product){

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        LayoutInflater inflater = getLayoutInflater();

        View v = inflater.inflate(R.layout.dialog_item_compra, null);

        ImageView imgProduto = v.findViewById(R.id.img_produto);
        TextView txtDescription = v.findViewById(R.id.txt_description);
        LinearLayout viewCoinNormal = v.findViewById(R.id.view_coin_normal);
        TextView txtCoinNormal = v.findViewById(R.id.txt_coin_normal);
        LinearLayout viewCoinSocio = v.findViewById(R.id.view_coin_socio);
        TextView txtCoinSocio = v.findViewById(R.id.txt_coin_socio);
        TextView txtExclusivo = v.findViewById(R.id.view_txt_exclusivo);
        Button cancelar = v.findViewById(R.id.btn_cancelar);
        Button confirmar = v.findViewById(R.id.btn_confirmar);

        UTILS.getImageAt(activity, product.getImg(), imgProduto,
                new RequestOptions()
                        .error(R.drawable.ic_bag)
                        .placeholder(R.drawable.ic_bag));

        txtDescription.setText(product.getNome());

        // Socio users see only the socio price. Example: valor 100, valorST 80, isSocio false
        // shows 100; with valor 0 no price block is shown.
        if(valorST > 0 && isSocio) {
            viewCoinNormal.setVisibility(View.GONE);
            txtCoinSocio.setText(valorST + "*");
        } else{
            txtExclusivo.setVisibility(View.GONE);
            viewCoinSocio.setVisibility(View.GONE);
            if(valor > 0){
                txtCoinNormal.setText("" + valor);
            }else{
                viewCoinNormal.setVisibility(View.GONE);
            }
        }

        builder.setView(v);

        AlertDialog dialog = builder.create();

        // Cancelling sends a tracking event and closes the dialog without any purchase request.
        cancelar.setOnClickListener(view -> {

            new AsyncOperation(activity, 40, 999, emptyAsync, TRACKING.TRACKING_LOJA_RESGATAR_FECHAR, id).execute();

            dialog.dismiss();
        });

        confirmar.setOnClickListener(view -> {
            // The dialog closes right away; the result arrives later as OP_SET_COMPRA.
            PurchaseItem(product.getId());
            dialog.dismiss();
        });

        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    void PurchaseItem(int IdProduct){
        Hashtable h = new Hashtable();
        h.put("id", IdProduct);
        // This call passes the tracking constant and product id with the purchase itself, unlike
        // the separate tracking calls elsewhere.
        AsyncOperation op = new AsyncOperation(activity, 141, OP_SET_COMPRA, this, TRACKING.TRACKING_LOJA_RESGATAR_CONFIRMAR, IdProduct);
        op.execute(h);
    }

    /**
     * Its field initializers look up the views of activity_item_loja when the holder is
     * constructed; regulamentoDescription is a TextView bound to the web_view id.
     */
    class ViewHolder{

        View background = findViewById(R.id.view_back);
        ImageView itemImg = findViewById(R.id.img_produto);
        TextView description = findViewById(R.id.txt_description);
        View normalCoin = findViewById(R.id.view_coin_normal);
        TextView normalCoinText = findViewById(R.id.txt_coin_normal);
        View socioCoin = findViewById(R.id.view_coin_socio);
        TextView socioCoinText = findViewById(R.id.txt_coin_socio);
        View socio = findViewById(R.id.view_socio_torcedor);
        TextView regulamentoDescription = findViewById(R.id.web_view);
        Button regulamento = findViewById(R.id.btn_regulamento);
        Button btnBaixarArquivo = findViewById(R.id.btn_baixar_arquivo);
        Button confirmar = findViewById(R.id.btn_confirmar);
        View cupom = findViewById(R.id.view_cupom);
        TextView txtCupom = findViewById(R.id.txt_cupom);
        TextView txtExpiraCupom = findViewById(R.id.txt_expiration);
        TextView txtExclusivo = findViewById(R.id.view_txt_exclusivo);

        public ViewHolder() {}
    }

    private void loadHtmlEmbed(WebView webView, String html){

        try {
            StringBuilder result = new StringBuilder();
            result.append("<!DOCTYPE html>");
            result.append("<html>");
            result.append("<head> <meta name=\"viewport\" content=\"width=100, " +
                    "initial-scale=1, maximum-scale=1.0, minimum-scale=1.0, shrink-to-fit=no\" /> </head>");
            result.append("<body>");
            result.append("<style> span { display: block; max-width: 100%; height: auto; } </style>");

            // Collects each text between '<img src="' and the next quote, that is each image
            // source in the rules HTML, in document order.
            List<String> imgs = UTILS.getStringsBetweenStrings(html, "<img src=\"", "\"");
            String url;

            int imgsLength = imgs.size();

            // Point relative image paths at the server and make each image expandable on click
            for (int i = 0; i < imgsLength; i++) {
                url = imgs.get(i);
                // Only the relative prefix "../../Content/images/" is rewritten; absolute sources
                // keep their value.
                url = url.replace("../../Content/images/", CONSTANTS.serverContentImages);

                // Pattern.quote and Matcher.quoteReplacement make both the src and the replacement
                // literal, so characters such as ?, $ or \ in a URL are not read as regex syntax.
                // The original closing quote stays in html, giving
                // src="X" onclick="AndroidFunction.expand('X')". Example:
                // "../../Content/images/a.png" becomes CONSTANTS.serverContentImages followed by
                // "a.png".
                html = html.replaceFirst(Pattern.quote(imgs.get(i)), Matcher.quoteReplacement(String.format("%s\" onclick=\"AndroidFunction.expand('%s')", url, url)));
            }

            // The rewritten rules HTML becomes the page body between the style block and the
            // script.
            result.append(html);

            // expand(str) forwards to AndroidFunction.expand, the same call the injected onclick
            // attributes make directly.
            result.append("\n<script language=\"javascript\">\n" +
                    "function expand(str) {\n" +
                    "    AndroidFunction.expand(str);\n" +
                    "}\n" +
                    "</script>");

            result.append("</body>");
            result.append("</html>");

            html = result.toString();

            // These two settings let the WebView honour the viewport meta tag written above and
            // start zoomed out to fit. The data is read as a URL, so "%" and "#" are escaped, or
            // they would garble or cut the text.
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            // The base64 argument is null, so the data is read as percent-encoded text.
            webView.loadData(html.replace("%", "%25").replace("#", "%23"), "text/html; charset=utf-8", null);

            Log.d("Html-builder", html);

        }catch (Exception e){
            // Any exception leaves the WebView without content and is only logged.
            UTILS.DebugLog("Error", e);
        }

    }


    @Override
    public void CallHandler(int operationId, JSONObject json, boolean success) {

        // The reply is packed into a Bundle as text and posted to handlerOp, so the handlers run
        // on the thread that owns that Handler's looper.
        Message message = new Message();
        Bundle b = new Bundle();

        b.putInt("opId", operationId);
        b.putString("response", json.toString());
        b.putBoolean("success", success);

        message.setData(b);

        handlerOp.sendMessage(message);

    }

    /**
     * Created during construction on the main thread, so it uses the main looper and the success
     * and error handlers may touch views.
     */
    private final Handler handlerOp = new Handler(msg -> {
        int opId;
        JSONObject json;
        boolean success;

        try {
            Bundle b = msg.getData();

            opId = b.getInt("opId");
            // The JSON is parsed again from its string form; if that fails, the message is dropped
            // with a log and neither handler runs.
            json = new JSONObject(Objects.requireNonNull(b.getString("response")));
            success = b.getBoolean("success");
        } catch (JSONException e) {
            UTILS.DebugLog("Error", "Error getting handlers params.");
            return false;
        }

        if (success) {
            OnAsyncOperationSuccess(opId, json);
        } else {
            OnAsyncOperationError(opId, json);
        }

        // Returning false lets the Handler's own handleMessage also run, which does nothing here.
        return false;
    });

    @Override
    public void OnAsyncOperationSuccess(int operationId, JSONObject json) {
        ProdutoData p;
        // status stays 0 when the reply has no "Status" key, so such replies take no success path.
        int status = 0;

        switch (operationId){

            case  OP_GET_PRODUTO:
                try {
                    if(json.has("Status")){
                        status = json.getInt("Status");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (json.has("Object") && status == 200){

                    try {
                        // getString returns the "Object" value as JSON text, which Gson maps onto
                        // ProdutoData.
                        p = new Gson().fromJson(json.getString("Object"), ProdutoData.class);
                        if (p != null){
                            initProduto(p);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                break;

            case OP_GET_PRODUTO_REGULAMENTO:
                // The flag is cleared here too, so a reply without rules text still frees the
                // button.
                isOpeningRegulamenro = false;
                try {
                    if(json.has("Status")){
                        status = json.getInt("Status");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (json.has("Object") && status == 200){
                    try {
                        JSONObject object = json.getJSONObject("Object");
                        // getString throws if "documentacao" is missing, so the null check does
                        // not catch that case; the catch just logs it.
                        String sReport = object.getString("documentacao");
                        if (sReport != null){
                            showRegulamento(sReport);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                break;

            case OP_SET_COMPRA:

                try {
                    if(json.has("Status")){
                        status = json.getInt("Status");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Only status 200 counts as a purchase. The new coupon id, isMy = true and the
                // refetch make initProduto redraw the item as owned with its coupon.
                if (status == 200){
                    try {
                        Toast.makeText(ItemLojaActivity.this, activity.getResources().getString(R.string.compra_realiza), Toast.LENGTH_LONG).show();
                        JSONObject object = json.getJSONObject("Object");
                        idCupom = object.getInt("idCupom");
                        isMy = true;
                        getUser_2();
                        getProduto();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {

                    // The server's "msg" is shown if present, otherwise a generic failure text.
                    if(json.has("msg")) {
                        try {
                            String msg = json.getString("msg");
                            dialogPay(msg);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else{
                        dialogPay(activity.getResources().getString(R.string.nao_foi_possivel_realizar_a_compra));
                    }
                }
                break;

            default:break;
        }
    }

    void dialogPay(String msg){
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setCancelable(false);
        // Not cancelable, so only the ok button closes it.
        AlertDialog alertDialog = alert.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_response_paywall, null, false);
        TextView desc = dialogView.findViewById(R.id.desc);
        TextView ok = dialogView.findViewById(R.id.ok);
        desc.setText(msg);

        ok.setOnClickListener(view -> {
            alertDialog.dismiss();
        });

        alertDialog.setView(dialogView);
        alertDialog.show();

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(alertDialog.getWindow().getAttributes());
        // 700 is in pixels, not dp, so the dialog covers a different share of the screen on each
        // density; height wraps the content.
        params.width = 700;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        alertDialog.getWindow().setAttributes(params);
    }

    @Override
    public void OnAsyncOperationError(int operationId, JSONObject json) {

        // As in the success handler, a missing "Status" leaves 0, which counts as non-200.
        int status = 0;

        switch (operationId){

            case OP_SET_COMPRA:

                try {
                    if(json.has("Status")){
                        status = json.getInt("Status");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (status != 200){
                    // A failed purchase without a "msg" shows nothing.
                    if(json.has("msg")) {
                        try {
                            Toast.makeText(ItemLojaActivity.this, json.getString("msg"), Toast.LENGTH_LONG).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;

            case OP_GET_PRODUTO_REGULAMENTO:
                // A failed regulamento request frees its button for another try.
                isOpeningRegulamenro = false;
                break;

            default:break;
        }
    }
    /**
     * fileName and url are written by the download button, read by initDownload, and fileName is
     * cleared by openFile.
     */
    private String fileName                     = "";
    private String url                          = "";

    /**
     * These download dialog views are looked up again each time the download button builds a new
     * dialog.
     */
    TextView txtProgresso;
    ProgressBar pbProgresso;
    Button btnCancelar;
    private final String TAG = "ItemLojaActivity";
    /**
     * Expected size in bytes from the product, used as the divisor for the progress percentage.
     */
    int file_size;
    private AlertDialog dialog;

    private void verificaPermissao(){
        try {
            // Runtime permissions exist only from API 23; below that this check is skipped.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
                        ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                        ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                    AskForMediaPermission();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Erro na função verificaPermissao: " + e.getMessage());
        }
    }

    private void AskForMediaPermission() {
        // The result arrives in onRequestPermissionsResult under RQ_PERMISSIONS_STORAGE.
        ActivityCompat.requestPermissions(this,new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        }, RQ_PERMISSIONS_STORAGE);
    }

    int initDownload(@NonNull String dir){
        // Saves url into dir under fileName and returns the id PRDownloader assigns, which the
        // cancel button uses.
        return PRDownloader.download(url, dir, fileName)
                .build()
                .setOnStartOrResumeListener(() -> dialog.show())
                .setOnPauseListener(() -> {

                })
                .setOnCancelListener(() -> {
                    dialog.dismiss();

                    Toast.makeText(activity, getResources().getString(R.string.download_cancelado), Toast.LENGTH_SHORT).show();
                })
                .setOnProgressListener(progress -> {
                    Log.e("progress", progress.currentBytes + "");
                    Log.e("size", file_size + "");
                    // Percent from received bytes over file_size: 512000 of 1024000 gives 50. With
                    // file_size 0, any received bytes give Infinity, which casts to
                    // Integer.MAX_VALUE and is skipped, while 0 bytes give NaN, which casts to 0.
                    int prcnt = (int) ((float) progress.currentBytes / (float) file_size * 100f);

                    // Values above 100, which happen when file_size understates the real size,
                    // leave the bar where it was.
                    if (prcnt <= 100) {
                        pbProgresso.setProgress(prcnt);
                        txtProgresso.setText(prcnt + "%");
                    }

                })
                .start(new OnDownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        // Forces 100% because the last progress event may not reach it, then after
                        // 500 ms shows a toast, closes the dialog and opens the file.
                        pbProgresso.setProgress(100);
                        txtProgresso.setText(100 + "%");
                        new Handler().postDelayed(() -> {
                            Toast.makeText(activity, getResources().getString(R.string.download_finished), Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                            openFile();
                        }, 500);
                    }

                    @Override
                    public void onError(com.downloader.Error error) {
                        try {
                            // Dismissal is wrapped so a failure there does not stop the error
                            // toast.
                            dialog.dismiss();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        Toast.makeText(activity, getResources().getString(R.string.ocorreu_um_erro_ao_baixar_o_arquivo), Toast.LENGTH_SHORT).show();
                    }
                });



    }



}
