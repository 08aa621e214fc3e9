/*
 * Attendance punch screen. It tracks the device position with the Baidu location client, downloads
 * the worker's punch places for the current corp, and shows the nearest place and its distance.
 * Each location fix updates currentLocation and the distance text, and the places callback fills
 * places and isLeader and enables or disables the punch button. A punch finds the nearest place,
 * then either submits a record when inside that place's radius or offers an outside punch. A timer
 * widget switches day and night colors through a handler, and a QR scan result is forwarded to a
 * scan-punch screen.
 */
package com.solvinia.oa.checkin.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.welravio.core.CaptureActivity;
import com.solvinia.android.ui.ActSolviniaFragmentBase;
import com.solvinia.android.ui.dialog.LoadingDialog;
import com.solvinia.android.util.CollectionUtils;
import com.solvinia.android.util.Logger;
import com.solvinia.chat.ui.widget.TimerWidget;
import com.solvinia.common.config.AppState;
import com.solvinia.common.util.ProtoUtils;
import com.solvinia.common.util.ToastUtils;
import com.solvinia.oa.checkin.api.CheckInApi;
import com.solvinia.oa.checkin.util.DistanceUtils;
import com.solvinia.oa.common.http.ActivityResponseHandler;
import com.solvinia.oa.common.widget.DialogFactory;
import com.huhoochat.R;

import solvinia.protobuf.Phpframe;
import solvinia.protobuf.oa.kq.PhpKq;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class ActPunchMain extends ActSolviniaFragmentBase implements View.OnClickListener, TimerWidget.OnTimeStateListener {
	private Dialog loadingDialog;
	private Dialog fetchingDialog;
	private TimerWidget timerWidget;
	private TextView titleView;
	private TextView scanCodeView;
	private TextView companyView;
	private TextView mileView;
	private TextView unitView;
	private TextView punchButton;
	private Drawable punchButtonBackground;
	private TextView outsideButton;
	private TextView historyButton;
	private RelativeLayout container;
	private View dividerView;
	private LinearLayout bottomContainer;
	private LocationClient locationClient;
	/**
	 * Created with the activity so startLocating can register it before onStart starts the client.
	 */
	private BDLocationListener locationListener = new PunchLocationListener();
	private BDLocation currentLocation;
	private PunchUiHandler uiHandler;
	/**
	 * Never reassigned. PlacesFetchCallback refills this same list, so doPunch, showDistance and
	 * findPlaceName all read the latest places.
	 */
	private ArrayList<PhpKq.Place> places = new ArrayList<PhpKq.Place>();
	private RefreshHandler refreshHandler;
	/**
	 * Counts failed place fetches and is never reset, so at most five retry messages are posted
	 * per activity instance.
	 */
	private int retryCount = 0;
	private boolean gpsPromptShown = false;
	/**
	 * Comes from the last successful places fetch and stays false until then. It is passed on to
	 * the record screen.
	 */
	private boolean isLeader = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent() != null) {
			setContentView(R.layout.oa_act_checkin_main);
			// The handler must exist before initViews registers the timer listener, which posts to
			// it. startLocating creates locationClient, which onStart needs.
			uiHandler = new PunchUiHandler(this);
			startLocating();
			initViews();

			// Offers the GPS settings dialog when GPS is off; the location client can still run
			// without it.
			if (!ToastUtils.isGpsEnabled(this) && !gpsPromptShown) {
				DialogFactory.buildSettingsDialog(this, "为避免定位不准确,是否选择开启GPS?");
				gpsPromptShown = true;
			}
		} else {
			Logger.error("ActCheckInMain", "parameter error");
			finish();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Starting here and stopping in onStop limits location updates to the time the screen is
		// visible.
		locationClient.start();
		Logger.info("Orin", "loc client started");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (AppState.currentCorp != null) {
			// The fetch and the retry handler exist only when a corp is selected. Otherwise places
			// stays empty, and a punch only shows a wait toast.
			CheckInApi.fetchWorkerPlaces(AppState.selectedCorpId, AppState.currentCorp.getCorpId().longValue(), new PlacesFetchCallback(this));
			refreshHandler = new RefreshHandler(this, AppState.currentCorp.getCorpId(), AppState.selectedCorpId, new PlacesFetchCallback(this));
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (refreshHandler != null) {
			// Drops any pending retry message so none runs while the screen is paused.
			refreshHandler.removeCallbacksAndMessages(null);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		locationClient.stop();
	}

	private void initViews() {
		setBackButton(findViewById(R.id.id_back));
		dividerView = findViewById(R.id.v_divider);
		bottomContainer = (LinearLayout) findViewById(R.id.bottom_container);
		titleView = (TextView) findViewById(R.id.id_title);
		titleView.setText("考勤");
		titleView.setTextColor(getResources().getColor(R.color.common_text_black_2));
		companyView = (TextView) findViewById(R.id.company);
		mileView = (TextView) findViewById(R.id.mile);
		unitView = (TextView) findViewById(R.id.unit);
		container = (RelativeLayout) findViewById(R.id.container);
		timerWidget = (TimerWidget) findViewById(R.id.timeWidget);
		timerWidget.setOnTimeStateListener(this);

		punchButton = (TextView) findViewById(R.id.punch);
		// Keeps the original background so PlacesFetchCallback can restore it after showing the
		// disabled one.
		punchButtonBackground = punchButton.getBackground();
		outsideButton = (TextView) findViewById(R.id.report_position);
		outsideButton.setText("外出");
		historyButton = (TextView) findViewById(R.id.history);
		historyButton.setText("历史");
		punchButton.setOnClickListener(this);
		outsideButton.setOnClickListener(this);
		historyButton.setOnClickListener(this);
		scanCodeView = (TextView) findViewById(R.id.tv_scan_code_punch);
		scanCodeView.setTextColor(getResources().getColor(R.color.common_text_black_2));
		scanCodeView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_back:
			finish();
			break;
		case R.id.tv_scan_code_punch:// 扫二维码
			Toast.makeText(this, "初始化扫描中,请稍等...", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(this, CaptureActivity.class);
			intent.putExtra("_is_from_check_in", true);
			// Request code 1001 is matched in onActivityResult to handle the scanned text.
			startActivityForResult(intent, 1001);
			break;
		case R.id.history:
			openPunchRecords();
			break;
		case R.id.punch:
			doPunch();
			break;
		case R.id.report_position:
			openOutsidePunch();
			break;
		default:
			break;
		}
	}

	private void openPunchRecords() {
		Intent intent = new Intent(this, ActPunchRecord.class);
		intent.putExtra("_intent_key_is_leader", isLeader);
		startActivity(intent);
	}

	private void openOutsidePunch() {
		Intent intent = new Intent(this, ActPunchOutside.class);
		// Starts the outside screen in sign-in mode, whereas the too-far dialog in doPunch uses
		// TYPE_PUNCH_IN.
		intent.putExtra("type", ActPunchOutside.TYPE_SIGN_IN);
		intent.putExtra("cid", AppState.currentCorp.getCorpId());
		intent.putExtra("wid", AppState.selectedCorpId);
		startActivity(intent);
	}

	/**
	 * Written by findNearestPlace and read by doPunch right after. Both keep the previous search's
	 * values, and radius is 0 before the first search.
	 */
	double minDistance = Double.MAX_VALUE;
	double radius = 0;

	private void doPunch() {
		if (CollectionUtils.isEmpty(places)) {
			Toast.makeText(this, "暂未获取到打卡地点信息,请稍候再试", Toast.LENGTH_LONG).show();
		} else {
			// Returns null when there is no location fix. In that case findNearestPlace has
			// already shown a toast and nothing else happens.
			PhpKq.Place place = findNearestPlace(currentLocation, places);
			if (place != null) {
				// Strictly inside only: with the nearest place at 120 m and a radius of 200, the
				// record is sent; at exactly 200 m the too-far dialog appears.
				if (minDistance < radius) {
					//在半径内
					String longitude = String.valueOf(currentLocation.getLongitude());
					String latitude = String.valueOf(currentLocation.getLatitude());
					String placeId = String.valueOf(place.getId());
					// The coordinates of the current fix are sent as decimal strings together with
					// the nearest place's id, and PunchSubmitCallback handles the reply.
					CheckInApi.sendWorkerRecord(AppState.selectedCorpId, AppState.currentCorp.getCorpId().longValue(), "1", longitude, latitude, placeId, "", "",
							"", "", "", new PunchSubmitCallback(this));
				} else {
					//不在半径内
					new AlertDialog.Builder(this).setTitle("距离太远")
							.setMessage("距离" + place.getName() + (int) minDistance + "米,请选择异地打卡")
							.setNegativeButton("取消", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).setPositiveButton("异地打卡", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent(ActPunchMain.this, ActPunchOutside.class);

									// Passes the corp id and selected corp id so the outside
									// screen can submit for the same worker.
									intent.putExtra("type", ActPunchOutside.TYPE_PUNCH_IN);
									intent.putExtra("cid", AppState.currentCorp.getCorpId());
									intent.putExtra("wid", AppState.selectedCorpId);
									startActivity(intent);
								}
							}).show();
				}
			}

		}
	}

	/**
	 * Reports the result of a punch submission and shows a blocking loading dialog while the
	 * request runs.
	 */
	private static class PunchSubmitCallback extends ActivityResponseHandler<ActPunchMain> {
		public PunchSubmitCallback(ActPunchMain host) {
			super(host);
		}

		@Override
		public void onStart() {
			super.onStart();
			ActPunchMain host = getHost();
			// Replaces the activity's loadingDialog, the same field the location listener
			// dismisses on each fix.
			host.loadingDialog = LoadingDialog.show(getHost(), null);
			host.loadingDialog.setCancelable(false);
			host.loadingDialog.setCanceledOnTouchOutside(false);
			host.loadingDialog.show();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			super.onSuccess(statusCode, headers, responseBody);
			if (responseBody != null) {
				Phpframe.PBPHPFrame frame = ProtoUtils.parseFrame(responseBody);
				if (frame != null) {
					// Error code 0 means success. Any other code shows the server's detail text,
					// and 1024 also offers a button that refetches the place list.
					if (frame.getErrorCode() == 0) {
						Toast.makeText(getHost(), "打卡成功", Toast.LENGTH_SHORT).show();
					} else if (frame.getErrorCode() == 1024) {
						new AlertDialog.Builder(getHost()).setTitle("温馨提示").setMessage(frame.getDetail()).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).setPositiveButton("确认更换", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								CheckInApi.fetchWorkerPlaces(AppState.selectedCorpId, AppState.currentCorp.getCorpId().longValue(), new PlacesFetchCallback(getHost()));
							}
						}).show();
					} else {
						Toast.makeText(getHost(), frame.getDetail(), Toast.LENGTH_SHORT).show();
					}
				} else {
					// A body that does not parse as a frame counts as a failed punch. A null body
					// shows nothing.
					Toast.makeText(getHost(), "打卡失败,请重试", Toast.LENGTH_SHORT).show();
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			super.onFailure(statusCode, headers, responseBody, error);
			Toast.makeText(getHost(), "网络不稳定,请重试", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onFinish() {
			super.onFinish();
			ActPunchMain host = getHost();
			// The dialog is closed on both success and failure.
			if (host.loadingDialog != null && host.loadingDialog.isShowing()) {
				host.loadingDialog.dismiss();
			}
		}
	}

	/**
	 * Shows the locating dialog, then builds the client with high-accuracy mode, bd09ll
	 * coordinates, address lookup and a fix about every 5000 ms. Updates begin only when onStart
	 * calls start().
	 */
	private void startLocating() {
		if (loadingDialog == null) {
			loadingDialog = LoadingDialog.show(this, "正在定位");
		}
		loadingDialog.show();
		LocationClientOption opt = new LocationClientOption();
		opt.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		opt.setCoorType("bd09ll");
		opt.setScanSpan(5000);
		opt.setIsNeedAddress(true);
		opt.setNeedDeviceDirect(false);

		locationClient = new LocationClient(this);
		locationClient.setLocOption(opt);
		locationClient.registerLocationListener(locationListener);
		Log.i("Orin", "register loc listener");
	}

	/**
	 * Scans all places for the one closest to the fix, writes that distance into minDistance and
	 * that place's radius into radius, and returns the place. It returns null for an empty list or
	 * a null location.
	 */
	protected PhpKq.Place findNearestPlace(BDLocation currentLocation, List<PhpKq.Place> places) {
		PhpKq.Place place = null;
		if (places != null && places.size() > 0) {
			if (currentLocation != null) {
				int index = 0;
				int radiusIndex = 0;
				// The minimum is reset on each call, so an earlier search cannot win over the
				// current places.
				minDistance = Double.MAX_VALUE;
				for (PhpKq.Place p : places) {
					double lng = currentLocation.getLongitude();
					double lat = currentLocation.getLatitude();
					double distance = DistanceUtils.getDistance(Double.valueOf(p.getLongitude()), Double.valueOf(p.getLatitude()), lng, lat);
					// The comparison is strict, so with equal distances the earliest place in the
					// list is kept.
					if (minDistance > distance) {
						minDistance = distance;
						radiusIndex = index;
					}
					index++;
				}
				radius = Double.valueOf(places.get(radiusIndex).getRadius());
				place = places.get(radiusIndex);
			} else {
				Toast.makeText(this, "获取位置信息失败", Toast.LENGTH_SHORT).show();
			}

		}
		return place;
	}

	/**
	 * Shows the nearest place name and distance. It uses whole kilometers above 1000 m and whole
	 * meters otherwise, truncating rather than rounding.
	 */
	public void showDistance(BDLocation currentLocation, List<PhpKq.Place> places) {
		if (places != null) {
			if (places.size() > 0 && currentLocation != null) {
				String companyName = "";
				double minDistance = Double.MAX_VALUE;
				int unitIndex = 0;
				String distance;
				int index = 0;
				for (PhpKq.Place place : places) {
					double lng = currentLocation.getLongitude();
					double lat = currentLocation.getLatitude();
					double distanceToPlace = DistanceUtils.getDistance(Double.valueOf(place.getLongitude()), Double.valueOf(place.getLatitude()), lng, lat);
					if (minDistance > distanceToPlace) {
						companyName = place.getName();
						minDistance = distanceToPlace;
					}
					index++;
				}
				// For example, 2500 m shows "2" with the kilometer unit, 1000 m shows "1000" with
				// the meter unit, and 999.7 m shows "999".
				if (minDistance > 1000) {
					String kilometerMeter = String.valueOf((int) (minDistance / 1000));
					distance = kilometerMeter;
					unitIndex = 1;
				} else {
					distance = String.valueOf((int) minDistance);
				}
				// Names longer than ten characters keep their first nine plus an ellipsis: a
				// 12-character name becomes 9 characters and "...".
				String shortName = companyName.length() > 10 ? companyName.substring(0, 9) + "..." : companyName;
				companyView.setText("距离" + shortName);
				mileView.setText(String.format(distance));
				unitView.setText(getString(unitIndex != 0 ? R.string.desc_dist_kilo_meter : R.string.desc_dist_meter));
			}
		} else {
			// With no place list, the text shows the address of the fix, which needs the address
			// lookup enabled in startLocating.
			companyView.setText(currentLocation.getAddrStr());
		}

	}

	/**
	 * Receives the periodic fixes. It ignores null, stores each fix for doPunch, and refreshes the
	 * distance text.
	 */
	public class PunchLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null) {
				Log.i("Orin", "location is null");
			} else {
				currentLocation = location;
				showDistance(currentLocation, places);
				// Closes whichever dialog loadingDialog currently holds, which ends the locating
				// dialog after the first fix.
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			}
		}
	}

	/**
	 * State 1 from the timer widget applies these dark-on-light colors and shows the divider.
	 */
	public void applyDaytimeTheme() {
		titleView.setTextColor(Color.BLACK);
		scanCodeView.setTextColor(Color.BLACK);
		timerWidget.setTextColor(Color.parseColor("#776a25"));
		companyView.setTextColor(Color.parseColor("#adadad"));
		unitView.setTextColor(Color.parseColor("#adadad"));
		mileView.setTextColor(Color.parseColor("#3d3d3d"));
		bottomContainer.setBackgroundColor(Color.parseColor("#eeffffff"));
		dividerView.setVisibility(View.VISIBLE);
		container.setBackgroundResource(R.drawable.bg_punch_daytime);
	}

	/**
	 * State 2 applies white text on a translucent bottom bar and hides the divider.
	 */
	public void applyNighttimeTheme() {
		titleView.setTextColor(Color.WHITE);
		scanCodeView.setTextColor(Color.WHITE);
		timerWidget.setTextColor(Color.WHITE);
		companyView.setTextColor(Color.WHITE);
		unitView.setTextColor(Color.WHITE);
		mileView.setTextColor(Color.WHITE);
		bottomContainer.setBackgroundColor(Color.parseColor("#66ffffff"));
		dividerView.setVisibility(View.GONE);
		container.setBackgroundResource(R.drawable.bg_punch_nighttime);
	}

	@Override
	public void onTimeStateChanged(int state) {
		if (uiHandler != null) {
			uiHandler.sendEmptyMessage(state);
		}
	}

	/**
	 * Holds the activity only weakly, so a queued message does not keep a finished activity
	 * reachable. Codes other than 1 and 2 are ignored.
	 */
	private static class PunchUiHandler extends Handler {
		WeakReference<ActPunchMain> activityRef;

		public PunchUiHandler(ActPunchMain host) {
			activityRef = new WeakReference<ActPunchMain>(host);
		}

		@Override
		public void handleMessage(Message msg) {
			ActPunchMain activity = activityRef.get();
			// Skips the message once the activity is gone or its views are not yet bound.
			if (activity != null && activity.container != null) {
				switch (msg.what) {
				case 1:
					activity.applyDaytimeTheme();
					break;
				case 2:
					activity.applyNighttimeTheme();
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Stores the corp id, the selected corp id (kept as workerId) and a places callback, and
	 * refers to the context only weakly.
	 */
	private static class RefreshHandler extends Handler {
		private long corpId;
		private long workerId;
		private PlacesFetchCallback placesCallback;
		private WeakReference<Context> contextRef;

		public RefreshHandler(Context context, long corpId, long workerId, PlacesFetchCallback placesCallback) {
			contextRef = new WeakReference<Context>(context);
			this.corpId = corpId;
			this.workerId = workerId;
			this.placesCallback = placesCallback;

		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (contextRef.get() != null) {
			}

		}
	}

	/**
	 * Handles the places download. It fills the activity's places and isLeader and switches the
	 * punch button on or off, depending on whether any place exists.
	 */
	private static class PlacesFetchCallback extends ActivityResponseHandler<ActPunchMain> {
		public PlacesFetchCallback(ActPunchMain host) {
			super(host);
		}

		@Override
		public void onStart() {
			super.onStart();
			ActPunchMain host = getHost();
			// A single fetching dialog is created once and reused on later fetches.
			if (host.fetchingDialog == null) {
				host.fetchingDialog = LoadingDialog.show(host, "正在获取打卡点信息");
			}
			host.fetchingDialog.show();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			super.onSuccess(statusCode, headers, responseBody);
			ActPunchMain host = getHost();
			if (responseBody != null) {
				Phpframe.PBPHPFrame frame = ProtoUtils.parseFrame(responseBody);
				if (frame != null) {
					if (frame.getErrorCode() == 0) {
						// The same response bytes are parsed a second time as the typed places
						// response once the frame reports success.
						PhpKq.PBFetchWorkerKqPlacesResp resp = ProtoUtils.parseResponse(responseBody, PhpKq.PBFetchWorkerKqPlacesResp.class);
						if (resp != null) {
							host.isLeader = resp.getIsLeader();
							// The list is cleared before adding, so places from an earlier fetch
							// never stay mixed in.
							host.places.clear();
							host.places.addAll(resp.getPlacesList());
							if (CollectionUtils.isEmpty(host.places)) {
								host.companyView.setText("");
								host.mileView.setText("");
								host.unitView.setText("");
								// With no places, the distance text is blanked and the button
								// stops reacting to clicks until a later fetch finds places.
								host.punchButton.setClickable(false);
								host.punchButton.setBackgroundResource(R.drawable.common_btn_green_disabled);
								Toast.makeText(getHost(), "未设置打卡地点，请联系管理员", Toast.LENGTH_SHORT).show();
							} else {
								host.punchButton.setClickable(true);
								host.punchButton.setBackgroundDrawable(host.punchButtonBackground);
							}
						}
					} else {
						Toast.makeText(getHost(), frame.getDetail(), Toast.LENGTH_SHORT).show();
					}
				}

			}

		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			super.onFailure(statusCode, headers, responseBody, error);
			// Each failure posts message 1 after 3000 ms, at most five times over the activity's
			// life.
			if (getHost().retryCount < 5) {
				getHost().refreshHandler.sendEmptyMessageDelayed(1, 3000);
				getHost().retryCount++;
			}

		}

		@Override
		public void onFinish() {
			super.onFinish();
			ActPunchMain host = getHost();
			if (host.fetchingDialog != null && host.fetchingDialog.isShowing()) {
				host.fetchingDialog.dismiss();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			switch (requestCode) {
			case 1001:// 打卡
				String msg = data.getStringExtra("_punch_data");
				Logger.debug("YMOON", "msg---" + msg);
				
				String placeId = parsePlaceId(msg);
				String placeName = findPlaceName(placeId);

				Intent intent = new Intent(this, ActScancodePunch.class);
				intent.putExtra("_place_name", placeName);
				intent.putExtra("_scan_msg", msg);
				intent.putExtra("_place_id", placeId);
				intent.putExtra("_place_list", this.places);
				startActivity(intent);
				break;
			}
		}
	}

	/**
	 * Returns the value of the "pid" parameter after the first '?', or "-1" when the scan prefix
	 * or the parameter is missing. For example, the prefix followed by "pid=12&x=3" gives "12". If
	 * pid repeats, the last value wins.
	 */
	private String parsePlaceId(String msg) {
		String placeId = "-1";
		final String SCAN_PREFIX = "data://com.solvinia.apps.kq/?";
		if (!TextUtils.isEmpty(msg) && msg.contains(SCAN_PREFIX)) {
			msg = msg.substring(msg.indexOf("?") + 1);
			if (msg.contains("&")) {
				String params[] = msg.split("&");
				for (String s : params) {
					if (s.contains("=")) {
						if (s.substring(0, s.indexOf("=")).equals("pid")) {
							placeId = s.substring(s.indexOf("=") + 1);
						}
					}
				}
			} else {
				if (msg.contains("=")) {
					if (msg.substring(0, msg.indexOf("=")).equals("pid")) {
						placeId = msg.substring(msg.indexOf("=") + 1);
					}
				}
			}
		}
		return placeId;
	}

	/**
	 * Matches on the id's decimal string, so the "-1" fallback or an unknown id returns an empty
	 * name.
	 */
	private String findPlaceName(String placeId) {
		if (!CollectionUtils.isEmpty(this.places)) {
			for (PhpKq.Place p : this.places) {
				if (String.valueOf(p.getId()).equals(placeId)) {
					return p.getName();
				}
			}
		}
		return "";
	}

}
