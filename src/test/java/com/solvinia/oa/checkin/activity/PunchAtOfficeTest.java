/*
 * Opens the attendance screen at a chosen location and checks the distance it shows to the nearest
 * place and what a punch does there. locateAt fakes a GPS fix through the shadow LocationManager
 * and is shared by the other attendance tests. openPunch then advances the looper until the
 * distance text appears.
 */
package com.solvinia.oa.checkin.activity;

import static com.solvinia.oa.OfficeLogin1.next;
import static com.solvinia.oa.OfficeLogin1.shows;
import static com.solvinia.oa.OfficeLogin1.waitFor;
import static com.solvinia.oa.OfficeLogin1.waitForDialog;
import static com.solvinia.oa.OfficeLogin1.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.huhoochat.R;
import com.solvinia.oa.OfficeLogin1;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * 考勤 from its workbench tile: the distance to the nearest place, and a punch there (too far
 * away: the dialog that leads to the outside punch).
 */
@RunWith(RobolectricTestRunner.class)
public class PunchAtOfficeTest {

	private final OfficeLogin1 office = new OfficeLogin1();

	@Before
	public void logIn() throws Exception {
		office.logIn();
		// Both location permissions are granted before the screen is built, so its location code
		// finds them granted.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	@After
	public void stop() throws Exception {
		office.stop();
	}

	/** Puts the device at the point (degrees). */
	static void locateAt(double longitude, double latitude) {
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLongitude(longitude);
		location.setLatitude(latitude);
		// The fix is stamped with the current time, so its age is near zero when the screen reads
		// it.
		location.setTime(System.currentTimeMillis());
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
	}

	private ActPunchMain openPunch() throws Exception {
		Intent intent = office.openApp("考勤");
		assertEquals(ActPunchMain.class.getName(), intent.getComponent().getClassName());
		ActPunchMain punch = Robolectric.buildActivity(ActPunchMain.class, intent).setup().get();
		TextView company = (TextView) punch.findViewById(R.id.company);
		// the location client reports a fix every 5 s (of the looper's clock)
		waitFor(() -> {
			// Each poll moves the looper clock by one second, so about five polls reach one 5 s
			// report; the loop ends once the label starts with 距离 (distance).
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			return company.getText().toString().startsWith("距离");
		}, 5000);
		return punch;
	}

	@Test
	public void punchingInsideThePlaceRecordsThePunch() throws Exception {
		locateAt(121.4740, 31.2306);
		ActPunchMain punch = openPunch();
		// The inside fix is near enough that the label names Demo HQ and the unit is metres.
		assertEquals("距离Demo HQ", ((TextView) punch.findViewById(R.id.company)).getText().toString());
		assertEquals(punch.getString(R.string.desc_dist_meter), ((TextView) punch.findViewById(R.id.unit)).getText().toString());

		punch.findViewById(R.id.punch).performClick();
		waitForToast("打卡成功");
	}

	@Test
	public void punchingFarAwayOffersTheOutsidePunch() throws Exception {
		// This fix is 0.0198 degrees of latitude north of the inside one, about 2.2 km at roughly
		// 111 km per degree, which fits the 2 and the kilometre unit below.
		locateAt(121.4737, 31.2504);
		ActPunchMain punch = openPunch();
		assertEquals("2", ((TextView) punch.findViewById(R.id.mile)).getText().toString());
		assertEquals(punch.getString(R.string.desc_dist_kilo_meter), ((TextView) punch.findViewById(R.id.unit)).getText().toString());

		punch.findViewById(R.id.punch).performClick();
		// The too-far dialog is found by its 距离Demo HQ text; its positive button leads to the
		// outside punch.
		AlertDialog dialog = (AlertDialog) waitForDialog("距离Demo HQ");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent outside = next(punch);
		assertEquals(ActPunchOutside.class.getName(), outside.getComponent().getClassName());
		// The outside screen opened from this dialog gets type 1; the records test opens it from
		// report_position with type 3.
		assertEquals(1, outside.getIntExtra("type", 0));
	}
}
