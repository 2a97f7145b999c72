package galvinex.quiz;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import apiserver.StandIn;

import data.QuizData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import repository.quiz.QuizRepository;

@RunWith(RobolectricTestRunner.class)
public class QuizViewModelTest {

    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void homeQuizArrivesWithItsProgress() {
        QuizViewModel viewModel = new QuizViewModel();
        viewModel.setmRepository(new QuizRepository(StandIn.activity()));
        viewModel.getQuizHome();
        StandIn.until(() -> viewModel.quizHome().getValue() != null);
        QuizData quiz = viewModel.quizHome().getValue();
        assertFalse(quiz.getTitulo().isEmpty());
        assertTrue(quiz.getQuantidade(), quiz.getQuantidade().matches("0/[1-9]\\d*"));
    }
}
