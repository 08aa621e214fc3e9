/*
 * Runs the two network steps of sign-up, requesting a validation code for an account and
 * submitting the registration, each on its own AsyncTask. Each step shows a progress dialog, calls
 * the server through MessageSender with an EndpointConfig endpoint, then on the UI thread
 * dismisses the dialog and shows a toast; a successful registration closes the screen with the
 * account and password as result. At most one task of each kind runs at a time.
 */
package com.solvinia.chat.ui.group;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.solvinia.android.db.MessageSender;
import com.solvinia.android.http.entity.part.ValuePart;
import com.solvinia.android.ui.controller.BaseController;
import com.solvinia.android.util.AppContextHolder;
import com.solvinia.chat.bean.reg.RegUser;
import com.solvinia.chat.bean.reg.RegisterRes;
import com.solvinia.chat.http.request.EndpointConfig;
import com.solvinia.chat.ui.fragment.RegistFragment;
import com.huhoochat.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RegisterTask extends BaseController<RegistFragment> {

	private ValidateCodeCall validateCodeTask;

	private RegisterCall registerTask;

	public void requestValidateCode(String userAccount) {
		// A new request starts only when no task exists or the last one is FINISHED; calls while
		// one is PENDING or RUNNING are ignored without feedback.
		if (validateCodeTask == null || validateCodeTask.getStatus() == AsyncTask.Status.FINISHED) {
			showDialogById(R.string.get_validate_code);
			validateCodeTask = new ValidateCodeCall();
			validateCodeTask.execute(userAccount);
		}
	}

	public void register(RegUser user) {
		if (registerTask == null || registerTask.getStatus() == AsyncTask.Status.FINISHED) {
			showDialogById(R.string.register);
			registerTask = new RegisterCall();
			registerTask.execute(user);
		}
	}

	private class RegisterCall extends AsyncTask<RegUser, Void, RegisterRes> {
		/**
		 * Saved in doRegister so onRegistered can return the account and password to the caller.
		 */
		private RegUser user;

		@Override
		protected RegisterRes doInBackground(RegUser... params) {
			return doRegister(params);
		}

		@Override
		protected void onPostExecute(RegisterRes registerRes) {
			onRegistered(registerRes);
		}

		protected RegisterRes doRegister(RegUser... params) {
			user = params[0];
			RegisterRes res = null;
			// Any exception is printed and becomes a null result, which onRegistered reports as a
			// network error.
			try {
				Map<String, String> headers = new HashMap<String, String>();
				res = MessageSender.requestJson(EndpointConfig.REGISTER, headers, user, null,
						RegisterRes.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return res;
		}

		protected void onRegistered(RegisterRes registerRes) {
			dismissDialog();
			if (null == registerRes) {
				Toast.makeText(AppContextHolder.getContext(), R.string.network_error_try_later, Toast.LENGTH_SHORT)
						.show();
			} else {
				switch (registerRes.getResult()) {
				// Only result 1 counts as success; any other value shows the server's message, or
				// the default failure text when that message is empty.
				case (int) 0x00000001:
					Toast.makeText(AppContextHolder.getContext(), R.string.register_suc, Toast.LENGTH_SHORT).show();
					Intent data = new Intent();
					if (user != null) {
						data.putExtra("user_account", user.getUserAccount());
						data.putExtra("user_pwd", user.getPwd());
					}
					finishWithResult(data);
					break;
				default:
					Toast.makeText(AppContextHolder.getContext(),
							TextUtils.isEmpty(registerRes.getMessage()) ? AppContextHolder.getContext().getString(R.string.register_fail) : registerRes.getMessage(),
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	private class ValidateCodeCall extends AsyncTask<String, Void, RegisterRes> {
		@Override
		protected RegisterRes doInBackground(String... params) {
			return doRequest(params);
		}

		@Override
		protected void onPostExecute(RegisterRes validateCodeRes) {
			onRequested(validateCodeRes);
		}

		protected RegisterRes doRequest(String... params) {
			// The account is sent as a single form value named address, with an empty header map.
			List parameter = new ArrayList();
			ValuePart userParam = new ValuePart();
			userParam.setName("address");
			userParam.setContent(params[0]);
			parameter.add(userParam);

			RegisterRes res = null;
			try {
				res = MessageSender.requestParams(EndpointConfig.GET_CODE, new HashMap<String, String>(), (List) null,
						parameter, RegisterRes.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return res;
		}

		/**
		 * Mirrors onRegistered: null means a network error, result 1 a sent code, anything else
		 * the server message or a default failure text; the screen stays open in every case.
		 */
		protected void onRequested(RegisterRes res) {
			dismissDialog();
			if (null == res) {
				Toast.makeText(AppContextHolder.getContext(), R.string.network_error_try_later, Toast.LENGTH_SHORT)
						.show();
			} else {
				switch (res.getResult()) {
				case (int) 0x00000001:
					Toast.makeText(AppContextHolder.getContext(), R.string.get_validate_code_suc, Toast.LENGTH_SHORT)
							.show();
					break;
				default:
					Toast.makeText(AppContextHolder.getContext(),
							TextUtils.isEmpty(res.getMessage()) ? AppContextHolder.getContext().getString(R.string.get_validate_code_fail) : res.getMessage(),
							Toast.LENGTH_SHORT).show();
				}
			}

		}
	}

}
