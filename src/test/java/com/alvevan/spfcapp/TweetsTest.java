/*
 * Covers the tweet timeline and the expanded tweet card. TimelineActivity fills a TwoWayView with
 * cards, and a card's more link and background both open TwitterFeedCardExpandedActivity, whose
 * picture opens MediaPlayActivity. The expanded card reads its tweet from the static setTweet, so
 * tests set it directly, including null and a text-only tweet. The time-zone test pins the default
 * zone and restores it in finally, so later tests see the original zone.
 */
package com.alvevan.spfcapp;

import static apiserver.Tela.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import apiserver.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lucasr.twowayview.TwoWayView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import utils.CONSTANTS;

@RunWith(RobolectricTestRunner.class)
public class TweetsTest {

    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void aTweetCardOpensTheTweetAndItsPhoto() {
        // Nothing in the app starts the timeline: it is opened as the system would.
        TimelineActivity timeline = Robolectric.buildActivity(TimelineActivity.class).setup().get();
        TwoWayView cards = timeline.findViewById(R.id.twitterFeedSupView);
        // Waiting until the view is visible and has more than one child means the feed has loaded
        // before card 0 is read.
        StandIn.until(() -> cards.getVisibility() == View.VISIBLE && cards.getChildCount() > 1);
        View card = cards.getChildAt(0);
        assertTrue(texts(card).contains("Reapresentação do elenco nesta manhã no centro de treinamento."));

        // txtMore and bgTweet both open the expanded card; aberta runs after each click, so the
        // second call returns the activity opened from bgTweet.
        card.findViewById(R.id.txtMore).performClick();
        aberta(TwitterFeedCardExpandedActivity.class);
        card.findViewById(R.id.bgTweet).performClick();
        TwitterFeedCardExpandedActivity tweet = aberta(TwitterFeedCardExpandedActivity.class);
        assertEquals("Aurora EC", texto(tweet, R.id.txtUserCard));
        assertEquals("@aurora_ec", texto(tweet, R.id.txtTagCard));
        assertEquals("Reapresentação do elenco nesta manhã no centro de treinamento.", texto(tweet, R.id.txtMsgCard));

        tweet.findViewById(R.id.imgContentCard).performClick();
        MediaPlayActivity foto = aberta(MediaPlayActivity.class);
        // The photo intent carries the full URL: serverAddress followed by the tweet's image path.
        assertEquals(CONSTANTS.serverAddress + "content/images/tweet-605.png", foto.getIntent().getStringExtra("content"));
    }

    @Test
    public void theExpandedCardWithoutATweetCloses() {
        // With a null tweet the card must finish at once and show a toast.
        TwitterFeedCardExpandedActivity.setTweet(null);
        TwitterFeedCardExpandedActivity tweet = Robolectric.buildActivity(TwitterFeedCardExpandedActivity.class).setup().get();
        assertTrue(tweet.isFinishing());
        assertEquals("Não foi possivel carregar", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTweetOfTextAloneOpensWithoutMedia() {
        // An empty media array must leave imgContentCard gone while the text still shows.
        TwitterFeedCardExpandedActivity.setTweet(new com.google.gson.Gson().fromJson("{\"id\": 606, \"authorName\": \"Aurora EC\","
                + " \"text\": \"Bom dia, torcida!\", \"media\": []}", data.TweetResultData.class));
        TwitterFeedCardExpandedActivity tweet = Robolectric.buildActivity(TwitterFeedCardExpandedActivity.class).setup().get();
        assertEquals("Bom dia, torcida!", texto(tweet, R.id.txtMsgCard));
        assertEquals(View.GONE, tweet.findViewById(R.id.imgContentCard).getVisibility());
    }

    @Test
    public void aTweetsAgeIsTheSameInAnyTimeZone() {
        java.util.TimeZone zona = java.util.TimeZone.getDefault();
        // A non-UTC default zone is set; the card's age must still match what PrettyTime gives for
        // the tweet's epoch millis.
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("America/Sao_Paulo"));
        try {
            TimelineActivity timeline = Robolectric.buildActivity(TimelineActivity.class).setup().get();
            TwoWayView cards = timeline.findViewById(R.id.twitterFeedSupView);
            StandIn.until(() -> cards.getVisibility() == View.VISIBLE && cards.getChildCount() > 1);
            // The expected text comes from the item's own date and the activity's locale, so the
            // check does not depend on a fixed clock.
            long postado = ((data.TweetResultData) cards.getAdapter().getItem(0)).getDate();
            String idade = new org.ocpsoft.prettytime.PrettyTime(timeline.getResources().getConfiguration().locale)
                    .format(new java.util.Date(postado));
            assertEquals(idade, texto(cards.getChildAt(0), R.id.txtDate));
        } finally {
            // Restores the zone even when the assertion fails.
            java.util.TimeZone.setDefault(zona);
        }
    }
}
