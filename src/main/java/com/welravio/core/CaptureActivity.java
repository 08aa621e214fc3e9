/*
 * Runs the barcode scanning screen: it opens the camera on the preview surface, hands frame
 * decoding to a CaptureActivityHandler, and can also decode a QR code from a gallery image on a
 * worker thread. Camera start is gated by hasSurface: onResume calls initCamera directly when the
 * surface survived a pause, otherwise surfaceCreated does it, and onPause quits the handler and
 * closes the driver. Decoded text, whether from the camera via handleDecode or from an image via
 * resultHandler, ends in handleDecodeResult. That method opens a link, returns check-in data to
 * the caller, or opens a user profile from a uid parameter.
 */
package com.welravio.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.Images;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welravio.camera.CameraManager;
import com.welravio.common.ParsedResultWrapper;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.EncodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.common.HybridBinarizer;
import com.solvinia.chat.bean.userinfo.UserInfo;
import com.solvinia.chat.ui.activity.ActSolviniaProfile;
import com.solvinia.common.config.AppState;
import com.solvinia.common.dao.DbQueries;
import com.huhoochat.R;

import java.io.IOException;
import java.util.Collection;
import java.util.Hashtable;

public final class CaptureActivity extends Activity implements
		SurfaceHolder.Callback {

	private static final String TAG = CaptureActivity.class.getSimpleName();

	/**
	 * Created in onCreate, opened by initCamera and closed in onPause; shared with the viewfinder
	 * view and the capture handler.
	 */
	private CameraManager cameraManager;
	/**
	 * Null whenever the camera is not running; onResume clears it and initCamera builds a new one
	 * after opening the driver.
	 */
	private CaptureActivityHandler captureHandler;
	/**
	 * Last camera decode; while set, Back restarts the preview instead of leaving. Cleared by
	 * onResume and by resetStatusView outside check-in mode.
	 */
	private Result lastResult;
	/**
	 * True between surfaceCreated and surfaceDestroyed; tells onResume whether it can open the
	 * camera at once.
	 */
	private boolean hasSurface;
	private InactivityTimer inactivityTimer;
	/**
	 * Always NONE after onResume, so the Back branch in onKeyDown depends only on lastResult.
	 */
	private IntentSource intentSource;
	private String characterSet;

	private ViewfinderView viewfinderView;
	private TextView statusView;
	/**
	 * Set to null at the end of onResume and handed to CaptureActivityHandler when initCamera
	 * builds one.
	 */
	private Collection<BarcodeFormat> decodeFormats;
	/**
	 * Two check-in instruction lines (log in on the web client and open attendance, then aim at
	 * the QR code it shows) that resetStatusView joins with a newline.
	 */
	private String stepOneText = "1.请使用当前帐号登录网页端进入考勤应用", stepTwoText = "2.然后将取景框对准左侧功能栏下方的系统自动生成的二维码";
	/**
	 * Read from the "_is_from_check_in" extra in onCreate; stays false when the extra is absent.
	 */
	private boolean fromCheckIn = false;

	ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	public Handler getHandler() {
		return captureHandler;
	}

	CameraManager getCameraManager() {
		return cameraManager;
	}

	/**
	 * Builds the camera manager without opening it and wires the picture, light and back buttons;
	 * the camera itself opens later, from onResume or surfaceCreated.
	 */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		// ScreenInfo receives the full display size in pixels before the layout is loaded.
		ScreenInfo.getInstance().screenWidth = metric.widthPixels;
		ScreenInfo.getInstance().screenHeight = metric.heightPixels;

		setContentView(R.layout.barcode_capture);
		if (getIntent() != null && getIntent().hasExtra("_is_from_check_in")) {
			fromCheckIn = getIntent().getBooleanExtra("_is_from_check_in",
					false);
		}
		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);
		

		cameraManager = new CameraManager(getApplication());
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		viewfinderView.setCameraManager(cameraManager);
		statusView = (TextView) findViewById(R.id.status_view);

		picButton = (Button) findViewById(R.id.picBtn);
		lightButton = (Button) findViewById(R.id.lightBtn);
		backView = (ImageView) findViewById(R.id.id_back);

		  initButtonListeners();
			backView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
			});
	}

	/**
	 * 解析结果
	 */
	public void handleDecodeResult(String content) {
		/**
		 * 在这个地方处理扫描结果数据
		 */
		if (content != null && content.contains("http://") && !content.contains("")) {
			// Opens the scanned link with whatever app handles ACTION_VIEW for that URI.
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			Uri content_url = Uri.parse(content);
			intent.setData(content_url);
			startActivity(intent);
		} else if (content.contains("")) {
			handleCheckIn(content);
		} else {
			// parseUid returns "-1" when no uid pair is found, which the next branch treats as
			// plain text: it is shown as a toast and the screen closes.
			final String uid = parseUid(content);
			// A uid value that is not a decimal long makes Long.valueOf throw
			// NumberFormatException here.
			long _uid = Long.valueOf(uid);
			if (_uid == -1) {
				Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
				finish();
			} else {
				// Uses the locally stored user if known, otherwise a bare UserInfo holding only
				// the id, so the profile screen always gets a non-null "user_info" extra.
				UserInfo info = DbQueries.getUserInfo(Long.valueOf(uid));
				if (info == null) {
					info = new UserInfo();
					info.setUserId(Long.valueOf(uid));
				}
				Intent intent = new Intent(CaptureActivity.this, ActSolviniaProfile.class);
				intent.putExtra("user_info", info);
				startActivity(intent);
			}
		}
	}

	/**
	 * Compares the id parsed from the scan with AppState.selectedCorpId as strings. On a mismatch
	 * it shows a dialog and stays on the scanner. On a match it returns the whole scan text as
	 * "_punch_data" with RESULT_OK and finishes.
	 */
	private void handleCheckIn(String punchData) {
		String corpId = parseCheckInId(punchData);
		// The image-decode path leaves a progress dialog open; close it before showing a dialog or
		// finishing.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		if (!corpId.equals(String.valueOf(AppState.selectedCorpId))) {
			new AlertDialog.Builder(this).setTitle("").setMessage("二维码与当前帐号不匹配").setPositiveButton("", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).show().show();
		} else {
			Intent intent = new Intent();
			intent.putExtra("_punch_data", punchData);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}

	/**
	 * Same query scan as parseUid but matching a different key; returns "-1" when no pair matches.
	 */
	private String parseCheckInId(String punchData) {
		String corpId = "-1";
		if (!TextUtils.isEmpty(punchData) && punchData.contains("")) {
			String punchDataStr = punchData.substring(punchData.indexOf("?") + 1);
			if (punchDataStr.contains("&")) {
				String[] params = punchDataStr.split("&");
				for (String param : params) {
					if (param.contains("=")
							&& param.substring(0, param.indexOf("=")).equals("")) {
						corpId = param.substring(param.indexOf("=") + 1);
					}
				}
			} else {
				if (punchDataStr.contains("=")
						&& punchDataStr.substring(0, punchDataStr.indexOf("=")).equals("")) {
					corpId = punchDataStr.substring(punchDataStr.indexOf("=") + 1);
				}
			}
		}
		return corpId;
	}

	/**
	 * Takes the text after the first '?' (the whole string if there is none, since indexOf gives
	 * -1 and +1 gives 0), splits it on '&' and keeps the value of the last pair whose key is uid.
	 * For example, "x?a=1&uid=42" gives "a=1&uid=42", then "42". The value is everything after the
	 * first '=', and empty input gives "-1".
	 */
	private String parseUid(String punchData) {
		String uid = "-1";
		if (!TextUtils.isEmpty(punchData) && punchData.contains("")) {
			String punchDataStr = punchData.substring(punchData.indexOf("?") + 1);
			if (punchDataStr.contains("&")) {
				String[] params = punchDataStr.split("&");
				for (String param : params) {
					if (param.contains("=")
							&& param.substring(0, param.indexOf("=")).equals("uid")) {
						uid = param.substring(param.indexOf("=") + 1);
					}
				}
			} else {
				if (punchDataStr.contains("=")
						&& punchDataStr.substring(0, punchDataStr.indexOf("=")).equals("uid")) {
					uid = punchDataStr.substring(punchDataStr.indexOf("=") + 1);
				}
			}
		}
		return uid;
	}
	/**
	 * Request code for the image picker; onActivityResult decodes only results that carry it.
	 */
	final private int PICTURE = 8;
	Button picButton = null;
	Button lightButton = null;
	/**
	 * Path of the last picked image, written on the main thread before the decode thread starts
	 * and read by that thread.
	 */
	String imagePath;
	/**
	 * Shown while a picked image is decoded; dismissed on scan failure, in handleCheckIn and in
	 * onDestroy.
	 */
	ProgressDialog progressDialog;
	Dialog dialog;

	public void initButtonListeners() {
		picButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The picked image comes back through onActivityResult with PICTURE as the request
				// code.
				ImagePicker.pickImage(CaptureActivity.this, PICTURE);
			}
		});
		lightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Parity of the press count picks the torch state: the first press (count 0) turns
				// it on, the second (count 1) turns it off, and so on.
				if (lightToggleCount % 2 == 0) {
					cameraManager.setTorch(true);
				} else {
					cameraManager.setTorch(false);
				}
				Log.d("", String.valueOf(lightToggleCount));
				lightToggleCount++;
			}
		});

	}

	// 解析二维码图片
	public String decodeImageFile(String imagePath) {
		Hashtable hints = new Hashtable();
		hints.put(EncodeHintType.CHARACTER_SET, "UTF8"); // 设置二维码内容的编码

		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass only fills in the image dimensions; no pixels are allocated.
		options.inJustDecodeBounds = true; // 先获取原大小
		BitmapFactory.decodeFile(imagePath, options);
		options.inJustDecodeBounds = false; // 获取新的大小
		// Aims at roughly 200 pixels of height. For example, outHeight 1000 gives 5, while any
		// height under 200 truncates to 0 and is raised to 1 below. The decoder rounds
		// inSampleSize down to a power of two, so 5 acts as 4.
		int sampleSize = (int) (options.outHeight / (float) 200);

		if (sampleSize <= 0) {
			sampleSize = 1;
		}

		options.inSampleSize = sampleSize;
		Bitmap scanBitmap = BitmapFactory.decodeFile(imagePath, options);
		// A file that cannot be decoded is reported the same way as an image with no code in it.
		if (scanBitmap == null) {
			return null;
		}

		int width = scanBitmap.getWidth();
		int height = scanBitmap.getHeight();
		System.out.println(width + "   " + height);

		// The bitmap's luminance goes through a HybridBinarizer into QrImageReader.
		BitmapLuminanceSource source = new BitmapLuminanceSource(scanBitmap);
		BinaryBitmap binaryBitmap = new BinaryBitmap(
				new HybridBinarizer(source));
		QrImageReader reader = new QrImageReader();
		try {
			Result result = reader.decode(binaryBitmap, hints);
			Log.i("scanlog", "result:" + result);
			return result.getText();
		} catch (NotFoundException e) {
		} catch (ChecksumException e) {
		} catch (FormatException e) {
		}
		// NotFound, Checksum and Format failures all end here with null, which the decode thread
		// reports as MSG_SCAN_FAILED.
		return null;
	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch views. The decode thread in onActivityResult posts the text with
	 * MSG_SCAN_SUCCEEDED, or MSG_SCAN_FAILED, here.
	 */
	Handler resultHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SCAN_SUCCEEDED:
				String result = (String) msg.obj;
				handleDecodeResult(result);
				break;
			case MSG_SCAN_FAILED:
				// Close the progress dialog before the failure dialog; on success handleCheckIn
				// does the same.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				new AlertDialog.Builder(CaptureActivity.this)
						.setTitle("")
						.setMessage("")
						.setPositiveButton("", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();

							}
						}).show();
				break;

			default:
				break;
			}

			super.handleMessage(msg);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("scanlog", "data.getData()" + data);
		if (data != null) {
			// A non-cancelable dialog blocks the screen while the image is decoded; the failure
			// message or handleCheckIn closes it.
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("...");
			progressDialog.setCancelable(false);
			progressDialog.show();
			ContentResolver resolver = getContentResolver();
			// 照片的原始资源地址
			if (requestCode == PICTURE && resultCode == RESULT_OK) {
				// Resolves the picked content URI to a file path through the media DATA column;
				// when the column is absent the path is null.
				Cursor cursor = getContentResolver().query(data.getData(),
						null, null, null, null);
				if (cursor.moveToFirst()) {
					int pathColumn = cursor.getColumnIndex(Images.Media.DATA);
					imagePath = pathColumn == -1 ? null : cursor.getString(pathColumn);
				}
				cursor.close();
				// Decodes off the main thread so the UI stays responsive; the outcome returns
				// through resultHandler.
				new Thread(new Runnable() {
					@Override
					public void run() {
						String result = decodeImageFile(imagePath);
						if (result != null) {
							Message msg = Message.obtain();
							msg.what = MSG_SCAN_SUCCEEDED;
							msg.obj = result;
							resultHandler.sendMessage(msg);
						} else {
							Message msg = Message.obtain();
							msg.what = MSG_SCAN_FAILED;
							msg.obj = "";
							resultHandler.sendMessage(msg);
						}
					}
				}).start();

			}
		}
	}

	// 灯光
	private int lightToggleCount = 0;
	/**
	 * Message codes for resultHandler; they only need to differ from each other within that
	 * handler.
	 */
	static final int MSG_SCAN_SUCCEEDED = 3035;
	static final int MSG_SCAN_FAILED = 3036;
	private ImageView backView;

	@Override
	protected void onResume() {
		super.onResume();

		// Drops any handler from before the pause; initCamera builds a fresh one after the driver
		// opens.
		captureHandler = null;
		lastResult = null;

		resetStatusView();

		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		if (hasSurface) {
			// The activity was paused but not stopped, so the surface still
			// exists. Therefore
			// surfaceCreated() won't be called, so init the camera here.
			initCamera(surfaceHolder);
		} else {
			// Install the callback and wait for surfaceCreated()
			// to init the camera.
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}

		inactivityTimer.onResume();
		intentSource = IntentSource.NONE;
		decodeFormats = null;
	}

	@Override
	protected void onPause() {
		// Quits the handler before closeDriver, the reverse of initCamera, which opens the driver
		// before building the handler.
		if (captureHandler != null) {
			captureHandler.quit();
			captureHandler = null;
		}
		cameraManager.closeDriver();
		inactivityTimer.onPause();
		// The callback added in onResume stays registered only while no surface exists; removing
		// it here keeps the next onResume from adding it twice.
		if (!hasSurface) {
			SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
			SurfaceHolder surfaceHolder = surfaceView.getHolder();
			surfaceHolder.removeCallback(this);
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		inactivityTimer.shutdown();
		// Dismisses a still-visible progress dialog so it does not outlive the activity window.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back after a camera decode restarts the preview at once and consumes the key;
			// without a result, the default handling leaves the screen.
			if (intentSource == IntentSource.NONE
					|| intentSource == IntentSource.ZXING_LINK) {
				if (lastResult != null) {
					restartPreviewAfterDelay(0L);
					return true;
				}
			}
			break;
		// Use volume up/down to turn on light
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			// Volume keys set the torch directly and are consumed, so they do not change the
			// volume on this screen.
			cameraManager.setTorch(false);
			return true;
		case KeyEvent.KEYCODE_VOLUME_UP:
			cameraManager.setTorch(true);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}


	public void surfaceCreated(SurfaceHolder holder) {
		// A null holder is only logged here; initCamera then throws IllegalStateException for it.
		if (holder == null) {
			Log.e(TAG,
					"*** WARNING *** surfaceCreated() gave us a null surface!");
		}
		// Keeps initCamera from running twice for the same surface.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		// The next onResume must then wait for surfaceCreated before opening the camera.
		hasSurface = false;
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	/**
	 * Only NONE is ever assigned in this class.
	 */
	enum IntentSource {
		ZXING_LINK, NONE
	}

	/**
	 * 处理结果
	 */
	private static ParsedResult toParsedResult(Result result) {

		// ZXing's ResultParser sorts the raw text into a typed result such as a URI or plain text.
		return ResultParser.parseResult(result);

	}


	/**
	 * Entry point for a camera decode: it marks activity on the inactivity timer and keeps the
	 * result for the Back key. With no barcode bitmap it only logs the format, type and text. With
	 * one, the display text (carriage returns removed) goes to handleDecodeResult.
	 */
	public void handleDecode(Result rawResult, Bitmap barcode) {
		inactivityTimer.onActivity();
		lastResult = rawResult;
		ParsedResultWrapper resultHandler = new ParsedResultWrapper(
				toParsedResult(rawResult));
		if (barcode == null) {
			Log.i("scanlog",
					"rawResult.getBarcodeFormat().toString():"
							+ rawResult.getBarcodeFormat().toString());
			Log.i("scanlog",
					"resultHandler.getType().toString():"
							+ resultHandler.getResultType().toString());
			Log.i("scanlog", "resultHandler.getDisplayContents():"
					+ resultHandler.getDisplayText());

		} else {
			handleDecodeResult(resultHandler.getDisplayText().toString());
		}
	}
	
	
	private void initCamera(SurfaceHolder surfaceHolder) {
		if (surfaceHolder == null) {
			throw new IllegalStateException("No SurfaceHolder provided");
		}
		// A late surface callback can arrive after the camera is already open; a second open is
		// skipped.
		if (cameraManager.isOpen()) {
			Log.w(TAG,
					"initCamera() while already open -- late SurfaceView callback?");
			return;
		}
		try {
			cameraManager.openDriver(surfaceHolder);
			// The handler is built only after openDriver succeeds, and only when none exists.
			if (captureHandler == null) {
				captureHandler = new CaptureActivityHandler(this,
						decodeFormats, characterSet, cameraManager);
			}
		} catch (IOException ioe) {
			// I/O and runtime failures end in the same error dialog, leaving captureHandler null.
			Log.w(TAG, ioe);
			showCameraErrorDialog();
		} catch (RuntimeException e) {
			Log.w(TAG, "Unexpected error initializing camera", e);
			showCameraErrorDialog();
		}
	}

	private void showCameraErrorDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.app_name));
		builder.setMessage(getString(R.string.msg_camera_framework_bug));
		// Both the confirm button and cancelling the dialog go to CameraErrorListener.
		builder.setPositiveButton(R.string.confirm, new CameraErrorListener(this));
		builder.setOnCancelListener(new CameraErrorListener(this));
		builder.show();
	}

	/**
	 * With delay 0 (the Back key) the restart message is queued at once; without a running handler
	 * only the status view is reset.
	 */
	public void restartPreviewAfterDelay(long delayMS) {
		if (captureHandler != null) {
			captureHandler.sendEmptyMessageDelayed(R.id.restart_preview,
					delayMS);
		}
		resetStatusView();

	}

	private void resetStatusView() {
		// Outside check-in mode, shows the default centred status and clears lastResult. In
		// check-in mode, shows the two instruction lines left-aligned and keeps lastResult.
		if (!fromCheckIn) {
			statusView.setText(R.string.msg_default_status);
			statusView.setGravity(Gravity.CENTER);
			statusView.setVisibility(View.VISIBLE);
			viewfinderView.setVisibility(View.VISIBLE);
			lastResult = null;
		} else {
			statusView.setText(stepOneText + "\n" + stepTwoText);
			statusView.setGravity(Gravity.LEFT);
		}
	}

	public void refreshViewfinder() {
		viewfinderView.drawViewfinder();
	}
}
