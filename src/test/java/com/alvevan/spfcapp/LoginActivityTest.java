/*
 * Drives the login screen with the Tela helpers against the StandIn server. The three flows are
 * sign-in with a wrong and then a right password, the forgotten-password form, and the sign-up
 * form's terms links and terms box. Each flow opens a fresh LoginActivity with abrir. Outcomes are
 * read from shown messages, the shared preference store or the server's user table.
 */
package com.alvevan.spfcapp;

import static apiserver.Tela.*;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import apiserver.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Rule
    public StandIn standIn = new StandIn();

    /** Login (1): a wrong password is refused; the right one opens the menu, which asks about notifications (50). */
    @Test
    public void signInOpensTheMenuAndAsksForNotifications() {
        LoginActivity login = abrir(LoginActivity.class, null);
        // One create_account tap comes before typing the credentials. LaunchTest taps it twice to
        // reach the name field, so the button switches between forms.
        clicar(login, R.id.create_account);
        digitar(login, R.id.login_email, StandIn.EMAIL);
        digitar(login, R.id.login_password, "errada");
        clicar(login, R.id.login_enter);
        mostrou("E-mail ou senha incorretos.");

        digitar(login, R.id.login_password, StandIn.SENHA);
        clicar(login, R.id.login_enter);
        abrir(StartMenuActivity.class, abriu(login, StartMenuActivity.class));
        AlertDialog optIn = (AlertDialog) mostrou("Deseja receber as notificações");
        // The preference is checked for "1" first, so the later "0" must come from the negative
        // answer and not from a value that was already stored.
        StandIn.until(() -> "1".equals(MainActivity.prefs.getString("prts_need_to_update_apns", "")));
        optIn.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        StandIn.until(() -> "0".equals(MainActivity.prefs.getString("prts_need_to_update_apns", "")));
    }

    /** Forgot password (39): an unknown e-mail is refused, a known one gets the instructions. */
    @Test
    public void forgotPasswordSendsTheInstructions() {
        LoginActivity login = abrir(LoginActivity.class, null);
        clicar(login, R.id.create_account);
        clicar(login, R.id.txt_forgot);
        digitar(login, R.id.login_email, "ninguem@exemplo.com.br");
        // The unknown address is refused before the known one is tried, so both replies of the
        // same form are covered in one pass.
        clicar(login, R.id.login_enter);
        mostrou("Não encontramos uma conta com este e-mail.");
        digitar(login, R.id.login_email, StandIn.EMAIL);
        clicar(login, R.id.login_enter);
        mostrou("Enviamos para " + StandIn.EMAIL);
    }

    /** "Comece Agora" opens the sign-up; the terms links show their texts (98); without the terms box it only marks the box. */
    @Test
    public void termsLinksAndTheTermsBox() {
        LoginActivity login = abrir(LoginActivity.class, null);
        clicar(login, R.id.login_enter);
        assertTrue(login.findViewById(R.id.login_nome).isShown());
        TextView termos = login.findViewById(R.id.txt_regulamentos);
        // The terms text holds its clickable spans in order: the first shows the terms of use and
        // the second the privacy policy, as the asserted headings show.
        ClickableSpan[] links = ((Spanned) termos.getText()).getSpans(0, termos.length(), ClickableSpan.class);
        links[0].onClick(termos);
        mostrou("<h2>Termos de uso");
        links[1].onClick(termos);
        mostrou("<h2>Política de privacidade");

        digitar(login, R.id.login_nome, "Ana Lima");
        digitar(login, R.id.login_email, "ana@exemplo.com.br");
        digitar(login, R.id.login_password, "segredo1");
        digitar(login, R.id.login_password_confirm, "segredo1");
        clicar(login, R.id.login_enter);
        // Every field is valid, so only the unticked terms box is left to block the sign-up. The
        // error on the box, and no user for the address afterwards, show that no account was made.
        StandIn.until(() -> ((CheckBox) login.findViewById(R.id.confirm_terms)).getError() != null);
        assertNull(standIn.server().usuario("ana@exemplo.com.br"));
    }
}
