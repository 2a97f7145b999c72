/*
 * Checks the played-match screen. Match 191 shows its title, its first club, a 2 to 1 score, one
 * scorer row per goal and four statistic rows. A screen built with no id stays blank.
 */
package com.alvevan.spfcapp;

import static apiserver.Tela.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.ViewGroup;

import apiserver.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MatchHistoryActivityTest {

    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void playedMatchShowsScoresScorersAndStats() {
        // without an id it asks for match 22, which the stand-in does not know: the screen stays empty
        MatchHistoryActivity semId = Robolectric.buildActivity(MatchHistoryActivity.class).setup().get();
        MatchHistoryActivity partida = Robolectric.buildActivity(MatchHistoryActivity.class,
                new Intent().putExtra("id", 191)).setup().get();
        waitFor(root(partida), "Campeonato Estadual - Quartas de final");
        assertEquals("Aurora EC", texto(partida, R.id.txt_club_1));
        assertEquals("2", texto(partida, R.id.txt_result_1));
        assertEquals("1", texto(partida, R.id.txt_result_2));
        // The two scorer rows for the first club match the 2 in txt_result_1.
        assertEquals(2, ((ViewGroup) partida.findViewById(R.id.view_gols_club_1)).getChildCount());
        assertNotNull(comTexto(partida, "Leandro Maia 31'"));
        assertEquals(4, ((ViewGroup) partida.findViewById(R.id.view_match_details)).getChildCount());
        assertNotNull(comTexto(partida, "Posse de bola"));
        assertNotNull(comTexto(partida, "58%"));

        // The screen without an id is read last, after all the waiting for the other screen, so
        // its empty age field reflects a settled request.
        assertEquals("", texto(semId, R.id.txt_age_tipo));
    }
}
