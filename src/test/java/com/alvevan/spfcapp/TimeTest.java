/*
 * Covers the team tab and PerfilAtletaActivity: a roster row opens the athlete's profile with his
 * details and a two-page pager of statistics and notes. The profile must also load after being
 * stopped mid-request or recreated by the system. The helper perfil goes through the menu's time
 * tab and clicks a row, and pagina turns the pager and polls until the page's texts appear.
 */
package com.alvevan.spfcapp;

import static apiserver.Tela.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import apiserver.StandIn;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimeTest {

    @Rule
    public StandIn standIn = new StandIn();

    /** The profile of the athlete whose row shows this text in the team tab. */
    private static PerfilAtletaActivity perfil(String linha) {
        StartMenuActivity menu = menu(null);
        aba(menu, R.id.time);
        View tab = menu.findViewById(R.id.framelayout);
        waitFor(tab, linha);
        // Before any row is clicked, the roster must list positions as headers and players as
        // number, two spaces and name.
        assertTrue(texts(tab).containsAll(Arrays.asList("Goleiro", "1  Vitor Hugo", "12  Marcelo Dias", "Atacante", "9  Diego Lima")));
        ((View) comTexto(tab, linha).getParent()).performClick();
        PerfilAtletaActivity perfil = aberta(PerfilAtletaActivity.class);
        // A non-empty name marks the athlete's data as arrived.
        StandIn.until(() -> !texto(perfil, R.id.txt_nome_atleta).isEmpty());
        return perfil;
    }

    /** Turns the profile's pager to page i and waits until it shows these texts. */
    private static void pagina(PerfilAtletaActivity perfil, int i, String... textos) {
        ViewPager pager = perfil.findViewById(R.id.view_dados_pager);
        pager.setCurrentItem(i);
        // The child count is checked first so getChildAt(i) is not read before the page exists.
        StandIn.until(() -> pager.getChildCount() > i && texts(pager.getChildAt(i)).containsAll(Arrays.asList(textos)));
    }

    @Test
    public void teamTabOpensAnAthletesProfileWithHisNumbers() {
        PerfilAtletaActivity perfil = perfil("1  Vitor Hugo");
        assertEquals("Vitor Hugo", texto(perfil, R.id.txt_nome_atleta));
        assertEquals("Goleiro", texto(perfil, R.id.txt_posicao));
        assertEquals("1", texto(perfil, R.id.txt_numero_camisa));
        assertEquals("Vitor Hugo Almeida", texto(perfil, R.id.txt_nome_atleta_completo));
        // The birth date is followed by an age in years, matched with \d+ because the age depends
        // on today's date.
        assertTrue(texto(perfil, R.id.txt_atleta_nascimento).matches("11/02/1995\\(\\d+ anos\\)"));
        assertEquals("Brasil", texto(perfil, R.id.txt_atleta_nacionalidade));
        assertEquals(View.VISIBLE, perfil.findViewById(R.id.img_madein_cotia).getVisibility());

        pagina(perfil, 0, "Jogos", "31", "Defesas", "84", "Gols sofridos", "22");
        pagina(perfil, 1, "Formado em Cotia", "Camisa 1 - Goleiro");
    }

    @Test
    public void anAthleteWithoutNumbersShowsThatThereAreNone() {
        PerfilAtletaActivity perfil = perfil("12  Marcelo Dias");
        assertEquals(View.GONE, perfil.findViewById(R.id.img_madein_cotia).getVisibility());
        // This athlete has no numbers, so page 0 shows the empty message and the Cotia badge stays
        // hidden.
        pagina(perfil, 0, "Sem estatísticas no momento.");
    }

    @Test
    public void aProfileLeftWhileLoadingLoadsOnReturn() {
        entrar();
        org.robolectric.android.controller.ActivityController<PerfilAtletaActivity> perfil = org.robolectric.Robolectric
                .buildActivity(PerfilAtletaActivity.class, new android.content.Intent().putExtra("id", 501));
        // Setup, pause and stop run while the server's monitor is held, so the athlete's reply
        // cannot arrive before the activity is left.
        synchronized (standIn.server()) {
            // left (home button) before the stand-in answers for the athlete
            perfil.setup().pause().stop();
        }
        // Coming back through restart and resume must still fill in the name.
        perfil.restart().resume();
        StandIn.until(() -> "Vitor Hugo".equals(texto(perfil.get(), R.id.txt_nome_atleta)));
    }

    @Test
    public void aProfileMadeAgainByTheSystemLoadsAgain() {
        entrar();
        org.robolectric.android.controller.ActivityController<PerfilAtletaActivity> perfil = org.robolectric.Robolectric
                .buildActivity(PerfilAtletaActivity.class, new android.content.Intent().putExtra("id", 501)).setup();
        StandIn.until(() -> "Vitor Hugo".equals(texto(perfil.get(), R.id.txt_nome_atleta)));
        // After recreate, perfil.get() is the new activity, and its page 1 must be filled again.
        perfil.recreate();
        pagina(perfil.get(), 1, "Formado em Cotia", "Camisa 1 - Goleiro");
    }
}
