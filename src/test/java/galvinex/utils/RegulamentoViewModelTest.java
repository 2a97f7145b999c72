package galvinex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import apiserver.StandIn;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import repository.utils.RegulamentoRepository;
import utils.SecurePreferences;

@RunWith(RobolectricTestRunner.class)
public class RegulamentoViewModelTest {

    @Rule
    public StandIn standIn = new StandIn();

    private Activity activity;
    private SecurePreferences prefs;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The same name and key are used every time, so all repositories in a test share one
        // store.
        prefs = new SecurePreferences(activity, "br.com.bizsys.masterbakers.APP_PREFS", "YOUR_PREFS_SECRET_KEY", true);
    }

    private RegulamentoViewModel viewModel() {
        RegulamentoViewModel viewModel = new RegulamentoViewModel();
        viewModel.setmRepository(new RegulamentoRepository(activity, prefs));
        return viewModel;
    }

    @Test
    public void termsTextArrivesAsPageAndIsAnsweredFromPrefsTheSecondTime() {
        RegulamentoViewModel first = viewModel();
        first.getRegulamento(2);
        StandIn.until(() -> first.getRegulamento().getValue() != null);
        String page = first.getRegulamento().getValue().getDocumentacao();
        assertTrue(page, page.startsWith("<!DOCTYPE html>") && page.contains("<h2>Termos de uso</h2>"));

        // With the server stopped, the second answer can only come from what the first fetch
        // stored. Its version 2 matches the type asked, because the server sets version to the
        // type number.
        standIn.stop();
        RegulamentoViewModel second = viewModel();
        second.getRegulamento(2);
        StandIn.until(() -> second.getRegulamento().getValue() != null);
        assertEquals(2, second.getRegulamento().getValue().getVersion());
        assertTrue(second.getRegulamento().getValue().getDocumentacao().contains("<h2>Termos de uso</h2>"));
    }

    @Test
    public void unreachableServerReachesTheErrorLiveData() {
        // Stopped before any fetch, so nothing is stored and the failure has to reach the error
        // LiveData.
        standIn.stop();
        RegulamentoViewModel viewModel = viewModel();
        viewModel.getRegulamento(3);
        StandIn.until(() -> viewModel.getError().getValue() != null);
        assertEquals("Erro ao obter regulamentos", viewModel.getError().getValue().getMsg());
        assertNotNull(viewModel.getError().getValue());
    }

    @Test
    public void twoTypesAskedTogetherAreEachStoredUnderTheirOwn() {
        RegulamentoViewModel tela = viewModel();
        tela.getRegulamento(2);
        tela.getRegulamento(3);
        // Both fetches are in flight at once. The test waits until the value stored under this key
        // holds the type-3 text before stopping the server.
        StandIn.until(() -> prefs.getString("prts:regulamentos:I#(H$!@#$&(;sdaQ!4", "").contains("Política de privacidade"));

        standIn.stop();
        RegulamentoViewModel depois = viewModel();
        depois.getRegulamento(3);
        StandIn.until(() -> depois.getRegulamento().getValue() != null);
        assertTrue(depois.getRegulamento().getValue().getDocumentacao().contains("<h2>Política de privacidade</h2>"));
    }
}
