/*
 * Robolectric tests cover the configuration screen, profile editing and the socio check. Each test
 * signs in through entrar in setUp, drives one screen with the Tela helpers, and checks both the
 * views and the user record read back from the StandIn server. The screens show stored values as
 * hints, which dica reads. usuario() fetches the record anew on each call, so writes are checked
 * where they land.
 */
package com.alvevan.spfcapp;

import static apiserver.Tela.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import apiserver.StandIn;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Configuration, profile edit and socio screens, with the seed user signed in. */
@RunWith(RobolectricTestRunner.class)
public class ConfigurationActivityTest {

    @Rule
    public StandIn standIn = new StandIn();

    @Before
    public void setUp() {
        entrar();
    }

    /**
     * Returns the view's hint as text; a view with no hint makes toString throw.
     */
    private static String dica(Activity tela, int id) {
        return ((TextView) tela.findViewById(id)).getHint().toString();
    }

    /**
     * The server's current record for the signed-in e-mail, read again on each call.
     */
    private JSONObject usuario() {
        return standIn.server().usuario(StandIn.EMAIL);
    }

    /** The stored profile, the terms documents (140, 98), the password change (37), "Alterar dados". */
    @Test
    public void configuration() {
        ActivityController<ConfigurationActivity> controller = Robolectric.buildActivity(ConfigurationActivity.class).setup();
        ConfigurationActivity tela = controller.get();
        // A name hint appearing is the sign that the stored profile has loaded into the screen.
        StandIn.until(() -> ((TextView) tela.findViewById(R.id.txt_conf_nome)).getHint() != null);
        assertEquals("(11)98765-4321", dica(tela, R.id.txt_conf_telefone));
        assertEquals("20/05/1990", dica(tela, R.id.txt_conf_data));
        assertEquals("Masculino", dica(tela, R.id.txt_conf_genero));

        ViewGroup termos = tela.findViewById(R.id.view_terms);
        StandIn.until(() -> termos.getChildCount() == 2);
        assertEquals("Política de privacidade", ((TextView) termos.getChildAt(1).findViewById(R.id.txt_term_item)).getText());
        termos.getChildAt(1).performClick();
        mostrou("<h2>Política de privacidade");

        // The first pass repeats a different password and must be refused; the second repeats
        // "nova1234" and is accepted.
        for (String repetida : new String[] {"outra123", "nova1234"}) {
            clicar(tela, R.id.view_alterar_senha);
            Dialog senha = ShadowDialog.getLatestDialog();
            ((EditText) senha.findViewById(R.id.edt_nova_senha)).setText("nova1234");
            ((EditText) senha.findViewById(R.id.edt_repetir_senha)).setText(repetida);
            senha.findViewById(R.id.btn_trocar_senha).performClick();
            mostrou(repetida.equals("nova1234") ? "Senha atualizada" : "As senhas não conferem");
        }
        // back on the screen, no old message shows again
        int mostrados = ShadowDialog.getShownDialogs().size();
        controller.pause().resume();
        assertEquals(mostrados, ShadowDialog.getShownDialogs().size());
        clicar(tela, R.id.view_alterar_dados);
        abriu(tela, EditarPerfilActivity.class);
    }

    /** Edit: a wrong e-mail is refused; masked fields go out unmasked (164, 37); a gallery photo (33). */
    @Test
    public void editProfile() throws Exception {
        EditarPerfilActivity tela = abrir(EditarPerfilActivity.class, null);
        StandIn.until(() -> "Torcedor Exemplo".equals(texto(tela, R.id.txt_perfil_nome)));
        assertEquals("(11)98765-4321", dica(tela, R.id.edt_telefone));
        assertEquals("20/05/1990", dica(tela, R.id.edt_nascimento));
        assertEquals(2, ((Spinner) tela.findViewById(R.id.edt_genero)).getSelectedItemPosition());
        digitar(tela, R.id.edt_cpf, "12345678909");
        digitar(tela, R.id.edt_email, "torcedor.exemplo");
        clicar(tela, R.id.btn_concluir);
        // The e-mail check runs before anything is sent, which the empty CPF on the server
        // confirms.
        StandIn.until(() -> ((EditText) tela.findViewById(R.id.edt_email)).getError() != null);
        assertEquals("Coloque um email valido", ((EditText) tela.findViewById(R.id.edt_email)).getError());
        assertEquals("", usuario().optString("cpf"));

        digitar(tela, R.id.edt_email, "");
        digitar(tela, R.id.edt_telefone, "11912345678");
        digitar(tela, R.id.edt_nascimento, "14031991");
        // Masks are applied while typing: 12345678909 shows as 123.456.789-09, 11912345678 as
        // (11)91234-5678 and 14031991 as 14/03/1991.
        assertEquals("123.456.789-09", texto(tela, R.id.edt_cpf));
        assertEquals("(11)91234-5678", texto(tela, R.id.edt_telefone));
        assertEquals("14/03/1991", texto(tela, R.id.edt_nascimento));
        clicar(tela, R.id.btn_concluir);
        mostrou("Usuário atualizado com sucesso!");
        // the wrong e-mail never reached the server
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            TextView msg = shown.findViewById(android.R.id.message);
            org.junit.Assert.assertFalse(msg != null && msg.getText().toString().startsWith("E-mail inválido."));
        }
        // The server receives the digits without the mask. The date turns from 14/03/1991 into
        // 1991-03-14.
        assertEquals("12345678909", usuario().optString("cpf"));
        assertEquals("1991-03-14", usuario().optString("dn"));

        // Both permissions are granted up front, so the photo chooser opens without a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        clicar(tela, R.id.view_trocar_foto);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        File foto = new File(tela.getCacheDir(), "galeria.png");
        // A PNG copied into the cache stands as the picked gallery file, and its URI is returned
        // as the result of the started intent.
        Files.copy(Paths.get("stubs/apiserver/placeholder.png"), foto.toPath());
        shadowOf(tela).receiveResult(iniciada(tela), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(foto)));
        // The upload has finished once the server's img field ends in .png.
        StandIn.until(() -> usuario().optString("img").endsWith(".png"));
    }

    /** Socio: the CPF is checked, then 164 and 144; only a member's CPF makes a member (37, 145). */
    @Test
    public void socio() {
        SocioTorcedorActivity tela = abrir(SocioTorcedorActivity.class, null);
        EditText cpf = tela.findViewById(R.id.edt_socio_cpf);
        clicar(tela, R.id.btn_socio_confirm);
        assertEquals("Coloque seu CPF aqui", cpf.getError());
        // Six digits are too short for a CPF, so the format check fails before any request.
        cpf.setText("123456");
        clicar(tela, R.id.btn_socio_confirm);
        assertEquals("Coloque um CPF valido", cpf.getError());

        // A well-formed CPF with no member on the server is refused, and socioTorcedor stays 0.
        cpf.setText("12345678909");
        clicar(tela, R.id.btn_socio_confirm);
        mostrou("Não encontramos um sócio torcedor com este CPF.");
        assertEquals(0, usuario().optInt("socioTorcedor"));

        // The member is added in the masked form, while the field holds bare digits, so the match
        // must work across the two forms.
        standIn.server().addSocio("123.456.789-09");
        clicar(tela, R.id.btn_socio_confirm);
        StandIn.until(() -> usuario().optInt("socioTorcedor") == 1);
        assertEquals("Ativo", usuario().optString("socioStatus"));
        // Once membership is confirmed, the value stored under this pref key holds the text
        // chave-socio-local.
        org.junit.Assert.assertTrue(MainActivity.prefs.getString("prts:socio:11Ejguys#$%#d124ggs@R*ˆˆ@", "").contains("chave-socio-local"));
    }
}
