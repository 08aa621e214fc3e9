/*
 * Static helpers for the task screens: two setTabState overloads that restyle a tab, and an HTTP
 * attachment download. Each setTabState overload looks up a LinearLayout and a TextView by id,
 * sets the text colour and sets the layout's enabled flag; one searches an Activity and the other
 * a View. downloadAttachment URL-encodes the name part of a remote address and streams the
 * response into a local file. It returns that local path on success and an empty string when any
 * exception occurs.
 */
package com.solvinia.oa.task.view;

import android.app.Activity;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huhoochat.R;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class AttachmentUtil {

	public static File storageDir = Environment.getExternalStorageDirectory();
	public static final String ROOT_DIR = "/SampleApp";
	public static final String ATTACH_DIR = ROOT_DIR + "/attach";

	/**
	 * An enabled tab gets the app_tag_unselected colour and a disabled one gets app_tag_selected.
	 * Either lookup may come back null, and that view is then skipped instead of throwing.
	 */
	public static void setTabState(Activity context, int layoutId, int textId, boolean enable) {
		LinearLayout layout = (LinearLayout) context.findViewById(layoutId);
		TextView textView = (TextView) context.findViewById(textId);
		if (textView != null) {
			if (enable) {
				textView.setTextColor(context.getResources().getColor(R.color.app_tag_unselected));
			} else {
				textView.setTextColor(context.getResources().getColor(R.color.app_tag_selected));
			}
		}
		if (layout != null) {
			layout.setEnabled(enable);
		}
	}

	/**
	 * Works like the Activity overload but searches below the given view, so it also works inside
	 * an inflated layout that belongs to no Activity.
	 */
	public static void setTabState(View contextView, int layoutId, int textId, boolean enable) {
		LinearLayout layout = (LinearLayout) contextView.findViewById(layoutId);
		TextView textView = (TextView) contextView.findViewById(textId);
		if (textView != null) {
			if (enable) {
				textView.setTextColor(contextView.getResources().getColor(R.color.app_tag_unselected));
			} else {
				textView.setTextColor(contextView.getResources().getColor(R.color.app_tag_selected));
			}
		}
		if (layout != null) {
			layout.setEnabled(enable);
		}
	}

	/*
	 * 
	 * 下载指定路径的附件 下载的内容根据本地路径为准
	 * 成功时返回本地路径，失败时返回空字符串
	 */
	public static String downloadAttachment(final String remotePath, String localPath) throws Exception {

		String attName = ""; // 附件的名称
		DataInputStream in = null;
		DataOutputStream out = null;
		HttpURLConnection con = null;
		try {
			// mkdir creates only the last folder, so it succeeds only when the /SampleApp level
			// already exists, and its result is not checked; the downloaded bytes go to localPath,
			// which the caller chooses.
			final String path = storageDir.getPath() + ATTACH_DIR; // 要保存的地址

			Log.d("attach", "saveAttachAs--path==>>>" + path);

			File file = new File(path);

			// 如果没有这个文件夹就创建一个
			if (!file.exists()) {

				file.mkdir();

			}

			Log.i("fileopen", remotePath);

			attName = remotePath.substring(remotePath.lastIndexOf("/") + 1, remotePath.lastIndexOf("."));
			String tempSource = remotePath.substring(0, remotePath.lastIndexOf("/") + 1);
			String tempPosfix = remotePath.substring(remotePath.lastIndexOf("."));

			// Only the name is encoded. URLEncoder writes spaces as "+", so they are swapped for
			// %20: "my report" becomes "my%20report", and directories and extension pass through
			// unchanged.
			String fileAttName = tempSource + URLEncoder.encode(attName).replace("+", "%20") + tempPosfix;

			Log.i("fileopen", attName);
			Log.i("fileopen", tempSource);
			Log.i("fileopen", tempPosfix);
			Log.i("fileopen", fileAttName);

			URL curl = new URL(fileAttName);
			con = (HttpURLConnection) curl.openConnection();

			in = new DataInputStream(con.getInputStream());
			out = new DataOutputStream(new FileOutputStream(localPath)); // 数据读出，写入到byte[],再写入硬盘
			// Copies in chunks of up to 10240 bytes until read returns -1 at end of stream.
			byte[] buffer = new byte[10240];
			int count = 0;
			while ((count = in.read(buffer)) > 0) {
				out.write(buffer, 0, count);
			}

			out.close();
			in.close();
			con.disconnect();

		} catch (Exception e) {
			// Any failure, including a bad URL, a network error or a missing extension, becomes an
			// empty return value, so callers check for "" instead of catching.
			localPath = "";
		} finally {
			// Runs the closes again so the streams and the connection are released on the failure
			// path too; on success they are already closed, and closing a second time changes
			// nothing.
			try {
				if (null != out) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (null != in) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (null != con) {
				con.disconnect();
			}
		}
		return localPath;
	}
}
