/*
 * Shows a joint record's attachments as a list and opens the one the user taps. newInstance puts
 * the record into the arguments bundle, and onCreateView reads it back and builds one row map per
 * attachment, holding its name, url and icon. A tap calls downloadAttachment, which shows the
 * loading dialog and fetches the file on a new thread. That thread reports back through handler
 * with code 0, 1 or 2, and the handler closes the same loadingDialog.
 */
package com.solvinia.oa.joint.activity;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.solvinia.android.ui.dialog.LoadingDialog;
import com.solvinia.common.constants.FileIconConstants;
import com.solvinia.android.util.FileUtil;
import com.solvinia.common.util.ToastUtils;
import com.solvinia.oa.common.FileOpenUtils;
import com.solvinia.oa.joint.bean.opattach;
import com.solvinia.oa.joint.bean.opjointdetails;
import com.huhoochat.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AttachmentFragment extends Fragment {
	private opjointdetails details;
	private ListView listView;
	/**
	 * Set anew by each downloadAttachment call and dismissed by handler, so only the most recent
	 * dialog is tracked.
	 */
	private Dialog loadingDialog;

	public static AttachmentFragment newInstance(opjointdetails details) {
		AttachmentFragment fragment = new AttachmentFragment();
		Bundle args = new Bundle();
		// onCreateView reads the record back under this same key, so the two strings must match.
		args.putSerializable("frag_args", details);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		details = (opjointdetails) getArguments().getSerializable("frag_args");
		View wrapLayout = inflater.inflate(R.layout.oa_frag_singlelist, null);

		listView = (ListView) wrapLayout.findViewById(R.id.listview);
		listView.setDivider(new ColorDrawable(getResources().getColor(R.color.divider)));
		listView.setDividerHeight(1);
		// With no record or no attachment list, the view is returned with an empty list and no
		// click listener.
		if (details != null && details.cot_attaches != null) {
			List<Map<String, Object>> attachmentlist = new ArrayList<Map<String, Object>>();
			HashMap<String, Integer> iconMap = FileIconConstants.getIconMap();
			Iterator<opattach> it = details.cot_attaches.iterator();
			if (details.cot_attaches != null && details.cot_attaches.size() > 0) {
				while (it.hasNext()) {
					opattach opattach = it.next();
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("name", opattach.attach_name);
					map.put("url", opattach.attach_url);
					// The text after the last dot, lowercased, is the icon key: "Report.PDF" gives
					// "pdf". A name without a dot has lastIndexOf -1, so the whole lowercased name
					// becomes the key.
					String fileSuffix = opattach.attach_name.substring(opattach.attach_name.lastIndexOf(".") + 1)
							.toLowerCase();
					// Suffixes missing from the icon map fall back to the default attachment icon.
					map.put("icon", iconMap.get(fileSuffix) != null ? iconMap.get(fileSuffix) : R.drawable.ic_attach_default);
					attachmentlist.add(map);
				}

				// Only name and icon are bound to row views; url stays in the map for the click
				// listener.
				SimpleAdapter simpleAdapter = new SimpleAdapter(getActivity(), attachmentlist,
						R.layout.oa_listitem_joint_attach, new String[] { "name", "icon" }, new int[] {
								R.id.joint_attach_name, R.id.iV_attach_icon });
				listView.setAdapter(simpleAdapter);

				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// The item is the row map built above, whose name and url values are
						// Strings.
						Map<String, String> map = (Map<String, String>) parent.getItemAtPosition(position);
						String urlString = map.get("url");
						String fileName = map.get("name");
						downloadAttachment(urlString, fileName);
					}
				});
			}
		}
		return wrapLayout;
	}

	// 1: opened, 0: failed, 2: unsupported attachment type
	Handler handler = new Handler() {
		// The Handler is built without a Looper argument, so messages sent from the worker thread
		// are handled on the thread that created the fragment, where the dialog and toasts are
		// touched. Every code closes the dialog if it is still showing, and 0 and 2 also show a
		// toast.
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				if (loadingDialog != null && loadingDialog.isShowing())
					loadingDialog.dismiss();
			} else if (msg.what == 0) {
				if (loadingDialog != null && loadingDialog.isShowing())
					loadingDialog.dismiss();

				ToastUtils.show("打开失败");

			} else if (msg.what == 2) {
				if (loadingDialog != null && loadingDialog.isShowing())
					loadingDialog.dismiss();

				ToastUtils.show("不支持此类附件打开");
			}
		};
	};

	private void downloadAttachment(final String urlString, final String fileName) {
		// The dialog cannot be closed by touching outside it, so only a handler message closes it.
		loadingDialog = LoadingDialog.show(getActivity(), "正在加载");
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.show();

		new Thread(new Runnable() {

			@Override
			public void run() {
				// Types that cannot be opened are answered with code 2 before any directory or
				// network access.
				if (FileOpenUtils.isOpenable(fileName)) {

					try {
						String fileDir = FileUtil.getDownloadDir(getActivity());

						File file = new File(fileDir + "/" + fileName);

						// The file name comes from the server, and a name such as "../a.pdf"
						// resolves outside the download directory, so it is refused with code 0.
						if (!isInsideDir(new File(fileDir), file)) {
							handler.sendEmptyMessage(0);
							return;
						}

						// A file already present under that name is opened as it is, without
						// downloading it again.
						if (!file.exists()) {
							if (!FileUtil.downloadFile(urlString, fileDir, fileName)) {
								handler.sendEmptyMessage(0);
								return;
							}
						}
						FileOpenUtils.openFile(getActivity(), file);
						handler.sendEmptyMessage(1);
					} catch (Exception e) {
						// Any exception, including an IOException from the path check, ends in
						// code 0, so the dialog still gets closed.
						handler.sendEmptyMessage(0);
						e.printStackTrace();
					}

				} else {
					handler.sendEmptyMessage(2);
				}
			}
		}).start();

	}

	/**
	 * Compares canonical paths, which resolve ".." and symbolic links. A separator is appended to
	 * the base so that "/dl" does not match a sibling path such as "/dl2/a.pdf".
	 */
	private static boolean isInsideDir(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}
}
