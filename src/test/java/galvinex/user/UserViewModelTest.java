package galvinex.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import apiserver.StandIn;

import informations.UserInformation;

import models.user.UserModel;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import repository.user.UserRepository;
import utils.SecurePreferences;

@RunWith(RobolectricTestRunner.class)
public class UserViewModelTest {

    @Rule
    public StandIn standIn = new StandIn();

    private Activity activity;
    private SecurePreferences prefs;

    @Before
    public void setUp() {
        activity = StandIn.activity();
        prefs = StandIn.prefs(activity);
    }

    /** A view model with a new repository, as each screen makes its own. */
    private UserViewModel viewModel() {
        UserViewModel viewModel = new UserViewModel();
        viewModel.setmRepository(new UserRepository(activity, prefs));
        return viewModel;
    }

    private static String message(UserViewModel viewModel) {
        StandIn.until(() -> viewModel.getMessage().getValue() != null);
        return viewModel.getMessage().getValue().getMsg();
    }

    @Test
    public void signUpThenSignInStoresTheNewUser() {
        UserViewModel login = viewModel();
        login.getUser(true);
        StandIn.until(() -> UserInformation.getUserId() > 0);
        int id = UserInformation.getUserId();
        login.singUp("Ana Lima", "ana@exemplo.com.br", "segredo1", "segredo1", String.valueOf(id), true);
        assertEquals("succesSignup", message(login));
        login.singIn("ana@exemplo.com.br", "segredo1", "0");
        StandIn.until(() -> login.getUserData().getValue() != null);
        assertEquals(id, login.getUserData().getValue().getId());

        UserViewModel splash = viewModel();
        splash.getUser(false);
        StandIn.until(() -> splash.getUserData().getValue() != null);
        assertEquals(id, splash.getUserData().getValue().getId());
        assertEquals("Ana Lima", splash.getUserData().getValue().getNome());
    }

    @Test
    public void wrongPasswordGivesTheServersMessage() {
        UserViewModel login = viewModel();
        login.singIn(StandIn.EMAIL, "errada", "0");
        assertEquals("E-mail ou senha incorretos.", message(login));
        assertNull(login.getUserData().getValue());
    }

    @Test
    public void forgotPasswordSendsTheInstructions() {
        UserViewModel login = viewModel();
        login.forgot(StandIn.EMAIL);
        assertTrue(message(login).contains(StandIn.EMAIL));
    }

    @Test
    public void profileUpdateIsKeptByTheServer() {
        StandIn.signIn(activity, prefs);
        UserViewModel edit = viewModel();
        UserModel changed = new UserModel("Torcedor Editado", StandIn.EMAIL);
        changed.setCelular("11912345678");
        edit.uploadUser(changed);
        assertEquals("Usuário atualizado com sucesso!", message(edit));

        prefs.clear();
        UserModel again = StandIn.signIn(activity, prefs);
        assertEquals("Torcedor Editado", again.getNome());
        assertEquals("11912345678", again.getCelular());
    }

    @Test
    public void userLoadForAnUnknownCallerLeadsToLogin() {
        UserViewModel home = viewModel();
        home.getUser();
        StandIn.until(() -> home.getError().getValue() != null);
        assertEquals(0, home.getError().getValue().getError());
        assertNull(home.getMessage().getValue());
    }

    @Test
    public void socioLookupOfAnotherCpfSaysNotAMember() {
        StandIn.signIn(activity, prefs);
        UserViewModel socio = viewModel();
        socio.getSocio("123.456.789-09");
        StandIn.until(() -> socio.getMessage().getValue() != null
                && socio.getMessage().getValue().getMsg().startsWith("Não encontramos um sócio"));
        assertEquals(0, socio.getUserData().getValue().getSocioTorcedor());
    }
}
