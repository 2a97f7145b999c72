/*
 * Loads one athlete's numbers from the server when the page is bound and draws each as a row of
 * title, red bar and value. bind shows the spinner and starts the request for the id given at
 * construction, and the reply reaches CallHandler, which routes it to the success or the error
 * handler. Success clears the chart, then either draws it with initChart or shows the empty
 * message, while error only shows the empty message. unbind asks for the request to be cancelled
 * when the page is left.
 */
package fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alvevan.spfcapp.R;

import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.AsyncOperation;

/**
 * A page of the athlete profile: his numbers ("estatisticas" of the athlete's reply, each a
 * titulo and a valor) as a bar chart, every bar as long as its value against the largest one.
 */
public class AtletaChartFragment extends MainFragment implements AsyncOperation.IAsyncOpCallback {

    /**
     * Operation id passed to AsyncOperation and checked in the success handler to tell this reply
     * apart.
     */
    private static final int OP_GET_ESTATISTICAS = 1;

    private ViewHolder mHolder;
    private int idAtleta;

    public AtletaChartFragment(int idAtleta) {
        this.idAtleta = idAtleta;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_atleta_chart, container, false);
        mHolder = new ViewHolder(view);

        return view;
    }

    @Override
    public void bind() {
        super.bind();

        Hashtable<String, Object> params = new Hashtable<>();
        params.put("id", idAtleta);

        mHolder.load.setVisibility(View.VISIBLE);
        new AsyncOperation(activity, 128, OP_GET_ESTATISTICAS, this).execute(params);
    }

    @Override
    public void unbind() {
        super.unbind();
        // cancelRequest is called on a new AsyncOperation built with the same arguments as in
        // bind, not on the instance that bind started.
        new AsyncOperation(activity, 128, OP_GET_ESTATISTICAS, this).cancelRequest();
    }

    void initChart(JSONArray estatisticas) throws JSONException {
        // The density is cut to a whole number, so on a 2.75 density screen every dp size below is
        // multiplied by 2.
        int dp = (int) activity.getResources().getDisplayMetrics().density;

        // max starts at 1 so the spacer weight stays positive even when every valor is 0; with
        // values 10 and 4, max ends as 10.
        int max = 1;
        for (int i = 0; i < estatisticas.length(); i++) {
            max = Math.max(max, estatisticas.getJSONObject(i).getInt("valor"));
        }

        for (int i = 0; i < estatisticas.length(); i++) {
            JSONObject estatistica = estatisticas.getJSONObject(i);
            int valor = estatistica.getInt("valor");

            LinearLayout row = new LinearLayout(activity);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(0, 4 * dp, 0, 4 * dp);

            TextView titulo = new TextView(activity);
            titulo.setText(estatistica.getString("titulo"));
            titulo.setTextColor(Color.parseColor("#424242"));
            row.addView(titulo, new LinearLayout.LayoutParams(100 * dp, ViewGroup.LayoutParams.WRAP_CONTENT));

            // The bar and the space after it share the row's width as valor and max - valor.
            View bar = new View(activity);
            bar.setBackgroundColor(Color.parseColor("#C8102E"));
            // For valor 4 and max 10 the bar gets weight 4 and the spacer weight 6, so the bar
            // fills 40% of the width that the fixed 100dp title and 40dp value leave.
            row.addView(bar, new LinearLayout.LayoutParams(0, 20 * dp, valor));
            row.addView(new View(activity), new LinearLayout.LayoutParams(0, 20 * dp, max - valor));

            TextView txtValor = new TextView(activity);
            txtValor.setText(String.valueOf(valor));
            txtValor.setTextColor(Color.parseColor("#222222"));
            txtValor.setPadding(8 * dp, 0, 0, 0);
            row.addView(txtValor, new LinearLayout.LayoutParams(40 * dp, ViewGroup.LayoutParams.WRAP_CONTENT));

            mHolder.chart.addView(row);
        }
    }

    /**
     * AsyncOperation already answers on the main thread.
     */
    @Override
    public void CallHandler(int opId, JSONObject response, boolean success) {
        if (success)
            OnAsyncOperationSuccess(opId, response);
        else
            OnAsyncOperationError(opId, response);
    }

    /**
     * Without Status 200 or without numbers, the page says there are none.
     */
    @Override
    public void OnAsyncOperationSuccess(int opId, JSONObject response) {
        if (opId == OP_GET_ESTATISTICAS) {
            mHolder.load.setVisibility(View.GONE);
            // Rows are removed first so that a repeated bind does not draw the chart twice.
            mHolder.chart.removeAllViews();

            // A Status other than 200, or a missing Object or estatisticas, leaves estatisticas
            // null and falls through to the empty message. A JSONException partway through
            // initChart keeps the rows drawn so far and also shows it.
            JSONObject atleta = response.optInt("Status") == 200 ? response.optJSONObject("Object") : null;
            JSONArray estatisticas = atleta != null ? atleta.optJSONArray("estatisticas") : null;
            try {
                if (estatisticas != null && estatisticas.length() > 0) {
                    initChart(estatisticas);
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mHolder.vazio.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void OnAsyncOperationError(int opId, JSONObject response) {
        // There is no opId check here, so any failed request hides the spinner and shows the empty
        // message.
        mHolder.load.setVisibility(View.GONE);
        mHolder.vazio.setVisibility(View.VISIBLE);
    }

    class ViewHolder {
        LinearLayout chart;
        ProgressBar load;
        TextView vazio;

        public ViewHolder(View view) {
            chart = view.findViewById(R.id.view_chart);
            load = view.findViewById(R.id.progress_chart);
            vazio = view.findViewById(R.id.txt_chart_vazio);
        }
    }
}
