/*
 * Records an outside check-in or sign-in. It takes one location fix, lets the user photograph up
 * to two slots, compresses each photo and uploads it, then posts address, coordinates, note,
 * category and the uploaded photo id to one of two CheckInApi calls chosen by the "type" extra.
 * The data gathered so far lives in UploadForm, photo paths, photoId1 and takingPhotoIndex, all
 * written to the saved state so the activity can resume after a camera round trip recreates it.
 * The location listener fills the coordinates, the camera result starts an upload, UploadCallback
 * stores photoId1, and submit requires both.
 */
package com.solvinia.oa.checkin.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.solvinia.android.ui.ActSolviniaFragmentBase;
import com.solvinia.android.ui.dialog.LoadingDialog;
import com.solvinia.android.util.AppContextHolder;
import com.solvinia.common.config.AppState;
import com.solvinia.common.config.ImageOptionsManager;
import com.solvinia.common.util.BitmapUtil;
import com.solvinia.common.util.DateUtil;
import com.solvinia.android.util.FileUtil;
import com.solvinia.common.util.JsonUtils;
import com.solvinia.common.util.ProtoUtils;
import com.solvinia.common.util.ViewUtil;
import com.solvinia.common.util.image.PlainFadeImageListener;
import com.solvinia.oa.checkin.api.CheckInApi;
import com.solvinia.oa.common.bean.UploadResult;
import com.solvinia.oa.common.http.ActivityResponseHandler;
import com.solvinia.oa.common.http.BaseHttpApi;
import com.huhoochat.R;

import solvinia.protobuf.Phpframe;

import java.io.File;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.http.Header;

/** 户外打卡、外勤 */
public class ActPunchOutside extends ActSolviniaFragmentBase implements View.OnClickListener {

	private TextView locationText;
	private TextView dateText;
	private TextView checkinTypeText;
	private ImageView photoView1;
	private ImageView deleteButton1;
	private ImageView photoView2;
	private ImageView deleteButton2;
	private EditText noteEdit;
	private ImageView refreshView;

	private View checkinTypeContainer;
	private TextView titleText;

	/**
	 * One dialog slot shared by locating, uploading and submitting; each onStart overwrites it, so
	 * only the most recent dialog can be dismissed through this field.
	 */
	private Dialog progressDialog;
	/**
	 * Created in onCreate only when an intent exists; the listener stops it after each fix and the
	 * refresh icon starts it again.
	 */
	private LocationClient locationClient;

	private BDLocation location;
	private Button submitButton;
	private Button confirmButton;

	/**
	 * Absolute temp-file paths handed to the camera; onActivityResult reads them back rather than
	 * using the result Intent.
	 */
	private String photoPath1;
	private String photoPath2;
	/**
	 * Server id of slot 1's uploaded photo; empty or null means submit is refused, and delete1
	 * resets it to empty.
	 */
	private String photoId1;

	/**
	 * Slot (1 or 2) whose camera capture is pending; 0 means none, and UploadCallback resets it to
	 * 0 after showing the photo.
	 */
	private int takingPhotoIndex = 0;

	/**
	 * Replaced wholesale by the deserialized copy when state is restored.
	 */
	private UploadForm uploadForm = new UploadForm();
	/**
	 * A picker row's position indexes this array directly, and the first entry doubles as the
	 * default category.
	 */
	private static final String[] CHECKIN_TYPES = new String[] { "客户拜访", "外勤", "巡查", "出差" };

	/**
	 * Values of the "type" extra; any other value, including the default 0, leaves the header
	 * views as the layout defines them and submits through sendWorkerRecord.
	 */
	public static final int TYPE_PUNCH_IN = 1;
	public static final int TYPE_PUNCH_OUT = 2;
	public static final int TYPE_SIGN_IN = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.oa_act_checkin_checkinoutside);
		if (getIntent() != null) {
			// Read before initViews, which chooses the title and visible controls from it.
			uploadForm.type = getIntent().getIntExtra("type", 0);
			// 初始化定位
			locationClient = new LocationClient(this);
			LocationClientOption option = new LocationClientOption();
			option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 高精度模式
			option.setCoorType("bd09ll");// 百度坐标系
			// Scan span of 1000 ms, but the listener stops the client on its first callback, so
			// each start yields one fix.
			option.setScanSpan(1000);
			option.setIsNeedAddress(true);
			option.setNeedDeviceDirect(false);
			locationClient.setLocOption(option);
			locationClient.registerLocationListener(new LocationListener());
			locationClient.start();
			locationClient.requestLocation();

			// Dismissed by the listener when the first fix, or a null result, arrives.
			progressDialog = LoadingDialog.show(this, "正在定位");
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		} else {
			finish();
		}
		// initViews resets the category label to the default, so the restore below must run after
		// it to show the restored choice.
		initViews();
		if (savedInstanceState != null) {
			uploadForm = (UploadForm) savedInstanceState.getSerializable("formData");
			photoPath1 = savedInstanceState.getString("photoPath1");
			photoPath2 = savedInstanceState.getString("photoPath2");
			photoId1 = savedInstanceState.getString("photoId1");
			takingPhotoIndex = savedInstanceState.getInt("whichPhotoIsTaking");
			checkinTypeText.setText(uploadForm.checkinType);
			// Only slot 1 is redrawn, and only when its upload id was saved; slot 2's thumbnail is
			// not restored.
			if (!TextUtils.isEmpty(photoId1)) {
				showPhoto(1);
			}
		}
	}

	private void initViews() {
		checkinTypeContainer = findViewById(R.id.checkoutside_checkinType_container);
		titleText = (TextView) findViewById(R.id.id_title);
		locationText = (TextView) findViewById(R.id.checkoutside_location_txt);
		dateText = (TextView) findViewById(R.id.checkoutside_date_txt);
		checkinTypeText = (TextView) findViewById(R.id.checkoutside_checkinType_txt);
		noteEdit = (EditText) findViewById(R.id.checkoutside_note_et);
		refreshView = (ImageView) findViewById(R.id.checkoutside_refresh_ic);
		photoView1 = (ImageView) findViewById(R.id.take_photo_1);
		photoView2 = (ImageView) findViewById(R.id.take_photo_2);
		submitButton = (Button) findViewById(R.id.submit);
		setBackButton(findViewById(R.id.id_back));
		((TextView) findViewById(R.id.id_title)).setText("外出打卡");
		deleteButton1 = (ImageView) findViewById(R.id.delete1);
		deleteButton2 = (ImageView) findViewById(R.id.delete2);
		confirmButton = (Button) findViewById(R.id.id_confirm);
		// Punch in and punch out show the category picker and hide the record button; sign-in
		// hides the picker and shows the button that opens ActOutsidePunchRecord.
		if (uploadForm.type == TYPE_PUNCH_IN) {
			titleText.setText("外出打卡");
			checkinTypeContainer.setVisibility(View.VISIBLE);
			confirmButton.setVisibility(View.GONE);
		} else if (uploadForm.type == TYPE_PUNCH_OUT) {
			titleText.setText("外出打卡");
			checkinTypeContainer.setVisibility(View.VISIBLE);
			confirmButton.setVisibility(View.GONE);
		} else if (uploadForm.type == TYPE_SIGN_IN) {
			titleText.setText("外出签到");
			checkinTypeContainer.setVisibility(View.GONE);
			confirmButton.setVisibility(View.VISIBLE);
		}
		confirmButton.setOnClickListener(this);
		confirmButton.setText(R.string.punch_record);
		// Matches UploadForm.checkinType's default, so the label and the form agree until the user
		// picks a row.
		checkinTypeText.setText("客户拜访");
		checkinTypeText.setOnClickListener(this);
		refreshView.setOnClickListener(this);
		// showPhoto removes these listeners once a photo is displayed, and the delete handlers put
		// them back.
		photoView1.setOnClickListener(this);
		photoView2.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		deleteButton1.setOnClickListener(this);
		deleteButton2.setOnClickListener(this);
	}

	/**
	 * Called by the listener after a null location; its body is empty, so the toast is the only
	 * reaction.
	 */
	public void onLocationFailed() {
	}

	public class LocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Stopping here turns the periodic scan into one fix per start.
			locationClient.stop();
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// On a null fix the form keeps whatever address and coordinates an earlier fix stored.
			if (location == null) {
				Toast.makeText(AppContextHolder.getContext(), "定位失败", Toast.LENGTH_SHORT).show();
				onLocationFailed();
			} else {
				ActPunchOutside.this.location = location;
				// address is what submit validates and sends; displayAddress is what the label
				// shows, and both come from getAddrStr.
				uploadForm.address = ActPunchOutside.this.location.getAddrStr();
				uploadForm.latitude = String.valueOf(ActPunchOutside.this.location.getLatitude());
				uploadForm.longitude = String.valueOf(ActPunchOutside.this.location.getLongitude());
				uploadForm.displayAddress = location.getAddrStr();
				if (location != null) {
					refreshLocationInfo();
				}
			}
		}

		public void onLocationUpdated(BDLocation location) {
		}

	}

	/**
	 * Refreshes the label and the time text together, each time a fix arrives.
	 */
	private void refreshLocationInfo() {
		locationText.setText(uploadForm.displayAddress);
		dateText.setText(DateUtil.format("HH:mm:ss"));
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.id_confirm:
			Intent intent = new Intent(this, ActOutsidePunchRecord.class);
			startActivity(intent);
			break;
		case R.id.checkoutside_refresh_ic:
			// The client was stopped by the listener, so it must be started again before
			// requesting; this dialog also blocks the back key, unlike the one in onCreate.
			locationClient.start();
			locationClient.requestLocation();
			progressDialog = LoadingDialog.show(this, "正在定位");
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
			break;
		case R.id.checkoutside_checkinType_txt:
			// Full-width list dialog anchored to the bottom of the screen, dismissed by a tap
			// outside or by picking a row.
			final Dialog dialog = new Dialog(this, R.style.Dialog);
			ListView listView = new ListView(this);
			listView.setAdapter(new ArrayAdapter<String>(this, R.layout.simple_list_item_1, CHECKIN_TYPES));
			listView.setSelector(new ColorDrawable(0));
			listView.setBackgroundColor(Color.WHITE);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// For example, tapping the third row stores CHECKIN_TYPES[2] in both the form
					// and the label.
					uploadForm.checkinType = CHECKIN_TYPES[position];
					checkinTypeText.setText(CHECKIN_TYPES[position]);
					dialog.dismiss();
				}

			});

			dialog.setContentView(listView);
			Window window = dialog.getWindow();
			WindowManager.LayoutParams params = window.getAttributes();
			window.setWindowAnimations(R.style.AnimBottom);
			window.setGravity(Gravity.BOTTOM | Gravity.LEFT);
			params.width = WindowManager.LayoutParams.FILL_PARENT;
			params.height = WindowManager.LayoutParams.WRAP_CONTENT;
			params.alpha = 1f;
			window.setAttributes(params);
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();

			break;
		case R.id.take_photo_1:
			// The index is set before launching so onActivityResult knows which path to upload;
			// each tap creates a new timestamped path.
			takingPhotoIndex = 1;
			photoPath1 = getTempFile().getAbsolutePath();
			launchCamera(photoPath1);
			break;
		case R.id.delete1:
			// Clearing the id makes submit refuse until a new photo is uploaded; the click
			// listener is restored because showPhoto removed it.
			photoId1 = "";
			deleteButton1.setVisibility(View.GONE);
			photoView1.setImageResource(R.drawable.ic_take_photo_toupload);
			photoView1.setOnClickListener(ActPunchOutside.this);
			break;
		case R.id.take_photo_2:
			takingPhotoIndex = 2;
			photoPath2 = getTempFile().getAbsolutePath();
			launchCamera(photoPath2);
			break;
		case R.id.delete2:
			// Slot 2 keeps no upload id, so resetting the view is all its delete does.
			deleteButton2.setVisibility(View.GONE);
			photoView2.setImageResource(R.drawable.ic_take_photo_toupload);
			photoView2.setOnClickListener(ActPunchOutside.this);
			break;
		case R.id.submit:
			// Location is checked before the photo: with a fix but no uploaded photo, only the
			// photo toast appears and nothing is sent.
			if (ViewUtil.isBlank(uploadForm.address) || ViewUtil.isBlank(uploadForm.latitude)
					|| ViewUtil.isBlank(uploadForm.longitude)) {
				Toast.makeText(AppContextHolder.getContext(), "定位失败,请重新定位", Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(photoId1)) {
				Toast.makeText(AppContextHolder.getContext(), "请上传照片", Toast.LENGTH_SHORT).show();
			} else {
				try {
					if (!TextUtils.isEmpty(photoId1)) {
						// UTF-8 is a charset every Java platform must support, so the catch below
						// is not reached in practice.
						uploadForm.photoId = URLEncoder.encode(photoId1, "UTF-8");
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// The note is read from the field only now, at submit time.
				uploadForm.note = noteEdit.getText().toString();
				// Sign-in goes to sendWorkerReport without the category; every other type goes to
				// sendWorkerRecord with the literal "2" and the chosen category.
				if (uploadForm.type == TYPE_SIGN_IN) {
					CheckInApi.sendWorkerReport(AppState.selectedCorpId, AppState.currentCorp.getCorpId(), "",
							uploadForm.address, uploadForm.longitude, uploadForm.latitude, uploadForm.note,
							uploadForm.photoId, new SignInCallback(this));
				} else {
					CheckInApi.sendWorkerRecord(AppState.selectedCorpId, AppState.currentCorp.getCorpId(), "2",
							uploadForm.longitude, uploadForm.latitude, "", uploadForm.note, uploadForm.checkinType,
							uploadForm.photoId, uploadForm.address, "", new SubmitCallback(this));
				}
			}
			break;
		default:
			break;
		}
	}

	private File getTempFile() {
		final String ANDROID_TMP_DIR = FileUtil.getTempDir(this);
		File tempDir = new File(ANDROID_TMP_DIR);
		// Creates the temp directory on first use.
		if (!tempDir.exists()) {
			tempDir.mkdirs();
		}
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
		// The name follows TEMP_<yyyyMMdd_HHmmss>_.jpg, so two captures within the same second get
		// the same file name.
		String imageFileName = "TEMP_" + timeStamp + "_" + ".jpg";
		return new File(tempDir, imageFileName);
	}

	private void launchCamera(String path) {
		Intent captureCmd = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// With EXTRA_OUTPUT the camera writes the full image to this path, which is why the result
		// Intent's data is never read.
		captureCmd.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path)));
		this.startActivityForResult(captureCmd, 1);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Copies the note into the form, which otherwise only happens at submit, so typed text
		// survives recreation.
		uploadForm.note = noteEdit.getText().toString();
		// The keys must match those read back in onCreate.
		outState.putSerializable("formData", uploadForm);
		outState.putString("photoPath1", photoPath1);
		outState.putString("photoPath2", photoPath2);
		outState.putString("photoId1", photoId1);
		outState.putInt("whichPhotoIsTaking", takingPhotoIndex);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled capture does nothing and leaves takingPhotoIndex set; an OK result with
		// index 0 only shows a toast.
		if (resultCode == Activity.RESULT_OK) {
			switch (takingPhotoIndex) {
			case 1:
				uploadPhoto(photoPath1);
				break;
			case 2:
				uploadPhoto(photoPath2);
				break;
			default:
				Toast.makeText(AppContextHolder.getContext(), "拍照失败,请重新拍照", Toast.LENGTH_SHORT).show();
			}
		}

	}

	private void uploadPhoto(String photoPath) {
		if (ViewUtil.isBlank(photoPath)) {
			Toast.makeText(AppContextHolder.getContext(), "拍照失败,请重新拍照", Toast.LENGTH_SHORT).show();
			return;
		}
		// A blank path or a file the camera did not write both end with the same toast and no
		// upload.
		if (!new File(photoPath).exists()) {
			Toast.makeText(AppContextHolder.getContext(), "拍照失败,请重新拍照", Toast.LENGTH_SHORT).show();
			return;
		}
		// The image is compressed first, and the same path is then uploaded.
		BitmapUtil.compressImage(photoPath);
		BaseHttpApi.upload(AppContextHolder.getContext(), new UploadCallback(this), photoPath);
	}

	private void showPhoto(int index) {
		switch (index) {
		case 1:
			// Loads the local file rather than the server copy, then removes the click listener so
			// tapping the thumbnail does not retake the photo.
			ImageOptionsManager.getInstance()
					.getImageLoader()
					.displayImage("file://" + photoPath1, photoView1,
							ImageOptionsManager.getInstance().getCachedOptions(), new PlainFadeImageListener());
			deleteButton1.setVisibility(View.VISIBLE);
			photoView1.setOnClickListener(null);
			break;
		case 2:
			ImageOptionsManager.getInstance()
					.getImageLoader()
					.displayImage("file://" + photoPath2, photoView2,
							ImageOptionsManager.getInstance().getCachedOptions(), new PlainFadeImageListener());
			deleteButton2.setVisibility(View.VISIBLE);
			photoView2.setOnClickListener(null);
			break;
		default:
			break;
		}
	}

	/**
	 * Static so it holds no implicit outer reference; it reaches the activity only through
	 * getActivity.
	 */
	private static class UploadCallback extends ActivityResponseHandler<ActPunchOutside> {

		public UploadCallback(ActPunchOutside activity) {
			super(activity);
		}

		@Override
		public void onStart() {
			super.onStart();
			getActivity().progressDialog = LoadingDialog.show(getActivity(), "正在上传");
			getActivity().progressDialog.setCanceledOnTouchOutside(false);
			getActivity().progressDialog.show();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			// Decoded with the platform default charset and parsed as JSON; a null result, a
			// missing list or an empty list all end in the same error toast.
			String responseString = new String(responseBody);
			UploadResult uploadResult = JsonUtils.fromJson(responseString, UploadResult.class);
			if (uploadResult == null) {
				showUploadError();
			} else if (uploadResult.uploadedFiles == null) {
				showUploadError();
			} else if (uploadResult.uploadedFiles.size() <= 0) {
				showUploadError();
			} else {
				// Only slot 1 records an id, taken from the first uploaded file; slot 2 is shown
				// but stores no id.
				switch (getActivity().takingPhotoIndex) {
				case 1:
					getActivity().photoId1 = uploadResult.uploadedFiles.get(0).id;
					break;
				}
				// Resetting to 0 marks the capture as handled.
				if (getActivity().takingPhotoIndex != 0) {
					getActivity().showPhoto(getActivity().takingPhotoIndex);
					getActivity().takingPhotoIndex = 0;
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			showUploadError();
		}

		@Override
		public void onFinish() {
			super.onFinish();
			// Runs after success or failure, so the upload dialog closes either way.
			getActivity().progressDialog.dismiss();
		}

		private void showUploadError() {
			Toast.makeText(AppContextHolder.getContext(), "上传失败", Toast.LENGTH_SHORT).show();
		}

	}

	/** 提交 */
	private static class SubmitCallback extends ActivityResponseHandler<ActPunchOutside> {

		public SubmitCallback(ActPunchOutside activity) {
			super(activity);
		}

		@Override
		public void onStart() {
			super.onStart();
			getActivity().progressDialog = LoadingDialog.show(getActivity(), "正在提交");
			getActivity().progressDialog.setCanceledOnTouchOutside(false);
			getActivity().progressDialog.show();
		}

		/**
		 * Error code 0 finishes the activity; any other code shows the server's detail text; an
		 * unparseable frame shows a retry toast; a null body shows nothing.
		 */
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			super.onSuccess(statusCode, headers, responseBody);
			if (responseBody != null) {
				Phpframe.PBPHPFrame phpFrame = null;
				phpFrame = ProtoUtils.parseFrame(responseBody);
				if (phpFrame != null) {
					if (phpFrame.getErrorCode() == 0) {
						Toast.makeText(getActivity(), "打卡成功", Toast.LENGTH_SHORT).show();
						getActivity().finish();
					} else {
						Toast.makeText(getActivity(), phpFrame.getDetail(), Toast.LENGTH_SHORT).show();
					}

				} else {
					Toast.makeText(getActivity(), "打卡失败,请重试", Toast.LENGTH_SHORT).show();
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			super.onFailure(statusCode, headers, responseBody, error);
			Toast.makeText(AppContextHolder.getContext(), "打卡失败", Toast.LENGTH_SHORT).show();

		}

		@Override
		public void onFinish() {
			super.onFinish();
			getActivity().progressDialog.dismiss();
		}
	}

	/** 提交 */
	private static class SignInCallback extends ActivityResponseHandler<ActPunchOutside> {

		public SignInCallback(ActPunchOutside activity) {
			super(activity);
		}

		@Override
		public void onStart() {
			super.onStart();
			getActivity().progressDialog = LoadingDialog.show(getActivity(), "正在提交");
			getActivity().progressDialog.setCanceledOnTouchOutside(false);
			getActivity().progressDialog.show();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			super.onSuccess(statusCode, headers, responseBody);
			if (responseBody != null) {
				Phpframe.PBPHPFrame phpFrame = null;
				phpFrame = ProtoUtils.parseFrame(responseBody);
				if (phpFrame != null) {
					if (phpFrame.getErrorCode() == 0) {
						Toast.makeText(getActivity(), "签到成功", Toast.LENGTH_SHORT).show();
						getActivity().finish();
					} else {
						Toast.makeText(getActivity(), phpFrame.getDetail(), Toast.LENGTH_SHORT).show();
					}

				} else {
					Toast.makeText(getActivity(), "签到失败,请重试", Toast.LENGTH_SHORT).show();
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			super.onFailure(statusCode, headers, responseBody, error);
			Toast.makeText(AppContextHolder.getContext(), "签到失败", Toast.LENGTH_SHORT).show();

		}

		@Override
		public void onFinish() {
			super.onFinish();
			getActivity().progressDialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (locationClient != null) {
			// Stops the client so no location callback reaches a destroyed activity.
			locationClient.stop();
		}
		progressDialog.dismiss();
	}

	/**
	 * Serializable so it can travel in the saved-state Bundle; its fields are package-private and
	 * written directly by the outer class.
	 */
	private static class UploadForm implements Serializable {

		private static final long serialVersionUID = -3148154549116163581L;

		/**
		 * Copy of the "type" extra, restored with the rest of the form.
		 */
		int type;

		String address;

		/**
		 * Coordinates are kept as String.valueOf of the fix's doubles and sent as strings.
		 */
		String longitude;

		String latitude;

		String displayAddress;

		/**
		 * URL-encoded copy of photoId1, filled only at submit.
		 */
		String photoId = "";

		String checkinType = "客户拜访";

		String note = "";
	}
}
