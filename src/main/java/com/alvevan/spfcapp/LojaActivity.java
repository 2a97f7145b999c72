/*
 * Shows a store screen. The product list is reloaded through an AsyncOperation on every resume and
 * on each search, and the user's coin balance comes from UserViewModel. CallHandler receives each
 * operation result, packs it into a Message, and handlerOp unpacks it and dispatches it to
 * OnAsyncOperationSuccess or OnAsyncOperationError. On success, the product list is split into one
 * horizontal list per group with a positive id. Items of group 0 instead fill a "my purchases"
 * list, sorted newest first by their acquisition date.
 */
package com.alvevan.spfcapp;

import adapter.AdapterLojaItens;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import data.PositonData;
import data.ProdutoData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Objects;

import models.user.UserModel;

import org.json.JSONException;
import org.json.JSONObject;

import repository.user.UserRepository;

import utils.AsyncOperation;
import utils.TRACKING;
import utils.UTILS;

import galvinex.user.UserViewModel;

public class LojaActivity extends MainActivity implements AsyncOperation.IAsyncOpCallback {

    /**
     * Sent as the opId of the product request and matched in OnAsyncOperationSuccess to recognise
     * its result.
     */
    private final static int OP_GET_PRODUTOS = 0;
    private UserViewModel userViewModel;
    private ViewHolder mHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_loja);
        mHolder = new ViewHolder();
        initAction();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A null search sends no filter, so the full list is reloaded each time the screen comes
        // back, for example after returning from ItemLojaActivity.
        getProdutos(null);
    }

    @Override
    public void bindViewModel() {
        super.bindViewModel();
        UserRepository repo = new UserRepository(activity, prefs);
        userViewModel = ViewModelProviders.of(this).get(UserViewModel.class);
        userViewModel.setmRepository(repo);
        userViewModel.getUserData().observe(this, this::uploadUser);
        // The user data reaches uploadUser through the observer registered just above.
        userViewModel.getUser(false);

    }

    @Override
    public void unBindViewModel() {
        super.unBindViewModel();
        userViewModel.getUserData().removeObservers(this);
    }

    void initAction(){
        // Returning true for Enter consumes the key, so the EditText never receives it and no
        // newline reaches the field.
        mHolder.editSearch.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                // All spaces are stripped, so "a b" is sent as "ab". Text made only of spaces
                // becomes empty and falls back to the unfiltered list.
                String value = mHolder.editSearch.getText().toString().replace(" ", "");
                if (value.length() > 0){
                    getProdutos(value);
                }else
                    getProdutos(null);
            }
            return (keyCode == KeyEvent.KEYCODE_ENTER);
        });

        mHolder.imgSearch.setOnClickListener(v -> {

                String value = mHolder.editSearch.getText().toString().replace(" ", "");
                if (value.length() > 0){
                    getProdutos(value);
                }else
                    getProdutos(null);
        });
    }

    void uploadUser(UserModel userModel){
        int coins = userModel.getMoedas();
        mHolder.moedas.setText(String.valueOf(coins));

        // Re-reads the number just written: 0 or 1 selects the singular string and 2 or more the
        // plural, so 1 shows R.string.moeda and 5 shows R.string.moedas.
        if (Integer.parseInt(mHolder.moedas.getText().toString()) <= 1){
            mHolder.moedasDesc.setText(getResources().getString(R.string.moeda));
        } else {
            mHolder.moedasDesc.setText(getResources().getString(R.string.moedas));
        }
    }

    void getProdutos(String search){
        // The "search" key is added only for a non-null term, so an empty table asks for every
        // product.
        Hashtable ht = new Hashtable();
        if (search != null)
            ht.put("search", search);
        new AsyncOperation(activity, 134, OP_GET_PRODUTOS, this).execute(ht);
    }

    void separeteGrups(List<ProdutoData> itens, List<PositonData> grupos){
        // Clears the previous sections first, so a reload or search replaces the lists instead of
        // appending to them.
        mHolder.produtos.removeAllViews();
        for (PositonData grupo : grupos) {
            initGroup(grupo, itens);
        }
    }

    void initGroup(PositonData grupo, List<ProdutoData> itens){

        // Groups with a positive id become titled sections. Any group with id 0 or below triggers
        // the purchases list, built from items whose group is 0. If the response lists no such
        // group, the purchases list is not built.
        if (grupo.getId() > 0){
            List<ProdutoData> itensGrupos = new ArrayList<>();
            for (ProdutoData item : itens) {
                if (item.getIdGrupo() == grupo.getId())
                    itensGrupos.add(item);
            }
            // A group with no matching items adds no section.
            if (itensGrupos.size() > 0) {
                LayoutInflater inf = LayoutInflater.from(this);
                // Inflated without a parent and attached by the addView below, once the adapter
                // and layout manager are set.
                View main = inf.inflate(R.layout.include_loja_recycler, null, false);

                TextView txtTittle = main.findViewById(R.id.txt_tittle);
                RecyclerView listItens = main.findViewById(R.id.recycle_itens);
                txtTittle.setText(grupo.getTitulo());
                AdapterLojaItens adapter = new AdapterLojaItens(this, itensGrupos, produto -> {
                    // Each product tap sends a tracking operation with the product id and then
                    // opens the item as a store product, not as a purchase.
                    new AsyncOperation(activity, 40, 999, emptyAsync, TRACKING.TRACKING_LOJA_SELECIONAR, produto.getId()).execute();
                    openLojaItem(produto, false);
                });
                listItens.setAdapter(adapter);
                listItens.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
                mHolder.produtos.addView(main);
            }
        }else{
            List<ProdutoData> itensGrupos = new ArrayList<>();
            for (ProdutoData item : itens) {
                if (item.getIdGrupo() == 0)
                    itensGrupos.add(item);
            }
            // Newest first, because date2 is compared with date1. If a parse throws, the dates not
            // yet parsed keep the current time, so an item with an unreadable or null date sorts
            // as if it had just been acquired.
            Collections.sort(itensGrupos, (item1, item2) -> {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Date date1 = new Date();
                Date date2 = new Date();

                try {
                    date1 = sdf.parse(item1.getAdquirido());
                    date2 = sdf.parse(item2.getAdquirido());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return date2.compareTo(date1);
            });

            initMinhasCompras(itensGrupos);
        }

    }

    void openLojaItem(ProdutoData data, boolean isMy){
        Intent intent = new Intent(activity, ItemLojaActivity.class);
        intent.putExtra("id", data.getId());
        intent.putExtra("idCupom", data.getIdCupom());
        intent.putExtra("isMy", isMy);
        try {
            // A value that is not an integer makes parseInt throw. The catch then leaves the extra
            // out instead of stopping the navigation; the same holds for valorST below.
            intent.putExtra("valor", Integer.parseInt(data.getValor()));
        }catch (Exception ex){}
        try {
            intent.putExtra("valorST", Integer.parseInt(data.getValorST()));
        }catch (Exception ex){}
        try {
            intent.putExtra("tipoValor", data.getTipoValor());
        }catch (Exception ex){}


        startActivity(intent);
    }

    void initMinhasCompras(List<ProdutoData> itens){
        // The purchases section is only ever made visible here and is never hidden again, even
        // when a later load has fewer items.
        mHolder.minhasComprasView.setVisibility(View.VISIBLE);
        AdapterLojaItens adapter = new AdapterLojaItens(this, itens, produto -> {
            openLojaItem(produto, true);
        });
        mHolder.minhasCompras.setAdapter(adapter);
        mHolder.minhasCompras.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
    }

    class ViewHolder{
        View minhasComprasView = findViewById(R.id.view_minhas_compras);
        RecyclerView minhasCompras = findViewById(R.id.recycle_minhas_compras);
        TextView moedas = findViewById(R.id.txt_moedas);
        TextView moedasDesc = findViewById(R.id.txt_moedas_des);
        LinearLayout produtos = findViewById(R.id.view_loja);
        ImageView imgSearch = findViewById(R.id.img_search);
        EditText editSearch = findViewById(R.id.edt_search);

    }

    @Override
    public void CallHandler(int opId, JSONObject response, boolean isSucess) {
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putInt("opId", opId);
        bundle.putString("response", response.toString());
        bundle.putBoolean("success", isSucess);
        msg.setData(bundle);
        handlerOp.sendMessage(msg);
    }

    @Override
    public void OnAsyncOperationSuccess(int opId, JSONObject ret) {
        switch (opId){
            case OP_GET_PRODUTOS:
                int status = 0;

                // status starts at 0, so a response without "Status" or with a non-200 value
                // leaves the current lists unchanged.
                if (ret.has("Status")) {
                    try {
                        status = ret.getInt("Status");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (ret.has("Object") && status == 200){
                    try {
                        Gson gson = new Gson();
                        JSONObject resp = ret.getJSONObject("Object");
                        // itens and grupos arrive as JSON strings inside Object and are each
                        // parsed by Gson, which gives null for an empty string.
                        ProdutoData[] itens = gson.fromJson(resp.getString("itens"), ProdutoData[].class);
                        PositonData[] grupos = gson.fromJson(resp.getString("grupos"), PositonData[].class);

                        // Both arrays are required. If either one is null, or getString throws
                        // because a key is missing, the screen keeps its previous content.
                        if (itens != null && grupos != null){
                            List<ProdutoData> itensList = new ArrayList<>(Arrays.asList(itens));
                            List<PositonData> gruposList = new ArrayList<>(Arrays.asList(grupos));
                            separeteGrups(itensList, gruposList);
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }
                break;
        }
    }
    /**
     * Built with the Handler(Callback) constructor, which binds it to the Looper of the thread
     * creating the activity instance. On Android that is the main thread, so the dispatch runs
     * where views may be touched.
     */
    private final Handler handlerOp = new Handler(message -> {
        int opId; JSONObject response; boolean success;

        try{
            opId = message.getData().getInt("opId");
            // Rebuilds the JSONObject from its string form. A malformed string is logged, and the
            // message is dropped with false.
            response = new JSONObject(Objects.requireNonNull(message.getData().getString("response")));
            success = message.getData().getBoolean("success");
        } catch (JSONException e) {
            UTILS.DebugLog("Error", "Error getting handlers params." );
            return false;
        }

        if (success)
            OnAsyncOperationSuccess(opId, response);
        else{
            OnAsyncOperationError(opId, response);
        }
        // Returning false lets the Handler's own handleMessage run after the callback as well.
        return false;
    });

    @Override
    public void OnAsyncOperationError(int opId, JSONObject ret) {

    }
}
