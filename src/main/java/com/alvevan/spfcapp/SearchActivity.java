/*
 * Shows a filter screen with two toggle lists, segments and products, each filled by its own
 * background request, and hands the chosen ids back to the caller. onCreate binds the views,
 * starts both requests and wires the "select all" and "clear all" labels. Each success callback
 * builds a FilterToggleAdapter and installs it, so the adapter fields stay null until their
 * response arrives. The apply menu item reads the toggled items from both adapters, turns them
 * into id arrays and returns them as the activity result before finishing.
 */
package com.alvevan.spfcapp;

import adapter.FilterToggleAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import data.FilterData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import utils.AsyncOperation;

public class SearchActivity extends MainActivity {

    ViewHolder holder;
    private FilterToggleAdapter segmentosAdapter, produtosAdapter;
    /**
     * Static, so the value is shared by every instance of this screen and outlives any single one
     * of them.
     */
    private static String toSearch = "";

    public SearchActivity() {
    }

    public static String getToSearch() {
        return toSearch;
    }

    public static void setToSearch(String toSearch) {
        SearchActivity.toSearch = toSearch;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        // ViewHolder looks its views up with findViewById, so it must be built after
        // setContentView or every field would be null.
        holder = new ViewHolder();
        // Both requests run in the background, so the adapters can still be null when a label is
        // tapped; the listeners set below check for that.
        getSegmentos();
        getProdutos();
        initAction();
        setSupportActionBar(holder.tolbar);
        setTitle("Filtros");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_aplicar, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_aplicar:
                apply();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    void initAction() {
        // The label text doubles as the state. While it starts with "L" ("Limpar Tudo"), a tap
        // untoggles every segment and switches the label to "Selecionar Tudo"; any other text
        // toggles all on and switches back. Taps before the segment list has loaded do nothing.
        holder.limparSegmentos.setOnClickListener(v -> {
          if (segmentosAdapter != null) {
            if (holder.limparSegmentos.getText().toString().startsWith("L")) {
              segmentosAdapter.setToggle(false);
              holder.limparSegmentos.setText("Selecionar Tudo");
            } else {
              segmentosAdapter.setToggle(true);
              holder.limparSegmentos.setText("Limpar Tudo");
            }
          }
        });

      // Same label-driven toggle, applied to the product list.
      holder.limparProdutos.setOnClickListener(v -> {
        if (produtosAdapter != null) {
          if (holder.limparProdutos.getText().toString().startsWith("L")) {
            produtosAdapter.setToggle(false);
            holder.limparProdutos.setText("Selecionar Tudo");
          } else {
            produtosAdapter.setToggle(true);
            holder.limparProdutos.setText("Limpar Tudo");
          }
        }
      });
    }

    void getSegmentos() {
      AsyncOperation async = new AsyncOperation(activity, 62, 0, new AsyncOperation.IAsyncOpCallback() {
          @Override
          public void CallHandler(int opId, JSONObject response, boolean success) {
            if(success) {
              OnAsyncOperationSuccess(opId, response);
            } else {
              OnAsyncOperationError(opId, response);
            }
          }

          @Override
          public void OnAsyncOperationSuccess(int opId, JSONObject response) {
            try {
                // The "Object" field holds the segment array as a JSON string, which Gson maps to
                // FilterData objects. getString throws JSONException when the field is absent, and
                // that exception is only printed.
                FilterData[] segmentos = new Gson().fromJson(response.getString("Object"), FilterData[].class);
              List<FilterData> list = Arrays.asList(segmentos);
              // Arrays.asList gives a fixed-size view of the array, so the items are copied into
              // an ArrayList that the adapter can change.
              List list2 = new ArrayList(list);

              segmentosAdapter = new FilterToggleAdapter(list2, SearchActivity.this, R.layout.adapter_filter_toggle);
              // Segments start with every item toggled on; the product adapter below is left in
              // its default state.
              segmentosAdapter.setToggle(true);
              holder.segmentos.setAdapter(segmentosAdapter);
              holder.segmentos.setLayoutManager(new LinearLayoutManager(SearchActivity.this, RecyclerView.VERTICAL, false));

            } catch (JSONException e) {
              e.printStackTrace();
            }
          }

          // A failed request leaves the list empty and the adapter null, so apply sends an empty
          // array for it.
          @Override
          public void OnAsyncOperationError(int opId, JSONObject response) {

          }
        });

      async.execute();
    }

    void getProdutos() {
      AsyncOperation async = new AsyncOperation(activity, 69, 1, new AsyncOperation.IAsyncOpCallback() {
            @Override
            public void CallHandler(int opId, JSONObject response, boolean success) {
                if(success) {
                  OnAsyncOperationSuccess(opId, response);
                } else {
                  OnAsyncOperationError(opId, response);
                }
            }

            @Override
            public void OnAsyncOperationSuccess(int opId, JSONObject response) {
                try {
                    // Same parsing as for segments: the "Object" string is mapped to a FilterData
                    // array and then copied into a growable list.
                    FilterData[] produtos = new Gson().fromJson(response.getString("Object"), FilterData[].class);
                    List<FilterData> list = Arrays.asList(produtos);
                    List list2 = new ArrayList(list);
                    produtosAdapter =  new FilterToggleAdapter(list2, SearchActivity.this, R.layout.adapter_filter_toggle);

                  holder.produtos.setAdapter(produtosAdapter);
                  holder.produtos.setLayoutManager(new LinearLayoutManager(SearchActivity.this, RecyclerView.VERTICAL, false));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void OnAsyncOperationError(int opId, JSONObject response) {

            }
        });

      async.execute();
    }

    /**
     * Hands the selected ids back through the intent that started this screen, under the keys
     * "segmentos" and "produtos", as int arrays. A list not loaded gives an empty array.
     */
    void apply() {
      List<FilterData> segmentos = segmentosAdapter != null ? segmentosAdapter.getToggled() : new ArrayList<>();
      List<FilterData> produtos = produtosAdapter != null ? produtosAdapter.getToggled() : new ArrayList<>();

      int[] filter1 = copyListToArray(segmentos);

      int[] filter2 = copyListToArray(produtos);


      // The result reuses the intent that started this screen, so any extras it arrived with go
      // back alongside the two id arrays.
      Intent intent = getIntent();

      intent.putExtra("segmentos", filter1);
      intent.putExtra("produtos", filter2);
      setResult(RESULT_OK, intent);

      Log.d("Recipe_Filters", "segmentos1: " + Arrays.toString(filter1) + " produtos1: " + Arrays.toString(filter2));

      finish();
    }

    /**
     * Maps each item to its id in list order. For items with ids 4 and 9 the result is {4, 9}, and
     * an empty list gives an empty array.
     */
    public int[] copyListToArray(List<FilterData> data) {
      int[] result = new int[data.size()];
      for (int i = 0; i < data.size(); i++) {
        result[i] = data.get(i).getId();
      }
      return result;
    }

    class ViewHolder {

        Toolbar tolbar;
        TextView limparSegmentos, limparProdutos;
        RecyclerView segmentos, produtos;

        public ViewHolder() {
            tolbar= findViewById(R.id.topbar);
            limparSegmentos= findViewById(R.id.txt_limpar_segmentos);
            segmentos= findViewById(R.id.recycler_segmentos);
            limparProdutos= findViewById(R.id.txt_limpar_produtos);
            produtos= findViewById(R.id.recycler_produtos);
        }
    }
}
