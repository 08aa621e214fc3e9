/*
 * Backs the settings screen with three account actions that share one progress dialog: clearing
 * chat history, binding the user to a worker by code, and logging out. Clear and bind send
 * requests through processors with this controller as callback, and onResponseReceived tells them
 * apart by command number. Logout runs the local sign-out on a background thread, then restarts
 * the login screen in a fresh task.
 */
package com.solvinia.chat.ui.group;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.solvinia.android.app.ProcessorRegistry;
import com.solvinia.android.app.UserSession;
import com.solvinia.android.ui.controller.BaseController;
import com.solvinia.android.util.JsonUtil;
import com.solvinia.android.websocket.packet.Message2;
import com.solvinia.chat.bean.auth.BindWorkerUserRes;
import com.solvinia.chat.processor.CorpProcessor;
import com.solvinia.chat.processor.MessageProcessor;
import com.solvinia.chat.processor.UserInfoProcessor;
import com.solvinia.chat.ui.activity.ActSolviniaLogin;
import com.solvinia.chat.ui.fragment.SettingFragment;
import com.huhoochat.R;

public class AccountSettingsTask extends BaseController<SettingFragment> {
	/**
	 * Created together with bindDialog and reused with it; the confirm button reads the code from
	 * it.
	 */
	private EditText bindInput;
	private AlertDialog bindDialog;

	/**
	 * Starts a chat history clear with null arguments. The reply arrives in onResponseReceived while the
	 * dialog is still shown.
	 */
	public void clearChatHistory() {
		showDialogById(R.string.clear_chat_history);
		ProcessorRegistry.getOrCreateProcessor(MessageProcessor.class).clearChatHistory(null, null, this);
	}

	/**
	 * Every reply dismisses the progress dialog first; any command other than 61 is reported as a
	 * successful history clear.
	 */
	@Override
	protected void onResponseReceived(Message2 msg) throws Exception {
		super.onResponseReceived(msg);
		dismissDialog();
		// command 61 is the reply to the bind-worker request
		if (msg.getCmd() == 61) {
			BindWorkerUserRes bindUser = JsonUtil.fromJson(msg.getData(), BindWorkerUserRes.class);
			// A null parse result counts as failure, as does any code other than
			// BindWorkerUserCode_None.
			if (bindUser != null && bindUser.getCode() == BindWorkerUserRes.BindWorkerUserCode_None) {
				Toast.makeText(getContext(), R.string.bind_success, Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(getContext(), R.string.bind_fail, Toast.LENGTH_LONG).show();
			}
		} else {
			showToastRes(R.string.clear_chat_history_success);
		}
	}

	/**
	 * Only the error code is passed to the shared handler; the result text is not used.
	 */
	@Override
	protected void onStringResult(String result, int errCode) {
		handleErrorCode(errCode);
	}
	
	public void logout() {
		new LogoutCall().execute();
	}
	/**
	 * After the first call the same dialog is returned with its input cleared, so it keeps the
	 * Context given on that first call.
	 */
	public AlertDialog createBindDialog(Context content) {
		
		if (bindDialog != null) { // 只创建一个dialog
			bindInput.setText("");
			return bindDialog;
		}
		bindInput = new EditText(content);
		bindInput.setHint(R.string.bind_hint);
		bindDialog = new AlertDialog.Builder(content).setTitle(R.string.bind_desc)
				.setView(bindInput)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String code = bindInput.getText().toString(); 
						// An empty code just closes the dialog without sending a request.
						if (!TextUtils.isEmpty(code)) {
							bindWorker(code);
						}
					}
				}).setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		return bindDialog;
	}

	/**
	 * Shows the progress dialog and sends the code with the session's user id; the reply is
	 * handled in onResponseReceived.
	 */
	private void bindWorker(String code) {
		showDialogById(R.string.bind_desc);
		ProcessorRegistry.getOrCreateProcessor(CorpProcessor.class).bindWorkerUser(code, UserSession.getInstance().getUserId(), this);
	}
	/*
	 * 退出登录界面
	 */

	private class LogoutCall extends AsyncTask<Void, Void, Void> {
		@Override
		@SuppressLint("NewApi")
		protected Void doInBackground(Void... params) {
			return clearLocalData(params);
		}

		@Override
		protected void onPostExecute(Void result) {
			onLoggedOut(result);
		}

		@Override
		protected void onPreExecute() {
			showDialogById(R.string.exit);
		}

		/**
		 * Called from doInBackground, so UserInfoProcessor.logout runs off the UI thread.
		 */
		@SuppressLint("NewApi")
		protected Void clearLocalData(Void... params) {
			UserInfoProcessor.logout();
			return null;
		}

		protected void onLoggedOut(Void result) {
			dismissDialog();
			// The flags clear the existing task and start the login screen in a new one, so back
			// cannot return to the signed-in screens; the current activity is finished as well.
			Intent intent = new Intent(getActivity(), ActSolviniaLogin.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			getActivity().finish();
		}
	}

}
