package com.alvevan.spfcapp;

import static apiserver.Tela.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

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
        StandIn.until(() -> texto(partida, "Campeonato Estadual - Quartas de final") != null);
        assertEquals("Aurora EC", ((TextView) partida.findViewById(R.id.txt_club_1)).getText().toString());
        assertEquals("2", ((TextView) partida.findViewById(R.id.txt_result_1)).getText().toString());
        assertEquals("1", ((TextView) partida.findViewById(R.id.txt_result_2)).getText().toString());
        assertEquals(2, ((ViewGroup) partida.findViewById(R.id.view_gols_club_1)).getChildCount());
        assertNotNull(texto(partida, "Leandro Maia 31'"));
        assertEquals(4, ((ViewGroup) partida.findViewById(R.id.view_match_details)).getChildCount());
        assertNotNull(texto(partida, "Posse de bola"));
        assertNotNull(texto(partida, "58%"));

        assertEquals("", ((TextView) semId.findViewById(R.id.txt_age_tipo)).getText().toString());
    }
}
