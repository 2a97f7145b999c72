/*
 * Shows, on one athlete profile page, whether the athlete came through the club's youth
 * categories, using the AtletaData handed in at construction. onCreateView inflates the layout,
 * binds its three text views through ViewHolder and fills them at once with initValues, with no
 * request to the server.
 */
package fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvevan.spfcapp.R;

import data.AtletaData;

/**
 * A page of the athlete profile: whether the athlete is home-grown (made in Cotia, the club's
 * youth academy), with his shirt and position.
 */
public class AtletaCasaDetailsFragment extends MainFragment {

    private ViewHolder mHolder;
    private AtletaData atleta;

    public AtletaCasaDetailsFragment(AtletaData atleta) {
        this.atleta = atleta;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_atleta_casa_details, container, false);
        mHolder = new ViewHolder(view);

        initValues();

        return view;
    }

    /**
     * Any madeCotia above 0 counts as home-grown, and 0 or below picks the other pair of texts.
     * The shirt prefix is left out when getCamisa is null, so shirt 10 reads "Camisa 10 - "
     * followed by the position, and a player without a shirt shows only the position.
     */
    void initValues() {
        if (atleta.getMadeCotia() > 0) {
            mHolder.status.setText("Formado em Cotia");
            mHolder.descricao.setText(atleta.getNome() + " é cria das categorias de base do clube.");
        } else {
            mHolder.status.setText("Não formado em Cotia");
            mHolder.descricao.setText(atleta.getNome() + " não é formado nas categorias de base do clube.");
        }

        String camisa = atleta.getCamisa() != null ? "Camisa " + atleta.getCamisa() + " - " : "";
        mHolder.camisa.setText(camisa + atleta.getPos());
    }

    class ViewHolder {
        TextView status;
        TextView descricao;
        TextView camisa;

        public ViewHolder(View view) {
            status = view.findViewById(R.id.txt_casa_status);
            descricao = view.findViewById(R.id.txt_casa_descricao);
            camisa = view.findViewById(R.id.txt_casa_camisa);
        }
    }
}
