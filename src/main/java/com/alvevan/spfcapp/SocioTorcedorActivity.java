/*
 * Checks a supporter's membership from a CPF typed into a masked field. Tapping confirm checks
 * that the field holds 11 characters, sends a tracking call and asks SocioViewModel to query the
 * membership service. When that view model posts a message with id 1, the CPF is read again from
 * the field and passed to UserViewModel.getSocio. UserViewModel also supplies the stored user,
 * whose CPF becomes a partly hidden hint, and the messages shown on screen.
 */
package com.alvevan.spfcapp;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import models.MessageModel;
import models.user.UserModel;

import repository.socio.SocioRepository;
import repository.user.UserRepository;

import utils.AsyncOperation;
import utils.MaskEditUtil;
import utils.TRACKING;

import galvinex.socio.SocioViewModel;
import galvinex.user.UserViewModel;

public class SocioTorcedorActivity extends MainActivity {

	private UserViewModel userViewModel;
	private SocioViewModel socioViewModel;
	private ViewHolder mHolder;
	int socio = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_socio_torcedor);

		mHolder = new ViewHolder();
		initActions();
	}

	@Override
	public void bindViewModel() {
		super.bindViewModel();

		// USERS SERVICES
		UserRepository mRepository = new UserRepository(activity, prefs);
		userViewModel = new ViewModelProvider(this).get(UserViewModel.class);
		userViewModel.setmRepository(mRepository);
		userViewModel.getUserData().observe(this, new Observer<UserModel>() {
			@Override
			public void onChanged(UserModel userModel) {
				uploadUser(userModel);
			}
		});
		userViewModel.getMessage().observe(this, new Observer<MessageModel>() {
			@Override
			public void onChanged(MessageModel message) {
            showMessage(message.getMsg());
			}
		});
		userViewModel.getUser(false);

		// VALIDAR SOCIO
		SocioRepository sRepository = new SocioRepository(activity, prefs);
		socioViewModel = new ViewModelProvider(this).get(SocioViewModel.class);
		socioViewModel.setmRepository(sRepository);
		socioViewModel.getMessage().observe(this, new Observer<MessageModel>() {
			@Override
			public void onChanged(MessageModel message) {
				// Only message id 1 continues to the user lookup. The CPF is read from the field
				// at that moment, so edits made while waiting are what get sent.
				if (message.getId() == 1) {
					String cpf = MaskEditUtil.unmask(mHolder.cpf.getText().toString());
					userViewModel.getSocio(cpf);
				}
			}
		});
	}

	@Override
	public void unBindViewModel() {
		super.unBindViewModel();

		socioViewModel.getMessage().removeObservers(this);
		userViewModel.getUserData().removeObservers(this);
	}

	void initActions() {
		// The watcher formats input as ###.###.###-## while the user types.
		mHolder.cpf.addTextChangedListener(MaskEditUtil.mask(mHolder.cpf, "###.###.###-##"));
		mHolder.confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkCPF()) {
					AsyncOperation async = new AsyncOperation(activity, 40, 999, emptyAsync, TRACKING.TRACKING_SOCIO_CONFIRMAR);
					async.execute();
					getSocioAPI();
				}
			}
		});
	}

	void uploadUser(UserModel user) {
		socio = user.getSocioTorcedor();
		if (!user.getCpf().isEmpty()) {
			// Only the first three digits stay visible: a stored CPF of 12345678901 gives the hint
			// "123.***.***-**".
			String mask = user.getCpf().substring(0, 3) + ".***.***-**";
			mHolder.cpf.setHint(mask);
		} else mHolder.cpf.setHint(getResources().getString(R.string.cpf));
	}

	boolean checkCPF() {
		String cpf = MaskEditUtil.unmask(mHolder.cpf.getText().toString());
		if (!cpf.isEmpty()) {
			// The length test runs on the unmasked text, so "123.456.789-01" passes with 11
			// characters. An empty field and a wrong length get different error messages.
			if (cpf.length() == 11) return true;
			else mHolder.cpf.setError("Coloque um CPF valido");
		} else {
			mHolder.cpf.setError("Coloque seu CPF aqui");
		}
		return false;
	}

	void getSocioAPI() {
		socioViewModel.getSocioAPI();
	}

	class ViewHolder {

		EditText cpf;
		Button confirm;
		TextView verificando;

		public ViewHolder() {
			cpf = findViewById(R.id.edt_socio_cpf);
			confirm = findViewById(R.id.btn_socio_confirm);
			verificando = findViewById(R.id.txt_verificando);
		}
	}
}
