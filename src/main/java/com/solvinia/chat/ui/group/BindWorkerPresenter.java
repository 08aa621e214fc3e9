/*
 * Drives the bind-worker screen. On restore it loads the signed-in user's profile and department
 * names from the local database and hands them to the fragment. It also sends bind-worker and
 * clear-history requests, whose replies come back through onResponseReceived. Each request first
 * shows a progress dialog, which that reply dismisses. The bind dialog is built once and cached,
 * with its input field held in a field so the confirm listener can read it. Logout runs on an
 * AsyncTask and ends by restarting the login screen in a fresh task.
 */
package com.solvinia.chat.ui.group;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.solvinia.android.app.ProcessorRegistry;
import com.solvinia.android.app.UserSession;
import com.solvinia.android.ui.controller.LoaderController;
import com.solvinia.android.util.JsonUtil;
import com.solvinia.android.websocket.packet.Message2;
import com.solvinia.chat.bean.WorkerInfo;
import com.solvinia.chat.bean.auth.BindWorkerUserRes;
import com.solvinia.chat.bean.userinfo.UserInfo;
import com.solvinia.chat.processor.CorpProcessor;
import com.solvinia.chat.processor.MessageProcessor;
import com.solvinia.chat.processor.UserInfoProcessor;
import com.solvinia.chat.provider.ChatUris;
import com.solvinia.chat.ui.activity.ActSolviniaLogin;
import com.solvinia.chat.ui.fragment.BindWorkerFragment;
import com.huhoochat.R;

public class BindWorkerPresenter extends LoaderController<BindWorkerFragment> {
	
	/**
	 * Rebuilt on every user-info load, and left empty when the query returns no row.
	 */
	private UserInfo userInfo;
	/**
	 * Set only when a row is found, so an empty result keeps the previous value, which is null
	 * before the first row.
	 */
	private String deptNames;
	
	private EditText bindEditText;
	
	private AlertDialog bindDialog;
    private LoaderManager.LoaderCallbacks<Cursor> userInfoLoader = new LoaderManager.LoaderCallbacks<Cursor>() {
        
        @Override
        public Loader<Cursor> onCreateLoader(int arg0, Bundle arg1) {
        	String userId = String.valueOf(UserSession.getInstance().getUserId());
        	// One half of the UNION starts from the worker table and the other from the user
        	// table, so the current user gets a row even when the worker record or the user record
        	// is missing. Both halves bind the same id, and GROUP BY _q_id folds the result into
        	// one row.
        	String rawSql = "SELECT * FROM ( "
        					+ " SELECT w._w_user_id as _q_id, w._parent_dep_ids, w._corp_id, u.* from _workers w"
        					+ " LEFT JOIN _user_info u ON w._w_user_id = u._id" + " WHERE w._w_user_id = ?"
        					+ "  UNION " 
        					+ " SELECT u._id as _q_id, w._parent_dep_ids, w._corp_id, u.* from _user_info u"
        					+ " LEFT JOIN _workers w ON w._w_user_id = u._id" + " WHERE u._id = ? "
        					+ " ) GROUP BY _q_id";
            // The whole statement goes to the provider through RAW_SQL_URI in the selection
            // argument, and both ? are filled with the user id.
            return new CursorLoader(getContext(), ChatUris.RAW_SQL_URI, null, rawSql,
                    new String[]{String.valueOf(userId), String.valueOf(userId)}, null);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> arg0, Cursor arg1) {
        	userInfo = new UserInfo();
        	if(arg1 != null){
        		if(arg1.moveToFirst()){
        			WorkerInfo worker = new WorkerInfo();
        			// Worker and user fields are read from the same first row, because the query
        			// returns the worker columns next to u.*.
        			worker = (WorkerInfo)worker.readFromCursor(arg1);
        			
        			userInfo = (UserInfo)userInfo.readFromCursor(arg1);
        			
        			deptNames = worker.getDeptNames();
        			
        		}
        	}
        	// Called even when there is no row, so the fragment always receives a non-null
        	// UserInfo.
        	getFragment().setUserInfo(userInfo, deptNames);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> arg0) {
        	
        }
    };
    
    @Override
    public void onRestoreState(Bundle savedInstanceState) {
    	super.onRestoreState(savedInstanceState);
    	// initLoader reuses an existing loader with this id across restores instead of starting a
    	// new query.
    	initLoader(R.id.id_loader_user_info_single, null, userInfoLoader);
    }
    
    public void clearChatHistory() {
        // Passing this makes the presenter the reply handler, and the progress dialog stays up
        // until onResponseReceived dismisses it.
        showDialogById(R.string.clear_chat_history);
        ProcessorRegistry.getOrCreateProcessor(MessageProcessor.class).clearChatHistory(null, null, this);
    }
    
    @Override
    protected void onResponseReceived(Message2 resp) throws Exception {
    	super.onResponseReceived(resp);
    	// Dismissed before the branch, so both the bind reply and the clear-history reply close
    	// whichever progress dialog is showing.
    	dismissDialog();
    	// 61: result of the bind worker request
    	if(resp.getCmd() == 61){
    		BindWorkerUserRes res = JsonUtil.fromJson(resp.getData(), BindWorkerUserRes.class);
	    	// Only a parsed reply whose code equals BindWorkerUserCode_None counts as success. A
	    	// reply that parses to null shows the failure toast.
	    	if(res != null && res.getCode() == BindWorkerUserRes.BindWorkerUserCode_None){
	    		Toast.makeText(getContext(), R.string.bind_success, Toast.LENGTH_LONG).show();
	    	}else{
	    		Toast.makeText(getContext(), R.string.bind_fail, Toast.LENGTH_LONG).show();
	    	}
    	}else{
    		// Any other command is taken as the clear-history result started in clearChatHistory.
    		showToastRes(R.string.clear_chat_history_success);
    	}
    }
    
    @Override
    protected void onStringResult(String result, int errCode) {
        // String replies carry only an error code here, and the base controller's handleErrorCode
        // interprets it.
        handleErrorCode(errCode);
    }

    public AlertDialog createBindDialog(final Context context) {
    	// The first call builds and caches the dialog. Later calls only clear the old input and
    	// return the same instance, so the dialog keeps the context passed the first time.
    	if (bindDialog != null) {
    		bindEditText.setText("");
    		return bindDialog;
    	}
    	bindEditText = new EditText(context);
    	bindEditText.setHint(R.string.bind_hint);
    	bindDialog = new AlertDialog.Builder(context)
    	.setTitle(R.string.bind_desc)
    	.setView(bindEditText)
    	.setPositiveButton(R.string.confirm,  new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String number = bindEditText.getText().toString();
				// Empty input sends nothing, and the dialog still closes, as AlertDialog buttons
				// do by default.
				if (!TextUtils.isEmpty(number)) {
					bindWorker(number);
				}
			}
		}).setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		})
		.create();
    	
    	return bindDialog;
    }
    
    
    private void bindWorker(String number) {
    	// The progress dialog shown here is dismissed in onResponseReceived.
    	showDialogById(R.string.bind_desc);
    	// The result comes back through onResponseReceived as command 61.
    	ProcessorRegistry.getOrCreateProcessor(CorpProcessor.class).bindWorkerUser(number, UserSession.getInstance().getUserId(), this);
    }
    
    /**
     * Starts logout.
     */
    public void logout() {
        LogoutTask task = new LogoutTask();
        task.execute(new Void[0]);
    }
    
    /**
     * onPreExecute and onPostExecute run on the UI thread and wrap the background logout with a
     * progress dialog and then a jump to the login screen.
     */
    private class LogoutTask extends AsyncTask<Void, Void, Void> {

        @SuppressLint("NewApi")
        @Override
        protected Void doInBackground(Void... args) {
            UserInfoProcessor.logout();
            return null;
        }
        
        @Override
        protected void onPreExecute() {
            showDialogById(R.string.exit);
        }

        @Override
        protected void onPostExecute(Void result) {
            dismissDialog();
            Intent intent = new Intent(getActivity(), ActSolviniaLogin.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // NEW_TASK together with CLEAR_TASK removes every activity already in the task, so the
            // login screen becomes its only activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            getActivity().finish();
        }
    }
}
