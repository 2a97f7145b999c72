/*
 * Sets activity_selecionar_jogador as the content view and adds no other behaviour to
 * AppCompatActivity.
 */
package com.alvevan.spfcapp;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class SelecionarJogadorActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selecionar_jogador);
    }
}
