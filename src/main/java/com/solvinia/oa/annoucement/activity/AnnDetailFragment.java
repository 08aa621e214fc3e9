/*
 * Shows one announcement. The list item passed as argument "item" supplies the title, author and
 * date, and a detail request returns the HTML body and the attachments. loadDetail sends that
 * request through AnnouncementApi with DetailResponseHandler, while the FrameCallback overrides
 * handle detail responses arriving through the AnnDetailRequest control. Both paths rebuild
 * attachList, show an attachment count and load the body into the WebView. Choosing an attachment
 * from the popup downloads it on a worker thread and opens it, with the result posted to handler.
 * A single loadingDialog field serves both requests and downloads, so whichever dialog was shown
 * last is the one that gets dismissed.
 */
package com.solvinia.oa.annoucement.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvinia.android.ui.dialog.LoadingDialog;
import com.solvinia.android.util.Logger;
import com.solvinia.common.config.AppState;
import com.solvinia.common.util.DateUtil;
import com.solvinia.android.util.FileUtil;
import com.solvinia.common.util.JsonUtils;
import com.solvinia.oa.annoucement.bean.AnnAttach;
import com.solvinia.oa.annoucement.bean.AnnDetail;
import com.solvinia.oa.annoucement.bean.AnnDetailWrapper;
import com.solvinia.oa.annoucement.bean.AnnListItem;
import com.solvinia.oa.annoucement.http.AnnouncementApi;
import com.solvinia.oa.annoucement.request.AnnDetailRequest;
import com.solvinia.oa.approve.bean.Attach;
import com.solvinia.oa.common.FileOpenUtils;
import com.solvinia.oa.common.http.ApiUrls;
import com.solvinia.oa.common.widget.PopupWindows;
import com.solvinia.oa.frame.FrameCallback;
import com.huhoochat.R;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.Header;

public class AnnDetailFragment extends FrameCallback {

	private TextView titleView;
	private TextView otherView;
	private TextView dateView;
	private WebView webView;
	private Dialog loadingDialog;
	private AnnDetailRequest request;
	private RelativeLayout topBar;
	private PopupWindow attachPopup;
	private AnnListItem annListItem;
	private AnnDetail detail;
	private ArrayList<Attach> attachList = new ArrayList<Attach>();

	private TextView attachView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getArguments();
		request = new AnnDetailRequest();
		setControl(request);

		// Without arguments nothing is loaded. With arguments but no item, the hosting activity is
		// closed.
		if (extras != null) {
			annListItem = (AnnListItem) extras.getSerializable("item");
			if (annListItem != null) {
				loadDetail();
			} else {
				getActivity().finish();
			}
		}
	}

	@Override
	protected int getInflateLayout() {
		return R.layout.oa_act_annoucementdetail;
	}

	@Override
	protected void setUpView(View receivedView) {
		titleView = (TextView) receivedView.findViewById(R.id.tVDetailsTitle);
		otherView = (TextView) receivedView.findViewById(R.id.tVDetailsOther);
		dateView = (TextView) receivedView.findViewById(R.id.tVDetailsDate);
		setBackButton(receivedView.findViewById(R.id.id_back));
		webView = (WebView) receivedView.findViewById(R.id.webViews);
		attachView = (TextView) receivedView.findViewById(R.id.annDetail_attach_TextView);
		topBar = (RelativeLayout) receivedView.findViewById(R.id.annDetail_topBar);
		// The header fields come from the list item, not from the detail response; null fields
		// become empty text.
		if (annListItem != null) {
			if (annListItem.getNotice_title() != null) {
				titleView.setText(annListItem.getNotice_title());
			} else {
				titleView.setText("");
			}
			if (annListItem.getNotice_worker_name() != null) {
				otherView.setText(annListItem.getNotice_worker_name());
			} else {
				otherView.setText("");
			}
			if (annListItem.getNotice_create_time() != null) {
				dateView.setText(formatDate(annListItem.getNotice_create_time()));
			} else {
				dateView.setText("");
			}

			// The attachment count stays hidden until a detail response reports attachments.
			attachView.setVisibility(View.GONE);
			attachView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The popup is rebuilt on every tap from the current attachList, so it
					// reflects the latest response.
					attachPopup = PopupWindows.createAttachPopup(attachList, getActivity(), new AttachClickListener());
					attachPopup.showAsDropDown(topBar);
				}
			});
		}
	}

	@SuppressLint("SimpleDateFormat")
	private String formatDate(String strDate) {
		// Parses the server's yyyy-MM-dd HH:mm:ss timestamp and renders it again in
		// DateUtil.format's default output.
		return DateUtil.format(DateUtil.parse(strDate, "yyyy-MM-dd HH:mm:ss"));
	}

	private void loadDetail() {
		// No request is sent when the notice id is null; the corp ids are passed as strings.
		if (annListItem != null && annListItem.getNotice_id() != null) {
			AnnouncementApi.requestDetail(getActivity(), new DetailResponseHandler(), annListItem.getNotice_id(), String.valueOf(AppState.currentCorp.getCorpId()),
					String.valueOf(AppState.selectedCorpId));
		}
	}

	private void downloadAttach(final Attach attach) {
		// The dialog cannot be dismissed by touching outside it, so it stays up until handler
		// reports a result.
		loadingDialog = LoadingDialog.show(getActivity(), getResources().getString(R.string.on_loading));
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.show();

		new Thread(new Runnable() {

			@Override
			public void run() {
				String fileName = attach.getFileName();
				String filePath = attach.getFilePath();
				// Only file names that FileOpenUtils accepts are fetched; any other name fails at
				// once with message 0.
				if (FileOpenUtils.isOpenable(fileName)) {
					try {
						String directory = FileUtil.getDownloadDir(getActivity());
						File file = new File(directory + "/" + fileName);
						// Rejects a name whose canonical path leaves the download directory, for
						// example one containing ../, and reports it as a failure.
						if (!isWithinDirectory(new File(directory + "/"), file)) {
							handler.sendEmptyMessage(0);
							return;
						}
						// An existing file with the same name is opened without being downloaded
						// again.
						if (!file.exists()) {
							if (!FileUtil.downloadFile(filePath, directory, fileName)) {
								handler.sendEmptyMessage(0);
								return;
							}
						}
						FileOpenUtils.openFile(getActivity(), file);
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

	private static boolean isWithinDirectory(File base, File file) throws IOException {
		String basePath = base.getCanonicalPath();
		// The trailing separator stops a sibling directory with a shared prefix from matching. For
		// base /data/dl, the path /data/dl2/a does not start with /data/dl/.
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		return file.getCanonicalPath().startsWith(basePath);
	}

	private class DetailResponseHandler extends AsyncHttpResponseHandler {
		@Override
		public void onStart() {
			super.onStart();
			loadingDialog = LoadingDialog.show(getActivity(), getResources().getString(R.string.on_loading));
			loadingDialog.show();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			// The body is decoded with the platform default charset before JSON parsing. A null
			// wrapper or missing content leaves the view unchanged.
			AnnDetailWrapper wrapper = JsonUtils.fromJson(new String(responseBody), AnnDetailWrapper.class);
			if (wrapper != null) {
				detail = wrapper.getExt();
				if (detail != null && detail.getNotice_content() != null) {
					if (detail.getNotice_attaches() != null) {
						// Each server attachment is mapped to an Attach, with its size
						// preformatted by FileUtil.formatSize.
						attachList = new ArrayList<Attach>();
						for (AnnAttach annAttach : detail.getNotice_attaches()) {
							Attach atatch = new Attach();
							atatch.setFileId(annAttach.getAttach_id());
							atatch.setFileName(annAttach.getAttach_name());
							atatch.setFilePath(annAttach.getAttach_url());
							atatch.setFileSize(FileUtil.formatSize(annAttach.getAttach_size()));
							atatch.setFileType(annAttach.getAttach_type());
							attachList.add(atatch);
						}
						Logger.log("ZLOVE", "size:" + attachList.size());
						// When the attachments field is null, the count stays GONE. An empty list
						// sets it to INVISIBLE, which still reserves its space.
						if (attachList.size() > 0) {
							attachView.setText("附件(" + attachList.size() + ")");
							attachView.setVisibility(View.VISIBLE);
						} else {
							attachView.setVisibility(View.INVISIBLE);
						}
					}
					// With a null base URL, relative links in the body resolve against
					// about:blank.
					webView.loadDataWithBaseURL(null, detail.getNotice_content(), "text/html", "UTF-8", null);
				}

			}
		}

		@Override
		public void onFinish() {
			super.onFinish();
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		}
		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			// The toast is shown only while the fragment is attached, because the response can
			// arrive after it has been removed.
			if (isAdded()) {
				showShortToast(R.string.load_failed);
			}
		}
	}

	// what == 1: attachment opened; anything else: failure
	Handler handler = new Handler() {

		// The Handler was created with the constructing thread's Looper, so messages from the
		// download thread are handled there and can touch the dialog and the toast.
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			} else {
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				showShortToast(R.string.load_failed);
			}
		}

	};

	@Override
	public void onStart(String url, int rid) {
		// Uses the same dialog handling as DetailResponseHandler, for requests made through the
		// control.
		loadingDialog = LoadingDialog.show(getActivity(), getResources().getString(R.string.on_loading));
		loadingDialog.show();

	}

	@Override
	public void onSuccess(String url, int rid, Object ext) {
		// Only detail responses whose payload is already an AnnDetailWrapper are handled; the
		// attachment mapping matches DetailResponseHandler.onSuccess.
		if (url.equals(ApiUrls.ANNOUNCEMENT_VIEW_URL)) {
			if (ext != null && ext instanceof AnnDetailWrapper) {

				AnnDetailWrapper wrapper = (AnnDetailWrapper) ext;
				detail = wrapper.getExt();
				if (detail != null && detail.getNotice_content() != null) {
					if (detail.getNotice_attaches() != null) {
						attachList = new ArrayList<Attach>();
						for (AnnAttach annAttach : detail.getNotice_attaches()) {
							Attach atatch = new Attach();
							atatch.setFileId(annAttach.getAttach_id());
							atatch.setFileName(annAttach.getAttach_name());
							atatch.setFilePath(annAttach.getAttach_url());
							atatch.setFileSize(FileUtil.formatSize(annAttach.getAttach_size()));
							atatch.setFileType(annAttach.getAttach_type());
							attachList.add(atatch);
						}
						if (attachList.size() > 0) {
							attachView.setText("附件(" + attachList.size() + ")");
							attachView.setVisibility(View.VISIBLE);
						} else {
							attachView.setVisibility(View.INVISIBLE);
						}
					}
					webView.loadDataWithBaseURL(null, detail.getNotice_content(), "text/html", "UTF-8", null);
				}

			}
		}
	}

	@Override
	public void onFailure(String url, int rid) {
		showShortToast(R.string.load_failed);
	}

	@Override
	public void onFinish(String url, int rid) {
		// Dismisses whichever dialog loadingDialog currently references.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	class AttachClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Relies on each popup row carrying its Attach as the view's tag.
			Attach atatch = (Attach) v.getTag();
			downloadAttach(atatch);
		}
	}
}
