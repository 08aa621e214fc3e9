/*
 * Tests the scan punch with the device about 2 km from the place, so a punch must come through the
 * code rather than the distance. scan() clicks the scan button and skips the real scanner by
 * returning its result with the code. It then builds the scan-punch screen from the intent that
 * follows. The last test instead runs the scanner screen and feeds it a picked image whose record
 * has no file path.
 */
package com.solvinia.oa.checkin.activity;

import static com.solvinia.oa.OfficeLogin1.next;
import static com.solvinia.oa.OfficeLogin1.shows;
import static com.solvinia.oa.OfficeLogin1.waitFor;
import static com.solvinia.oa.OfficeLogin1.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.MatrixCursor;
import android.net.Uri;
import android.widget.TextView;

import com.huhoochat.R;
import com.solvinia.oa.OfficeLogin1;
import com.welravio.core.CaptureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * 考勤's scan: the scanner returns the place's code, the scan screen names the place and punches
 * there, far from the place's location; a code of no known place cannot be punched.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanCodePunchTest {

	private final OfficeLogin1 office = new OfficeLogin1();
	private ActPunchMain punch;

	@Before
	public void openPunch() throws Exception {
		office.logIn();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		// The same far fix as the too-far test in PunchAtOfficeTest.
		PunchAtOfficeTest.locateAt(121.4737, 31.2504);
		punch = Robolectric.buildActivity(ActPunchMain.class, office.openApp("考勤")).setup().get();
		TextView company = (TextView) punch.findViewById(R.id.company);
		// Advances the looper a second per poll until the first distance is shown, as openPunch in
		// PunchAtOfficeTest does.
		waitFor(() -> {
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			return company.getText().toString().startsWith("距离");
		}, 5000);
	}

	@After
	public void stop() throws Exception {
		office.stop();
	}

	private ActScancodePunch scan(String code) throws Exception {
		punch.findViewById(R.id.tv_scan_code_punch).performClick();
		Intent scanner = next(punch);
		assertEquals(CaptureActivity.class.getName(), scanner.getComponent().getClassName());
		assertTrue(scanner.getBooleanExtra("_is_from_check_in", false));
		// The scanner's result is delivered directly with the scanned text under _punch_data, and
		// the attendance screen answers by starting the scan-punch screen.
		shadowOf(punch).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("_punch_data", code));
		Intent intent = next(punch);
		assertEquals(ActScancodePunch.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(ActScancodePunch.class, intent).setup().get();
	}

	@Test
	public void scanningThePlaceCodePunchesThere() throws Exception {
		// This code belongs to Demo Warehouse, the place the screen then names.
		ActScancodePunch screen = scan("data://com.solvinia.apps.kq/?pid=2&v=1");
		assertTrue(shows(screen, "Demo Warehouse"));
		screen.findViewById(R.id.punch).performClick();
		waitForToast("打卡成功");
		assertTrue(screen.isFinishing());
	}

	@Test
	public void aCodeOfNoPlaceCannotBePunched() throws Exception {
		// A code that matches no place gets the invalid-code text, and the punch button stays
		// disabled.
		ActScancodePunch screen = scan("http://example.com/");
		assertTrue(shows(screen, "无效的打卡二维码"));
		assertFalse(screen.findViewById(R.id.punch).isEnabled());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aPickedImageWithNoFilePathShowsTheScanFailedDialog() throws Exception {
		punch.findViewById(R.id.tv_scan_code_punch).performClick();
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, next(punch)).setup().get();
		// The picture button starts a gallery pick, whose intent is answered below.
		capture.findViewById(R.id.picBtn).performClick();
		Uri image = Uri.parse("content://gallery/images/7");
		// A cursor with only an _id column: any other column name gets index -1, so the picked
		// image has no readable path.
		MatrixCursor noPath = new MatrixCursor(new String[] { "_id" });
		noPath.addRow(new Object[] { 7 });
		// setCursor takes a BaseCursor, so these overrides forward the calls the screen makes to
		// the MatrixCursor.
		shadowOf(capture.getContentResolver()).setCursor(image, new BaseCursor() {
			@Override public boolean moveToFirst() { return noPath.moveToFirst(); }
			@Override public int getColumnIndex(String column) { return noPath.getColumnIndex(column); }
			@Override public String getString(int column) { return noPath.getString(column); }
			@Override public void close() { noPath.close(); }
		});
		shadowOf(capture).receiveResult(next(capture), Activity.RESULT_OK, new Intent().setData(image));
		waitFor(() -> {
			ShadowLooper.idleMainLooper();
			Dialog shown = ShadowDialog.getLatestDialog();
			// A progress dialog may be the latest one for a while; the wait ends only when a
			// dialog that is not a progress dialog is showing.
			return shown.isShowing() && !(shown instanceof ProgressDialog);
		}, 5000);
	}
}
