/*
 * Shows the signed-in user's profile data and a list of documents, and offers profile editing and
 * a password change. bindViewModel wires a UserViewModel and a RegulamentoViewModel to their
 * repositories and observes their LiveData. User data fills the hints through uploadUser, messages
 * and errors go to showMessage, the document list is built by initDocs, and a chosen document's
 * content reaches showRegulamento. unBindViewModel detaches the user data, message, document
 * content and document list observers.
 */
package com.alvevan.spfcapp;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import data.PositonData;

import java.util.Hashtable;
import java.util.List;

import models.ErrorModel;
import models.MessageModel;
import models.user.UserModel;
import models.utils.RegulamentoModel;

import repository.user.UserRepository;
import repository.utils.RegulamentoRepository;

import utils.AsyncOperation;
import utils.MaskEditUtil;
import utils.TRACKING;
import utils.UTILS;

import galvinex.user.UserViewModel;
import galvinex.utils.RegulamentoViewModel;

public class ConfigurationActivity extends MainActivity {

    private ViewHolder mHolder;

    private UserViewModel userViewModel;
    private RegulamentoViewModel regulamentoViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configuration);

        // ViewHolder looks up views in its field initializers, so it must be created after
        // setContentView.
        this.mHolder = new ViewHolder();
        initActions();

    }

    @Override
    public void bindViewModel() {
        super.bindViewModel();

        // ViewModelProviders returns the same instance across configuration changes, so the
        // repository is set on every bind, built with the current activity and prefs.
        UserRepository userRepository = new UserRepository(this.activity,this.prefs);
        this.userViewModel = ViewModelProviders.of(this).get(UserViewModel.class);
        this.userViewModel.setmRepository(userRepository);

        this.userViewModel.getUserData().observe(this, new Observer<UserModel>() {
            @Override
            public void onChanged(UserModel userModel) {
                uploadUser(userModel);
            }
        });

        this.userViewModel.getMessage().observe(this, new Observer<MessageModel>() {
            @Override
            public void onChanged(MessageModel messageModel) {
                showMessage(messageModel.getMsg());
            }
        });

        this.userViewModel.getError().observe(this, new Observer<ErrorModel>() {
            @Override
            public void onChanged(ErrorModel errorModel) {
                showMessage(errorModel.getMsg());
            }
        });

        // Starts loading the user; the result arrives through the getUserData observer above.
        this.userViewModel.getUser(false);

        // Regulamento VM
        RegulamentoRepository regulamentoRepository = new RegulamentoRepository(this.activity,this.prefs);
        this.regulamentoViewModel = ViewModelProviders.of(this).get(RegulamentoViewModel.class);
        this.regulamentoViewModel.setmRepository(regulamentoRepository);

        this.regulamentoViewModel.getRegulamento().observe(this, new Observer<RegulamentoModel>() {
            @Override
            public void onChanged(RegulamentoModel regulamentoModel) {
                // Fires each time a document chosen in initDocs is loaded.
                showRegulamento(regulamentoModel.getVersion(),regulamentoModel.getDocumentacao());
            }
        });

        this.regulamentoViewModel.getDocs().observe(this, new Observer<List<PositonData>>() {
            @Override
            public void onChanged(List<PositonData> positonData) {
                initDocs(positonData);
            }
        });

    }

    @Override
    public void unBindViewModel() {
        super.unBindViewModel();

        this.userViewModel.getUserData().removeObservers(this);
        this.userViewModel.getMessage().removeObservers(this);

        this.regulamentoViewModel.getRegulamento().removeObservers(this);
        this.regulamentoViewModel.getDocs().removeObservers(this);
    }

    void initActions(){

        this.mHolder.alterar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AsyncOperation(activity,40,999,emptyAsync,TRACKING.TRACKING_CONFIGURACAO_ALTERAR_DADOS).execute();
                openEditPerfil();
            }
        });

        this.mHolder.mudarSenha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initPopupSenha();
            }
        });

    }

    /**
     * Values are shown as hints, not as text, and a null field leaves its hint unchanged.
     */
    void uploadUser(UserModel userModel){

        if (userModel.getNome() != null) {
            this.mHolder.name.setHint(userModel.getNome());
        }

        if (userModel.getEmail() != null) {
            this.mHolder.email.setHint(userModel.getEmail());
        }

        if (userModel.getCelular() != null) {
            if (!userModel.getCelular().isEmpty()) {
                // Strips the stored formatting and reapplies the (##)#####-##### pattern, so the
                // number displays the same way whatever format it was stored in.
                String umask = MaskEditUtil.unmask(userModel.getCelular());
                this.mHolder.telefone.setHint(MaskEditUtil.mask(umask,"(##)#####-#####"));
            }
        }

        if (userModel.getCpf() != null) {
            if (!userModel.getCpf().isEmpty()) {
                // Keeps only the first three characters of the unmasked value; for example
                // "12345678909" becomes "123.***.***-**". With fewer than three characters,
                // substring throws.
                String umask = MaskEditUtil.unmask(userModel.getCpf());
                umask = umask.substring(0,3).concat(".***.***-**");
                this.mHolder.cpf.setHint(umask);
            }
        }

        // The password is never loaded; a fixed placeholder is shown.
        this.mHolder.password.setHint("*******");

        if (userModel.getSexo() != null) {
            String sex = userModel.getSexo();
            // Only the first letter counts: F, M or O map to a label, and anything else leaves the
            // hint as it was.
            if (sex.startsWith("F")){
                this.mHolder.genero.setHint("Feminino");
            } else if (sex.startsWith("M")){
                this.mHolder.genero.setHint("Masculino");
            } else if (sex.startsWith("O")){
                this.mHolder.genero.setHint("Outro");
            }

        }

        if (userModel.getDn() != null) {
            // The formatted date has its dashes replaced with slashes for display.
            String format  = UTILS.formatDate(userModel.getDn()).replace("-","/");
            this.mHolder.data.setHint(format);
        }

    }

    void getRegulamento(int id){
        this.regulamentoViewModel.getRegulamento(id);
    }

    /**
     * Clears the container first, so each new emission of the list replaces the items instead of
     * adding to them.
     */
    void initDocs(List<PositonData> datas){
        this.mHolder.termos.removeAllViews();

        for (PositonData data : datas) {
            View itemTerms = LayoutInflater.from(this).inflate(R.layout.include_term_item,null,false);
            TextView txt = itemTerms.findViewById(R.id.txt_term_item);
            txt.setText(data.getTipo());

            // Copied into a final local for the click listener. The click sends a tracking event
            // and asks for that document, whose content arrives through the getRegulamento
            // observer.
            final int id = data.getId();
            itemTerms.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    new AsyncOperation(activity,40,999,emptyAsync,TRACKING.TRACKING_CONFIGURACAO_DOCS_ABRIR,id).execute();
                    getRegulamento(id);

                }
            });
            this.mHolder.termos.addView(itemTerms);
        }

    }

    void initPopupSenha() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        LayoutInflater inflater = getLayoutInflater();

        View myLayout = inflater.inflate(R.layout.dialog_trocar_senha, null);

        final EditText edtSenha = myLayout.findViewById(R.id.edt_nova_senha);
        final EditText edtRepetirSenha = myLayout.findViewById(R.id.edt_repetir_senha);
        final Button btnTrocarSenha = myLayout.findViewById(R.id.btn_trocar_senha);
        final TextView txtSenha = myLayout.findViewById(R.id.txt_senha);

        builder.setView(myLayout);
        final AlertDialog dialog = builder.create();

        btnTrocarSenha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AsyncOperation(activity,40,999,emptyAsync,TRACKING.TRACKING_ALTERAR_SENHA_CONFIRMAR).execute();
                // Both entries are passed to changeSenha as typed, with no check here, and the
                // dialog closes without waiting for a result.
                String nSenha = edtSenha.getText().toString();
                String rSenha = edtRepetirSenha.getText().toString();
                userViewModel.changeSenha(nSenha,rSenha);
                dialog.dismiss();
            }
        });

        // The window background is made transparent so only the inflated layout draws its own
        // background; getWindow is called after create, when the window exists.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        dialog.show();

    }

    void openEditPerfil(){
        Intent intent = new Intent(this,EditarPerfilActivity.class);
        startActivity(intent);
    }

    /**
     * Each field initializer calls the activity's findViewById when the holder is built.
     */
    class ViewHolder {
        ViewHolder(){
        }

        TextView name = findViewById(R.id.txt_conf_nome);
        TextView email = findViewById(R.id.txt_conf_email);
        TextView password = findViewById(R.id.txt_conf_senha);
        TextView genero = findViewById(R.id.txt_conf_genero);
        TextView data = findViewById(R.id.txt_conf_data);
        TextView telefone = findViewById(R.id.txt_conf_telefone);
        TextView cpf = findViewById(R.id.txt_conf_cpf);
        View alterar = findViewById(R.id.view_alterar_dados);
        View mudarSenha = findViewById(R.id.view_alterar_senha);
        LinearLayout termos = findViewById(R.id.view_terms);

    }
}
