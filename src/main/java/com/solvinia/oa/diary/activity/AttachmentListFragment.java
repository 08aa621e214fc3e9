/*
 * Shows a diary entry's attachments as a list with a file-type icon per row, and opens a tapped
 * attachment. Rows are built in bindAttachments, either from the host activity when the view is
 * created or later through setAttachments. A tap shows a loading dialog and starts a background
 * thread. That thread keeps the file inside the download directory, downloads it only if it is not
 * already there, and opens it. It then posts a what code to the handler, which closes the dialog
 * and shows a toast on failure.
 */
package com.solvinia.oa.diary.activity;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.solvinia.oa.diary.bean.OpDiary;
import com.solvinia.oa.diary.bean.OpDiaryAttach;
import com.huhoochat.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AttachmentListFragment extends Fragment {

	/**
	 * Created in onCreateView, so bindAttachments can only populate it after the view exists.
	 */
	private ListView attachList;

	private OpDiary diary;

	/**
	 * Shared between openAttachment, which creates it, and the handler, which dismisses it; each
	 * tap replaces it.
	 */
	private Dialog progressDialog;

	// what == 1: attachment opened; anything else: opening failed
	Handler handler = new Handler() {
		// Runs on the looper of the thread that constructed the fragment, so the worker thread
		// never touches the dialog directly.
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}

			} else {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				ToastUtils.showToast("打开失败");
			}
		}
	};

	/**
	 * Passes the diary through the arguments bundle so it survives fragment re-creation;
	 * onCreateView reads it back under the same "item" key.
	 */
	public static AttachmentListFragment newInstance(final OpDiary item) {
		AttachmentListFragment fragment = new AttachmentListFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("item", item);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {

		diary = (OpDiary) getArguments().getSerializable("item");

		final View view = inflater.inflate(R.layout.oa_frag_singlelist, null);

		attachList = (ListView) view.findViewById(R.id.listview);
		attachList.setDivider(new ColorDrawable(getResources().getColor(R.color.divider)));
		attachList.setDividerHeight(1);

		attachList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView,
							View view, int position, long id) {
						// Each row item is the map built in bindAttachments, so "url" and "name"
						// always hold the attachment's URI and file name.
						@SuppressWarnings("unchecked")
						Map<String, String> attach = (Map<String, String>) adapterView
								.getItemAtPosition(position);
						openAttachment(attach.get("url"),
								attach.get("name"));
					}
				});

		// Attachments are bound here only when the host activity already holds them.
		if (getActivity() instanceof DiaryMainContainer) {
			DiaryMainContainer parent = (DiaryMainContainer) getActivity();
			if (parent != null && parent.getAttachments() != null) {
				bindAttachments(parent.getAttachments());
			}
		}
		return view;
	}

	public void setAttachments(List<OpDiaryAttach> attachments) {
		bindAttachments(attachments);
	}

	/**
	 * Builds one map per attachment with keys "name", "url" and "icon", then replaces the list's
	 * adapter. A null or empty list, or a detached fragment, leaves the current adapter untouched.
	 */
	private void bindAttachments(List<OpDiaryAttach> attachments) {
		if (getActivity() == null || attachments == null) {
			return;
		}

		List<Map<String, Object>> attachs = new ArrayList<Map<String, Object>>();
		HashMap<String, Integer> iconMap = FileIconConstants.getIconMap();
		int iconRes;
		if (attachments != null && attachments.size() > 0) {
			for (OpDiaryAttach attach : attachments) {
				Map<String, Object> item = new HashMap<String, Object>();
				item.put("name", attach.attach_name);
				item.put("url", attach.attach_uri);
				// Takes the text after the last dot, lowercased: "report.PDF" gives "pdf". A name
				// with no dot gives lastIndexOf -1, so the whole lowercased name becomes the
				// lookup key.
				String extension = attach.attach_name.substring(
						attach.attach_name.lastIndexOf(".") + 1).toLowerCase();
				// Extensions missing from the icon map fall back to the default attachment icon.
				iconRes = iconMap.get(extension) != null ? iconMap
						.get(extension) : R.drawable.ic_attach_default;
				item.put("icon", iconRes);
				attachs.add(item);
			}
			// The "name" value fills the text view and the "icon" resource id fills the image
			// view; "url" is carried only for the click handler.
			SimpleAdapter adapter = new SimpleAdapter(getActivity(), attachs,
					R.layout.oa_listitem_joint_attach, new String[] { "name",
							"icon" },
					new int[] { R.id.joint_attach_name, R.id.iV_attach_icon });
			attachList.setAdapter(adapter);
		}
	}

	/**
	 * Every path through the worker thread ends with exactly one handler message: 1 after the file
	 * is opened, 0 for an unopenable type, a rejected path, a failed download or any exception.
	 */
	private void openAttachment(final String url, final String fileName) {
		progressDialog = LoadingDialog.show(getActivity(), "正在加载");
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (FileOpenUtils.isOpenable(fileName)) {
					try {
						String directory = FileUtil
								.getDownloadDir(getActivity());
						File attachFile = new File(directory + "/" + fileName);
						// Rejects names that resolve outside the download directory: "../x.pdf"
						// under "/sdcard/dl" resolves to "/sdcard/x.pdf" and fails the check.
						if (!isInsideDirectory(new File(directory + "/"), attachFile)) {
							handler.sendEmptyMessage(0);
							return;
						}
						// An existing file of the same name is reused without downloading again.
						if (!attachFile.exists()) {
							boolean success = FileUtil.downloadFile(url,
									directory, fileName);
							if (!success) {
								handler.sendEmptyMessage(0);
								return;
							}
						}
						FileOpenUtils.openFile(getActivity(), attachFile);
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

	/**
	 * Compares canonical paths, so ".." segments and symbolic links are resolved first. The
	 * trailing separator stops "/dl" from matching a sibling such as "/dl2/a.pdf".
	 * getCanonicalPath may throw IOException, which openAttachment's catch turns into message 0.
	 */
	private static boolean isInsideDirectory(File base, File file) throws IOException {
		String basePath = base.getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		return file.getCanonicalPath().startsWith(basePath);
	}

}
