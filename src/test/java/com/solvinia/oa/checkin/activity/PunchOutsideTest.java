/*
 * Drives the outside sign-in screen, opened from the attendance screen's report_position button at
 * a fixed fix. takePhoto stands in for the camera by writing a JPEG where the screen asked and
 * returning RESULT_OK. It then waits until the photo is shown and its slot stops taking taps. The
 * tests send a report and find it in the records, keep the photo across a recreate, and expect a
 * refusal with no photo.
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
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;

import com.huhoochat.R;
import com.solvinia.oa.OfficeLogin1;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.FileOutputStream;

/**
 * "外出" from 考勤: one location fix, a photo taken and uploaded, a note, and the sign-in sent;
 * the report then shows in the sign-in records. Without a photo the submit is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class PunchOutsideTest {

	private final OfficeLogin1 office = new OfficeLogin1();
	private ActPunchMain punch;

	@Before
	public void openPunch() throws Exception {
		office.logIn();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// Shown later as "31.24110, 121.50120": latitude first, five decimals.
		PunchAtOfficeTest.locateAt(121.5012, 31.2411);
		punch = Robolectric.buildActivity(ActPunchMain.class, office.openApp("考勤")).setup().get();
		// Lets the punch screen run for 1000 before the outside screen is opened.
		OfficeLogin1.run(1000);
	}

	@After
	public void stop() throws Exception {
		office.stop();
	}

	/**
	 * Returns the controller rather than the activity so a test can recreate the screen.
	 */
	private ActivityController<ActPunchOutside> outsideScreen() throws Exception {
		punch.findViewById(R.id.report_position).performClick();
		ActivityController<ActPunchOutside> screen = Robolectric.buildActivity(ActPunchOutside.class, next(punch)).setup();
		// The coordinates in the text mark the one fix as received.
		waitFor(() -> shows(screen.get(), "31.24110, 121.50120"), 5000);
		return screen;
	}

	private ActPunchOutside openOutside() throws Exception {
		return outsideScreen().get();
	}

	private static void takePhoto(ActPunchOutside outside) throws Exception {
		outside.findViewById(R.id.take_photo_1).performClick();
		Intent camera = shadowOf(outside).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The screen names the file in EXTRA_OUTPUT; no camera app runs, so the test writes a 40
		// by 30 JPEG at quality 90 to that path itself.
		Uri target = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream out = new FileOutputStream(target.getPath())) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// An empty intent is enough, as the picture is already in the file the screen chose.
		shadowOf(outside).receiveResult(camera, Activity.RESULT_OK, new Intent());
		// the shown photo takes no more taps
		waitFor(() -> !outside.findViewById(R.id.take_photo_1).hasOnClickListeners(), 5000);
	}

	@Test
	public void aSignInWithPhotoAndNoteIsSentAndListed() throws Exception {
		ActPunchOutside outside = openOutside();
		takePhoto(outside);

		((EditText) outside.findViewById(R.id.checkoutside_note_et)).setText("Met the supplier");
		outside.findViewById(R.id.submit).performClick();
		waitForToast("签到成功");
		assertTrue(outside.isFinishing());

		// A second outside screen is opened only to reach its records button, which lists the
		// report just sent.
		ActPunchOutside again = openOutside();
		again.findViewById(R.id.id_confirm).performClick();
		ActOutsidePunchRecord reports = Robolectric.buildActivity(ActOutsidePunchRecord.class, next(again)).setup().get();
		waitFor(() -> shows(reports, "31.24110, 121.50120"), 5000);
		assertTrue(shows(reports, "1 Customer Road, Shanghai"));
	}

	@Test
	public void theUploadedPhotoStaysShownWhenTheScreenIsRecreated() throws Exception {
		ActivityController<ActPunchOutside> screen = outsideScreen();
		takePhoto(screen.get());

		// recreate returns the controller, and get gives the new instance. On it the photo slot
		// still takes no taps, its delete button shows, and the submit succeeds without a new
		// photo.
		ActPunchOutside outside = screen.recreate().get();
		assertFalse(outside.findViewById(R.id.take_photo_1).hasOnClickListeners());
		assertTrue(outside.findViewById(R.id.delete1).isShown());
		outside.findViewById(R.id.submit).performClick();
		waitForToast("签到成功");
	}

	@Test
	public void aSignInWithoutPhotoIsRefused() throws Exception {
		ActPunchOutside outside = openOutside();
		outside.findViewById(R.id.submit).performClick();
		waitForToast("请上传照片");
	}
}
