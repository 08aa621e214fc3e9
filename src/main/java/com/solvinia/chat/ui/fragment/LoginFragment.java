/*
 * Login screen: it fills the account and password fields from the stored session, validates input,
 * and passes it to the login presenter. Clear icons follow each field's text and focus, and
 * emptying the account also empties the password. Registration opens a dialog whose choices start
 * company or personal registration; a RESULT_OK result with data fills both fields from its extras
 * and runs login at once. A launch extra for password change suppresses the stored password and
 * prompts for a new one.
 */
package com.solvinia.chat.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.solvinia.android.app.UserSession;
import com.solvinia.android.ui.ControlFragment;
import com.solvinia.chat.ui.activity.ActSolviniaCompanyRegister;
import com.solvinia.chat.ui.activity.ActSolviniaFindBackPsw;
import com.solvinia.chat.ui.activity.ActSolviniaPersonRegister;
import com.solvinia.chat.ui.group.LoginControl;
import com.huhoochat.R;
import com.solvinia.oa.common.widget.DialogFactory;

/**
 * 登录页面
 *
 */
public class LoginFragment extends ControlFragment implements
		View.OnClickListener, DialogFactory.RegisterListener {

	/**
	 * Boolean extra read from the host activity's intent; when true the stored password is not
	 * filled in and a prompt toast is shown.
	 */
	public static final String EXTRA_MODIFY_PWD = "_modify_pwd";

	private LoginControl loginPresenter;
	/**
	 * Built on the first register tap and reused afterwards.
	 */
	private Dialog registerDialog = null;
	private EditText accountEdit;
	private EditText passwordEdit;
	private ImageView accountClearIcon;
    private ImageView passwordClearIcon;
    private boolean modifyPwd = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The presenter is created before setUpView so login() can call it.
		loginPresenter = new LoginControl();
		this.setControl(loginPresenter);
	}

	@Override
	protected int getInflateLayout() {
		return R.layout.chat_frag_login;
	}

	@Override
	protected void setUpView(View contentView) {

		accountEdit = ((EditText) contentView
				.findViewById(R.id.id_et_account));
		passwordEdit = ((EditText) contentView
				.findViewById(R.id.id_et_password));
		// Read before the session password is applied below, which this flag suppresses.
		if (getActivity().getIntent() != null) {
			modifyPwd = getActivity().getIntent().getBooleanExtra(
					EXTRA_MODIFY_PWD, false);
			if (modifyPwd) {
				passwordEdit.setText("");
				showShortToast("请输入新密码!");
			}
		}
		accountClearIcon = ((ImageView) contentView
				.findViewById(R.id.account_del_imageView));
		passwordClearIcon = ((ImageView) contentView
				.findViewById(R.id.password_del_imageView));
		contentView.findViewById(R.id.account_del_imageView).setOnClickListener(
				this);
		contentView.findViewById(R.id.password_del_imageView)
				.setOnClickListener(this);
		contentView.findViewById(R.id.id_login).setOnClickListener(this);
		contentView.findViewById(R.id.btn_find_back_pws).setOnClickListener(
				this);
		contentView.findViewById(R.id.btn_register).setOnClickListener(this);

		accountEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s,
					int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(
					CharSequence s,
					int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Emptying the account also empties the password field and hides the account clear
				// icon.
				if (editable.toString().length() == 0) {
					passwordEdit.setText("");
					accountClearIcon.setVisibility(View.GONE);
				} else {
					accountClearIcon.setVisibility(View.VISIBLE);
				}
			}
		});
		// The account watcher is already attached, so this setText fires it and shows the clear
		// icon; the cursor goes to the end and focus to the account.
		if (!TextUtils.isEmpty(UserSession.getInstance().getAccount())) {
			accountEdit.setText(UserSession.getInstance().getAccount());
			accountEdit.setSelection(UserSession.getInstance().getAccount()
					.length());
			accountEdit.requestFocus();
		}
		// The password watcher is attached only after this prefill, so the prefill does not update
		// the password clear icon; later edits and focus changes do.
		if (!TextUtils.isEmpty(UserSession.getInstance().getPassword())
				&& !modifyPwd) {
			passwordEdit.setText(UserSession.getInstance().getPassword());
		}
		passwordEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s,
					int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(
					CharSequence s,
					int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				if (editable.toString().length() == 0) {
					passwordClearIcon.setVisibility(View.GONE);
				} else {
					passwordClearIcon.setVisibility(View.VISIBLE);
				}
			}
		});
		accountEdit
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					public void onFocusChange(View view,
							boolean hasFocus) {
						String text = accountEdit.getText().toString();
						// check whether the cursor is in the end of the input
						// area, if not, move the cursor to the end
						if (text.length() > 0) {
							// The cursor moves to the end on both gaining and losing focus.
							Editable editable = accountEdit.getText();
							Selection.setSelection(editable,
									editable.length());
						}
						// The clear icon is visible only while the field is focused and non-empty.
						if ((hasFocus) && (text.length() > 0)) {
							accountClearIcon.setVisibility(View.VISIBLE);
							return;
						}
						accountClearIcon.setVisibility(View.GONE);
					}
				});
		passwordEdit
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					public void onFocusChange(View view,
							boolean hasFocus) {
						String text = passwordEdit.getText().toString();
						// check whether the cursor is in the end of the input
						// area, if not, move the cursor to the end
						if (text.length() > 0) {
							Editable editable = passwordEdit.getText();
							Selection.setSelection(editable,
									editable.length());
						}
						if ((hasFocus) && (text.length() > 0)) {
							passwordClearIcon.setVisibility(View.VISIBLE);
							return;
						}
						passwordClearIcon.setVisibility(View.GONE);
					}
				});
		// setOnClickListener keeps one listener per view, so these replace the fragment listener
		// set above for both icons; the matching onClick branches do the same clearing.
		accountClearIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				accountEdit.setText("");
			}
		});
		passwordClearIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				passwordEdit.setText("");
			}
		});
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View view) {
		// Dispatches by view id: login validates first, find-back opens its screen, register shows
		// the reusable dialog.
		if (view.getId() == R.id.account_del_imageView) {
			accountEdit.setText("");
		} else if (view.getId() == R.id.password_del_imageView) {
			passwordEdit.setText("");
		} else if (view.getId() == R.id.id_login) {
			login();
		} else if (view.getId() == R.id.btn_find_back_pws) {
			startActivity(new Intent(getActivity(),
					ActSolviniaFindBackPsw.class));
		} else if (view.getId() == R.id.btn_register) {

			// The dialog is built once with this fragment as its listener and shown only when not
			// already showing, so repeated taps do not stack dialogs.
			if (registerDialog == null) {
				registerDialog = DialogFactory.buildRegisterDialog(
						getActivity(), this);
			}
			if (!registerDialog.isShowing()) {
				registerDialog.show();
			}
		}
	}

	private void login() {
		// Both fields are trimmed and checked in order, stopping at the first failure; the
		// password must be 6 to 16 characters, so "abc12" (5) shows the illegal-password toast.
		String account = accountEdit.getText().toString().trim();
		String password = passwordEdit.getText().toString().trim();
		if (TextUtils.isEmpty(account)) {
			showShortToast(R.string.hint_et_account);
		} else if (TextUtils.isEmpty(password)) {
			showShortToast(R.string.hint_et_password);
		} else if (password.length()<6 || password.length() > 16) {
			showShortToast(R.string.et_password_illegal);
		} else {
			loginPresenter.login(account, password);

		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The register dialog is dismissed on any result. Any RESULT_OK with data is treated as a
		// registration: user_account and user_pwd fill the fields and login runs, so a missing
		// password stops at validation; other results go to super.
		if (registerDialog != null && registerDialog.isShowing()) {
			registerDialog.dismiss();
		}
		if (resultCode == Activity.RESULT_OK && data != null) {
			// The fields are null if the result arrives before the view was built.
			if (accountEdit == null || passwordEdit == null) {
				return;
			}

			String account = data.getStringExtra("user_account");
			accountEdit.setText(account);

			String password = data.getStringExtra("user_pwd");
			passwordEdit.setText(password);

			accountEdit.requestFocus();
			// Guards setSelection against a missing account extra.
			if(!TextUtils.isEmpty(account)){
				accountEdit.setSelection(account.length());
			}

			login();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.solvinia.oa.common.widget.DialogFactory.RegisterListener#onCompanyRegister
	 * ()
	 */
	@Override
	public void onCompanyRegister() {
		Intent companyRegister = new Intent(getActivity(),
				ActSolviniaCompanyRegister.class);
		// Codes 111 and 109 are not checked in onActivityResult; any OK result with data is
		// handled the same way.
		startActivityForResult(companyRegister,
				111);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.solvinia.oa.common.widget.DialogFactory.RegisterListener#onPersonRegister
	 * ()
	 */
	@Override
	public void onPersonRegister() {
		Intent personRegister = new Intent(getActivity(),
				ActSolviniaPersonRegister.class);
		startActivityForResult(personRegister, 109);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.solvinia.oa.common.widget.DialogFactory.RegisterListener#onCancel()
	 */
	@Override
	public void onCancel() {
		// Cancel only dismisses the dialog; it stays cached for the next register tap.
		if (registerDialog != null && registerDialog.isShowing()) {
			registerDialog.dismiss();
		}
	}

}
