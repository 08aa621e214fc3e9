/*
 * Shows a diary's author, title, time and its attachments, all taken from intent extras. Each
 * attachment row gets an icon chosen by file extension. Tapping a row shows a loading dialog and
 * starts a worker thread. That thread downloads the file into the download directory if it is not
 * already there, then opens it. The thread reports back through the Handler with 0 for failure or
 * 1 for success, and the Handler dismisses the dialog.
 */
package com.solvinia.oa.diary.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.solvinia.android.ui.ActSolviniaFragmentBase;
import com.solvinia.android.ui.dialog.LoadingDialog;
import com.solvinia.common.config.ImageOptionsManager;
import com.solvinia.common.constants.FileIconConstants;
import com.solvinia.common.util.DateUtil;
import com.solvinia.android.util.FileUtil;
import com.solvinia.common.util.ToastUtils;
import com.solvinia.common.util.ViewUtil;
import com.solvinia.common.util.image.FadeInOnceImageListener;
import com.solvinia.oa.common.FileOpenUtils;
import com.solvinia.oa.common.ViewUtils;
import com.huhoochat.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint( {"NewApi", "HandlerLeak"})
public class AppDiaryAttach extends ActSolviniaFragmentBase {

	ImageView headImage;
	ListView attachList;
	Dialog loadingDialog;

	// The Handler is built while the activity is constructed on the main thread, so handleMessage
	// runs on the UI thread. Any code other than 1, not just 0, is treated as a failure.
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				ToastUtils.show("打开失败");
				break;
			case 1:
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				break;
			default:
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				ToastUtils.show("打开失败");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.oa_act_joint_attach);
		setBackButton(findViewById(R.id.id_back));
		((TextView) findViewById(R.id.id_title)).setText("日志详情");

		Bundle extras = getIntent().getExtras();
		attachList = (ListView) findViewById(R.id.lv_joint_attach);
		ViewUtils.setTextViewText(this, R.id.jointAttachTitle,
				extras.getString("title"));
		ViewUtils.setTextViewText(this, R.id.jointAttachAuthor,
				extras.getString("author"));
		ViewUtils.setTextViewText(this, R.id.jointAttachTime,
				formatTime(extras.getString("time")));
		headImage = (ImageView) findViewById(R.id.jointAttachsHead);
		String headPic = extras.getString("headpic");
		if (!ViewUtil.isBlank(headPic)) {
			ImageOptionsManager.getInstance().getImageLoader().displayImage(headPic, headImage, ImageOptionsManager.getInstance().getRoundedOptions(), new FadeInOnceImageListener());
		}
		// Names and URIs are parallel lists: a row's position indexes both when it is tapped.
		final ArrayList<CharSequence> attachNames = extras
				.getCharSequenceArrayList("attach_names");
		final ArrayList<CharSequence> attachUris = extras
				.getCharSequenceArrayList("attach_uris");

		HashMap<String, Integer> iconMap = FileIconConstants.getIconMap();
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		if (attachNames != null && attachNames.size() > 0) {
			for (CharSequence charSequence : attachNames) {
				String attachName = charSequence.toString();
				Map<String, Object> item = new HashMap<String, Object>();
				item.put("name", attachName);
				// The icon key is the text after the last dot, lowercased, so "Report.PDF" looks
				// up "pdf". A name without a dot gives index -1 + 1 = 0, so the whole name is used
				// as the key. Extensions missing from the map keep the default icon.
				int iconResId = R.drawable.ic_attach_default;
				if (iconMap.get(attachName.substring(
						attachName.lastIndexOf(".") + 1).toLowerCase()) != null) {
					iconResId = iconMap
							.get(attachName.substring(
									attachName.lastIndexOf(".") + 1)
									.toLowerCase());
				}
				item.put("icon", iconResId);
				items.add(item);
			}
		}

		// SimpleAdapter binds the "name" string to the text view and the "icon" resource id to the
		// image view.
		SimpleAdapter adapter = new SimpleAdapter(this, items,
				R.layout.oa_listitem_joint_attach, new String[] { "name",
						"icon" }, new int[] { R.id.joint_attach_name,
						R.id.iV_attach_icon });
		attachList.setAdapter(adapter);

		attachList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				openAttach((String) attachUris.get(position), (String) attachNames.get(position));
			}
		});
	}

	private void openAttach(final String fileUri, final String fileName) {
		// The dialog is kept in a field so the Handler can dismiss it when the worker thread
		// reports back.
		loadingDialog = LoadingDialog.show(this, "正在加载");
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.show();
		// Download and opening run off the UI thread. Every exit path, including exceptions, sends
		// a message so the dialog is always dismissed.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (FileOpenUtils.isOpenable(fileName)) {
					try {
						String downloadDirPath = FileUtil
								.getDownloadDir(AppDiaryAttach.this);
						// Files are cached by name in the download directory, so an existing file
						// is opened without downloading it again.
						File attachFile = new File(downloadDirPath + "/"
								+ fileName);
						// A name such as "../x" resolves outside the download directory, so it is
						// reported as a failure before any download happens.
						if (!isInsideDir(new File(downloadDirPath + "/"),
								attachFile)) {
							handler.sendEmptyMessage(0);
							return;
						}
						if (!attachFile.exists()) {
							boolean downloadResult = FileUtil.downloadFile(
									fileUri, downloadDirPath, fileName);
							if (!downloadResult) {
								handler.sendEmptyMessage(0);
								return;
							}
						}
						FileOpenUtils.openFile(AppDiaryAttach.this,
								attachFile);
						handler.sendEmptyMessage(1);
					} catch (Exception e) {
						handler.sendEmptyMessage(0);
						e.printStackTrace();
					}
				} else {
					handler.sendEmptyMessage(0);
				}
			}
		}).start();
	}

	private static boolean isInsideDir(File dir, File file)
			throws java.io.IOException {
		String base = dir.getCanonicalPath();
		// The trailing separator stops a sibling directory from passing the prefix test: for
		// example, "/data/dl2/a" does not start with "/data/dl/".
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}

	@SuppressLint("SimpleDateFormat")
	private String formatTime(String time) {
		// The time is parsed with the fixed server pattern, then formatted with DateUtil's own
		// output format.
		return DateUtil.format(DateUtil.parse(time, "yyyy-MM-dd HH:mm:ss"));
	}

	public void iBjoint_attach_Back_Click(View view) {
		this.finish();
	}
}
