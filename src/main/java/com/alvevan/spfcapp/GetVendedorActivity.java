/*
 * Lists sellers a page at a time, filtered by the text typed into a search box, and returns the
 * chosen seller to the calling activity as the activity result. Each text change resets the list
 * and asks for page 1 of the new term, while scrolling to the bottom appends the next page through
 * the adapter's Botton callback. search, currentPage, adapter and isSearching are shared between
 * the text watcher and the request callback, so a stale reply can be dropped and text typed during
 * a request can be searched afterwards. Picking a seller puts its id and name on the starting
 * Intent and finishes with RESULT_OK.
 */
package com.alvevan.spfcapp;

import adapter.VendedorAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import data.VendedorData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import utils.AsyncOperation;

public class GetVendedorActivity extends MainActivity {

    ViewHolder mHolder;
    VendedorAdapter adapter;
    /**
     * The next page to request is 1-based; it is reset to 1 on each new search and raised by one
     * each time the list reaches its bottom.
     */
    int currentPage = 1;
    /**
     * The term of the search now shown; when it is empty, no "search" parameter is sent and all
     * sellers are listed.
     */
    String search = "";
    /**
     * True from the moment a new search is sent until its reply arrives. Text changes in that
     * window start no request; the reply then searches the text left in the box.
     */
    boolean isSearching = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_vendedor);

        mHolder = new ViewHolder();
        // The first request uses an empty term and does not set isSearching, so the first text
        // change can start a request at once.
        getVendedores(currentPage);

        mHolder.text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the adapter makes the next reply create a new list instead of appending
                // to the old one.
                if (!isSearching) {
                    currentPage = 1;
                    search = String.valueOf(s);
                    adapter = null;
                    mHolder.view.setAdapter(null);
                    getVendedores(currentPage);
                    isSearching = true;
                }
            }
        });
    }

    /**
     * Every request, whether a new search or a further page, uses this one callback. The term is
     * captured in termo so a reply can be matched to the search now shown.
     */
    void getVendedores(int page) {
        Hashtable params = new Hashtable();

        params.put("page", page);

        if (!search.isEmpty())
            params.put("search", search);
        final String termo = search;

        new AsyncOperation(activity, 115, 1, new AsyncOperation.IAsyncOpCallback() {
            @Override
            public void CallHandler(int opId, JSONObject response, boolean success) {
                // A reply for a term no longer searched (a page asked before the search changed)
                // is dropped, so it cannot become or join the new list.
                if (!termo.equals(search))
                    return;
                isSearching = false;
                // Text typed while this search was on its way is searched now, in place of this
                // reply.
                String texto = String.valueOf(mHolder.text.getText());
                // For example, if "ana" is typed while the empty-term request is on its way, its
                // reply finds "ana" in the box and searches "ana" from page 1 instead of showing
                // all sellers.
                if (!texto.equals(search)) {
                    currentPage = 1;
                    search = texto;
                    adapter = null;
                    mHolder.view.setAdapter(null);
                    getVendedores(currentPage);
                    isSearching = true;
                    return;
                }
                if (success) {
                    this.OnAsyncOperationSuccess(opId, response);
                } else {
                    this.OnAsyncOperationError(opId, response);
                }
            }

            @Override
            public void OnAsyncOperationSuccess(int opId, JSONObject response) {
                if (response.has("Object")) {
                    try {
                        Gson gson = new Gson();
                        VendedorData[] vendedores = gson.fromJson(String.valueOf(response.getJSONArray("Object")), VendedorData[].class);

                        List<VendedorData> rawData = new ArrayList<>(Arrays.asList(vendedores));
                        // An empty page leaves the list as it is.
                        if (rawData.size() > 0) {
                            // The first non-empty page of a search creates the adapter and layout
                            // manager; later pages of the same term are appended through addData.
                            if (adapter == null) {
                                // passa a lista de vendedores para o adapter
                                adapter = new VendedorAdapter(activity, rawData, new VendedorAdapter.Interaction() {
                                    @Override
                                    public void onClick(int id, String nome) {
                                        passVendedor(id, nome);
                                    }

                                    @Override
                                    public void Botton() {
                                        // Called by the adapter when the list reaches its bottom.
                                        // It asks for the next page of the current term, which
                                        // joins the list through addData.
                                        currentPage++;
                                        getVendedores(currentPage);
                                    }
                                });
                                mHolder.view.setAdapter(adapter);
                                // config layout
                                mHolder.view.setLayoutManager(
                                        new LinearLayoutManager(
                                                activity,
                                                RecyclerView.VERTICAL,
                                                false
                                        )
                                );
                            } else {
                                adapter.addData(rawData);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void OnAsyncOperationError(int opId, JSONObject response) {

            }
        }).execute(params);
    }

    /**
     * Reuses the Intent that started this activity to return idVendedor and nomeVendedor, then
     * closes the screen.
     */
    void passVendedor(int IdVendedor, String nomeVendedor) {
        Intent intent = getIntent();
        intent.putExtra("idVendedor", IdVendedor);
        intent.putExtra("nomeVendedor", nomeVendedor);

        setResult(RESULT_OK, intent);
        finish();
    }

    class ViewHolder {
        EditText text = findViewById(R.id.edt_vend_search);
        RecyclerView view = findViewById(R.id.list_results_vend);
    }
}
