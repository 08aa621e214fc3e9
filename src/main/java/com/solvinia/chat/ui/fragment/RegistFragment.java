/*
 * Reads account and password fields and passes them to the RegisterTask controller, either to
 * request a validate code or to register. Both buttons share one click handler that checks the
 * account first, so neither request is sent with an empty account. Password checks run only for
 * registration.
 */
package com.solvinia.chat.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solvinia.android.ui.ControlFragment;
import com.solvinia.chat.bean.reg.RegUser;
import com.solvinia.chat.ui.group.RegisterTask;
import com.huhoochat.R;

/**
 * 注册: phone account and password, sent by RegisterTask (POST /user/getCode for the validate
 * code, POST /user/reg to register). On success the controller returns user_account/user_pwd.
 */
public class RegistFragment extends ControlFragment implements View.OnClickListener {

	private RegisterTask control;

	private EditText accountEdit;

	private EditText passwordEdit;

	private EditText confirmEdit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created in onCreate, before the buttons are wired, so clicks always reach a controller.
		control = new RegisterTask();
		setControl(control);
	}

	@Override
	protected int getInflateLayout() {
		return R.layout.chat_frag_regist;
	}

	@Override
	protected void setUpView(View contentView) {
		setBackButton(contentView.findViewById(R.id.id_back));
		TextView title = (TextView) contentView.findViewById(R.id.id_title);
		title.setText(R.string.register);
		accountEdit = (EditText) contentView.findViewById(R.id.id_et_account);
		passwordEdit = (EditText) contentView.findViewById(R.id.id_et_password);
		confirmEdit = (EditText) contentView.findViewById(R.id.id_et_password_confirm);
		contentView.findViewById(R.id.btn_get_code).setOnClickListener(this);
		contentView.findViewById(R.id.btn_register).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Trimmed, so an account of only spaces counts as empty and blocks both buttons.
		String account = accountEdit.getText().toString().trim();
		if (TextUtils.isEmpty(account)) {
			showShortToast(R.string.hint_et_account);
		} else if (v.getId() == R.id.btn_get_code) {
			control.requestValidateCode(account);
		} else if (v.getId() == R.id.btn_register) {
			register(account);
		}
	}

	/**
	 * Same password rule as the login screen (6 to 16 characters after trimming); the two entries
	 * must match.
	 */
	private void register(String account) {
		// Trimmed before checking, so "  123456  " passes as six characters.
		String password = passwordEdit.getText().toString().trim();
		if (TextUtils.isEmpty(password)) {
			showShortToast(R.string.hint_et_password);
		} else if (password.length() < 6 || password.length() > 16) {
			showShortToast(R.string.et_password_illegal);
		} else if (!password.equals(confirmEdit.getText().toString().trim())) {
			showShortToast("两次输入的密码不一致");
		} else {
			// Only the account and trimmed password are set; the validate code is not read from
			// this screen.
			RegUser user = new RegUser();
			user.setUserAccount(account);
			user.setPwd(password);
			control.register(user);
		}
	}
}
