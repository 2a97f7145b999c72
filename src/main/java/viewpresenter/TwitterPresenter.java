/*
 * Puts the home screen's tweet carousel into a given container. The constructor stores the
 * activity, container and tweets, then initView takes its view from MainViewPresenter, binds a
 * TweetFeedAdapter to the TwoWayView and swaps the view into the container. The adapter's
 * callbacks answer each card: a tweet tap or its "learn more" logs a tracking call and opens the
 * expanded screen through openTweet, a media tap opens MediaPlayActivity, and the closing card
 * opens TimelineActivity.
 */
package viewpresenter;

import adapter.TweetFeedAdapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.alvevan.spfcapp.MainActivity;
import com.alvevan.spfcapp.MediaPlayActivity;
import com.alvevan.spfcapp.R;
import com.alvevan.spfcapp.TimelineActivity;
import com.alvevan.spfcapp.TwitterFeedCardExpandedActivity;

import data.TweetResultData;

import java.util.ArrayList;
import java.util.List;

import org.lucasr.twowayview.TwoWayView;

import utils.AsyncOperation;
import utils.TRACKING;

public class TwitterPresenter extends MainViewPresenter {

    ViewHolder mHolder;
    List<TweetResultData> dataModel;

    /**
     * dataModel must be set before initView, which reads it to fill the carousel.
     */
    public TwitterPresenter(Activity context, int layout, ViewGroup viewGroup, List<TweetResultData> dataModel){
        this.context = context;
        viewHolder = viewGroup;
        this.dataModel = dataModel;

        initView(layout, viewGroup);
    }

    @Override
    protected View initView(int layout, ViewGroup view) {
        //Configura o mainView
        View holderView = super.initView(layout, view);
        mHolder = new ViewHolder(holderView);

        initValues(dataModel);

        // Emptying the container first means a second presenter on it replaces the carousel rather
        // than adding another one.
        view.removeAllViews();
        view.addView(holderView);

        return holderView;
    }

    /**
     * INICIA OS VALORES NA TELA
     * @param tweets tweets da home
     */
    void initValues(List<TweetResultData> tweets){
        // The adapter draws its last element as the "Ver mais" card, so one empty element is
        // added after the tweets to keep every tweet on screen.
        List<TweetResultData> cards = new ArrayList<>(tweets);
        cards.add(null);

        TweetFeedAdapter tweetFeedAdapter = new TweetFeedAdapter(context, R.layout.list_item_tweet_carousel, cards,
                new TweetFeedAdapter.ITweetSelectable() {
                    @Override
                    public void OnSelect(TweetResultData data, WebView webView) {
                        // The tracking call runs as an AsyncOperation keyed by the author account
                        // and the tweet id joined with "@"; the tweet opens at once, without
                        // waiting for it.
                        new AsyncOperation(context, 40, 999, MainActivity.emptyAsync, TRACKING.TRACKING_HOME_TWITTEREXPAND, data.getAuthorAccount() + "@" + data.getId()).execute();
                        openTweet(data);
                    }

                    @Override
                    public void OnMediaClick(TweetResultData data) {
                        Intent intent = new Intent(context, MediaPlayActivity.class);
                        intent.putExtra("contentType", 0);
                        // Only the first media item is shown, so getMedia() must hold at least one
                        // item when a card reports a media tap.
                        intent.putExtra("content", data.getMedia().get(0).getImg());
                        context.startActivity(intent);
                    }

                    @Override
                    public void OnLastCardClick() {
                        context.startActivity(new Intent(context, TimelineActivity.class));
                    }

                    @Override
                    public void OnLearnMoreClick(TweetResultData data) {
                        // Unlike OnSelect, this logs a fixed 1 instead of the tweet's identity,
                        // then opens the same expanded screen.
                        new AsyncOperation(context, 40, 999, MainActivity.emptyAsync, TRACKING.TRACKING_HOME_TWITTERVERMAIS, 1).execute();
                        openTweet(data);
                    }
                });

        mHolder.tweets.setAdapter(tweetFeedAdapter);
    }

    /**
     * The expanded screen reads the tweet handed over statically before it starts.
     */
    void openTweet(TweetResultData data){
        TwitterFeedCardExpandedActivity.setTweet(data);
        context.startActivity(new Intent(context, TwitterFeedCardExpandedActivity.class));
    }

    class ViewHolder{

        TwoWayView tweets;

        public ViewHolder(View view){
            tweets = view.findViewById(R.id.twitter_home_feed);
        }

    }

}
