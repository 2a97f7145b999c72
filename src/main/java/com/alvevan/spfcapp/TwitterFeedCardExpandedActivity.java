/*
 * Shows one tweet in an expanded card: author portrait, name, handle, text, a relative post time
 * and, from the first media entry, either an image or a video thumbnail. The tweet comes from the
 * intent extra "tweet" when present, otherwise from the static field that setTweet filled; with
 * neither, the screen shows a toast and closes. onCreate binds the views and sets up the WebView,
 * then ConfigureTweet fills them. For other media types it starts an AsyncOperation whose result
 * comes back through CallHandler, is packed into a Message for handler, and is then dispatched to
 * OnAsyncOperationSuccess or OnAsyncOperationError.
 */
package com.alvevan.spfcapp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import data.TweetResultData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;
import org.ocpsoft.prettytime.PrettyTime;

import utils.AsyncOperation;
import utils.UTILS;

public class TwitterFeedCardExpandedActivity extends MainActivity implements AsyncOperation.IAsyncOpCallback {

    /**
     * Operation ids passed to AsyncOperation and handed back in CallHandler; OnAsyncOperationError
     * logs only for the first two.
     */
    private static final int OP_GET_HTML_CODE_VIDEO = 0;
    private static final int OP_GET_HTML_CODE_IMG = 1;
    private static final int OP_SAVE_TRACKING = 2;
    /**
     * Static, so it is shared by every instance of this activity and outlives any one of them;
     * onCreate overwrites it whenever the intent carries a "tweet" extra.
     */
    private static TweetResultData tweet;
    RelativeLayout btnCloseTweetCard, bgTweetCard;
    ImageView imgPortraitTwitterUserCard, imgContentCard;
    TextView txtUserCard, txtMoreCard, txtTagCard, txtMsgCard, txtDateCard;
    WebView webViewCard;
    /**
     * Created at field initialisation, so it posts to the Looper of the thread that builds the
     * activity; its callback reads the Bundle keys opId, response and success that CallHandler
     * writes.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            JSONObject response = new JSONObject();
            int opId = bundle.getInt("opId");
            boolean success = bundle.getBoolean("success");
            // If the response text is not valid JSON the error is printed and the empty object
            // made above is passed on, so the callbacks never receive null.
            try {
                response = new JSONObject(bundle.getString("response"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (success) {
                OnAsyncOperationSuccess(opId, response);
            } else {
                OnAsyncOperationError(opId, response);
            }
            // Returning false lets Handler.handleMessage run as well, which this plain Handler
            // leaves empty.
            return false;
        }
    });

    public static TweetResultData getTweet() {
        return tweet;
    }

    /**
     * Lets a caller hand over the tweet before starting the activity, as an alternative to the
     * intent extra.
     */
    public static void setTweet(TweetResultData tweet) {
        TwitterFeedCardExpandedActivity.tweet = tweet;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_twitter_feed_card_expanded);
        btnCloseTweetCard = findViewById(R.id.btnCloseTweetCard);
        bgTweetCard = findViewById(R.id.bgTweetCard);
        imgPortraitTwitterUserCard = findViewById(R.id.imgPortraitTwitterUserCard);
        txtUserCard = findViewById(R.id.txtUserCard);
        txtMoreCard = findViewById(R.id.txtMoreCard);
        txtTagCard = findViewById(R.id.txtTagCard);
        txtMsgCard = findViewById(R.id.txtMsgCard);
        txtDateCard = findViewById(R.id.txtDateCard);
        imgContentCard = findViewById(R.id.imgContentCard);
        webViewCard = findViewById(R.id.webViewCard);
        // JavaScript, DOM storage, the app cache and the database are enabled, with paths under
        // the app's files directory, so pages in webViewCard can keep state between loads.
        webViewCard.getSettings().setJavaScriptEnabled(true);
        webViewCard.getSettings().setDefaultTextEncodingName("utf-8");
        // A plain WebViewClient keeps link navigation inside the WebView instead of handing it to
        // another app.
        webViewCard.setWebViewClient(new WebViewClient());
        webViewCard.setWebChromeClient(new WebChromeClient());
        webViewCard.getSettings().setDomStorageEnabled(true);
        webViewCard.getSettings().setAppCacheEnabled(true);
        webViewCard.getSettings().setAppCachePath(getFilesDir().getAbsolutePath() + "/cache");
        webViewCard.getSettings().setDatabaseEnabled(true);
        webViewCard.getSettings().setDatabasePath(getFilesDir().getAbsolutePath() + "/databases");

        btnCloseTweetCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        txtMoreCard.setVisibility(View.INVISIBLE);

        // The extra wins over a tweet set earlier through setTweet; it must deserialize as a
        // TweetResultData or the cast fails.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("tweet")) {
            tweet = (TweetResultData) getIntent().getExtras().getSerializable("tweet");
        }

        // Covers both a missing extra and no earlier setTweet call; returning keeps ConfigureTweet
        // from running on null.
        if (tweet == null) {
            ConfigureTweetError();
            return;
        }

        ConfigureTweet(tweet);
    }

    void ConfigureTweetError() {
        Toast.makeText(getApplicationContext(), "Não foi possivel carregar", Toast.LENGTH_LONG).show();
        finish();
    }

    /**
     * Expects non-null strings from the tweet's getters, since isEmpty and equals are called on
     * them directly.
     */
    void ConfigureTweet(TweetResultData tweet) {
        // An empty author URL skips Glide and leaves the portrait view as the layout sets it;
        // circleCrop draws the image as a circle.
        if (!tweet.getAuthorImageUrl().isEmpty()) {
            Glide.with(this).load(tweet.getAuthorImageUrl()).apply(new RequestOptions().circleCrop()).into(imgPortraitTwitterUserCard);
        }
        txtMsgCard.setText(tweet.getText());
        txtUserCard.setText(tweet.getAuthorName());
        txtTagCard.setText(tweet.getAuthorAccount());

        if (tweet.getDate() != null) {
            PrettyTime p = new PrettyTime(activity.getResources().getConfiguration().locale);
            // The epoch time is formatted to whole seconds and parsed back, which drops the
            // milliseconds: 1000500 ms becomes 1000000 ms. PrettyTime then turns it into a phrase
            // relative to now in the device locale.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = null;
            try {
                date = formatter.parse(formatter.format(new Date(tweet.getDate())));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            txtDateCard.setText(p.format(date));
        } else {
            // Clears any earlier text when the tweet has no date.
            txtDateCard.setText("");
        }

        txtMoreCard.setVisibility(View.INVISIBLE);

        // Only the first media entry decides the layout; a tweet of text alone shows no media. A
        // photo opens on tap, a video shows only its thumbnail, and any other type asks for HTML
        // in the background.
        if (tweet.getMedia() == null || tweet.getMedia().isEmpty()) {
            imgContentCard.setVisibility(View.GONE);
        } else if (tweet.getMedia().get(0).getType().equals("photo")) {
            webViewCard.setVisibility(View.GONE);
            imgContentCard.setVisibility(View.VISIBLE);
            final String url = tweet.getMedia().get(0).getImg();
            // CenterCrop fills the view and RoundedCorners(20) rounds its corners; if loading
            // fails Glide shows the composer logo instead.
            RequestOptions requestOptions = new RequestOptions().transforms(new CenterCrop(), new RoundedCorners(20));
            Glide.with(activity).load(url).apply(requestOptions.error(R.drawable.tw__composer_logo_blue)).into(imgContentCard);
            imgContentCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A photo is passed to MediaPlayActivity as contentType 0 with its URL as
                    // content; url is final so the listener can capture it.
                    Bundle bundle = new Bundle();
                    bundle.putInt("contentType", 0);
                    bundle.putString("content", url);
                    Intent intent = new Intent(TwitterFeedCardExpandedActivity.this, MediaPlayActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
        } else if (tweet.getMedia().get(0).getType().equals("video")) {
            // An empty thumbnail URL loads the logo drawable into imgContentCard without changing
            // either view's visibility.
            if (!tweet.getMedia().get(0).getImg().isEmpty()) {
                webViewCard.setVisibility(View.GONE);
                imgContentCard.setVisibility(View.VISIBLE);
                String img = tweet.getMedia().get(0).getImg();
                RequestOptions requestOptions = new RequestOptions().transforms(new CenterCrop(), new RoundedCorners(20));
                Glide.with(activity).load(img).apply(requestOptions.error(R.drawable.tw__composer_logo_blue)).into(imgContentCard);
            } else {
                Glide.with(activity).load(R.drawable.tw__composer_logo_blue).into(imgContentCard);
            }
        } else {
            // The request carries the first media's image URL and the tweet id; its reply arrives
            // through CallHandler tagged with OP_GET_HTML_CODE_IMG.
            Hashtable<String, Object> hashOp = new Hashtable<>();
            hashOp.put("url", tweet.getMedia().get(0).getImg());
            hashOp.put("id", tweet.getId());
            new AsyncOperation(this, 148, OP_GET_HTML_CODE_IMG, this).execute(hashOp);
        }
    }

    @Override
    public void OnAsyncOperationSuccess(int operationType, JSONObject result) {

    }

    /*****************************************

     algoritmo invoca handle após terminar a operação async
     operation.
     *
     * */
    @Override
    public void CallHandler(int operationType, JSONObject result, boolean success) {
        // Copies the operation id, the result as JSON text and the success flag into a Bundle and
        // posts it to handler, which parses the text back and picks the callback. result must not
        // be null, since toString is called on it.
        Bundle bundle = new Bundle();
        bundle.putInt("opId", operationType);
        bundle.putString("response", result.toString());
        bundle.putBoolean("success", success);
        Message message = new Message();
        message.setData(bundle);
        handler.sendMessage(message);
    }

    /*****************************************

     algoritmo invoca essa função caso haja erro
     apos operação async

     * @param operationType identificar a operação que está sendo feita
     * @param result        objeto do tipo JSONObect enviado
     */
    @Override
    public void OnAsyncOperationError(int operationType, JSONObject result) {
        // Only the two HTML operations are logged, with the full response text; other ids are
        // ignored.
        if (operationType == OP_GET_HTML_CODE_VIDEO || operationType == OP_GET_HTML_CODE_IMG) {
            UTILS.DebugLog("OP_GET_AUTH_TOKEN", result.toString());
        }
    }
}
