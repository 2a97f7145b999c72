/*
 * Runs a sign-in screen that switches one layout between four panels (logo only, login, create
 * account, forgot password), tracking the current one in screenStates. The enter button goes
 * through changeStateLogin, which either opens the create form or sends the typed data to
 * UserViewModel. The account-action text goes through changeStateCreation to move between the
 * forms. Results come back through the LiveData observers set up in bindViewModel: user data opens
 * StartMenuActivity, a "succesSignup" message starts an automatic sign-in, and other messages and
 * errors are shown to the user. Two clickable spans in the terms text ask RegulamentoViewModel for
 * a document, which is shown when its observer fires.
 */
package com.alvevan.spfcapp;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProviders;

import informations.UserInformation;

import repository.user.UserRepository;
import repository.utils.RegulamentoRepository;

import utils.AsyncOperation;
import utils.TRACKING;
import utils.UTILS;

import galvinex.user.UserViewModel;
import galvinex.utils.RegulamentoViewModel;

public class LoginActivity extends MainActivity{

    public static String BUNDLE_KEY_TOKEN_MESSAGE = "";
    /**
     * Panel states. whait is the logo-only panel that the back view also returns to; the other
     * three each match one of the active*Layout methods.
     */
    private enum Screen{
        whait,
        loginForm,
        createForm,
        forgotForm;
    }

    /**
     * Written only by the createForm branch of changeStateLogin. The message observer reads them
     * to sign in right after a successful signup. The loginForm and forgotForm branches use local
     * variables of the same name that hide these fields.
     */
    String email = "";
    String password = "";
    private RegulamentoViewModel regulamentoViewModel;
    private UserViewModel userViewModel;
    /**
     * Stays null until onCreate, so any observer or listener that touches it must not run before
     * then.
     */
    private ViewHolder mHolder = null;

    /**
     * The field initializers call the activity's findViewById when an instance is built. An
     * instance is therefore only usable after setContentView(R.layout.activity_login), and any id
     * missing from that layout leaves its field null.
     */
    class ViewHolder{
        ImageView logo = findViewById(R.id.splash_logo);
        View layoutLogin = findViewById(R.id.layout_login);
        TextView txt_login_message = findViewById(R.id.txt_message_login);
        EditText name = findViewById(R.id.login_nome);
        EditText email = findViewById(R.id.login_email);
        EditText password = findViewById(R.id.login_password);
        EditText confirmPassword = findViewById(R.id.login_password_confirm);
        Button enter = findViewById(R.id.login_enter);
        TextView txt_forgot = findViewById(R.id.txt_forgot);
        TextView txt_acont_action = findViewById(R.id.create_account);
        TextView regulamentos = findViewById(R.id.txt_regulamentos);
        CheckBox confirmTerms = findViewById(R.id.confirm_terms);
        View chamada = findViewById(R.id.view_chamada_login);
        View back = findViewById(R.id.txt_voltar_login);
        LinearLayout load = findViewById(R.id.load);
    }

    Animation animSlideLeft;
    Animation animSlideRight;

    /**
     * Starts at whait, the logo-only panel the layout shows, so the first enter press opens the
     * create-account form.
     */
    Screen screenStates = Screen.whait;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        mHolder = new ViewHolder();
        // changeStateLogin turns the button off on entry and turns it back on before it returns.
        // The user observers also turn it back on when a result arrives.
        mHolder.enter.setClickable(true);
        initValues();
        initActions();
        initTerms();
    }

    @Override
    public void bindViewModel() {
        super.bindViewModel();

        // activity and prefs come from MainActivity and are passed unchanged to the repository.
        UserRepository repo = new UserRepository(activity, prefs);
        userViewModel = ViewModelProviders.of(this).get(UserViewModel.class);
        userViewModel.setmRepository(repo);
        // A successful sign-in ends here: it hides the spinner, records the logged-in flag in
        // UTILS and leaves for the main menu.
        userViewModel.getUserData().observe(this, userModel -> {
            mHolder.load.setVisibility(View.GONE);
            mHolder.enter.setClickable(true);
            UTILS.setUserLoggedIn(true);
            callMainMenu();
        });
        userViewModel.getMessage().observe(this, messageModel -> {
            mHolder.load.setVisibility(View.GONE);
            mHolder.enter.setClickable(true);
            // Only this exact text triggers the follow-up sign-in. It reuses the email and
            // password fields saved by the createForm branch and sends "0" as the token, where the
            // login form sends the user id.
            if (messageModel.getMsg().equals("succesSignup")){
                userViewModel.singIn(email, password, "0");
            }else
                showMessage(messageModel.getMsg());
        });
        userViewModel.getError().observe(this, errorModel -> {
            mHolder.load.setVisibility(View.GONE);
            // CheckError marks the terms checkbox instead of showing a message. The checkbox
            // listener in initActions clears that mark once the box is checked. This observer
            // leaves the enter button alone, because changeStateLogin has already turned it back
            // on.
            if (errorModel.getError() == UserViewModel.CheckError){
                mHolder.confirmTerms.setError("");
            }else
                showMessage(errorModel.getMsg());
        });
        RegulamentoRepository regulamentoRepository = new RegulamentoRepository(activity, prefs);
        regulamentoViewModel = ViewModelProviders.of(this).get(RegulamentoViewModel.class);
        regulamentoViewModel.setmRepository(regulamentoRepository);
        // Fires after getRegulamento(id) when the repository delivers a document, and passes its
        // version and text to showRegulamento.
        regulamentoViewModel.getRegulamento().observe(this, regulamentoModel -> {
            showRegulamento(regulamentoModel.getVersion(), regulamentoModel.getDocumentacao());
        });
    }

    @Override
    public void unBindViewModel() {
        super.unBindViewModel();
        userViewModel.getUserData().removeObservers(this);
        regulamentoViewModel.getRegulamento().removeObservers(this);
    }

    void initValues(){
        animSlideLeft = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_left);
        animSlideRight = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_righ);
    }

    void initActions(){
        mHolder.enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeStateLogin();
            }
        });
        mHolder.txt_acont_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeStateCreation();
            }
        });
        mHolder.back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to the logo-only panel without resetting the enter label. The next enter
                // press sets the label again through the whait branch of changeStateLogin.
                screenStates = Screen.whait;
                mHolder.layoutLogin.setVisibility(View.GONE);
                mHolder.chamada.setVisibility(View.GONE);
                mHolder.logo.setVisibility(View.VISIBLE);
                mHolder.txt_acont_action.setVisibility(View.VISIBLE);
            }
        });
        mHolder.txt_forgot.setOnClickListener(v->{
            // The forgot link only acts from the login form, so presses in any other state do
            // nothing.
            if (screenStates == Screen.loginForm){
                new AsyncOperation(activity, 40, 999, emptyAsync, TRACKING.TRACKING_LOGIN_FORGOT).execute();
                activeForgotLaytout();
                mHolder.txt_acont_action.setText("Voltar");
                screenStates= Screen.forgotForm;
            }
        });

        // Checking the box clears any CheckError mark. Unchecking it sets no mark; the view model
        // reports that on the next signup attempt.
        mHolder.confirmTerms.setOnClickListener(v->{
            if (mHolder.confirmTerms.isChecked()){
                mHolder.confirmTerms.setError(null);
            }
        });
    }

    void initTerms(){
        // The spans are placed on the text exactly as the layout supplies it. Offsets 42–55 and
        // 57–81 are character ranges in that text, so they must move with any change to the
        // string. An end past the text length makes setSpan throw.
        String text = mHolder.regulamentos.getText().toString();
        SpannableString string = new SpannableString(text);
        ClickableSpan tersServices = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // Requests document 2; the text arrives later through the regulamento observer in
                // bindViewModel.
                getRegulamento(2);
                new AsyncOperation(activity, 40, 999, emptyAsync, TRACKING.TRACKING_CREATEACCOUNT_TERMS).execute();
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                // Overrides the default link look: the text gets the app's red colour and no
                // underline.
                ds.setColor(getResources().getColor(R.color.colorRedSPFC7));
                ds.setUnderlineText(false);
            }
        };


        ClickableSpan privacty = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                getRegulamento(3);
                new AsyncOperation(activity, 40, 999, emptyAsync, TRACKING.TRACKING_CREATEACCOUNT_TERMS_POLITCS).execute();
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.colorRedSPFC7));
                ds.setUnderlineText(false);
            }
        };

        string.setSpan(tersServices, 42,55,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        string.setSpan(privacty, 57,81,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mHolder.regulamentos.setText(string);
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpans.
        mHolder.regulamentos.setMovementMethod(LinkMovementMethod.getInstance());

    }

    /**
     * Chooses its action from screenStates. whait only switches panels. loginForm, createForm and
     * forgotForm show the spinner and call the view model. Their results come back asynchronously
     * through the observers.
     */
    void changeStateLogin(){
        mHolder.enter.setClickable(false);
        if (screenStates == Screen.whait){
            activeCreateAccontLayout();
            // Runs after activeCreateAccontLayout, so "Continuar" replaces the "Comece Agora"
            // label that method sets.
            mHolder.enter.setText("Continuar");
            mHolder.chamada.setVisibility(View.VISIBLE);
            screenStates = Screen.createForm;
            mHolder.enter.setClickable(true);
            return;
        }
        if (screenStates == Screen.loginForm){

            mHolder.load.setVisibility(View.VISIBLE);

            String email = mHolder.email.getText().toString();
            String password = mHolder.password.getText().toString();
            // The token is the numeric user id from UserInformation turned into text, for example
            // 42 becomes "42".
            String token = String.valueOf(UserInformation.getUserId());

            userViewModel.singIn(email, password, token);
            mHolder.enter.setClickable(true);
            return;
        }

        if (screenStates == Screen.createForm){

            mHolder.load.setVisibility(View.VISIBLE);
            String name = mHolder.name.getText().toString();
            // Saved in the fields, not in locals, so the message observer can sign in with them
            // after "succesSignup".
            email = mHolder.email.getText().toString();
            password = mHolder.password.getText().toString();
            String repeatPassword = mHolder.confirmPassword.getText().toString();
            String token = String.valueOf(UserInformation.getUserId());

            // The checkbox state goes to the view model, which can answer with CheckError when the
            // terms are not accepted.
            userViewModel.singUp(name, email, password, repeatPassword, token, mHolder.confirmTerms.isChecked());
            mHolder.enter.setClickable(true);

            return;
        }

        if (screenStates == Screen.forgotForm){

            mHolder.load.setVisibility(View.VISIBLE);
            String email = mHolder.email.getText().toString();

            userViewModel.forgot(email);
            mHolder.enter.setClickable(true);

            return;
        }

        mHolder.enter.setClickable(true);
    }

    /**
     * Transitions: whait or createForm go to loginForm, loginForm goes to createForm, and
     * forgotForm goes back to loginForm. Only the first two send a tracking operation.
     */
    void changeStateCreation(){
        if (screenStates == Screen.whait || screenStates == Screen.createForm) {
            activeLoginLayout();
            mHolder.chamada.setVisibility(View.VISIBLE);
            mHolder.txt_acont_action.setText("Não Possuo Conta");
            screenStates = Screen.loginForm;

            new AsyncOperation(activity, 40, 999, emptyAsync, TRACKING.TRACKING_CREATEACCOUNT_OPEN_LOGIN).execute();
            return;
        }

        if (screenStates == Screen.loginForm){
            activeCreateAccontLayout();
            // Also set inside activeCreateAccontLayout; this text is what sends the next click
            // back to the login branch.
            mHolder.txt_acont_action.setText("Já Possuo Conta");
            screenStates= Screen.createForm;
            new AsyncOperation(activity, 40, 999, emptyAsync, TRACKING.TRACKING_LOGIN_CREATEACCONT).execute();
            return;
        }

        if (screenStates == Screen.forgotForm){
            activeLoginLayout();
            mHolder.chamada.setVisibility(View.VISIBLE);
            mHolder.txt_acont_action.setText("Não Possuo Conta");
            screenStates= Screen.loginForm;
            return;
        }
    }

    /**
     * Hides the name, confirm-password and terms views left from the create form. It does not
     * change txt_acont_action, whose text every caller sets afterwards.
     */
    void activeLoginLayout(){
        mHolder.logo.setVisibility(View.GONE);
        mHolder.layoutLogin.setVisibility(View.VISIBLE);
        mHolder.regulamentos.setVisibility(View.GONE);
        mHolder.confirmTerms.setVisibility(View.GONE);
        mHolder.enter.setText("Entrar");
        mHolder.txt_login_message.setText(R.string.para_entrar_no_app_insira_os_seus_dados_de_acesso);
        mHolder.name.setVisibility(View.GONE);
        mHolder.confirmPassword.setVisibility(View.GONE);
        mHolder.email.setVisibility(View.VISIBLE);
        mHolder.password.setVisibility(View.VISIBLE);
        mHolder.txt_forgot.setVisibility(View.VISIBLE);
    }

    void activeCreateAccontLayout(){
        mHolder.logo.setVisibility(View.GONE);
        mHolder.layoutLogin.setVisibility(View.VISIBLE);
        mHolder.regulamentos.setVisibility(View.VISIBLE);
        mHolder.confirmTerms.setVisibility(View.VISIBLE);
        mHolder.txt_login_message.setText(R.string.message_create_accont);
        mHolder.enter.setText("Comece Agora");
        mHolder.txt_acont_action.setText("Já Possuo Conta");
        mHolder.name.setVisibility(View.VISIBLE);
        mHolder.password.setVisibility(View.VISIBLE);
        mHolder.email.setVisibility(View.VISIBLE);
        mHolder.confirmPassword.setVisibility(View.VISIBLE);
        mHolder.txt_forgot.setVisibility(View.GONE);
        mHolder.txt_acont_action.setVisibility(View.VISIBLE);
    }

    /**
     * Leaves only the email field visible, which is the only value the forgotForm branch of
     * changeStateLogin reads.
     */
    void activeForgotLaytout(){
        mHolder.logo.setVisibility(View.GONE);
        mHolder.layoutLogin.setVisibility(View.VISIBLE);
        mHolder.regulamentos.setVisibility(View.GONE);
        mHolder.confirmTerms.setVisibility(View.GONE);
        mHolder.txt_login_message.setText(R.string.forgot_password);
        mHolder.enter.setText("Enviar");
        mHolder.txt_acont_action.setText("Voltar");
        mHolder.name.setVisibility(View.GONE);
        mHolder.email.setVisibility(View.VISIBLE);
        mHolder.password.setVisibility(View.GONE);
        mHolder.confirmPassword.setVisibility(View.GONE);
        mHolder.txt_forgot.setVisibility(View.GONE);
        mHolder.txt_acont_action.setVisibility(View.VISIBLE);
    }

    /**
     * The document id goes straight to the view model, and the result is handled by the
     * regulamento observer.
     */
    void getRegulamento(int id){
        regulamentoViewModel.getRegulamento(id);
    }

    /**
     * Leaving for the menu does not finish this activity. FLAG_ACTIVITY_CLEAR_TOP only removes
     * activities above an existing StartMenuActivity in the task and brings that instance forward.
     */
    void callMainMenu(){
        Intent intent = new Intent(activity, StartMenuActivity.class);
        intent.putExtra("login", 1);
        intent.putExtra("fromIsGetVersion", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
