package fragments;

import static apiserver.Tela.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import apiserver.ApiServer;
import apiserver.StandIn;
import apiserver.Tela;

import com.alvevan.spfcapp.R;
import com.alvevan.spfcapp.StartMenuActivity;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The agenda as a push opens it over the home. */
@RunWith(RobolectricTestRunner.class)
public class AgendaFragmentTest {

    @Rule
    public StandIn standIn = new StandIn();
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static StartMenuActivity push(int tipo, int idAgenda) {
        Intent intent = new Intent().putExtra("screenKey", 1).putExtra("idPush", 77).putExtra("t", tipo)
                .putExtra("idAgenda", idAgenda);
        return Robolectric.buildActivity(StartMenuActivity.class, intent).setup().get();
    }

    private static ViewPager pager(StartMenuActivity home) {
        ViewPager pager = home.findViewById(R.id.pager_agenda);
        return pager == null || pager.getAdapter() == null ? null : pager;
    }

    @Test
    public void pushOpensTheAgendaAtItsMatchAndBackLeavesIt() {
        StartMenuActivity home = push(16, 203);
        StandIn.until(() -> pager(home) != null);
        assertEquals(5, pager(home).getAdapter().getCount());
        assertEquals(2, pager(home).getCurrentItem());
        assertNotNull(texto(pager(home), "Oitavas de final"));

        home.findViewById(R.id.voltar).performClick();
        StandIn.until(() -> home.findViewById(R.id.pager_agenda) == null);

        StartMenuActivity semId = push(7, 0);
        StandIn.until(() -> pager(semId) != null);
        assertEquals(0, pager(semId).getCurrentItem());
    }

    @Test
    public void agendaWithoutGamesSaysSo() throws Exception {
        ApiServer server = Tela.comConteudo(folder.getRoot(), c -> c.getJSONObject("jogos").put("proximos", new JSONArray()));
        try {
            StartMenuActivity home = push(7, 0);
            StandIn.until(() -> texto(home, "Sem Jogos") != null);
            assertNull(pager(home));
        } finally {
            server.stop();
        }
    }
}
