/*
 * Hosts one approval form as a web page in a WebView and links it to native screens for picking
 * people and uploading files. setupWebView loads the form URL for the selected corp and registers
 * a JSCallBack, with this activity as its listener for person picking, file upload and submit.
 * Person-pick requests open the worker picker, and the chosen workers come back through
 * onActivityResult as JSON passed to the page's editPerson function. Upload requests open a camera
 * or gallery popup; the chosen file goes through ApproveApi.uploadFile, and UploadHandler hands
 * the returned file id to the page's getAcc. A submit or draft save finishes with an action
 * telling the caller which list to refresh.
 */
package com.solvinia.oa.approve.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.solvinia.oa.approve.api.ApproveApi;
import com.solvinia.oa.approve.bean.Approver;
import com.solvinia.oa.approve.bean.JsAttachJsonBean;
import com.solvinia.oa.approve.util.JSCallBack;
import com.solvinia.oa.common.bean.UploadResult;
import com.solvinia.oa.common.http.ActivityResponseHandler;
import com.solvinia.oa.common.widget.PopupWindows;
import com.huhoochat.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.Header;

/**
 * 用于新建一个审批单的功能界面
 * 
 */
public class CreateNewApproveActivity extends ActSolviniaFragmentBase implements JSCallBack.OnPickPersonListener,
		JSCallBack.OnSubmitSuccessListener, JSCallBack.OnUploadFileListener {
	// 基本视图控件
	private WebView webView;
	/**
	 * Created in UploadHandler.onStart and dismissed in its onFinish; it lives on the activity so
	 * the static handler can reach it.
	 */
	private Dialog uploadDialog;
	private TextView titleView;
	/**
	 * Created anew on each onUploadFile call, and each button branch of PopupClickListener
	 * dismisses it.
	 */
	private PopupWindow popupWindow;
	/**
	 * Anchor view used to place the upload popup at the bottom centre of the screen.
	 */
	private RelativeLayout container;

	// intent携带过来的参数
	private String formId;
	private String formName;
	/**
	 * Path the camera is told to write to; set just before the capture intent starts and read back
	 * when REQUEST_TAKE_PHOTO returns.
	 */
	private String photoPath;

	// 用于页面调整大小后恢复，而控制是否推迟加载界面
	private boolean delayLoad;

	// 拍照上传图片请求
	public static final int REQUEST_TAKE_PHOTO = 1;
	// 从SD卡上传图片请求
	public static final int REQUEST_PICK_IMAGE = 2;
	// 关联人 审批人 选择返回码：单人
	public static final int REQUEST_PICK_SINGLE_WORKER = 3;
	// 抄送人 选择返回码：多人
	public static final int REQUEST_PICK_MULTI_WORKERS = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.oa_act_edit_form);

		// formId and formName must be read before setupWebView, which builds the URL and title
		// from them.
		Intent intent = getIntent();
		if (intent != null) {
			formId = intent.getStringExtra("formId");
			formName = intent.getStringExtra("formName");
		}
		// delayLoad is true only when the activity is rebuilt from saved state, because
		// onSaveInstanceState always writes true; onRestart clears it when the same instance comes
		// back.
		if (savedInstanceState != null) {
			delayLoad = savedInstanceState.getBoolean("if_delay_load"); // 设置标记位
		}
		initViews();
		// 设置界面WebView
		setupWebView();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Runs after onCreate, so the restored formId and formName do not change the URL already
		// loaded; photoPath matters because a camera result delivered to a recreated activity
		// needs it.
		formId = savedInstanceState.getString("formId");
		formName = savedInstanceState.getString("formName");
		photoPath = savedInstanceState.getString("photoPath");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("formId", formId);
		outState.putString("formName", formName);
		outState.putString("photoPath", photoPath);
		outState.putBoolean("if_delay_load", true);
	}

	private void initViews() {
		setBackButton(findViewById(R.id.id_back));
		titleView = (TextView) findViewById(R.id.id_title);
		webView = (WebView) findViewById(R.id.approve_newForm_webView);
		container = (RelativeLayout) findViewById(R.id.arppove_newForm_containter);
	}

	/**
	 * 设置WebView控件
	 */
	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	private void setupWebView() {

		titleView.setText(formName);

		webView.getSettings().setJavaScriptEnabled(true);
		// The form page is addressed by the form id plus the currently selected corp id.
		String url = ApproveApi.buildCreateUrl(formId, String.valueOf(AppState.selectedCorpId));

		// 加载html 页面
		webView.loadUrl(url);
		// 控制页面配置，不跳转到其他view

		webView.setWebViewClient(new FormWebViewClient());

		// 获取 JS 回调对象
		JSCallBack jsCallBack = new JSCallBack(webView, getApplicationContext());
		// This activity serves as all three JSCallBack listeners, and the bridge object is exposed
		// to page script under the name pickPersonManager.
		jsCallBack.setOnSubmitSuccessListener(this);
		// 人员选择返回
		jsCallBack.setOnPickPersonListener(this);
		// 上传文件的方法回调
		jsCallBack.setOnUploadFile(this);

		webView.addJavascriptInterface(jsCallBack, "pickPersonManager");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;

		// Back first steps through the WebView's page history and leaves the activity only when
		// there is none.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			handled = true;
		}

		return handled || super.onKeyDown(keyCode, event);
	}

	/**
	 * 定义一个自己的WebViewClient，阻止从WebView中打开网页视图跳转
	 * 
	 */
	private class FormWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false keeps every link loading inside this WebView rather than handing it
			// to another app.
			return false;
		}
	}

	@Override
	@JavascriptInterface
	public void onPersonPicked(String[] workerIds, String names) {
		// Opens the worker picker in single-choice mode with the page's current selection; the
		// answer returns under REQUEST_PICK_SINGLE_WORKER.
		Intent intent = new Intent(this, ActSolviniaWorkersPick.class);
		intent.putExtra("choice_mode", 1);// 单选模式
		intent.putExtra("corp", AppState.currentCorp);
		intent.putExtra("worker_info_list", workerIds);
		startActivityForResult(intent, REQUEST_PICK_SINGLE_WORKER);
	}

	@Override
	@JavascriptInterface
	public void onPersonsChecked(String[] workerIds, String names) {
		// Same picker in multi-choice mode; the answer returns under REQUEST_PICK_MULTI_WORKERS.
		Intent intent = new Intent(this, ActSolviniaWorkersPick.class);
		intent.putExtra("choice_mode", 2);// 多选模式
		intent.putExtra("corp", AppState.currentCorp);
		intent.putExtra("worker_info_list", workerIds);
		startActivityForResult(intent, REQUEST_PICK_MULTI_WORKERS);
	}

	@Override
	@JavascriptInterface
	public void onSubmitSuccess(int mode) {

		// Mode 2 (draft saved) and mode 1 (submitted) each finish with RESULT_OK and an action
		// naming the list the caller should show; any other mode leaves the screen open.
		switch (mode) {
		case 2:
			// 保存草稿成功 显示草稿列表
			Intent result1 = new Intent();
			result1.putExtra("action", ActResultAction.show_draft_and_refresh);
			setResult(Activity.RESULT_OK, result1);
			finish();
			break;
		case 1:
			// 提交审批流程成功 显示我的申请
			Intent result2 = new Intent();
			result2.putExtra("action", ActResultAction.show_myapply_and_refresh);
			setResult(Activity.RESULT_OK, result2);
			finish();
			break;
		}
	}

	@Override
	@JavascriptInterface
	public void onUploadFile() {
		// 隐藏键盘
		ToastUtils.hideInput(this);

		// The popup offers camera, gallery and cancel buttons, handled by PopupClickListener.
		popupWindow = PopupWindows.createHeadImgPopup(this, new PopupClickListener());
		popupWindow.showAtLocation(container, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// The same instance has come back, so later picker results are sent to the WebView at
		// once.
		delayLoad = false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 处理拍照，上传
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_TAKE_PHOTO:// 相机上传
				String takePicFileName = "文件";
				// The file name is the text after the last slash, e.g. "/dir/a.jpg" gives "a.jpg";
				// a null path or one without a slash keeps the default label.
				if (photoPath != null && photoPath.contains("/")) {
					takePicFileName = photoPath.substring(photoPath.lastIndexOf('/') + 1);
				}

				ApproveApi.uploadFile(this, new UploadHandler(CreateNewApproveActivity.this, takePicFileName), photoPath);
				break;
			case REQUEST_PICK_IMAGE: {// 上传文件
				Uri fileUri = data.getData();

				String filePath = null;

				// From API 19 the returned content URI is resolved with getRealPath; older
				// versions use getContentPath.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					// API Level 19
					filePath = UriUtils.getRealPath(this, fileUri);
				} else {
					filePath = UriUtils.getContentPath(fileUri);
				}

				String uploadFileName = "文件";
				if (filePath != null && filePath.contains("/")) {
					uploadFileName = filePath.substring(filePath.lastIndexOf('/') + 1);
				}

				ApproveApi.uploadFile(this, new UploadHandler(CreateNewApproveActivity.this, uploadFileName), filePath);
			}
				break;
			case REQUEST_PICK_SINGLE_WORKER: {
				// The picker returns the chosen workers as a serialized ArrayList under the same
				// key that carried the preselected ids.
				if (data != null && data.hasExtra("worker_info_list")) {
					@SuppressWarnings("unchecked")
					ArrayList<WorkerInfo> infoList = (ArrayList<WorkerInfo>) data.getSerializableExtra("worker_info_list");

					if (infoList != null) {
						final String infoJson = workersToJson(infoList);
						// After recreation the call to the page's editPerson is posted 1000 ms
						// later; otherwise it runs at once. The second argument 1 marks a
						// single-choice result.
						if (delayLoad) {
							new Handler().postDelayed(new Runnable() {

								@Override
								public void run() {

									webView.loadUrl("javascript:editPerson(" + infoJson + "," + 1 + ")");
								}
							}, 1000);
						} else {
							webView.loadUrl("javascript:editPerson(" + infoJson + "," + 1 + ")");
						}
					}
				}
			}
				break;
			case REQUEST_PICK_MULTI_WORKERS: {
				if (data != null && data.hasExtra("worker_info_list")) {
					@SuppressWarnings("unchecked")
					ArrayList<WorkerInfo> infoList = (ArrayList<WorkerInfo>) data.getSerializableExtra("worker_info_list");

					if (infoList != null) {
						final String infoJson = workersToJson(infoList);
						// Same as the single-worker branch, with 2 marking a multi-choice result.
						if (delayLoad) {
							new Handler().postDelayed(new Runnable() {

								@Override
								public void run() {
									webView.loadUrl("javascript:editPerson(" + infoJson + "," + 2 + ")");
								}
							}, 1000);
						} else {
							webView.loadUrl("javascript:editPerson(" + infoJson + "," + 2 + ")");
						}

					}
				}
			}
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Maps each WorkerInfo to an Approver holding its worker id and full name as strings, then
	 * serializes the list; two workers give a two-element JSON array, and null input gives null.
	 */
	private String workersToJson(ArrayList<WorkerInfo> infoList) {
		if (infoList == null)
			return null;

		ArrayList<Approver> approvers = new ArrayList<Approver>();
		for (WorkerInfo info : infoList) {
			Approver approver = new Approver();
			approver.setWid(String.valueOf(info.getWorkerid()));
			approver.setName(String.valueOf(info.getFullname()));
			approvers.add(approver);
		}

		return JsonUtils.toJson(approvers);
	}

	/**
	 * Static handler that reaches the activity through getActivity; fileName is the label the page
	 * shows for the uploaded attachment.
	 */
	public static class UploadHandler extends ActivityResponseHandler<CreateNewApproveActivity> {
		String fileName;
		Context context;

		public UploadHandler(CreateNewApproveActivity activity, String fileName) {
			super(activity);

			this.fileName = fileName;
			context = activity;
		}

		@Override
		public void onStart() {
			super.onStart();

			// The loading dialog stays up for the whole request; onFinish dismisses it after both
			// success and failure.
			getActivity().uploadDialog = LoadingDialog.show(getActivity(), "正在上传文件");
			getActivity().uploadDialog.show();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] response) {
			super.onSuccess(statusCode, headers, response);

			UploadResult result = JsonUtils.fromJson(new String(response), UploadResult.class);
			// Only the first uploaded file's id is used, paired with the local file name in a
			// one-element array passed to the page's getAcc function.
			String uploadFileId = result.uploadedFiles.get(0).id;
			String uploadFileName = fileName;

			ArrayList<JsAttachJsonBean> fileBeans = new ArrayList<JsAttachJsonBean>();
			JsAttachJsonBean jsAttachFile = new JsAttachJsonBean();
			jsAttachFile.setId(uploadFileId);
			jsAttachFile.setName(uploadFileName);
			fileBeans.add(jsAttachFile);

			String fileJson = JsonUtils.toJson(fileBeans);

			// A null JSON string is reported as a failed upload instead of being sent to the page.
			if (fileJson != null) {
				getActivity().webView.loadUrl("javascript:getAcc(" + fileJson + ")");
				ToastUtils.showToast("上传成功");
			} else {
				ToastUtils.showToast("上传失败");
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
			super.onFailure(statusCode, headers, errorResponse, e);
			ToastUtils.showToast("上传失败");
		}

		@Override
		public void onFinish() {
			super.onFinish();
			getActivity().uploadDialog.dismiss();
		}

	}

	/** 弹出框中按钮点击事件处理 */
	public class PopupClickListener implements View.OnClickListener {
		@Override
		@SuppressLint("SimpleDateFormat")
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.takephoto:// 拍照
				// Builds a file named attach_ plus a yyyyMMdd_HHmmss timestamp plus _.jpg in the
				// photo directory, creating the directory if needed, stores its path in photoPath
				// and asks the camera to write there, so the result branch knows which file to
				// upload.
				Intent intentCap = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

				String photoDir = FileUtil.getPhotoDir(CreateNewApproveActivity.this);
				File f = new File(photoDir);
				if (!f.exists())
					f.mkdirs();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
				String file = "attach_" + sdf.format(new Date()) + "_.jpg";
				File imgFile = new File(f, file);
				photoPath = imgFile.getPath();
				intentCap.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imgFile));
				startActivityForResult(intentCap, REQUEST_TAKE_PHOTO);

				popupWindow.dismiss();

				break;
			case R.id.localpic:// 本地相册
				// Gallery pick over external images; onActivityResult turns the returned URI into
				// a file path.
				Intent intentLocalPic = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intentLocalPic, REQUEST_PICK_IMAGE);

				popupWindow.dismiss();

				break;
			case R.id.handle_cancel:// 取消
				popupWindow.dismiss();
				break;
			default:
				break;
			}
		}
	}
}
