/*
 * Opens the start menu from a push that names an agenda entry and checks the agenda pager shown
 * over the home. It checks the page the pager opens on, that the back button removes the pager,
 * and the message shown when the served content has no upcoming games. The pager helper counts the
 * pager as ready only once its adapter is set, so each wait ends after the games are bound, not
 * just when the layout is inflated.
 */
package fragments;

import static apiserver.Tela.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import androidx.viewpager.widget.ViewPager;

import apiserver.ApiServer;
import apiserver.StandIn;

import com.alvevan.spfcapp.R;
import com.alvevan.spfcapp.StartMenuActivity;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The agenda as a push opens it over the home. */
@RunWith(RobolectricTestRunner.class)
public class AgendaFragmentTest {

    @Rule
    public StandIn standIn = new StandIn();
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static ViewPager pager(StartMenuActivity home) {
        ViewPager pager = home.findViewById(R.id.pager_agenda);
        return pager == null || pager.getAdapter() == null ? null : pager;
    }

    @Test
    public void pushOpensTheAgendaAtItsMatchAndBackLeavesIt() {
        StartMenuActivity home = abrir(StartMenuActivity.class, push(16, "idAgenda", 203));
        StandIn.until(() -> pager(home) != null);
        assertEquals(5, pager(home).getAdapter().getCount());
        // Entry 203 is the third of the five items, so the pager starts at index 2; with id 0 it
        // opens on the first item, as the second push checks.
        assertEquals(2, pager(home).getCurrentItem());
        assertNotNull(comTexto(pager(home), "Oitavas de final"));

        home.findViewById(R.id.voltar).performClick();
        StandIn.until(() -> home.findViewById(R.id.pager_agenda) == null);

        StartMenuActivity semId = abrir(StartMenuActivity.class, push(7, "idAgenda", 0));
        StandIn.until(() -> pager(semId) != null);
        assertEquals(0, pager(semId).getCurrentItem());
    }

    @Test
    public void agendaWithoutGamesSaysSo() throws Exception {
        // The served content is edited to an empty list of upcoming games. The server is stopped
        // in finally so it does not outlive a failed assertion.
        ApiServer server = comConteudo(folder.getRoot(), c -> c.getJSONObject("jogos").put("proximos", new JSONArray()));
        try {
            StartMenuActivity home = abrir(StartMenuActivity.class, push(7, "idAgenda", 0));
            waitFor(root(home), "Sem Jogos");
            assertNull(pager(home));
        } finally {
            server.stop();
        }
    }
}
