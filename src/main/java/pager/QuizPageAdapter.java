/*
 * Shows one quiz card per QuizData for a ViewPager, using the include_card_quiz layout. Every page
 * shows the title and description and makes the next and spacer views visible. The isQuiz flag
 * then chooses between a swipe hint and a block that hides results and shows the action area and a
 * category label. changePage lets a caller ask the pager to re-read the data.
 */
package pager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.alvevan.spfcapp.R;

import data.QuizData;

import java.util.List;

public class QuizPageAdapter extends PagerAdapter {

    Context context;
    List<QuizData> data;
    /**
     * Set only by the three-argument constructor; null when the two-argument one is used.
     */
    QuizPageListener listener;
    /**
     * Defaults to false and selects which card variant instantiateItem builds.
     */
    boolean isQuiz;

    public QuizPageAdapter(Context context, List<QuizData> data) {
        this.context = context;
        this.data = data;
    }

    public interface QuizPageListener{
        public void ClickInNext();
        public void ClickOnItem(int index);
    }


    public QuizPageAdapter(Context context, List<QuizData> data, QuizPageListener listener) {
        this.context = context;
        this.data = data;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    /**
     * notifyDataSetChanged makes the pager re-read getCount; with PagerAdapter's default
     * getItemPosition of POSITION_UNCHANGED, pages already built are kept rather than recreated.
     */
    public void changePage(){
        notifyDataSetChanged();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        View v = LayoutInflater.from(context).inflate(R.layout.include_card_quiz,container,false);
        ViewHolder holder = new ViewHolder(v);
        final QuizData obj = data.get(position);
        // Set explicitly on every page so each card starts from the same visible state whatever
        // the layout defaults are.
        holder.viewNext.setVisibility(View.VISIBLE);
        holder.viewAlignTop.setVisibility(View.VISIBLE);
        holder.viewAlign.setVisibility(View.VISIBLE);

        holder.txtTitle.setText(obj.getTitulo());
        holder.txtDescription.setText(obj.getDescricao());

        if(!isQuiz){
            holder.viewNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            // Without isQuiz the card only tells the user to swipe to reach the next one.
            holder.txtNext.setText("Arraste para ir para próxima");
        }else {

            // The quiz variant hides the results area and shows the action block with a fixed
            // category label.
            holder.viewResults.setVisibility(View.GONE);
            holder.viewAction.setVisibility(View.VISIBLE);
            holder.txtCategoryButton.setVisibility(View.VISIBLE);
            holder.txtCategoryButton.setText("CATEGORIA: Time do São Paulo");

            holder.viewNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

        }

        container.addView(v);
        return v;
    }

    @Override
    public boolean isViewFromObject(View v, Object o) {
        return v == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Holds the views of one card, found once when the page is inflated.
     */
    class ViewHolder{

        TextView txtTitle;
        TextView txtDescription;

        LinearLayout viewResults;
        LinearLayout viewAlign, viewAlignTop, viewNext;
        TextView txtNext;
        LinearLayout viewAction;
        TextView txtCategoryButton;

        public ViewHolder(View v) {

            txtTitle = v.findViewById(R.id.txt_nome_quiz);
            txtDescription = v.findViewById(R.id.txt_description_quiz);
            viewResults = v.findViewById(R.id.view_results_quiz);
            viewAlign = v.findViewById(R.id.space_bottom_card_quiz);
            viewAlignTop = v.findViewById(R.id.space_bottom_card_quiz_0);
            viewNext = v.findViewById(R.id.view_next);
            txtNext = v.findViewById(R.id.txt_next);
            viewAction = v.findViewById(R.id.view_action_quiz);
            txtCategoryButton = v.findViewById(R.id.txt_categoria_2_quiz);
        }

    }

}
