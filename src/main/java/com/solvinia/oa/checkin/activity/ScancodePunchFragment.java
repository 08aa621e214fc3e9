/*
 * Drives the QR punch screen from start to finish. setUpView reads the intent extras, shows the
 * place and the time, and enables the punch button only for a known place. A click sends one clock
 * record through CheckInApi. PunchCallback holds the fragment through HttpResponseHandlerFragment:
 * it opens the loading dialog in onStart, reports the server frame in onSuccess or onFailure, and
 * closes the dialog in onFinish. The fragment's loadingDialog field is the state the callback and
 * the fragment share.
 */
package com.solvinia.oa.checkin.activity;

import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.solvinia.android.ui.ControlFragment;
import com.solvinia.android.ui.dialog.LoadingDialog;
import com.solvinia.common.config.AppState;
import com.solvinia.common.util.DateUtil;
import com.solvinia.common.util.ProtoUtils;
import com.solvinia.oa.checkin.api.CheckInApi;
import com.solvinia.oa.common.http.HttpResponseHandlerFragment;
import com.huhoochat.R;

import solvinia.protobuf.Phpframe;
import solvinia.protobuf.oa.kq.PhpKq;

import java.util.List;

import org.apache.http.Header;

/**
 * Punch by QR code. The scanned place (extras _place_id, _place_name, _place_list) is shown with
 * the current time; the punch sends a clock record for that place carrying the scanned text
 * (_scan_msg) as its QR code data. A code naming no known place cannot be punched.
 */
public class ScancodePunchFragment extends ControlFragment implements View.OnClickListener {

	private String placeId;
	private String placeName;
	private String scanMsg;
	private View punchButton;
	private Dialog loadingDialog;

	@Override
	protected int getInflateLayout() {
		return R.layout.oa_frag_scancode_punch;
	}

	@Override
	protected void setUpView(View view) {
		// Must run before isKnownPlace below, which reads the fields it sets.
		readExtras();
		setBackButton(view.findViewById(R.id.id_back));
		((TextView) view.findViewById(R.id.id_title)).setText("扫码打卡");
		TextView placeView = (TextView) view.findViewById(R.id.tv_place_name);
		((TextView) view.findViewById(R.id.tv_punch_time)).setText(DateUtil.getCurrentTime("yyyy-MM-dd HH:mm"));
		punchButton = view.findViewById(R.id.punch);
		if (isKnownPlace()) {
			placeView.setText(placeName);
			punchButton.setOnClickListener(this);
		} else {
			placeView.setText("无效的打卡二维码");
			// The click listener is never set in this branch, and the button is greyed out as
			// well.
			punchButton.setEnabled(false);
			punchButton.setBackgroundResource(R.drawable.common_btn_green_disabled);
		}
	}

	/**
	 * The name comes from _place_name, or else from the place of that id in _place_list.
	 */
	@SuppressWarnings("unchecked")
	private void readExtras() {
		Intent intent = getActivity().getIntent();
		placeId = intent.getStringExtra("_place_id");
		placeName = intent.getStringExtra("_place_name");
		scanMsg = intent.getStringExtra("_scan_msg");
		// The unchecked cast means the extra must be a List of PhpKq.Place, or a
		// ClassCastException is thrown here.
		List<PhpKq.Place> places = (List<PhpKq.Place>) intent.getSerializableExtra("_place_list");
		if (TextUtils.isEmpty(placeName) && places != null) {
			// The loop does not stop at a match, so if two places share the id, the last one's
			// name wins.
			for (PhpKq.Place place : places) {
				// Compares the id as text, so place id 12 matches "12"; a null placeId never
				// matches.
				if (String.valueOf(place.getId()).equals(placeId)) {
					placeName = place.getName();
				}
			}
		}
	}

	private boolean isKnownPlace() {
		// "-1" counts as no place, like an empty id; a name is also required, since it is both
		// shown and sent.
		return !TextUtils.isEmpty(placeId) && !"-1".equals(placeId) && !TextUtils.isEmpty(placeName);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.punch) {
			// AppState.currentCorp must be non-null here. A null scan message is sent as empty
			// text.
			CheckInApi.sendWorkerRecord(AppState.selectedCorpId, AppState.currentCorp.getCorpId().longValue(), "1", "", "",
					placeId, "", "", "", placeName, scanMsg == null ? "" : scanMsg, new PunchCallback(this));
		}
	}

	private static class PunchCallback extends HttpResponseHandlerFragment<ScancodePunchFragment> {

		PunchCallback(ScancodePunchFragment fragment) {
			super(fragment);
		}

		@Override
		public void onStart() {
			super.onStart();
			ScancodePunchFragment fragment = getFragment();
			if (fragment != null && fragment.isAdded()) {
				// Stored on the fragment so that onFinish can dismiss it.
				fragment.loadingDialog = LoadingDialog.show(fragment.getActivity(), "正在打卡");
				fragment.loadingDialog.setCanceledOnTouchOutside(false);
				fragment.loadingDialog.show();
			}
		}

		/**
		 * Error code 0 closes the screen; any other code shows the server's detail text.
		 */
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			ScancodePunchFragment fragment = getFragment();
			// A null body returns without a toast; onFinish still closes the dialog.
			if (fragment == null || !fragment.isAdded() || responseBody == null) {
				return;
			}
			// A frame that cannot be parsed comes back as null and gets the generic retry toast.
			Phpframe.PBPHPFrame frame = ProtoUtils.parseFrame(responseBody);
			if (frame == null) {
				Toast.makeText(fragment.getActivity(), "打卡失败,请重试", Toast.LENGTH_SHORT).show();
			} else if (frame.getErrorCode() == 0) {
				Toast.makeText(fragment.getActivity(), "打卡成功", Toast.LENGTH_SHORT).show();
				fragment.getActivity().finish();
			} else {
				Toast.makeText(fragment.getActivity(), frame.getDetail(), Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			ScancodePunchFragment fragment = getFragment();
			if (fragment != null && fragment.isAdded()) {
				Toast.makeText(fragment.getActivity(), "网络不稳定,请重试", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onFinish() {
			super.onFinish();
			ScancodePunchFragment fragment = getFragment();
			// isAdded is not checked here, so the dialog is dismissed even after the fragment is
			// detached, as long as it is still showing.
			if (fragment != null && fragment.loadingDialog != null && fragment.loadingDialog.isShowing()) {
				fragment.loadingDialog.dismiss();
			}
		}
	}
}
