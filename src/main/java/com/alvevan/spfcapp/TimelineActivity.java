/*
 * Shows a horizontal tweet carousel. The view model loads tweets from a TwitterRepository, and
 * configureTwitterFeedSup swaps the loading frame for either the carousel or a no-tweets message.
 * ViewHolder starts every view in the loading state, and onCreate builds it right after
 * setContentView. Tapping a tweet hands it to TwitterFeedCardExpandedActivity through a static
 * setter before that activity starts, and tapping media opens MediaPlayActivity with the first
 * image.
 */
package com.alvevan.spfcapp;

import adapter.TweetFeedAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import data.TweetResultData;

import java.util.Hashtable;
import java.util.List;

import models.ErrorModel;

import org.lucasr.twowayview.TwoWayView;

import repository.twitter.TwitterRepository;

import utils.AsyncOperation;
import utils.TRACKING;

import view.DynamicTextView;

import galvinex.twitter.TwitterViewModel;

public class TimelineActivity extends MainActivity {


    ViewHolder mHolder;
    private TwitterViewModel twitterViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timeline);
        mHolder = new ViewHolder();
    }


    /**
     * Sets the starting state: the carousel is invisible but keeps its layout space, the empty
     * message is gone, and the loading frame is visible.
     */
    class ViewHolder {
        public TwoWayView twitterFeedSupView;
        public DynamicTextView txtNoTwitterFeedSup;
        public FrameLayout frameLoadingTwitterFeedSup;

        public ViewHolder(){
            twitterFeedSupView = findViewById(R.id.twitterFeedSupView);
            twitterFeedSupView.setVisibility(View.INVISIBLE);
            txtNoTwitterFeedSup = findViewById(R.id.txtNoTwitterFeedSup);
            txtNoTwitterFeedSup.setVisibility(View.GONE);
            frameLoadingTwitterFeedSup = findViewById(R.id.frameLoadingTwitterFeedSup);
            frameLoadingTwitterFeedSup.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void bindViewModel() {
        super.bindViewModel();

        TwitterRepository twitterRepository = new TwitterRepository(activity, 200);
        twitterViewModel = new ViewModelProvider(this).get(TwitterViewModel.class);
        twitterViewModel.setmRepository(twitterRepository);

        twitterViewModel.tweets()
                .observe(this, this::configureTwitterFeedSup);

        twitterViewModel.getError()
                .observe(this, new Observer<ErrorModel>() {
                    @Override
                    public void onChanged(ErrorModel errorModel) {
                        Toast.makeText(activity, errorModel.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                });

        twitterViewModel.loadTwitters();
    }

    @Override
    public void unBindViewModel() {
        super.unBindViewModel();
    }

    /**
     * A null or empty list shows the no-feed state. Otherwise the carousel becomes visible and
     * gets a new adapter each time the tweets LiveData emits.
     */
    void configureTwitterFeedSup(List<TweetResultData> tweets){
        if(tweets == null || tweets.isEmpty()){
            ConfigureNoTwitterFeedSup();
            return;
        }
        mHolder.twitterFeedSupView.setVisibility(View.VISIBLE);
        mHolder.txtNoTwitterFeedSup.setVisibility(View.GONE);
        mHolder.frameLoadingTwitterFeedSup.setVisibility(View.GONE);
        TweetFeedAdapter tweetFeedAdapter = new TweetFeedAdapter(
                activity, R.layout.list_item_tweet_carousel, tweets, 290,
                new TweetFeedAdapter.ITweetSelectable() {
                    @Override
                    public void OnSelect(TweetResultData data, WebView webView) {
                        // Joins the author account and tweet id, so account abc with id 42 gives
                        // "abc@42".
                        String metricsKey = data.getAuthorAccount() + "@" + data.getId();
                        new AsyncOperation(activity, 40, 999, emptyAsync, TRACKING.TRACKING_HOME_TWITTEREXPAND, metricsKey).execute();

                        webView.loadUrl(webView.getUrl());
                        // The tweet is passed through a static setter, not the intent, so it has
                        // to be set before the activity starts.
                        TwitterFeedCardExpandedActivity.setTweet(data);

                        Intent intent = new Intent(activity, TwitterFeedCardExpandedActivity.class);
                        activity.startActivityForResult(intent, 1);
                    }

                    @Override
                    public void OnMediaClick(TweetResultData data) {
                        final Bundle mBundle = new Bundle();
                        mBundle.putInt("contentType", 0);
                        // Only the first media item's image is sent, with contentType 0.
                        mBundle.putString("content", data.getMedia().get(0).getImg());

                        final Intent mIntent = new Intent(activity, MediaPlayActivity.class);
                        mIntent.putExtras(mBundle);
                        activity.startActivity(mIntent);
                    }

                    @Override
                    public void OnLastCardClick() {

                    }

                    @Override
                    public void OnLearnMoreClick(TweetResultData data) {
                        new AsyncOperation(activity, 40, 999, emptyAsync, TRACKING.TRACKING_HOME_TWITTERVERMAIS, 1).execute();
                        TwitterFeedCardExpandedActivity.setTweet(data);

                        Intent intent = new Intent(activity, TwitterFeedCardExpandedActivity.class);
                        // Unlike OnSelect, this path starts the expanded view without asking for a
                        // result.
                        activity.startActivity(intent);
                    }
                }, true
        );
        mHolder.twitterFeedSupView.setAdapter(tweetFeedAdapter);
    }

    /**
     * Returns false at the first tweet whose id matches, and true when none does, which includes
     * an empty list.
     */
    boolean checkID(long id, List<TweetResultData> dt){
        for (TweetResultData data: dt) {
            if(data.getId() == id){
                return false;
            }
        }
        return true;
    }

    void ConfigureNoTwitterFeedSup(){
        mHolder.txtNoTwitterFeedSup.setVisibility(View.VISIBLE);
        mHolder.frameLoadingTwitterFeedSup.setVisibility(View.GONE);
        mHolder.twitterFeedSupView.setVisibility(View.INVISIBLE);
        // Clearing the adapter drops the previous carousel, so tweets from an earlier load are not
        // kept behind the empty message.
        mHolder.twitterFeedSupView.setAdapter(null);
    }
}
