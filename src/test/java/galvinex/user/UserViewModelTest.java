package galvinex.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.net.Uri;

import apiserver.StandIn;

import java.io.File;

import models.user.UserModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import repository.user.UserRepository;

@RunWith(RobolectricTestRunner.class)
public class UserViewModelTest {

    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void userLoadForAnUnknownCallerLeadsToLogin() {
        Activity activity = StandIn.activity();
        UserViewModel home = new UserViewModel();
        home.setmRepository(new UserRepository(activity, StandIn.prefs(activity)));
        home.getUser();
        // No sign-in happened, so the load ends on the error LiveData with code 0 and leaves the
        // message unset.
        StandIn.until(() -> home.getError().getValue() != null);
        assertEquals(0, home.getError().getValue().getError());
        assertNull(home.getMessage().getValue());
    }

    @Test
    public void socioLoadWithNoStoredUserReportsIt() {
        Activity activity = StandIn.activity();
        UserViewModel splash = new UserViewModel();
        splash.setmRepository(new UserRepository(activity, StandIn.prefs(activity)));
        splash.getSocio();
        StandIn.until(() -> splash.getError().getValue() != null);
        assertEquals("Sem Usuario Salvo", splash.getError().getValue().getMsg());
    }

    @Test
    public void uploadOnARepositoryBuiltBeforeTheSignInSendsTheChange() {
        Activity activity = StandIn.activity();
        UserRepository antes = new UserRepository(activity, StandIn.prefs(activity));
        // The sign-in comes after the repository was built, yet the upload below must still reach
        // the server as that user.
        StandIn.signIn(activity, StandIn.prefs(activity));
        UserViewModel perfil = new UserViewModel();
        perfil.setmRepository(antes);
        UserModel mudado = new UserModel();
        mudado.setCelular("11912345678");
        perfil.uploadUser(mudado);
        StandIn.until(() -> perfil.getMessage().getValue() != null);
        assertEquals("Usuário atualizado com sucesso!", perfil.getMessage().getValue().getMsg());
        // Reads the user back from the server, so the test proves the phone number was stored and
        // not only reported.
        assertEquals("11912345678", standIn.server().usuario(StandIn.EMAIL).optString("celular"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void cameraPhotoThatCannotBeReadGetsTheServersAnswer() {
        Activity activity = StandIn.activity();
        StandIn.signIn(activity, StandIn.prefs(activity));
        UserViewModel perfil = new UserViewModel();
        perfil.setmRepository(new UserRepository(activity, StandIn.prefs(activity)));
        // Points at a file in the cache directory that this test never writes; the message
        // asserted is the text the server answers with.
        perfil.uploadPhoto(Uri.fromFile(new File(activity.getCacheDir(), "sem-foto.jpg")), 0, true);
        StandIn.until(() -> perfil.getMessage().getValue() != null);
        assertEquals("Não foi possível ler a foto enviada. Tente outra imagem.", perfil.getMessage().getValue().getMsg());
    }
}
