/*
 * Lets the signed-in user change their password and then logs them out. setUpView reads the
 * account and stored password from UserSession, gives each of the three inputs a clear button that
 * shows only while it has text, and routes all four clicks through onClick. submitChange checks
 * the inputs in a fixed order, shows the first failing rule as a toast and only then calls
 * UserApi.changePassword. On a result of "1", ModifyPasswordHandler saves the new password to the
 * session and calls logout on the same LogoutControl that onCreate installed as the control.
 */
package com.solvinia.chat.ui.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvinia.android.app.UserSession;
import com.solvinia.android.ui.ControlFragment;
import com.solvinia.chat.http.UserApi;
import com.solvinia.chat.http.bean.ParkModifyPwdRes;
import com.solvinia.chat.ui.group.LogoutControl;
import com.solvinia.common.util.JsonUtils;
import com.solvinia.oa.common.http.HttpResponseHandlerFragment;
import com.huhoochat.R;

import org.apache.http.Header;

public class ModifyPasswordFragment extends ControlFragment implements OnClickListener {

	private Button submitButton = null;
	private EditText currentPasswordInput = null;
	private EditText newPasswordInput = null;
	private EditText confirmPasswordInput = null;
	private ImageView clearCurrentButton = null;
	private ImageView clearNewButton = null;
	private ImageView clearConfirmButton = null;
	/**
	 * Filled from UserSession in setUpView; until then it is an empty string, which submitChange
	 * rejects.
	 */
	private String account = "";
	/**
	 * Stored session password. The typed current password must match it exactly, and it is the old
	 * password sent to the server.
	 */
	private String currentPassword = "";
	/**
	 * Captured from the inputs on each submit, and read again by the handler when it saves the
	 * session.
	 */
	private String newPassword = "";
	private String confirmPassword = "";
	private LogoutControl presenter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		presenter = new LogoutControl();
		setControl(presenter);
	}

	@Override
	protected int getInflateLayout() {
		return R.layout.park_frag_modify_pwd;
	}

	@Override
	protected void setUpView(View view) {
		this.setBackButton(view.findViewById(R.id.id_back));
		TextView titile = (TextView) view.findViewById(R.id.id_title);
		titile.setText("修改密码");

		submitButton = (Button) view.findViewById(R.id.btn_sub_order);

		currentPasswordInput = (EditText) view.findViewById(R.id.id_et_password);
		newPasswordInput = (EditText) view.findViewById(R.id.et_new_password);
		confirmPasswordInput = (EditText) view.findViewById(R.id.et_new_password_again);

		clearCurrentButton = (ImageView) view.findViewById(R.id.password_del_imageView);
		clearNewButton = (ImageView) view.findViewById(R.id.new_password_del_imageView);
		clearConfirmButton = (ImageView) view.findViewById(R.id.new_password_again_del_imageView);

		// Read once when the view is built, so later changes to the session are not seen until
		// setUpView runs again.
		account = UserSession.getInstance().getAccount();
		currentPassword = UserSession.getInstance().getPassword();

		// Each watcher toggles its clear button after the text changes, so clearing through the
		// button also hides the button.
		currentPasswordInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				if (TextUtils.isEmpty(s.toString())) {

					clearCurrentButton.setVisibility(View.GONE);
				} else {
					clearCurrentButton.setVisibility(View.VISIBLE);
				}
			}
		});

		newPasswordInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				if (TextUtils.isEmpty(s.toString())) {

					clearNewButton.setVisibility(View.GONE);
				} else {
					clearNewButton.setVisibility(View.VISIBLE);
				}
			}
		});

		confirmPasswordInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				if (TextUtils.isEmpty(s.toString())) {

					clearConfirmButton.setVisibility(View.GONE);
				} else {
					clearConfirmButton.setVisibility(View.VISIBLE);
				}
			}
		});

		clearCurrentButton.setOnClickListener(this);
		clearNewButton.setOnClickListener(this);
		clearConfirmButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == submitButton) {
			submitChange();
		} else if (v == clearCurrentButton) {
			currentPasswordInput.setText("");
		} else if (v == clearNewButton) {
			newPasswordInput.setText("");
		} else if (v == clearConfirmButton) {
			confirmPasswordInput.setText("");
		}
	}

	private void submitChange() {
		newPassword = newPasswordInput.getText().toString();
		confirmPassword = confirmPasswordInput.getText().toString();
		// Checks run top to bottom and stop at the first failure. Example: the current password
		// matches, and new and confirm are both "abc12". The length rule fails (5 < 6) before the
		// mismatch and same-password checks are reached.
		if (TextUtils.isEmpty(currentPasswordInput.getText().toString())) {

			showShortToast("请输入当前密码~");
		} else if (!currentPassword.equals(currentPasswordInput.getText().toString())) {

			showShortToast("当前密码输入不正确~");
		} else if (TextUtils.isEmpty(newPassword)) {

			showShortToast("请输入新密码~");

		} else if (newPassword.length() < 6 || newPassword.length() > 16) {
			// Both bounds are inclusive: 6 and 16 characters pass, while 5 and 17 are rejected.
			showShortToast(R.string.et_password_illegal);
		} else if (!newPassword.equals(confirmPassword)) {

			showShortToast("输入的新密码不一致~");
		} else if (currentPassword.equals(newPassword)) {

			showShortToast("当前密码与新密码一致~");
		} else if (TextUtils.isEmpty(account)) {

			showShortToast("用户账号为空~");
		} else {
			// The old password sent is the session copy, which the checks above have made equal to
			// the typed one.
			UserApi.changePassword(account, currentPassword, newPassword, 0, getActivity(), new ModifyPasswordHandler(this));
		}
	}

	/**
	 * It is an inner class, so it reads account, newPassword and presenter from the enclosing
	 * fragment. The fragment is also handed to the base class.
	 */
	class ModifyPasswordHandler extends HttpResponseHandlerFragment<ModifyPasswordFragment> {

		public ModifyPasswordHandler(ModifyPasswordFragment fragment) {
			super(fragment);
		}

		@Override
		public void onStart() {
			super.onStart();

		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			super.onSuccess(statusCode, headers, responseBody);
			if (responseBody != null) {
				// The body is decoded with the platform default charset before JSON parsing, and a
				// null parse result is reported as a failure.
				ParkModifyPwdRes result = JsonUtils.fromJson(new String(responseBody), ParkModifyPwdRes.class);
				if (result != null) {
					String resultString = result.getResult();
					// Only the exact string "1" counts as success; any other value shows the
					// failure toast.
					if (resultString.equals("1")) {
						showShortToast("密码修改成功!");
						// The session takes the new password before the presenter logs out.
						UserSession.getInstance().setAccount(account, newPassword);
						presenter.logout();
					} else {
						showShortToast("密码修改失败!");
					}
				} else {
					showShortToast("密码修改失败!");
				}
			} else {
				showShortToast("密码修改失败!");
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			// Failure handling is left entirely to the base class, and no toast is added here.
			super.onFailure(statusCode, headers, responseBody, error);
		}

		@Override
		public void onFinish() {
			super.onFinish();

		}
	}
}
