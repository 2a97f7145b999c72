/*
 * Shows a news item in a WebView, either straight from a "url" extra or by fetching a record
 * through AsyncOperation using an "id" extra and then loading its URL. onCreate builds the
 * ViewHolder, then initVars configures the WebView and its clients, then initAction wires the back
 * control, and only then loads content, because each later step reads views held by mHolder. Link
 * clicks are filtered so PDFs and images open outside the page, MyChrome handles full-screen
 * video, and the inner WebViewClient shows a loading view while a page loads. Both setRecipe
 * overloads also wire the share button, which sends a tracking event when tapped.
 */
package com.alvevan.spfcapp;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdSize;
import com.google.gson.Gson;

import data.ReceitaData;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

import utils.AdMobController;
import utils.AsyncOperation;
import utils.TRACKING;
import utils.UTILS;

public class NoticiaActivity extends MainActivity {
    /**
     * Created in onCreate right after setContentView; every other method reaches the views through
     * it.
     */
    ViewHolder  mHolder;
    /**
     * Stays 0 unless the id path was taken, so share and close tracking events sent after opening
     * by URL report 0.
     */
    int recipeID = 0;
    /**
     * Selects the backend operation in loadRecipe: true uses operation 152, false uses 76.
     */
    boolean isRecipe = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the ViewHolder is created, because its field initializers
        // look views up with findViewById.
        setContentView(R.layout.activity_noticia);
        mHolder = new ViewHolder();
        // initVars reads mHolder.webviewContent, so it must come after the ViewHolder is built.
        initVars();
        initAction();
        Intent intent = getIntent();
       // A non-empty "url" is loaded directly. An empty "url", or no "url" at all, falls back to
       // fetching by "id". With neither extra, nothing is loaded.
       if(intent.hasExtra("url")) {
           final String url = intent.getStringExtra("url");
           if(!url.isEmpty()){
               setRecipe(url);
           } else {
               if (intent.hasExtra("id")) {
                   // getIntExtra returns the default 0 if the stored value is not an int.
                   recipeID = intent.getIntExtra("id", 0);
                   loadRecipe(recipeID);
               }
           }
       } else {
           if (intent.hasExtra("id")){
               recipeID = intent.getIntExtra("id", 0);
               loadRecipe(recipeID);
           }
       }

        // The banner is attached only after the content request has started, inside the
        // LinearLayout found by id adView.
        LinearLayout llBanner = findViewById(R.id.adView);
        AdMobController.createBannerAd(activity, llBanner, AdSize.BANNER, "ca-app-pub-0000000000000000/0000000000");
    }




    @Override
    public void onBackPressed() {
        // Hardware back walks the WebView history first and leaves the activity only when there is
        // no earlier page. Unlike the on-screen back control, this path sends no tracking event.
        if (mHolder.webviewContent.canGoBack()) {
            mHolder.webviewContent.goBack();
        } else {
            super.onBackPressed();
        }
    }


    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Passing true also deletes the WebView's disk cache files, not only in-memory resources,
        // so later pages are fetched again.
        mHolder.webviewContent.clearCache(true);
    }

    void initVars() {
        WebSettings webSettings = mHolder.webviewContent.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        // Remote debugging of web content is on only when the app is built with the debuggable
        // flag, since the bitmask test is nonzero exactly in that case. The method is static, so
        // it affects every WebView in the process.
        mHolder.webviewContent.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        // Custom-view callbacks, which are used for full-screen video, go to MyChrome.
        mHolder.webviewContent.setWebChromeClient(new NoticiaActivity.MyChrome());

        // This anonymous class extends the inner WebViewClient below. It therefore inherits the
        // loading-view toggling in onPageStarted and onPageFinished, and its super call loads the
        // URL in this same WebView.
        mHolder.webviewContent.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only URLs whose text ends with ".pdf" match, so a query string after the
                // extension makes the link load in the WebView instead. A link ending in
                // "report.pdf" goes to an external PDF app, or to an online viewer page if no app
                // can open PDFs.
                if (url.endsWith(".pdf")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse(url), "application/pdf");
                    PackageManager packageManager = getPackageManager();
                    // resolveActivity returns null when no installed app handles the intent, which
                    // avoids an ActivityNotFoundException from startActivity.
                    if (intent.resolveActivity(packageManager) != null) {
                        startActivity(intent);
                    } else {
                        mHolder.webviewContent.loadUrl("https://docs.google.com/viewer?url=" + url);
                    }
                    // Returning true stops the WebView from loading the original URL itself.
                    return true;
                } else if (UTILS.hasImage(url)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }
                // All other links go to the inner client, which loads them in this view and
                // returns true.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
    }

    /**
     * The on-screen back control mirrors onBackPressed. When there is no history left, it first
     * sends a close tracking event with recipeID and then finishes.
     */
    void initAction() {
        mHolder.voltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mHolder.webviewContent.canGoBack()) {
                    mHolder.webviewContent.goBack();
                } else {
                   new AsyncOperation(activity, 40, 999,emptyAsync,  TRACKING.TRACKING_NOTICIA_FECHAR, recipeID).execute();
                    finish();
                }
            }
        });
    }

    /**
     * Fetches the record for id and hands it to setRecipe(ReceitaData). Both branches parse the
     * same response shape and differ only in the operation number. A response is used only when
     * "Status" is 200 and an "Object" field exists. Errors and any other status leave the WebView
     * with no content.
     */
    private void loadRecipe(int id) {
        Hashtable<String, Object> hPrms = new Hashtable<>();
        hPrms.put("id", id);

        if(isRecipe) {
            new AsyncOperation(activity, 152, 0, new AsyncOperation.IAsyncOpCallback() {
                @Override
                public void CallHandler(int opId, final JSONObject operationResult, boolean success) {
                    if (success) {
                        OnAsyncOperationSuccess(opId, operationResult);
                    } else {
                        OnAsyncOperationError(opId, operationResult);
                    }
                }

                @Override
                public void OnAsyncOperationSuccess(int op, JSONObject response) {
                    Log.d("Recipe-Menu", response.toString());
                    try {
                        int status = response.getInt("Status");

                        if (status == 200) {
                            if (response.has("Object")) {
                                // Object is turned back into JSON text so Gson can map it onto
                                // ReceitaData; fields absent from the JSON keep their Java
                                // defaults.
                                String recipeStr = response.get("Object").toString();
                                Gson gson = new Gson();
                                ReceitaData receitaData = gson.fromJson(recipeStr, ReceitaData.class);
                                if (receitaData != null) {
                                    setRecipe(receitaData);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // A missing or non-integer Status makes getInt throw, and the response is
                        // dropped after the stack trace is printed.
                        e.printStackTrace();
                    }
                }

                @Override
                public void OnAsyncOperationError(int op, JSONObject response) {


                }
            }).execute(hPrms);
        } else{
            // Same parsing and hand-off as the branch above, through the other operation number.
            new AsyncOperation(activity, 76, 0, new AsyncOperation.IAsyncOpCallback() {
                @Override
                public void CallHandler(int opId, final JSONObject operationResult, boolean success) {
                    if (success) {
                        OnAsyncOperationSuccess(opId, operationResult);
                    } else {
                        OnAsyncOperationError(opId, operationResult);
                    }
                }

                @Override
                public void OnAsyncOperationSuccess(int op, JSONObject response) {
                    Log.d("Recipe-Menu", response.toString());
                    try {
                        int status = response.getInt("Status");

                        if (status == 200) {
                            if (response.has("Object")) {
                                String recipeStr = response.get("Object").toString();
                                Gson gson = new Gson();
                                ReceitaData receitaData = gson.fromJson(recipeStr, ReceitaData.class);
                                if (receitaData != null) {
                                    setRecipe(receitaData);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void OnAsyncOperationError(int op, JSONObject response) {

                }
            }).execute(hPrms);
        }
    }

        /**
         * Loads the record's page URL. If the record has a share link, the share button is pointed
         * at it; with a null share the button keeps whatever listener it had before, possibly
         * none.
         */
        void setRecipe(final ReceitaData receitaData) {

        if (receitaData.getUrl() != null) {
            mHolder.webviewContent.loadUrl(receitaData.getUrl());
        }

        if (receitaData.getShare() != null) {
            mHolder.share.setOnClickListener((view) -> {

                // Each share tap first sends a share tracking event with recipeID, then builds the
                // chooser.
                new AsyncOperation(activity, 40, 999,emptyAsync,  TRACKING.TRACKING_NOTICIA_COMPARTILHAR, recipeID).execute();

                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);

                sharingIntent.setType("text/plain");

                String shareUrl = receitaData.getShare();
                String shareBody = "Baixe agora o app oficial do São Paulo FC e fique por dentro de tudo que acontece no Tricolor!";
                sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, shareBody);
                // The text extra puts the link first and the promotional sentence on the next
                // line, while the subject carries the sentence alone.
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareUrl + " \n" + shareBody);
                startActivity(Intent.createChooser(sharingIntent,"Compartilhe com"));
            });
        }
    }

    /**
     * Used for the "url" extra path: loads link directly and shares a rewritten form of it.
     */
    void setRecipe(final String link) {

        if (link != null) {
            mHolder.webviewContent.loadUrl(link);
        }

        if (link != null) {
            mHolder.share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    new AsyncOperation(activity, 40, 999,emptyAsync,  TRACKING.TRACKING_NOTICIA_COMPARTILHAR, recipeID).execute();

                    Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);

                    sharingIntent.setType("text/plain");

                    // Every "/app/" segment becomes "/url/", so a link ending in "/app/news/7" is
                    // shared as one ending in "/url/news/7". Links without "/app/" are shared
                    // unchanged.
                    String shareUrl = link.replace("/app/","/url/");
                    String shareBody = "Baixe agora o app oficial do São Paulo FC e fique por dentro de tudo que acontece no Tricolor!";
                    sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, shareBody);
                    sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareUrl + " \n" + shareBody);
                    startActivity(Intent.createChooser(sharingIntent, "Compartilhe com"));
                }
            });
        }
    }

    /**
     * Shows full-screen video by placing the view the WebView supplies over the whole window, then
     * restores the window afterwards. The four fields hold that view plus the state needed to undo
     * the change.
     */
    private class MyChrome extends WebChromeClient {

        private View                                        mCustomView;
        private WebChromeClient.CustomViewCallback          mCustomViewCallback;
        private int                                         mOriginalOrientation;
        private int                                         mOriginalSystemUiVisibility;

        MyChrome() {}

        @Override
        public Bitmap getDefaultVideoPoster()
        {
            // No poster is supplied unless a custom view is showing; when one is, the placeholder
            // drawable is decoded again on each call.
            if (mCustomView == null) {
                return null;
            }

            return BitmapFactory.decodeResource(NoticiaActivity.this.getApplicationContext().getResources(), R.drawable.placeholder);
        }

        /**
         * Undoes onShowCustomView in reverse order: removes the overlay, restores the UI
         * visibility flags and orientation saved there, then notifies the WebView through the
         * stored callback before dropping it.
         */
        public void onHideCustomView()
        {
            ((FrameLayout)getWindow().getDecorView()).removeView(this.mCustomView);
            this.mCustomView = null;
            getWindow().getDecorView().setSystemUiVisibility(this.mOriginalSystemUiVisibility);
            NoticiaActivity.this.setRequestedOrientation(this.mOriginalOrientation);
            this.mCustomViewCallback.onCustomViewHidden();
            this.mCustomViewCallback = null;
        }

        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback)
        {
            // A second show request while one view is active hides the current view and returns,
            // so the newly offered view is not displayed.
            if (mCustomView != null)
            {
                onHideCustomView();
                return;
            }
            this.mCustomView = view;
            // The current flags and orientation are saved before anything changes, so
            // onHideCustomView can restore them exactly.
            this.mOriginalSystemUiVisibility = getWindow().getDecorView().getSystemUiVisibility();
            this.mOriginalOrientation = NoticiaActivity.this.getRequestedOrientation();
            this.mCustomViewCallback = callback;
            ((FrameLayout)getWindow().getDecorView()).addView(this.mCustomView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            // A raw combined flag value is applied to the decor view while the overlay is shown;
            // onHideCustomView puts back the saved value.
            getWindow().getDecorView().setSystemUiVisibility(3846);
        }
    }

    /**
     * Base client reused by the anonymous client in initVars. It keeps every navigation inside the
     * WebView and shows the loading view from page start until page finish.
     */
    public class WebViewClient extends android.webkit.WebViewClient {
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            super.onPageStarted(view, url, favicon);
            NoticiaActivity.this.mHolder.loading.setVisibility(View.VISIBLE);
        }

        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // Loading the URL in the same view and returning true keeps navigation inside this
            // WebView rather than handing it to another app.
            view.loadUrl(url);
            return true;
        }

        public void onPageFinished(WebView view, String url)
        {
            super.onPageFinished(view, url);
            NoticiaActivity.this.mHolder.loading.setVisibility(View.GONE);
        }
    }

    /**
     * Each field is resolved by findViewById during construction, so the holder must be created
     * after setContentView, and a missing id leaves that field null.
     */
    class ViewHolder {
        public ViewHolder() {}
        TextView                nome                        = NoticiaActivity.this.findViewById(R.id.recipe_nome);
        WebView                 webviewContent              = NoticiaActivity.this.findViewById(R.id.web_receita);
        ImageView               share                       = NoticiaActivity.this.findViewById(R.id.share_button);
        View                    voltar      = NoticiaActivity.this.findViewById(R.id.txt_voltar);
        View                    loading     = NoticiaActivity.this.findViewById(R.id.loading);
    }
}
