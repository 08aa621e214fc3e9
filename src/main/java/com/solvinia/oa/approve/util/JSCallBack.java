package com.solvinia.oa.approve.util;

import android.content.Context;
import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

/**
 * The object an approval form page reaches as "pickPersonManager". The page asks for a single
 * person (onPersonPicked) or several (onPersonsChecked), passing the ids already chosen as a
 * comma separated list or a JSON array, reports a submission (onSubmitSuccess: 1 submitted, 2
 * saved as draft) and asks for a file upload (onUploadFile). Each call is handed to its listener
 * on the main thread; a call without a listener is dropped. The page itself is not touched
 * here: the listeners answer it.
 */
public class JSCallBack {

	public interface OnPickPersonListener {
		void onPersonPicked(String[] workerIds, String names);

		void onPersonsChecked(String[] workerIds, String names);
	}

	public interface OnSubmitSuccessListener {
		void onSubmitSuccess(int mode);
	}

	public interface OnUploadFileListener {
		void onUploadFile();
	}

	private final Handler mainHandler;
	private OnPickPersonListener pickPersonListener;
	private OnSubmitSuccessListener submitSuccessListener;
	private OnUploadFileListener uploadFileListener;

	public JSCallBack(WebView webView, Context context) {
		this.mainHandler = new Handler(context.getMainLooper());
	}

	public void setOnPickPersonListener(OnPickPersonListener listener) {
		this.pickPersonListener = listener;
	}

	public void setOnSubmitSuccessListener(OnSubmitSuccessListener listener) {
		this.submitSuccessListener = listener;
	}

	public void setOnUploadFile(OnUploadFileListener listener) {
		this.uploadFileListener = listener;
	}

	@JavascriptInterface
	public void onPersonPicked(final String workerIds, final String names) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (pickPersonListener != null) {
					pickPersonListener.onPersonPicked(splitIds(workerIds), names);
				}
			}
		});
	}

	@JavascriptInterface
	public void onPersonsChecked(final String workerIds, final String names) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (pickPersonListener != null) {
					pickPersonListener.onPersonsChecked(splitIds(workerIds), names);
				}
			}
		});
	}

	@JavascriptInterface
	public void onSubmitSuccess(final int mode) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (submitSuccessListener != null) {
					submitSuccessListener.onSubmitSuccess(mode);
				}
			}
		});
	}

	@JavascriptInterface
	public void onUploadFile() {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (uploadFileListener != null) {
					uploadFileListener.onUploadFile();
				}
			}
		});
	}

	/**
	 * "1,2", "[1,2]" and "[\"1\",\"2\"]" all give {"1", "2"}; null or blank gives none.
	 */
	static String[] splitIds(String ids) {
		List<String> result = new ArrayList<String>();
		if (ids != null) {
			for (String id : ids.replaceAll("[\\[\\]\"\\s]", "").split(",")) {
				if (id.length() > 0) {
					result.add(id);
				}
			}
		}
		return result.toArray(new String[result.size()]);
	}
}
