/*
 * Binds a list of AdapterReceitaData items into inflated RecyclerView rows. Each row gets an
 * image, a title, a description and a type label, then slides in from the left. The constructors
 * choose the row layout, whether rows wrap their width, the activity handed to the image loader,
 * and whether clicks go to the recipe or the training handler. A scroll listener added on attach
 * clears on_attach. The animation methods read that flag, so rows bound before the first scroll
 * get staggered delays and rows bound after it share one fixed delay.
 */
package adapter;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alvevan.spfcapp.R;

import data.AdapterReceitaData;

import java.util.List;

import utils.UTILS;

public class AdapterReceita extends RecyclerView.Adapter<AdapterReceita.ViewHolder> {

    Context context;
    List<AdapterReceitaData> list;
    /**
     * Layout resource inflated for every row; it must contain the adapter_receita and
     * txt_receita_type ids that ViewHolder looks up.
     */
    int resource;
    /**
     * When true, every bound row's width is forced to WRAP_CONTENT; when false the inflated
     * layout's own width is kept.
     */
    boolean vertical;
    /**
     * Passed to UTILS.getImageAt on every image load; it stays null unless a constructor taking an
     * Activity is used.
     */
    Activity activity;
    /**
     * Only the six-argument constructor can set this to false, which routes clicks through
     * goTreinamento instead of goRecipe.
     */
    boolean isRecipe = true;


    //ANIMAÇÃO
    long DURATION = 150;
    /**
     * True until the attached RecyclerView reports its first scroll state change; nothing here
     * sets it back to true.
     */
    private boolean on_attach = true;

    public AdapterReceita(List<AdapterReceitaData> list, Context context, int resource) {
        this.list = list;
        this.context = context;
        this.resource = resource;
    }

    public AdapterReceita(List<AdapterReceitaData> list, Context context, int resource,Activity activity) {
        this.list = list;
        this.context = context;
        this.resource = resource;
        this.activity = activity;
    }
    public AdapterReceita(List<AdapterReceitaData> list, Context context, int resource, boolean vertical) {
        this.list = list;
        this.context = context;
        this.resource = resource;
        this.vertical = vertical;
    }
    public AdapterReceita(List<AdapterReceitaData> list, Context context, int resource, boolean vertical,Activity activity) {
        this.list = list;
        this.context = context;
        this.resource = resource;
        this.vertical = vertical;
        this.activity = activity;
    }

    public AdapterReceita(List<AdapterReceitaData> list, Context context, int resource, boolean vertical,Activity activity,boolean isRecipe) {
        this.list = list;
        this.context = context;
        this.resource = resource;
        this.vertical = vertical;
        this.activity = activity;
        this.isRecipe = isRecipe;
    }

    public boolean isVertical() {
        return vertical;
    }

    public void setVertical(boolean vertical) {
        this.vertical = vertical;
    }

    @NonNull
    @Override
    public AdapterReceita.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false lets RecyclerView add the row itself while the row
        // still gets the parent's layout params.
        View v = LayoutInflater.from(parent.getContext()).inflate(resource, parent, false);
        return new AdapterReceita.ViewHolder(v);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull AdapterReceita.ViewHolder holder, final int position) {

        if(vertical) {
            holder.view.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        // A null image falls back to the svgbakers drawable, so every bind issues an image
        // request.
        if(list.get(position).getImg() != null){
            UTILS.getImageAt(activity,list.get(position).getImg(), holder.imagem);
        } else {
            UTILS.getImageAt(activity,R.drawable.svgbakers, holder.imagem);
        }
        // Title and description are only set when non-null, so for a null field a recycled row
        // keeps its earlier text.
        if(list.get(position).getTitulo() != null)
            holder.titulo.setText(list.get(position).getTitulo());
        if(list.get(position).getDescricao() != null)
            holder.descricao.setText(list.get(position).getDescricao());

        // The label depends on which extras the item has: calculator only gives CALCULADORA, PDF
        // only gives PDF, both give CALCULADORA/PDF, and neither leaves the label empty.
        String text = "";
        if(list.get(position).getCalc() != null)
        {text = "CALCULADORA";}
        if(list.get(position).getPdf() != null)
        {
            if(text.isEmpty()){text = "PDF";}
            else {text += "/PDF";}
        }

        holder.type.setText(text);
        // The item id goes to the holder, which replaces the row's click listener on every bind.
        if(!isRecipe){holder.goTreinamento(list.get(position).getId());}
        else {holder.goRecipe(list.get(position).getId());}


        //ANIMAÇÃO
        FromLeftToRight(holder.view,position);
    }
    @Override
    public int getItemCount() {
        return list.size();
    }


    /**
     * Looks up the row's image, three text views and root view once per inflated row, so binding
     * does no repeated findViewById calls.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView imagem;
        TextView titulo, descricao, type;
        View view;

        public ViewHolder(View itemView) {
            super(itemView);
            view = itemView;

            imagem = itemView.findViewById(R.id.adapter_receita_image);
            titulo = itemView.findViewById(R.id.adapter_receita_title);
            descricao = itemView.findViewById(R.id.adapter_receita_description);
            type = itemView.findViewById(R.id.txt_receita_type);
        }

        public void goRecipe(int id) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

        }
        public void goTreinamento(int id){
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

        }
    }


    /**
     * ANIMAÇÕES
     * */
    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        // Any scroll state change, including the start of the first drag, ends the staggered
        // entrance used for the first screen of rows.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                on_attach = false;
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        super.onAttachedToRecyclerView(recyclerView);
    }

    private void FadeIN(View view,int position) {

        if(!on_attach){position = -1;}
        boolean isNotFirtItem = position == -1;
        position += 1;
        view.setAlpha(0.f);
        AnimatorSet animSet = new AnimatorSet();
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(view, "alpha", 0.f, 0.5f, 1.0f);
        ObjectAnimator.ofFloat(view, "alpha", 0.f).start();
        animator2.setStartDelay(isNotFirtItem?(DURATION/2):(DURATION*position)/3);
        animator2.setDuration(500);
        animSet.play(animator2);
        animator2.start();
    }
    private void FromRightToLeft(View view,int position) {

        if(!on_attach){position = -1;}
        boolean isNotFirtItem = position == -1;
        position += 1;
        view.setTranslationX(view.getX() + 400f);
        view.setAlpha(0.f);
        AnimatorSet animSet = new AnimatorSet();
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(view, "translationX", view.getX() + 400f, 0f);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(view, "alpha", 1.f);
        ObjectAnimator.ofFloat(view, "alpha", 0.f).start();
        animator1.setStartDelay(isNotFirtItem?DURATION:(DURATION * position));
        animator1.setDuration(isNotFirtItem?(2 * DURATION):(1 * DURATION));
        animSet.playTogether(animator1, animator2);
        animSet.start();
    }

    /**
     * Starts the row 400 px to the left and transparent, then slides it to 0 while fading it to
     * full alpha. Before any scroll, position p waits 150 × (p + 1) ms and slides for 150 ms, so
     * rows 0, 1 and 2 start at 150, 300 and 450 ms. After a scroll every row waits 150 ms and
     * slides for 300 ms.
     */
    private void FromLeftToRight(View view,int position) {

        if(!on_attach){position = -1;}
        boolean isNotFirtItem = position == -1;
        position += 1;
        view.setTranslationX(-400f);
        view.setAlpha(0.f);
        AnimatorSet animSet = new AnimatorSet();
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(view, "translationX", -400f, 0f);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(view, "alpha", 1.f);
        ObjectAnimator.ofFloat(view, "alpha", 0.f).start();
        animator1.setStartDelay(isNotFirtItem?DURATION:(DURATION * position));
        animator1.setDuration(isNotFirtItem?(2 * DURATION):(1 * DURATION));
        // The fade animator has no start delay of its own, so under playTogether it begins as soon
        // as the set starts while the slide waits.
        animSet.playTogether(animator1, animator2);
        animSet.start();
    }

}
