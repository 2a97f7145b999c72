/*
 * Fills the home quiz card. With a QuizData it shows the title, description and background image,
 * and a play button that opens QuizActivity; without one it shows a message that all quizzes have
 * been answered. The second constructor leaves dataModel null, and that is how initView picks the
 * empty state. Both constructors set their fields before calling initView, which then replaces the
 * container's contents with the inflated card.
 */
package viewpresenter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvevan.spfcapp.MainActivity;
import com.alvevan.spfcapp.QuizActivity;
import com.alvevan.spfcapp.R;

import data.QuizData;

import utils.AsyncOperation;
import utils.TRACKING;
import utils.UTILS;

public class QuizHomePresenter extends MainViewPresenter {

    ViewHolder mHolder;
    QuizData dataModel;

    public QuizHomePresenter(Activity context, int layout, ViewGroup viewGroup,QuizData dataModel){
        this.context = context;
        viewHolder = viewGroup;
        this.dataModel = dataModel;

        initView(layout,viewGroup);
    }

    /**
     * Used when there is no quiz to show; dataModel keeps its default null.
     */
    public QuizHomePresenter(Activity context, int layout, ViewGroup viewGroup){
        this.context = context;
        viewHolder = viewGroup;

        initView(layout,viewGroup);
    }

    @Override
    protected View initView(int layout, ViewGroup view) {
        //Configura o mainView
        View holderView = super.initView(layout,view);
        mHolder = new ViewHolder(holderView);

        if(dataModel != null) {
            //Inicia os valores da tela
            initValues(dataModel);
        } else {
            // In the empty state the ll_quiz view is hidden, and initNoQuiz still fills the quiz
            // card with the message and removes the play button.
            mHolder.llQuiz.setVisibility(View.GONE);
            initNoQuiz();
        }

        //Adiciona os itens na tela
        view.removeAllViews();
        view.addView(holderView);

        return holderView;
    }

    /**
     * Inicia os valores na tela (textos, cores, imagens, etc...)
     * @param quizData Quiz
     */
    void initValues(QuizData quizData){

        // Every card widget is looked up inside the quiz view, not the whole layout.
        TextView nomeQuiz = mHolder.quiz.findViewById(R.id.txt_nome_quiz);
        TextView descricao = mHolder.quiz.findViewById(R.id.txt_description_quiz);
        TextView categoria = mHolder.quiz.findViewById(R.id.txt_categoria_quiz);
        LinearLayout action = mHolder.quiz.findViewById(R.id.view_action_quiz);

        Button play = mHolder.quiz.findViewById(R.id.btn_quiz_play);

        ImageView img = mHolder.quiz.findViewById(R.id.img_background);

        UTILS.getImageAt(context, quizData.getImg(),img);

        categoria.setVisibility(View.VISIBLE);
        nomeQuiz.setText(quizData.getTitulo());
        descricao.setText(quizData.getDescricao());
        action.setVisibility(View.VISIBLE);

        play.setOnClickListener((view -> {
            // The color passed from here is always 0. The quiz opens first, and the tracking event
            // with the quiz id is sent after.
            openQuiz(quizData.getId(), quizData.getTitulo(), 0 ,quizData.getImg(),quizData.getQuantidade());

            new AsyncOperation(context, 40, 999, MainActivity.emptyAsync, TRACKING.TRACKING_HOME_QUIZ_PREVIEW, quizData.getId()).execute();
        }));
    }

    void initNoQuiz(){

        TextView nomeQuiz = mHolder.quiz.findViewById(R.id.txt_nome_quiz);
        TextView descricao = mHolder.quiz.findViewById(R.id.txt_description_quiz);
        TextView categoria = mHolder.quiz.findViewById(R.id.txt_categoria_quiz);
        LinearLayout action = mHolder.quiz.findViewById(R.id.view_action_quiz);

        Button play = mHolder.quiz.findViewById(R.id.btn_quiz_play);

        categoria.setVisibility(View.VISIBLE);
        nomeQuiz.setText("Você respondeu todos os quizzes");
        action.setVisibility(View.VISIBLE);

        // GONE removes the only play action, so this card cannot open a quiz.
        play.setVisibility(View.GONE);
    }

    /**
     * Defini e adiciona na intent o id, a cor de cada enquete, e o titulo, para que seja passado para a QuizActivity
     * @param id
     * @param tittle
     * @param color
     */
    private void openQuiz(int id, String tittle , int color, String img, String quant){
        // Id, title, color, image and count go out as extras under the keys "id", "tittle",
        // "color", "img" and "quant"; the receiving activity has to read them with these exact
        // keys.
        Intent i = new Intent(context, QuizActivity.class);
        i.putExtra("id", id);
        i.putExtra("tittle", tittle);
        i.putExtra("color", color);
        i.putExtra("img", img);
        i.putExtra("quant", quant);
        context.startActivity(i);

    }

    public interface Listener{
        void onClick();
    }

    static class ViewHolder{
        View quiz;

        View llQuiz;

        public ViewHolder(View view){
            quiz = view.findViewById(R.id.view_quiz);

            llQuiz = view.findViewById(R.id.ll_quiz);
        }

    }

}
