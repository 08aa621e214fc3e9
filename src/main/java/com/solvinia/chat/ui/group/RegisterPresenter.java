/*
 * Runs the two network steps of personal registration on AsyncTasks: requesting a validation code
 * for a phone number and submitting a RegUser. Each public method starts a new task only when none
 * exists or the last one has finished, so calls made while a request is pending are ignored. Each
 * task posts to an EndpointConfig endpoint through MessageSender in the background. Back on the UI
 * thread, it closes the dialog and shows a toast, and a successful registration finishes the
 * screen with the account and password as extras.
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
import com.solvinia.chat.ui.fragment.PersonRegisterFragment;
import com.huhoochat.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RegisterPresenter extends BaseController<PersonRegisterFragment> {

	public void requestValidateCode(String phone) {
		// A new task is made each time because an AsyncTask instance can execute only once.
		if (validateCodeTask == null
				|| validateCodeTask.getStatus() == AsyncTask.Status.FINISHED) {
			showDialogById(R.string.get_validate_code);
			validateCodeTask = new GetValidateCodeTask();
			validateCodeTask.execute(phone);
		}

	}

	public void register(RegUser user) {
		if (registerTask == null
				|| registerTask.getStatus() == AsyncTask.Status.FINISHED) {
			showDialogById(R.string.register);
			registerTask = new RegisterTask();
			registerTask.execute(user);
		}
	}

	/**
	 * Kept so the guards above can tell whether a request is still running.
	 */
	private GetValidateCodeTask validateCodeTask;
	private RegisterTask registerTask;

	private class GetValidateCodeTask extends AsyncTask<String, Void, Object> {

		@Override
		protected Object doInBackground(String... params) {
			return requestCode(params);
		}

		@Override
		protected void onPostExecute(Object result) {
			onCodeResult((RegisterRes) result);
		}

		protected RegisterRes requestCode(String... params) {
			RegisterRes result = null;

			// An empty header map is sent with the request.
			Map<String, String> userAgent = new HashMap<String, String>();

			List<ValuePart> parts = new ArrayList<ValuePart>();
			ValuePart value = new ValuePart();
			// The phone number is sent as a part named "address".
			value.setName("address");
			value.setContent(params[0]);
			parts.add(value);
			try {
				result = MessageSender.requestParams(EndpointConfig.GET_CODE,
						userAgent, null, parts, RegisterRes.class);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return result;
		}

		protected void onCodeResult(RegisterRes res) {
			dismissDialog();
			if (res == null) {
				Toast.makeText(AppContextHolder.getAppContext(),
						R.string.network_error_try_later, Toast.LENGTH_SHORT)
						.show();
			} else {
				// Result 1 means success; any other value shows the server message, or the generic
				// failure string when that message is empty.
				switch (res.getResult()) {
				case 1:
					Toast.makeText(AppContextHolder.getAppContext(),
							R.string.get_validate_code_suc, Toast.LENGTH_SHORT)
							.show();
					break;
				default:
					Toast.makeText(
							AppContextHolder.getAppContext(),
							TextUtils.isEmpty(res.getMessage()) ? AppContextHolder
									.getAppContext().getString(
											R.string.get_validate_code_fail)
									: res.getMessage(), Toast.LENGTH_SHORT)
							.show();
					break;
				}
			}
		}
	}

	private class RegisterTask extends AsyncTask<RegUser, Void, Object> {
		/**
		 * Set in doInBackground so onRegisterResult can put the credentials into the result
		 * intent.
		 */
		private RegUser regUser;

		@Override
		protected Object doInBackground(RegUser... params) {
			return doRegister(params);
		}

		@Override
		protected void onPostExecute(Object result) {
			onRegisterResult((RegisterRes) result);
		}

		protected RegisterRes doRegister(RegUser... params) {
			RegisterRes result = null;
			Map<String, String> userAgent = new HashMap<String, String>();

			regUser = params[0];
			try {
				// The RegUser is sent as the JSON body, and any exception leaves result null.
				result = MessageSender.requestJson(EndpointConfig.REGISTER,
						userAgent, regUser, null, RegisterRes.class);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return result;
		}

		protected void onRegisterResult(RegisterRes res) {
			dismissDialog();
			if (res == null) {
				Toast.makeText(AppContextHolder.getAppContext(),
						R.string.network_error_try_later, Toast.LENGTH_SHORT)
						.show();
			} else {
				switch (res.getResult()) {
				case 1:
					Toast.makeText(AppContextHolder.getAppContext(),
							R.string.register_suc, Toast.LENGTH_SHORT).show();

					Intent intent = new Intent();

					// Without a stored user, the screen still finishes but with an intent that has
					// no extras.
					if (regUser != null) {
						intent.putExtra("user_account",
								regUser.getUserAccount());
						intent.putExtra("user_pwd", regUser.getPwd());
					}
					// The result intent carries user_account and user_pwd.
					finishWithResult(intent);
					break;
				default:
					Toast.makeText(
							AppContextHolder.getAppContext(),
							TextUtils.isEmpty(res.getMessage()) ? AppContextHolder
									.getAppContext().getString(
											R.string.register_fail)
									: res.getMessage(), Toast.LENGTH_SHORT)
							.show();
					break;
				}
			}
		}
	}
}
