package galvinex.pesquisa;

import static org.junit.Assert.assertFalse;

import apiserver.StandIn;

import data.QuizData;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import repository.pesquisa.PesquisaRepository;

@RunWith(RobolectricTestRunner.class)
public class PesquisaViewModelTest {

    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void homeSurveysArriveWithTheirAnswers() {
        PesquisaViewModel viewModel = new PesquisaViewModel();
        viewModel.setmRepository(new PesquisaRepository(StandIn.activity()));
        StandIn.until(() -> viewModel.lastPesquisas().getValue() != null);
        List<QuizData> surveys = viewModel.lastPesquisas().getValue();
        assertFalse(surveys.isEmpty());
        for (QuizData survey : surveys) {
            assertFalse(survey.getPergunta().isEmpty());
            assertFalse(survey.getRespostas().isEmpty());
        }
    }
}
