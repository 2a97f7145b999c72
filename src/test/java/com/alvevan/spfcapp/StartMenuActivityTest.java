/*
 * Drives StartMenuActivity under Robolectric against the server held by the StandIn rule, normally
 * after entrar() has run. The flows open the menu with abrir and click views with clicar, then
 * poll with StandIn.until, because replies arrive asynchronously. The private helper menu(item)
 * brings up the side menu once its two banners have loaded, and can stack the profile screen on
 * top of it. Started activities are read back through abriu or iniciada, and their results go back
 * to the menu through shadowOf(...).receiveResult. Some tests then check server state through
 * standIn.server() or a follow-up pedir request.
 */
package com.alvevan.spfcapp;

import static apiserver.Tela.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import apiserver.StandIn;

import fragments.GamesFragment;
import fragments.HomeFragment;
import fragments.MenuLateralFragment;
import fragments.PerfilFragment;
import fragments.TimeFragment;
import fragments.VideosFragment;

import informations.UserInformation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The main menu with the seed user: tabs, side menu, profile, notifications. */
@RunWith(RobolectricTestRunner.class)
public class StartMenuActivityTest {

    /**
     * Each test gets its own rule instance; the standIn.stop() and standIn.server() calls below
     * act on it.
     */
    @Rule
    public StandIn standIn = new StandIn();

    /** The menu on its profile tab (the side menu), with the screen of item stacked on it. */
    private static StartMenuActivity menu(int item) {
        // entrar() runs before abrir, so the menu starts with the seed user already entered.
        entrar();
        StartMenuActivity menu = abrir(StartMenuActivity.class, null);
        clicar(menu, R.id.perfil);
        // Waiting for exactly two children in banner_news means the shop banners (165) have
        // arrived, so sideMenu can index children 0 and 1 safely.
        StandIn.until(() -> menu.findViewById(R.id.banner_news) != null
                && ((ViewGroup) menu.findViewById(R.id.banner_news)).getChildCount() == 2);
        // Item 0 means no side-menu entry is clicked; sideMenu and logout use it to get the bare
        // side menu.
        if (item != 0) {
            clicar(menu, item);
            // The wait ends only when PerfilFragment is on top and its points field reads 120, so
            // the profile's data has loaded and not just its fragment.
            StandIn.until(() -> topo(menu) instanceof PerfilFragment && menu.findViewById(R.id.txt_club_points) != null
                    && "120".equals(texto(menu, R.id.txt_club_points)));
        }
        return menu;
    }

    /** The five tabs swap the fragments; back closes a stacked one, then asks to close the app. */
    @Test
    public void tabsAndBack() {
        entrar();
        StartMenuActivity menu = abrir(StartMenuActivity.class, null);
        // abas and telas are parallel arrays: clicking abas[i] must put telas[i] on top, e.g.
        // R.id.time must give TimeFragment.
        int[] abas = {R.id.videos, R.id.functions, R.id.time, R.id.home, R.id.perfil};
        Class<?>[] telas = {VideosFragment.class, GamesFragment.class, TimeFragment.class, HomeFragment.class, MenuLateralFragment.class};
        for (int i = 0; i < abas.length; i++) {
            clicar(menu, abas[i]);
            // Copied into a local so the lambda captures an effectively final value rather than
            // the changing loop index.
            Class<?> tela = telas[i];
            StandIn.until(() -> topo(menu).getClass() == tela);
        }
        // The loop ends on the perfil tab, so the side menu's menu_perfil entry can be clicked.
        StandIn.until(() -> menu.findViewById(R.id.menu_perfil) != null);
        clicar(menu, R.id.menu_perfil);
        StandIn.until(() -> topo(menu) instanceof PerfilFragment);
        // The first back pops the stacked PerfilFragment and returns to the side menu; the second,
        // with nothing stacked, shows the close prompt.
        menu.onBackPressed();
        StandIn.until(() -> topo(menu) instanceof MenuLateralFragment);
        menu.onBackPressed();
        // Confirming the prompt with the positive button must finish the activity.
        botao(mostrou("Você deseja fechar o app?"), DialogInterface.BUTTON_POSITIVE);
        StandIn.until(menu::isFinishing);
    }

    /** The side menu: the user, the shop banners (165) and their links, and each item's screen. */
    @Test
    public void sideMenu() {
        StartMenuActivity menu = menu(0);
        assertEquals("Torcedor Exemplo", texto(menu, R.id.menu_txt_user));
        assertEquals("Torcedor", texto(menu, R.id.menu_txt_nivel));
        ViewGroup banners = menu.findViewById(R.id.banner_news);
        assertEquals("Ingressos", texto(banners.getChildAt(0), R.id.txt_banner_loja));
        // The first banner opens NavegadorActivity with its page in the link extra; the second
        // starts an intent whose data string ends with the path of news 101.
        banners.getChildAt(0).performClick();
        assertTrue(abriu(menu, NavegadorActivity.class).getStringExtra("link").endsWith("content/paginas/ingressos.html"));
        banners.getChildAt(1).performClick();
        assertTrue(iniciada(menu).getDataString().endsWith("content/noticias/101.html"));

        // Each side-menu item must start its own activity, checked in the same index order as
        // telas.
        int[] itens = {R.id.menu_configuration, R.id.menu_ranking, R.id.menu_loja, R.id.menu_socio, R.id.menu_audio};
        Class<?>[] telas = {ConfigurationActivity.class, RankingActivity.class, LojaActivity.class,
                SocioTorcedorActivity.class, PlaylistActivity.class};
        for (int i = 0; i < itens.length; i++) {
            clicar(menu, itens[i]);
            abriu(menu, telas[i]);
        }
        // Tapping the user picture leads to the profile screen, as menu_perfil does.
        clicar(menu, R.id.user_image_menu);
        StandIn.until(() -> topo(menu) instanceof PerfilFragment);
    }

    /** Logout ends the session (90) and clears the stored user; without the server it still does. */
    @Test
    public void logout() {
        // Runs twice: with vez 0 the server is up, and with vez 1 standIn.stop() runs first, so
        // logout is checked both with a reply and without one.
        for (int vez = 0; vez < 2; vez++) {
            StartMenuActivity menu = menu(0);
            // Read before logout, because afterwards the old session id is needed to ask the
            // server whether the session still exists.
            int sessao = UserInformation.getSessionId();
            if (vez == 1) {
                standIn.stop();
            }
            clicar(menu, R.id.menu_sair);
            botao(mostrou("Você realmente deseja sair?"), DialogInterface.BUTTON_POSITIVE);
            abriu(menu, SplashActivity.class);
            assertTrue(menu.isFinishing());
            // In both passes the stored-user key must be gone from the prefs.
            assertFalse(MainActivity.prefs.containsKey("prts:user:OIH@!*#$*!9198efkpfdanDQW2"));
            if (vez == 0) {
                // Only the first pass still has a server to ask; request 90 with the old sId must
                // then report the session as not found.
                assertEquals("Sessão não encontrada.", pedir(90, "sId", sessao).optString("msg"));
            }
        }
    }

    /** The profile: name, coins and level; the badges (122) page by page, and a badge's dialog. */
    @Test
    public void profileAndBadges() {
        StartMenuActivity menu = menu(R.id.menu_perfil);
        assertEquals("Torcedor Exemplo", texto(menu, R.id.txt_perfil_nome));
        assertEquals("moedas", texto(menu, R.id.txt_moedas_des));
        RecyclerView badges = menu.findViewById(R.id.recycler_perfil_medals);
        // Six items in the adapter means the badge pages have been fetched; tapping the first one
        // must show a dialog titled Bem-vindo.
        StandIn.until(() -> badges.getAdapter() != null && badges.getAdapter().getItemCount() == 6);
        badges.getChildAt(0).findViewById(R.id.img_image_gallery).performClick();
        assertEquals("Bem-vindo", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_tittle)).getText().toString());
    }

    /**
     * Writes a 16x16 ARGB_8888 bitmap as a JPEG at quality 90 into arquivo, giving the camera and
     * gallery flows an image file that can be decoded.
     */
    private static void foto(File arquivo) throws IOException {
        try (FileOutputStream out = new FileOutputStream(arquivo)) {
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** The profile photo from the camera (CameraActivity) or the gallery is uploaded (33) and shown. */
    @Test
    public void profilePhotoFromCameraAndGallery() throws IOException {
        // Both permissions are granted before the profile opens, so the camera and gallery choices
        // below run with them in place.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        StartMenuActivity menu = menu(R.id.menu_perfil);
        clicar(menu, R.id.view_trocar_foto);
        // Item 0 of the photo dialog is the camera choice; item 1, used later, is the gallery.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        Intent pedido = abriu(menu, CameraActivity.class);
        CameraActivity camera = abrir(CameraActivity.class, pedido);
        // iniciada(camera) gives the capture intent that CameraActivity started; foto then fills
        // camera.photo before the result comes back, as a real capture would.
        Intent captura = iniciada(camera);
        foto(camera.photo);
        // A RESULT_OK for the capture makes CameraActivity finish with a result intent, which is
        // passed on to the menu as the reply to its own request.
        shadowOf(camera).receiveResult(captura, Activity.RESULT_OK, null);
        assertTrue(camera.isFinishing());
        shadowOf(menu).receiveResult(pedido, Activity.RESULT_OK, shadowOf(camera).getResultIntent());
        // The upload has landed once the user's img on the server ends in .jpg; that value is kept
        // so the gallery upload can be told apart from it.
        StandIn.until(() -> standIn.server().usuario(StandIn.EMAIL).optString("img").endsWith(".jpg"));
        String primeira = standIn.server().usuario(StandIn.EMAIL).optString("img");

        clicar(menu, R.id.view_trocar_foto);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        pedido = iniciada(menu);
        assertEquals(Intent.ACTION_GET_CONTENT, pedido.getAction());
        File escolhida = new File(menu.getCacheDir(), "galeria.jpg");
        foto(escolhida);
        shadowOf(menu).receiveResult(pedido, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(escolhida)));
        // A changed img shows that the gallery pick was uploaded as a new file; after that the
        // profile image view must hold a bitmap.
        StandIn.until(() -> !standIn.server().usuario(StandIn.EMAIL).optString("img").equals(primeira));
        StandIn.until(() -> ((ImageView) menu.findViewById(R.id.img_perfil)).getDrawable() instanceof BitmapDrawable);
    }

    /** The bell's list (161) by pages; a tap acknowledges (93) and opens; all read (162); a quiz goes back to the menu. */
    @Test
    public void notifications() {
        entrar();
        StartMenuActivity menu = abrir(StartMenuActivity.class, null);
        StandIn.until(() -> menu.findViewById(R.id.btn_header_notification) != null);
        clicar(menu, R.id.btn_header_notification);
        Intent pedido = abriu(menu, NotificationActivity.class);
        NotificationActivity lista = abrir(NotificationActivity.class, pedido);
        RecyclerView itens = lista.findViewById(R.id.notification_recycler);
        // Each poll scrolls to the last item so the list reaches its end and asks for the next
        // page, until all 9 notifications are in.
        StandIn.until(() -> {
            if (itens.getAdapter() != null) {
                itens.scrollToPosition(itens.getAdapter().getItemCount() - 1);
            }
            return itens.getAdapter() != null && itens.getAdapter().getItemCount() == 9;
        });

        // Tapping the news notification opens NoticiaActivity with id 101.
        toque(itens, "Aurora vence o clássico e assume a liderança");
        assertEquals(101, abriu(lista, NoticiaActivity.class).getIntExtra("id", 0));
        // Only the tapped item turns to 1 in lida(0); lida(1) stays 0 until everything is marked.
        StandIn.until(() -> lida(0) == 1);
        assertEquals(0, lida(1));

        // Both the icon and the text are clicked; the toast confirms the request, and then lida(1)
        // reads 1.
        clicar(lista, R.id.img_marcar_todos);
        clicar(lista, R.id.text_marcar_todas);
        StandIn.until(() -> "Todas notificações marcadas como lidas com sucesso".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, lida(1));

        // A quiz notification finishes the list with a result; handing that result to the menu
        // must switch it to the games tab.
        toque(itens, "Novo quiz no ar: Quiz da história");
        assertTrue(lista.isFinishing());
        shadowOf(menu).receiveResult(pedido, Activity.RESULT_OK, shadowOf(lista).getResultIntent());
        StandIn.until(() -> topo(menu) instanceof GamesFragment);
    }

    /**
     * Scrolls back to the top, then polls the bound rows for a matching title and clicks it when
     * found; performClick's return value ends the wait, and an unbound or off-screen row keeps it
     * going.
     */
    private static void toque(RecyclerView itens, String titulo) {
        itens.scrollToPosition(0);
        StandIn.until(() -> {
            for (int i = 0; i < itens.getChildCount(); i++) {
                TextView item = itens.getChildAt(i).findViewById(R.id.txt_titulo_notification);
                if (item.getText().toString().equals(titulo)) {
                    return item.performClick();
                }
            }
            return false;
        });
    }

    /**
     * A RESULT_OK from the notification list that carries no data intent must leave the menu open.
     */
    @Test
    public void aSuccessWithoutResultIntentLeavesTheMenu() {
        entrar();
        StartMenuActivity menu = abrir(StartMenuActivity.class, null);
        StandIn.until(() -> menu.findViewById(R.id.btn_header_notification) != null);
        clicar(menu, R.id.btn_header_notification);
        shadowOf(menu).receiveResult(abriu(menu, NotificationActivity.class), Activity.RESULT_OK, null);
        assertFalse(menu.isFinishing());
    }

    /**
     * The first menu opens NoticiaActivity for the push; a second menu built from the same intent
     * must start nothing, so the push is acted on once.
     */
    @Test
    public void aPushOpensItsScreenOnceAcrossARecreation() {
        entrar();
        StartMenuActivity menu = abrir(StartMenuActivity.class, push(1, "id", 101));
        abriu(menu, NoticiaActivity.class);
        // the system creates the menu again with the same intent
        StartMenuActivity denovo = abrir(StartMenuActivity.class, menu.getIntent());
        StandIn.until(() -> denovo.findViewById(R.id.btn_header_notification) != null);
        assertNull(shadowOf(denovo).getNextStartedActivity());
    }

    /**
     * Declining the notification prompt stores 0 under prts_need_to_update_apns, and a later plain
     * start of the menu must keep it at 0.
     */
    @Test
    public void declinedNotificationsStayDeclinedOnTheNextStart() {
        entrar();
        abrir(StartMenuActivity.class, new Intent().putExtra("login", 1));
        ((androidx.appcompat.app.AlertDialog) mostrou("Deseja receber as notificações")).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        StandIn.until(() -> "0".equals(MainActivity.prefs.getString("prts_need_to_update_apns", "")));
        abrir(StartMenuActivity.class, null);
        // the requests go one after another: this one's reply comes after the menu's
        pedir(161, "page", 1);
        // Checked only after that reply, so any write caused by the second menu's own request
        // would already be visible here.
        assertEquals("0", MainActivity.prefs.getString("prts_need_to_update_apns", ""));
    }

    /**
     * After recreate, the fragment manager must hold exactly one fragment, so the restored home is
     * not doubled by a freshly added one.
     */
    @Test
    public void theMenuMadeAgainByTheSystemShowsItsHome() {
        entrar();
        org.robolectric.android.controller.ActivityController<StartMenuActivity> controle =
                org.robolectric.Robolectric.buildActivity(StartMenuActivity.class).setup();
        controle.recreate();
        StartMenuActivity menu = controle.get();
        StandIn.until(() -> menu.findViewById(R.id.btn_header_notification) != null);
        assertEquals(1, menu.getSupportFragmentManager().getFragments().size());
    }

    /** Picks the picture from the gallery on the profile. */
    private static void galeria(StartMenuActivity menu, Uri imagem) {
        clicar(menu, R.id.view_trocar_foto);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        shadowOf(menu).receiveResult(iniciada(menu), Activity.RESULT_OK, new Intent().setData(imagem));
    }

    /** A gallery picture that cannot be read is not uploaded: the last photo sent is not sent again. */
    @Test
    public void anUnreadableGalleryPictureIsNotUploaded() throws IOException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        StartMenuActivity menu = menu(R.id.menu_perfil);
        File escolhida = new File(menu.getCacheDir(), "galeria.jpg");
        foto(escolhida);
        // The img values before and after a readable pick give the value actually sent; the
        // unreadable pick that follows must leave it unchanged.
        String antes = standIn.server().usuario(StandIn.EMAIL).optString("img");
        galeria(menu, Uri.fromFile(escolhida));
        StandIn.until(() -> !standIn.server().usuario(StandIn.EMAIL).optString("img").equals(antes));
        String enviada = standIn.server().usuario(StandIn.EMAIL).optString("img");

        // No provider serves this content URI, so reading it fails and the error toast shows.
        galeria(menu, Uri.parse("content://com.example.nenhum/1"));
        assertEquals("Erro ao carregar foto, tente outra!", ShadowToast.getTextOfLatestToast());
        // a request after the upload there would have been, as the app's requests go one by one
        pedir(161, "page", 1);
        assertEquals(enviada, standIn.server().usuario(StandIn.EMAIL).optString("img"));
    }
}
