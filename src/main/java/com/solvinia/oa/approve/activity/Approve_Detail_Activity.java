/*
 * Shows one approval item as a web form inside a WebView and connects the page to native pickers
 * and uploads. onCreate reads the item and parent title from the intent, sets up the views and the
 * attachment label, then chooses an approve, edit or view URL based on the parent title. It also
 * registers a JSCallBack under the name pickPersonManager. Page requests for people or a file
 * upload arrive through the listener methods, which start pickers with request codes 1 to 4.
 * onActivityResult turns those results into uploads or editPerson JavaScript calls. Attachments
 * are opened on a worker thread, and the outcome is reported through the handler.
 */
package com.solvinia.oa.approve.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvinia.android.ui.ActSolviniaFragmentBase;
import com.solvinia.android.ui.dialog.LoadingDialog;
import com.solvinia.chat.bean.WorkerInfo;
import com.solvinia.chat.ui.activity.ActSolviniaWorkersPick;
import com.solvinia.chat.util.UriUtils;
import com.solvinia.common.config.AppState;
import com.solvinia.common.constants.ActResultAction;
import com.solvinia.android.util.FileUtil;
import com.solvinia.common.util.JsonUtils;
import com.solvinia.common.util.ToastUtils;
import com.solvinia.common.util.ViewUtil;
import com.solvinia.oa.approve.api.ApproveApi;
import com.solvinia.oa.approve.bean.ApproveListItemUIBean;
import com.solvinia.oa.approve.bean.Approver;
import com.solvinia.oa.approve.bean.Attach;
import com.solvinia.oa.approve.bean.JsAttachJsonBean;
import com.solvinia.oa.approve.util.JSCallBack;
import com.solvinia.oa.common.FileOpenUtils;
import com.solvinia.oa.common.bean.UploadResult;
import com.solvinia.oa.common.http.ActivityResponseHandler;
import com.solvinia.oa.common.widget.PopupWindows;
import com.huhoochat.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;

public class Approve_Detail_Activity extends ActSolviniaFragmentBase implements
		JSCallBack.OnPickPersonListener, JSCallBack.OnSubmitSuccessListener,
		 JSCallBack.OnUploadFileListener {
	private WebView webView;
	private TextView titleView;
	private TextView attachTextView;

	private PopupWindow attachPopup;
	private PopupWindow pickPopup;
	private String parentTitle;
	private ProgressBar progressBar;
	private ApproveListItemUIBean item;
	private Dialog loadingDialog;
	private RelativeLayout topBar;
	/**
	 * These request codes are shared by the pickers started here and the switch in
	 * onActivityResult, so each must stay distinct.
	 */
	public static final int REQUEST_TAKE_PHOTO = 1;
	public static final int REQUEST_PICK_PICTURE = 2;
	public static final int REQUEST_PICK_WORKER = 3;
	public static final int REQUEST_PICK_WORKERS = 4;
	private RelativeLayout container;
	private Dialog uploadDialog;
	/**
	 * Path the camera was told to write to. It is saved and restored with instance state so it
	 * survives recreation while the camera is in front.
	 */
	private String curPhotoPath;
	public static File externalStorageDir;
	static {
		externalStorageDir = Environment.getExternalStorageDirectory();
	}


	/**
	 * Bound to the thread that constructs the activity, so the download thread's results are
	 * handled there. what 1 means the file opened and only closes the dialog; any other value also
	 * shows a failure toast.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			} else {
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
		setContentView(R.layout.oa_act_approve_detail_);
		Intent intent = this.getIntent();
		// item is only set when the extra exists; bindItem finishes the activity if it stays null.
		if (intent.hasExtra("item")) {
			this.item = (ApproveListItemUIBean)intent.getSerializableExtra("item");
		}
		this.parentTitle = intent.getStringExtra("parent_title");
		this.initViews();
		this.bindItem();
		// initViews must find the views before bindItem and loadFormUrl use them. If bindItem
		// calls finish, loadFormUrl still runs, but it checks item itself and loads nothing.
		this.loadFormUrl();
	}

	/**
	 * Restores the fields written by onSaveInstanceState. It runs after onCreate, which has
	 * already used the intent copies of item and parent_title; curPhotoPath matters for a later
	 * camera result.
	 */
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		item = (ApproveListItemUIBean) savedInstanceState
				.getSerializable("item");
		parentTitle = savedInstanceState.getString("parent_title");
		curPhotoPath = savedInstanceState.getString("curPhotoPath");
	};

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("item", item);
		outState.putString("parent_title", parentTitle);
		outState.putString("curPhotoPath", curPhotoPath);
	}

	private void initViews() {
		this.titleView = (TextView) findViewById(R.id.id_title);
		this.attachTextView = (TextView) findViewById(R.id.approveDetail_attach_TextView);
		this.topBar = (RelativeLayout) this
				.findViewById(R.id.approveDetail_topBar);
		this.webView = (WebView) findViewById(R.id.approveDetail_form_webView);
		this.container = (RelativeLayout) this.findViewById(R.id.approveDetail_container);
		this.setBackButton((View) findViewById(R.id.id_back));
		this.progressBar = (ProgressBar) findViewById(R.id.progressBar);
		// The chrome client drives the progress bar while the form page loads.
		this.webView.setWebChromeClient(new ProgressWebChromeClient());
	}

	private void bindItem() {
		if (this.item == null) {
			this.finish();
			return;
		}
		// Only drafts replace the title with the item's name; other parent titles keep the
		// layout's title.
		if ("草稿".equals(this.parentTitle)) {
			this.titleView.setText(this.item.getName());
		}
		if (this.item.getAttachs() != null
				&& this.item.getAttachs().size() > 0) {
			// The label shows the count, e.g. three attachments gives "附件(3)".
			this.attachTextView.setVisibility(View.VISIBLE);
			this.attachTextView.setText(("附件(" + this.item
					.getAttachs().size()) + ")");
		} else {
			this.attachTextView.setVisibility(View.GONE);
		}
		// The popup is rebuilt on every tap from the item's current attachment list.
		this.attachTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Approve_Detail_Activity.this.attachPopup = PopupWindows
						.createAttachPopup(Approve_Detail_Activity.this.item
								.getAttachs(),
								Approve_Detail_Activity.this
										.getApplicationContext(),
								Approve_Detail_Activity.this.new AttachClickListener());
				Approve_Detail_Activity.this.attachPopup
						.showAsDropDown(Approve_Detail_Activity.this.topBar);
			}
		});
	}

	@SuppressLint  ({ "JavascriptInterface", "SetJavaScriptEnabled" }) 
	private void loadFormUrl() {
		this.webView.getSettings().setJavaScriptEnabled(true);
		// Without both a parent title and an item no URL is loaded, although JavaScript has
		// already been enabled above.
		if (this.parentTitle != null && this.item != null) {
			String formUrl = null;
			// For example, 待办 builds an approve URL from id, process id, task id and corp id,
			// while 草稿 builds an edit URL from id and corp id only. Any other title builds a view
			// URL from id, process id and corp id. The corp id comes from AppState.selectedCorpId.
			if ((this.parentTitle.equals("待办"))
					|| (this.parentTitle.equals("已办"))
					|| (this.parentTitle.equals("已撤销"))
					|| (this.parentTitle.equals("已暂缓"))) {
				formUrl = ApproveApi.buildApproveUrl(item.getId(),
						String.valueOf(this.item.getProcessId()),
						this.item.getTaskId(),
						String.valueOf(AppState.selectedCorpId));
			} else if (this.parentTitle.equals("草稿")) {
				formUrl = ApproveApi.buildEditUrl(this.item.getId(),
						String.valueOf(AppState.selectedCorpId));
			} else {
				formUrl = ApproveApi.buildViewUrl(this.item.getId(),
						String.valueOf(this.item.getProcessId()),
						String.valueOf(AppState.selectedCorpId));
			}
			
			this.webView.loadUrl(formUrl);
			// A client returning false from shouldOverrideUrlLoading keeps link navigation inside
			// this WebView, which keeps the page history that onKeyDown walks back through.
			this.webView.setWebViewClient(new ApproveWebViewClient());
			JSCallBack callback = new JSCallBack(this.webView,
					this.getApplicationContext());
			callback.setOnSubmitSuccessListener(this);
			callback.setOnPickPersonListener(this);
			callback.setOnUploadFile(this);
			// Page scripts reach the callback as the global pickPersonManager. This activity is
			// registered on it as the submit, pick-person and upload listener.
			this.webView.addJavascriptInterface(callback, "pickPersonManager");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isHandle = false;
		// Back first steps through the WebView history, and the activity handles the key only when
		// there is no history left.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && this.webView.canGoBack()) {
			this.webView.goBack();
			isHandle = true;
		} else {
			isHandle = super.onKeyDown(keyCode, event);
		}
		return isHandle;
	}

	@Override
	@JavascriptInterface
	public void onPersonPicked(String[] array, String callback) {
		Intent intent = new Intent(Approve_Detail_Activity.this,
				ActSolviniaWorkersPick.class);
		// The picker receives AppState.currentCorp, while the form URL was built from
		// AppState.selectedCorpId.
		intent.putExtra("corp", AppState.currentCorp);
		intent.putExtra("worker_info_list", array);
		// choice_mode 1 with REQUEST_PICK_WORKER makes a single pick. The passed array goes to the
		// picker as worker_info_list, and the result later calls editPerson with mode 1.
		intent.putExtra("choice_mode", 1);
		startActivityForResult(intent, REQUEST_PICK_WORKER);
	}

	@Override
	@JavascriptInterface
	public void onPersonsChecked(String[] array, String callback) {
		Intent intent = new Intent(Approve_Detail_Activity.this,
				ActSolviniaWorkersPick.class);
		intent.putExtra("corp", AppState.currentCorp);
		intent.putExtra("worker_info_list", array);
		// Same as onPersonPicked, but choice_mode 2 and REQUEST_PICK_WORKERS make a multiple pick
		// whose result calls editPerson with mode 2.
		intent.putExtra("choice_mode", 2);
		startActivityForResult(intent,
				REQUEST_PICK_WORKERS);
	}

	@Override
	public void onSubmitSuccess(int backParam) {

		// A submitted draft asks the caller to show and refresh the applications tab, which
		// ApproveActivity handles. Any other parent title returns the item, a remove action and
		// the title to the caller.
		if (this.parentTitle.equals("草稿")) {
			Intent intent = new Intent();
			intent.putExtra("action",
					ActResultAction.show_myapply_and_refresh);

			setResult(RESULT_OK, intent);
			finish();
		} else {
			Intent intent = new Intent();
			intent.putExtra("item", this.item);
			intent.putExtra("action", ActResultAction.remove);
			intent.putExtra("title", this.parentTitle);
			setResult(RESULT_OK, intent);
			finish();
		}
	}



	private class ProgressWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			Approve_Detail_Activity.this.progressBar.setProgress(newProgress);
			if (newProgress == 100) {
				if (Approve_Detail_Activity.this.progressBar.getVisibility() == View.VISIBLE) {
					Approve_Detail_Activity.this.progressBar
							.setVisibility(View.GONE);
				}
			} else if (Approve_Detail_Activity.this.progressBar.getVisibility() == View.GONE) {
				Approve_Detail_Activity.this.progressBar
						.setVisibility(View.VISIBLE);
			}
		}
	}

	private class ApproveWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return false;
		}
	}

	class AttachClickListener implements OnClickListener {
		@Override
		public void onClick(View view) {
			// The clicked row's tag must hold its Attach, or this cast fails.
			final Attach attach = (Attach) view.getTag();
			loadingDialog = LoadingDialog.show(Approve_Detail_Activity.this,
					"正在加载");
			loadingDialog.setCanceledOnTouchOutside(false);
			loadingDialog.show();
			// File work runs off the main thread, and all UI feedback goes back through handler.
			new Thread(new Runnable() {
				public void run() {
					String fileName = attach.getFileName();
					String filePath = attach.getFilePath();
					// Files whose names FileOpenUtils cannot open are reported as failures without
					// any download.
					if (FileOpenUtils.isOpenable(fileName)) {
						try {
							String dirPath = FileUtil
									.getDownloadDir(Approve_Detail_Activity.this);
							File file = new File(dirPath + "/" + fileName);
							// A name that resolves outside the download directory, such as
							// ../x.pdf, is refused before any download.
							if (!isInsideDir(new File(dirPath), file)) {
								handler.sendEmptyMessage(0);
								return;
							}
							// An existing local copy is opened without being downloaded again.
							if (!file.exists()
									&& !FileUtil.downloadFile(filePath,
											dirPath, fileName)) {
								handler.sendEmptyMessage(0);
							}
							FileOpenUtils.openFile(
									Approve_Detail_Activity.this, file);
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
	}

	/**
	 * Compares canonical paths, so .. segments and symlinks are resolved first. The trailing
	 * separator stops a sibling such as /data/dl2/a from matching the base /data/dl.
	 */
	private static boolean isInsideDir(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}

	/**
	 * Static nested class that reaches the activity only through getActivity(). fileName is the
	 * local name reported back to the page.
	 */
	public static class UploadResponseHandler
			extends ActivityResponseHandler<Approve_Detail_Activity> {
		String fileName;

		public UploadResponseHandler(Approve_Detail_Activity context,
				String fileName) {
			super(context);
			this.fileName = fileName;
		}

		@Override
		public void onStart() {
			// The dialog is stored on the activity so that onFinish can dismiss it.
			super.onStart();
			((Approve_Detail_Activity) this.getActivity()).uploadDialog = LoadingDialog
					.show(((Approve_Detail_Activity) this.getActivity()),
							"正在上传文件");
			((Approve_Detail_Activity) this.getActivity()).uploadDialog.show();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {
			super.onSuccess(statusCode, headers, responseBody);
			// Only the first uploaded file's id is used. It is paired with the local file name and
			// passed to the page's getAcc function as a one-element JSON list.
			UploadResult uploadResult = JsonUtils.fromJson(
					new String(responseBody), UploadResult.class);
			String id = uploadResult.uploadedFiles.get(0).id;
			String name = this.fileName;
			ArrayList<JsAttachJsonBean> list = new ArrayList<JsAttachJsonBean>();
			JsAttachJsonBean jsAttachJsonBean = new JsAttachJsonBean();
			jsAttachJsonBean.setId(id);
			jsAttachJsonBean.setName(name);
			list.add(jsAttachJsonBean);
			String jsonString = JsonUtils.toJson(list);
			if (!ViewUtil.isBlank(jsonString)) {
				((Approve_Detail_Activity) this.getActivity()).webView
						.loadUrl("javascript:getAcc(" + jsonString + ")");
				ToastUtils.show("上传成功");
			} else {
				ToastUtils.show("上传失败");
			}
		}

		@Override
		public void onFailure(int statusCode,
				Header[] headers, byte[] responseBody,
				Throwable error) {
			super.onFailure(statusCode, headers, responseBody, error);
			Toast.makeText(this.getActivity(), "上传失败", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onFinish() {
			// Closes the dialog opened in onStart, after either success or failure.
			super.onFinish();
			((Approve_Detail_Activity) this.getActivity()).uploadDialog.dismiss();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are handled; any other result code is ignored.
		if (resultCode == RESULT_OK) {
			String path = null;
			String fileName = null;
			switch (requestCode) {
			case REQUEST_TAKE_PHOTO:
				// fileName falls back to 文件 when the path has no slash; otherwise it is the last
				// segment, so /sdcard/dl/attach_x.jpg gives attach_x.jpg.
				fileName = "文件";
				// The photo path comes from the field set before the camera was launched, not from
				// the result intent.
				path = this.curPhotoPath;
				if ((path != null) && path.contains("/")) {
					int index = path.lastIndexOf('/');
					fileName = path.substring(index+1);
				}
				ApproveApi.uploadFile(this,
						new UploadResponseHandler(this, fileName), path);
				break;
			case REQUEST_PICK_PICTURE:
				fileName = "文件";
				Uri selectedImage = data.getData();
				// From KitKat onward, the picked URI is resolved with UriUtils.getRealPath;
				// earlier versions use getContentPath.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					path = UriUtils.getRealPath(this, selectedImage);
				} else {
					path = UriUtils.getContentPath(selectedImage);
				}
				if (path != null && path.contains("/")) {
					int index = path.lastIndexOf('/');
					fileName = path.substring(index+1);
				}
				ApproveApi.uploadFile(this,
						new UploadResponseHandler(this, fileName), path);
				break;
			case REQUEST_PICK_WORKER:
				if (data != null && data.hasExtra("worker_info_list")) {
					ArrayList<WorkerInfo> workerInfos = (ArrayList<WorkerInfo>) data
							.getSerializableExtra("worker_info_list");
					if (workerInfos != null) {
						String result = workersToJson(workerInfos);
						// The second argument tells the page which request produced the list: 1
						// for a single pick, 2 for a multiple pick.
						this.webView.loadUrl("javascript:editPerson(" + result+",1)");
					}
				}
				break;
			case REQUEST_PICK_WORKERS:
				if (data != null && data.hasExtra("worker_info_list")) {
					ArrayList<WorkerInfo> workerInfos = (ArrayList<WorkerInfo>) data
							.getSerializableExtra("worker_info_list");
					if (workerInfos != null) {
						String result = workersToJson(workerInfos);
						this.webView.loadUrl("javascript:editPerson(" + result+",2)");
					}
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Maps each worker to an Approver with wid and name as strings, then serializes the list.
	 * String.valueOf turns a null full name into the text "null", and a null list gives null.
	 */
	private String workersToJson(ArrayList<WorkerInfo> workerInfos) {
		if (workerInfos == null) {
			return null;
		}
		List<Approver> approverList = new ArrayList<Approver>();
		for (WorkerInfo workerInfo : workerInfos) {
			Approver approver = new Approver();
			approver.setWid(String.valueOf(workerInfo.getWorkerid()));
			approver.setName(String.valueOf(workerInfo.getFullname()));
			approverList.add(approver);
		}
		return JsonUtils.toJson(approverList);
	}

	public class PickMenuClickListener implements OnClickListener {
		@Override
		@SuppressLint("SimpleDateFormat")
		public void onClick(View v) {
			// Every handled branch dismisses pickPopup, which onUploadFile must have created
			// first.
			switch (v.getId()) {
			case R.id.takephoto:
				Intent takeIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				String dirPath = FileUtil
						.getDownloadDir(Approve_Detail_Activity.this);
				File saveDir = new File(dirPath);
				if (!saveDir.exists()) {
					saveDir.mkdirs();
				}
				// The file name carries the capture time to the second, in the form
				// attach_<yyyyMMdd_HHmmss>_.jpg.
				String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
						.format(new Date());
				String imageFileName = "attach_" + timeStamp + "_" + ".jpg";
				File image = new File(saveDir, imageFileName);

				// Recorded before the camera starts, because the REQUEST_TAKE_PHOTO branch reads
				// the path from this field.
				curPhotoPath = image.getPath();

				takeIntent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(image));
				Approve_Detail_Activity.this.startActivityForResult(
						takeIntent, REQUEST_TAKE_PHOTO);
				Approve_Detail_Activity.this.pickPopup.dismiss();
				break;
			case R.id.localpic:
				Intent pickIntent = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				Approve_Detail_Activity.this.startActivityForResult(
						pickIntent, REQUEST_PICK_PICTURE);
				Approve_Detail_Activity.this.pickPopup.dismiss();
				break;
			case R.id.handle_cancel:
				// dismiss
				Approve_Detail_Activity.this.pickPopup.dismiss();
				break;
			default:
				break;
			}

		}
	}


	/**
	 * Called when the page asks to upload a file. It shows a bottom-anchored menu over the
	 * container, and PickMenuClickListener starts the camera or gallery picker based on the
	 * choice.
	 */
	@Override
	public void onUploadFile() {
		this.pickPopup = PopupWindows.createHeadImgPopup(Approve_Detail_Activity.this, new PickMenuClickListener());
		this.pickPopup.showAtLocation(this.container, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
}
