/*
 * Base for screen controllers attached to a ControlFragment. It forwards the fragment's lifecycle
 * calls to empty hooks, and wraps dialogs, toasts, activity starts and observed content URIs.
 * Network callbacks from ConnectionListener and ResponseCallback can arrive on any thread: each
 * final callback wraps its arguments in a Payload and sends it through one static MainHandler,
 * which calls the matching protected hook on that handler's thread. Most helpers get their context
 * from the fragment's activity, so setFragment must come before observing URIs, showing dialogs or
 * starting services.
 */
package com.solvinia.android.ui.controller;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.solvinia.android.app.ProcessorRegistry;
import com.solvinia.android.db.MessageSender;
import com.solvinia.android.net.ConnectionListener;
import com.solvinia.android.res.AppResourceIds;
import com.solvinia.android.ui.ControlFragment;
import com.solvinia.android.ui.dialog.LoadingDialog;
import com.solvinia.android.util.AppContextHolder;
import com.solvinia.android.websocket.callback.ResponseCallback;
import com.solvinia.android.websocket.packet.Message2;

import java.util.Collection;
import java.util.HashMap;

public abstract class BaseController<F extends ControlFragment> implements ConnectionListener, ResponseCallback {

	/**
	 * The what codes that MainHandler switches on, one per final callback: 1 from onConnected, 2
	 * from onDisconnected, 3 from onResponse, 4 from onError.
	 */
	private static final int MSG_NO_ARG = 1;
	private static final int MSG_INT_ARG = 2;
	private static final int MSG_RESPONSE = 3;
	private static final int MSG_STRING_INT = 4;

	/**
	 * Holds only the latest dialog from showDialog, so showing another replaces the reference that
	 * setDialogCancelable and dismissDialog act on.
	 */
	private Dialog dialog;
	private F fragment;

	/**
	 * Keyed by URI so observeUri on an already observed URI does nothing, and unobserveUri can
	 * find the exact instance to unregister.
	 */
	private HashMap<Uri, BaseController<F>.UriObserver> uriObservers = new HashMap<Uri, BaseController<F>.UriObserver>();

	/**
	 * Built with new Handler() during class initialisation, so it posts to the looper of whichever
	 * thread first loads this class; every controller shares it.
	 */
	private static MainHandler mainHandler = new MainHandler();

	/**
	 * Rides as Message.obj; the fields a callback does not supply stay null. Example:
	 * onDisconnected(5) builds a Payload with code 5 and null response and text.
	 */
	private static class Payload {

		private final BaseController controller;
		private final Message2 response;
		private final String text;
		private final Integer code;

		private Payload(BaseController controller) {
			this(controller, null, null, null);
		}

		private Payload(BaseController controller, Message2 response) {
			this(controller, response, null, null);
		}

		private Payload(BaseController controller, String text, Integer code) {
			this(controller, null, text, code);
		}

		private Payload(BaseController controller, Integer code) {
			this(controller, null, null, code);
		}

		private Payload(BaseController controller, Message2 response, String text, Integer code) {
			super();
			this.controller = controller;
			this.response = response;
			this.text = text;
			this.code = code;
		}

	}

	/**
	 * Dispatches on msg.what to the hook matching the callback that sent the message; any other
	 * code is ignored.
	 */
	private static class MainHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			// Exceptions from a hook, including the one onResponseReceived declares, are printed and
			// dropped so they never leave the looper.
			try {
				Payload payload = (Payload) msg.obj;
				switch (msg.what) {
				case MSG_NO_ARG:
					payload.controller.onDataReady();
					break;
				case MSG_INT_ARG:
					// code is unboxed here; every MSG_INT_ARG payload in this class is built with
					// a code.
					payload.controller.onCodeReceived(payload.code);
					break;
				case MSG_RESPONSE:
					payload.controller.onResponseReceived(payload.response);
					break;
				case MSG_STRING_INT:
					payload.controller.onStringResult(payload.text, payload.code);
					break;
				default:
					break;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void initHandler() {
		// forces class initialisation, so mainHandler binds to the calling thread's looper
		mainHandler.getLooper();
	}

	protected Context getContext() {
		return getActivity();
	}

	/**
	 * Returns null before setFragment and while the fragment is detached. Callers such as
	 * observeUri and startService use the result without checking.
	 */
	protected FragmentActivity getActivity() {
		return fragment != null ? fragment.getActivity() : null;
	}

	public F getFragment() {
		return fragment;
	}

	public void setFragment(F fragment) {
		this.fragment = fragment;
	}

	public void onCreate(Bundle state) {

	}
	public void onRestoreState(Bundle bundle) {

	}
	public void onStart() {

	}
	public void onResume() {

	}
	public void onPause() {

	}

	public void onSaveInstanceState(Bundle bag) {

	}

	public void onDestroy() {

	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	protected void finish() {
		finishWithResult(null);
	}

	/**
	 * RESULT_OK is set only when an intent is given, so finish() leaves the activity's current
	 * result as it is; nothing happens when the fragment has no activity.
	 */
	protected void finishWithResult(Intent intent) {
		try {
			if (getActivity() != null) {
				if (intent != null) {
					getActivity().setResult(Activity.RESULT_OK, intent);
				}
				getActivity().finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * notifyForDescendants is false, so only notifications for this exact URI reach onUriChanged;
	 * the new Handler() delivers them on the calling thread's looper.
	 */
	protected void observeUri(Uri uri) {
		if (!uriObservers.containsKey(uri)) {
			UriObserver observer = new UriObserver(new Handler());
			observer.setUri(uri);
			uriObservers.put(uri, observer);
			getContext().getContentResolver().registerContentObserver(uri, false, observer);
		}
	}

	protected void unobserveUri(Uri uri) {
		if (uriObservers.containsKey(uri)) {
			UriObserver observer = uriObservers.get(uri);
			getContext().getContentResolver().unregisterContentObserver(observer);
			uriObservers.remove(uri);
		}
	}

	/**
	 * Unregisters each observer before clearing the map; like the other helpers it reaches the
	 * resolver through getContext, so the fragment must still be attached.
	 */
	protected void unobserveAll() {
		Collection<BaseController<F>.UriObserver> observers = uriObservers.values();
		ContentResolver cr = getContext().getContentResolver();
		for (UriObserver observer : observers) {
			cr.unregisterContentObserver(observer);
		}
		uriObservers.clear();
	}

	protected void onUriChanged(Uri uri) {

	}

	/**
	 * Inner class so onChange can call the owning controller's onUriChanged; setUri has to run
	 * before registration, as observeUri does, or the hook receives null.
	 */
	private class UriObserver extends ContentObserver {

		private Uri uri;

		public UriObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			onUriChanged(uri);
		}

		public void setUri(Uri uri) {
			this.uri = uri;
		}

	}

	/**
	 * Stores the dialog so setDialogCancelable and dismissDialog can reach it; both check it for
	 * null.
	 */
	protected void showDialog(String text, int layoutId) {
		dialog = LoadingDialog.show(getContext(), text);
		if (dialog != null) {
			dialog.show();
		}

	}

	/**
	 * The text is resolved through the app-wide context, not the fragment's, so the lookup itself
	 * does not need an attached fragment.
	 */
	protected void showDialogRes(int textId, int layoutId) {
		showDialog(AppContextHolder.getContext().getString(textId), AppResourceIds.Layout.loadingDialog);
	}

	protected void showDialogText(String text) {
		showDialog(text, AppResourceIds.Layout.loadingDialog);
	}

	protected void showDialogById(int textId) {
		showDialogText(AppContextHolder.getContext().getString(textId));
	}

	protected void setDialogCancelable(boolean cancelable) {
		if (dialog != null) {
			dialog.setCancelable(cancelable);
		}
	}

	protected void dismissDialog() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	protected void startService(android.content.Intent intent) {
		getContext().startService(intent);
	};

	protected void startActivity(android.content.Intent intent) {
		fragment.startActivity(intent);
	};

	/**
	 * Started through the fragment, so the result comes back to the fragment's onActivityResult.
	 */
	protected void startActivityForResult(android.content.Intent intent, int requestCode) {
		fragment.startActivityForResult(intent, requestCode);
	};

	/**
	 * Static and posted to mainHandler, so it can be called from any thread; shows for
	 * LENGTH_LONG, unlike the SHORT instance helpers.
	 */
	public static void postToast(final int msg) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(AppContextHolder.getContext(), msg, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Runs at once on the calling thread, unlike postToast.
	 */
	public void showToast(String message) {
		Toast.makeText(AppContextHolder.getContext(), message, Toast.LENGTH_SHORT).show();
	}

	public void showToastRes(int msgId) {
		Toast.makeText(AppContextHolder.getContext(), msgId, Toast.LENGTH_SHORT).show();
	}

	protected <PROCESSOR extends MessageSender> PROCESSOR createProcessor(Class<PROCESSOR> processorClass) {
		return ProcessorRegistry.getOrCreateProcessor(processorClass);
	}

	@Override
	public final void onResponse(Message2 response) throws Exception {
		// Final so subclasses override onResponseReceived, which runs on mainHandler's thread.
		mainHandler.obtainMessage(MSG_RESPONSE, new Payload(this, response)).sendToTarget();
	}

	/**
	 * Only result and errCode reach onStringResult; extra is not forwarded.
	 */
	@Override
	public final void onError(String result, Object extra, int errCode) {
		mainHandler.obtainMessage(MSG_STRING_INT, new Payload(this, result, errCode)).sendToTarget();
	}

	/**
	 * Arrives on mainHandler's thread as onDataReady.
	 */
	@Override
	public final void onConnected() {
		mainHandler.obtainMessage(MSG_NO_ARG, new Payload(this)).sendToTarget();
	}

	@Override
	public final void onDisconnected(int errorCode) {
		// Arrives on mainHandler's thread as onCodeReceived with the same code.
		mainHandler.obtainMessage(MSG_INT_ARG, new Payload(this, errorCode)).sendToTarget();
	}

	protected void onResponseReceived(Message2 response) throws Exception {

	}

	protected void onStringResult(String result, int errCode) {

	}

	protected void onDataReady() {

	}

	protected void onCodeReceived(int errorCode) {

	}

	/**
	 * -1 matches none of the special codes below, so it shows the requestFailed toast.
	 */
	protected void handleNoResponse() {
		handleErrorCode(-1);
	}

	/**
	 * Codes 2004 and 2006 each show their own toast, 1000 shows nothing, and any other code shows
	 * requestFailed; for example, -1 from handleNoResponse gives requestFailed.
	 */
	protected void handleErrorCode(int errorCode) {
		if (errorCode == 2004) {
			showToastRes(AppResourceIds.Id.authFailed);
			return;
		} else if (errorCode == 2006) {
			showToastRes(AppResourceIds.Id.serverError);
			return;
		} else if (errorCode == 1000) {
			return;
		}
		showToastRes(AppResourceIds.Id.requestFailed);
	}
	
}
