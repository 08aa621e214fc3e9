/*
 * Shows one approval's header (title, author, time and avatar) from the launching intent's extras
 * and lists its attachments, each with an icon picked by file extension. Without external storage
 * every tap only shows a toast. Otherwise a tap opens a progress dialog and starts a worker thread
 * that checks the name with FileOpener, resolves a local path through attachFile, passes the
 * matching URL to AndroidUtils.saveAttachAs when no local copy exists, and posts the open back to
 * the UI thread. The handler dismisses the shared dialog and turns result codes into toasts.
 */
package com.solvinia.oa.costcontrol.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.solvinia.android.ui.ActSolviniaFragmentBase;
import com.solvinia.android.util.AppContextHolder;
import com.solvinia.chat.ui.widget.load.LoadableUserAvatar;
import com.solvinia.oa.costcontrol.AndroidSDCard;
import com.solvinia.oa.costcontrol.AndroidUtils;
import com.solvinia.oa.costcontrol.Utils;
import com.solvinia.oa.task.view.FileOpener;
import com.huhoochat.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 审批详情
 * **/
@SuppressLint("NewApi")
public class ApprovalAttach extends ActSolviniaFragmentBase {

	ListView lv;
	ProgressDialog pd;
	/**
	 * Read once when the class loads; attachFile builds every local path on it.
	 */
	public static File sdDir = Environment.getExternalStorageDirectory();
	/**
	 * Bound to the thread that creates the activity. Each branch dismisses pd, which the click
	 * listener sets before any message can be sent: 101 is a silent success, -101 an unsupported
	 * type, -102 a missing or failed file, and anything else a generic failure.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 101) {
				pd.dismiss();
			} else if (msg.what == -101) {
				pd.dismiss();
				Utils.showToast(AppContextHolder.getContext(), "不支持此类型附件的打开");
			} else if (msg.what == -102) {
				pd.dismiss();
				Utils.showToast(AppContextHolder.getContext(), "打开失败，文件已被删除或不存在");
			} else {
				pd.dismiss();
				Utils.showToast(AppContextHolder.getContext(), "打开失败");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The thread policy only logs disk and network use, but the VM policy kills the process
		// when a SQLite or closable object leaks.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
					.detectDiskReads().detectDiskWrites().detectNetwork()
					.penaltyLog().build());
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
					.detectLeakedSqlLiteObjects()
					.detectLeakedClosableObjects().penaltyLog().penaltyDeath()
					.build());
		}
		setContentView(R.layout.oa_joint_attach);
		lv = (ListView) findViewById(R.id.lv_joint_attach);
		Utils.setTextView(this, R.id.joint_attach_title, "审批详情");
		Utils.setButtonText(this, R.id.joint_attach_bBack, "审批");
		Bundle extras = getIntent().getExtras();
		// Requires the intent to carry extras; a null bundle fails here.
		Utils.setTextView(this, R.id.jointAttachTitle, extras.getString("title"));
		// The department, when present, is put directly before the user with no separator, so dept
		// "D1" and user "U1" show as "D1U1".
		Utils.setTextView(
				this,
				R.id.jointAttachAuthor,
				extras.getString("dept") == null ? extras.getString("user")
						: extras.getString("dept") + extras.getString("user"));
		Utils.setTextView(this, R.id.jointAttachTime, extras.getString("time"));
		LoadableUserAvatar headpic = (LoadableUserAvatar) findViewById(R.id.jointAttachsHead);
		String pic = extras.getString("pic");
		String wid = extras.getLong("wid") + "";
		headpic.setSource(pic);
		// names and urls are parallel lists: the tapped position indexes both.
		final ArrayList<CharSequence> names = extras.getCharSequenceArrayList("attach_names");
		final ArrayList<CharSequence> urls = extras.getCharSequenceArrayList("attach_uris");
		// Keys are lowercase and the lookup is case-sensitive, so "A.PDF" falls back to the
		// default icon; bmp also maps to the default.
		HashMap<String, Integer> iconMap = new HashMap<String, Integer>();
		iconMap.put("default", R.drawable.ic_attach_default);
		iconMap.put("jpg", R.drawable.ic_file_jpg);
		iconMap.put("pdf", R.drawable.ic_attach_pdf);
		iconMap.put("ppt", R.drawable.ic_file_ppt);
		iconMap.put("pptx", R.drawable.ic_file_ppt);
		iconMap.put("rtf", R.drawable.ic_file_rtf);
		iconMap.put("doc", R.drawable.ic_file_doc);
		iconMap.put("docx", R.drawable.ic_file_doc);
		iconMap.put("txt", R.drawable.ic_attach_txt);
		iconMap.put("xls", R.drawable.ic_file_xls);
		iconMap.put("xlsx", R.drawable.ic_file_xls);
		iconMap.put("bmp", R.drawable.ic_attach_default);
		iconMap.put("zip", R.drawable.ic_file_zip);
		iconMap.put("rar", R.drawable.ic_file_zip);
		iconMap.put("jpg", R.drawable.ic_file_jpg);
		iconMap.put("gif", R.drawable.ic_file_gif);
		iconMap.put("png", R.drawable.ic_file_jpg);
		iconMap.put("jpeg", R.drawable.ic_file_jpg);

		final List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		if (names != null && names.size() > 0) {
			for (CharSequence name : names) {
				String n = name.toString();
				Map<String, Object> m = new HashMap<String, Object>();
				m.put("name", n);
				int cuIcon = 0;
				// The key is the text after the last dot. With no dot, lastIndexOf gives -1 and
				// the whole name becomes the key, so "readme" gets the default icon; "a.tar.gz"
				// looks up "gz".
				if (iconMap.get(n.substring(n.lastIndexOf(".") + 1)) != null)
					cuIcon = iconMap.get(n.substring(n.lastIndexOf(".") + 1));
				else
					cuIcon = R.drawable.ic_attach_default;
				Log.d("flo", "cuIcon:" + cuIcon);
				m.put("icon", cuIcon);
				list.add(m);
			}
		}
		// SimpleAdapter binds the "name" string to the text view and the Integer "icon" as a
		// drawable resource to the image view.
		SimpleAdapter adapter = new SimpleAdapter(this, list,
				R.layout.oa_view_joint_attach_list_item, new String[] { "name",
						"icon" }, new int[] { R.id.joint_attach_name,
						R.id.iV_attach_icon });
		lv.setAdapter(adapter);
		if (!AndroidSDCard.isExistSDCard()) {
			Utils.showToast(AppContextHolder.getContext(), "查看附件需有额外的存储空间支持，请插入存储卡");
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					Utils.showToast(AppContextHolder.getContext(), "查看附件需有额外的存储空间支持，请插入存储卡");
				}
			});
		} else {
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						final int po, long arg3) {
					
					// A new dialog for each tap replaces pd, which is the one the handler
					// dismisses.
					pd = new ProgressDialog(ApprovalAttach.this);
					pd.setMessage("加载中...");
					pd.show();
					new Thread(new Runnable() {
						@Override
						public void run() {
							boolean isS = FileOpener.getInstance().isOpenable(names.get(po).toString());
							if (isS) {
								try {
									// Throws IOException for a name that escapes the attachment
									// folder; the catch below reports it as -102.
									File f = attachFile(names.get(po).toString());
									String fileName = f.getPath();
									// Reuses an existing local copy; otherwise it saves from the
									// URL at the same position and opens the path that
									// saveAttachAs returns.
									final File file = f.exists() ? f : new File(AndroidUtils
											.saveAttachAs(urls.get(po).toString(), fileName));
									// Opened on the UI thread, whose message loop shows the
									// opener's toasts, so this thread needs none and ends here.
									handler.post(new Runnable() {
										@Override
										public void run() {
											try {
												FileOpener.getInstance().openFile(
														ApprovalAttach.this, file);
												handler.sendEmptyMessage(101);
											} catch (Exception e) {
												handler.sendEmptyMessage(-102);
												e.printStackTrace();
											}
										}
									});
								} catch (Exception e) {
									// Any failure while resolving or saving the file ends as -102.
									handler.sendEmptyMessage(-102);
									e.printStackTrace();
								}
							} else {
								// Names FileOpener rejects never touch storage.
								handler.sendEmptyMessage(-101);
							}
						}
					}).start();
				}
			});
		}
	}

	/**
	 * Closes the screen; the View argument is not used.
	 */
	public void iBjoint_attach_Back_Click(View v) {
		finish();
	}

	/**
	 * Maps an attachment name to "<external storage>/SolviniaContorl/attach/sp_<name>", for example
	 * "a.pdf" to ".../attach/sp_a.pdf". A name whose canonical path leaves that folder, such as
	 * one with "../", throws IOException, and the click worker reports that as -102.
	 */
	private static File attachFile(String name) throws IOException {
		File dir = new File(sdDir.getPath() + "/SolviniaContorl/attach");
		File f = new File(dir, "sp_" + name);
		// The trailing separator stops a sibling folder such as "attach2" from passing the prefix
		// check.
		String base = dir.getCanonicalPath() + File.separator;
		if (!f.getCanonicalPath().startsWith(base)) {
			throw new IOException("Invalid attachment name: " + name);
		}
		return f;
	}
}
