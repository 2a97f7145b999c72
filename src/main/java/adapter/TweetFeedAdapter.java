/*
 * Binds a list of tweet records into card views for an AdapterView, treating the final position as
 * a closing card rather than a tweet. getView reuses inflated rows through a Holder kept in each
 * view's tag. For a tweet it fills in the author, the shortened text, a relative post time and the
 * first media image, which Glide loads. It then forwards clicks to the ITweetSelectable callback
 * and sets the card width. Separately, CallHandler packs an operation result into a Message, and
 * the handler replays it on its Looper thread into the success or error hook.
 */
package adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.alvevan.spfcapp.R;

import data.TweetResultData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;
import org.ocpsoft.prettytime.PrettyTime;

import utils.AsyncOperation;

public class TweetFeedAdapter extends ArrayAdapter<TweetResultData> implements AsyncOperation.IAsyncOpCallback {

    /**
     * Receives the cards' tap events, which are wired up only when a callback was supplied;
     * OnSelect also gets that card's WebView.
     */
    public interface ITweetSelectable {
        void OnLearnMoreClick(TweetResultData tweet);
        void OnSelect(TweetResultData tweet, WebView webView);
        void OnLastCardClick();
        void OnMediaClick(TweetResultData tweet);
    }
    private static final String TAG = TweetFeedAdapter.class.getSimpleName();

    /**
     * When null, getView attaches no click listeners at all.
     */
    ITweetSelectable callback = null;

    private List<TweetResultData> data;
    private Activity activity;
    /**
     * Layout resource inflated for each new row.
     */
    private int res;
    /**
     * Card width in pixels applied to every tweet card; it stays 270 unless the first constructor
     * supplies a value.
     */
    private int nWeight = 270;
    /**
     * Texts of this length or longer are cut. It stays 180 unless the third constructor sets it,
     * and it must be at least 1 or the substring call throws.
     */
    private int maxChars = 180;
    /**
     * When true, the final position renders as a blank card with both layouts invisible instead of
     * the closing card. It is false unless the third constructor sets it.
     */
    private boolean isShowMore;

    /**
     * Keeps the default of 180 characters and isShowMore false.
     */
    public TweetFeedAdapter(Activity activity, int resource, int weight,
                            List<TweetResultData> objects, ITweetSelectable callback) {
        super(activity, resource, objects);
        res = resource;
        this.activity = activity;
        nWeight = weight;
        data = objects;
        this.callback = callback;
    }

    /**
     * Keeps both defaults: a width of 270 and 180 characters.
     */
    public TweetFeedAdapter(Activity activity, int resource, List<TweetResultData> objects,
                            ITweetSelectable callback) {
        super(activity, resource, objects);
        res = resource;
        this.activity = activity;
        data = objects;
        this.callback = callback;
    }

    /**
     * Keeps the default card width of 270.
     */
    public TweetFeedAdapter(Activity activity, int res, List<TweetResultData> objects, int maxChars,
                            ITweetSelectable callback, boolean isShowMore){
        super(activity, res, objects);
        this.res = res;
        this.activity = activity;
        data = objects;
        this.callback = callback;
        this.maxChars = maxChars;
        this.isShowMore = isShowMore;
    }

    // Handler que lida com o retorno das operações assíncronas
    Handler handler = new Handler(new Handler.Callback() {
        // The Handler is built with no explicit Looper, so messages run on the thread that created
        // the adapter, which must have a Looper. The Bundle keys read here must match those
        // written by CallHandler.
        @Override
        public boolean handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            int opId = bundle.getInt("opId");
            boolean success = bundle.getBoolean("success");
            // Starts as an empty object so the hooks still get a value when the response string is
            // not valid JSON.
            JSONObject response = new JSONObject();
            try {
                response = new JSONObject(bundle.getString("response"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if(success){
                OnAsyncOperationSuccess(opId, response);
            }
            else{
                OnAsyncOperationError(opId, response);
            }
            // Returning false lets the Handler's own handleMessage run afterwards, which does
            // nothing on a plain Handler.
            return false;
        }
    });

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        final Holder holder;
        final TweetResultData tweet;

        // A null convertView means there is no row to recycle, so one is inflated and its child
        // views are looked up once and cached in the tag.
        if(v == null){
            LayoutInflater inflater = activity.getLayoutInflater();
            v = inflater.inflate(res, parent, false);
            holder = new Holder();

            holder.bgTweet = v.findViewById(R.id.bgTweet);
            holder.rlNormalCard = v.findViewById(R.id.rlNormalCard);
            holder.rlLastCard = v.findViewById(R.id.rlLastCard);
            holder.imgPortrait = v.findViewById(R.id.imgPortrait);
            holder.txtUser = v.findViewById(R.id.txtUser);
            holder.txtTag = v.findViewById(R.id.txtTag);
            holder.txtMsg = v.findViewById(R.id.txtMsg);
            holder.txtDate = v.findViewById(R.id.txtDate);
            holder.txtMore = v.findViewById(R.id.txtMore);
            holder.imgContent = v.findViewById(R.id.imgContent);
            holder.webView = v.findViewById(R.id.webView);

            v.setTag(holder);
        }
        else{
            holder = (Holder) v.getTag();
        }

        // Limpando conteúdo anterior
        holder.imgContent.setImageBitmap(null);
        holder.imgContent.setBackground(null);

        // The array is built only to read the list size for the last-position check.
        final TweetResultData [] tweets = data.toArray(new TweetResultData[0]);
        tweet = data.get(position);

        // The final item is fetched but never shown. The method returns before the width
        // adjustment, so this card keeps its inflated width.
        if(position == tweets.length - 1){
            if(isShowMore){
                holder.rlLastCard.setVisibility(View.INVISIBLE);
                holder.rlNormalCard.setVisibility((View.INVISIBLE));
            }
            else {
                holder.rlLastCard.setVisibility(View.VISIBLE);
                holder.rlNormalCard.setVisibility((View.INVISIBLE));
            }
            if(callback != null) {
                // Replaces any OnSelect listener left on a recycled row, so a tap here reports the
                // closing card.
                holder.bgTweet.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.OnLastCardClick();
                    }
                });
            }
            return v;
        }
        else{
            // carregar imagem de perfil

            if (!tweet.getAuthorImageUrl().isEmpty()) {
                // Skipped when the URL is empty. Glide crops the image to fill the view and rounds
                // its corners by 20 pixels.
                String imgUrl = tweet.getAuthorImageUrl();
                Glide.with(activity).load(imgUrl)
                        .apply(new RequestOptions()
                                .transforms(new CenterCrop(), new RoundedCorners(20)))
                        .into(holder.imgPortrait);
            }

            // Carregar o resto do conteúdo

            holder.rlLastCard.setVisibility(View.INVISIBLE);
            holder.rlNormalCard.setVisibility(View.VISIBLE);

            String strMsg = tweet.getText();
            // Texts of maxChars characters or more keep maxChars-1 characters plus an ellipsis.
            // With 180, a 200-character text shows 179 characters and "...", 182 in all, and a
            // text of exactly 180 characters is cut too.
            if(strMsg.length() >= maxChars){
                strMsg = tweet.getText().substring(0, maxChars-1) + "...";
            }
            holder.txtMsg.setText(strMsg);

            holder.txtUser.setText(tweet.getAuthorName());
            holder.txtTag.setText(tweet.getAuthorAccount());
            if(tweet.getDate() != null){
                // Uses the app's resource locale so PrettyTime phrases the elapsed time in the
                // user's language, such as "5 minutes ago".
                Locale locale = activity.getResources().getConfiguration().locale;
                PrettyTime prettyTime = new PrettyTime(locale);

                @SuppressLint("SimpleDateFormat") SimpleDateFormat postFormater = new SimpleDateFormat("yyyy-MM-dd");
                @SuppressLint("SimpleDateFormat") SimpleDateFormat postFormaterCustom = new SimpleDateFormat("HH:mm:ss");
                // Written in UTC, as the parse below reads them back.
                postFormater.setTimeZone(TimeZone.getTimeZone("UTC"));
                postFormaterCustom.setTimeZone(TimeZone.getTimeZone("UTC"));
                // Formatting date and time separately in UTC and parsing them back as one UTC
                // string gives the same instant truncated to whole seconds, so 12:00:05.750
                // becomes 12:00:05.
                String postDate = postFormater.format(new Date(tweet.getDate()));
                String postTime = postFormaterCustom.format(new Date(tweet.getDate()));
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date date = null;
                try {
                    date = sdf.parse(postDate + "T" + postTime);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // PrettyTime measures the gap from the current time.
                holder.txtDate.setText(prettyTime.format(date));
            }
            else{
                // A missing date blanks the field so a recycled row shows no stale time.
                holder.txtDate.setText("");
            }

            //carregar imagem da media
            if(tweet.getMedia().get(0).getType().equals("photo")){
                holder.webView.setVisibility(View.GONE);
                holder.imgContent.setVisibility(View.VISIBLE);
                String mediaImgUrl = tweet.getMedia().get(0).getImg();

                Glide.with(activity).load(mediaImgUrl)
                        .apply(new RequestOptions()
                                .transforms(new CenterCrop(), new RoundedCorners(20))
                                .error(R.drawable.tw__composer_logo_blue))
                        .into(holder.imgContent);
            }else if(!tweet.getMedia().get(0).getImg().isEmpty()){
                holder.webView.setVisibility(View.GONE);
                holder.imgContent.setVisibility(View.VISIBLE);
                String mediaImgUrl = tweet.getMedia().get(0).getImg();

                Glide.with(activity).load(mediaImgUrl)
                        .apply(new RequestOptions()
                                .transforms(new CenterCrop(), new RoundedCorners(20))
                                .error(R.drawable.tw__composer_logo_blue))
                        .into(holder.imgContent);
            }
            else{
                // This branch leaves the webView and imgContent visibility as an earlier binding
                // set them.
                Glide.with(activity).load(R.drawable.tw__composer_logo_blue)
                        .into(holder.imgContent);
            }

            // Each listener captures this call's tweet, so a tap reports the item the row
            // currently shows.
            if(callback != null){
                holder.imgContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.OnMediaClick(tweet);
                    }
                });

                holder.txtMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.OnLearnMoreClick(tweet);
                    }
                });

                holder.bgTweet.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.OnSelect(tweet, holder.webView);
                    }
                });
            }
        }

        // ajustar o card de acordo com o layout
        v.getLayoutParams().width = nWeight;
        // LayoutParams width is in pixels, and requestLayout makes the row measure again with it.
        v.requestLayout();
        return v;
    }

    /**
     * Hands the result to the handler so the hooks run on its thread. The response must be
     * non-null because it is serialized with toString.
     */
    @Override
    public void CallHandler(int op, JSONObject response, boolean success) {
        Bundle bundle = new Bundle();
        bundle.putInt("opId", op);
        bundle.putString("response", response.toString());
        bundle.putBoolean("success", success);
        Message msg = new Message();
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    /**
     * Empty, as is the error hook below, so results delivered through the handler have no effect
     * here.
     */
    @Override
    public void OnAsyncOperationSuccess(int op, JSONObject response) {

    }

    @Override
    public void OnAsyncOperationError(int op, JSONObject response) {

    }

    /**
     * Caches a row's child views so recycled rows skip findViewById.
     */
    static class Holder{
        RelativeLayout rlNormalCard, rlLastCard, bgTweet;
        ImageView imgPortrait;
        TextView txtUser, txtTag, txtDate, txtMsg, txtMore;
        ImageView imgContent;
        WebView webView;
    }
}
