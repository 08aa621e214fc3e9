/*
 * Robolectric tests of grabbing a red packet by shaking, with alice logged in before each test and
 * the user stopped after. openShake taps the card's grab area and checks that the started intent
 * carries packet id 301. It then builds the shake screen step by step so that an accelerometer can
 * be added to the shadow SensorManager between create and start. shake sends one reading to the
 * registered listeners, and awaitPopup polls for the result popup, so each test pairs a shake with
 * an awaitPopup.
 */
package com.solvinia.redenvelope.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.huhoochat.R;
import com.solvinia.circle.ui.activity.ActSolviniaCircleTimeline;
import com.solvinia.circle.ui.fragment.CircleUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/**
 * From the red-packet card of the feed, shaking the phone grabs a ticket from the
 * server stand-in, and the won ticket opens in its detail screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h3000dp")
public class ShakeForRedEnvelopeTest {

	private CircleUser user;

	@Before
	public void logIn() throws Exception {
		user = new CircleUser();
		user.logIn("alice", "alice123");
	}

	@After
	public void stop() throws Exception {
		user.stop();
	}

	/** The shake screen of the card's "我要抢", with a phone that has an accelerometer. */
	private ActShakeForRedEnvelope openShake(ActSolviniaCircleTimeline timeline) throws Exception {
		ViewGroup list = (ViewGroup) timeline.findViewById(R.id.lv_circle_home);
		assertTrue(CircleUser.awaitText(list, "Spring welfare", 5000));
		CircleUser.row(list, "Spring welfare").findViewById(R.id.grab_relative).performClick();
		user.circle.pause();
		Intent shake = shadowOf(timeline).getNextStartedActivity();
		assertEquals(ActShakeForRedEnvelope.class.getName(), shake.getComponent().getClassName());
		assertEquals(301L, shake.getLongExtra(ActShakeForRedEnvelope.EXTRA_PACKET_ID, 0));
		// Only create runs here; the accelerometer is added before start and resume so that it
		// exists for the later lifecycle steps.
		ActivityController<ActShakeForRedEnvelope> controller = Robolectric.buildActivity(ActShakeForRedEnvelope.class, shake).create();
		sensors(controller.get()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		return controller.start().resume().visible().get();
	}

	private static org.robolectric.shadows.ShadowSensorManager sensors(Context context) {
		return shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
	}

	/**
	 * Delivers one reading from the default accelerometer, which is the one added in openShake, to
	 * every listener. It then sleeps 100 ms so that successive calls are spaced apart in real
	 * time.
	 */
	private static void shake(ActShakeForRedEnvelope screen, float x, float y, float z) throws Exception {
		SensorManager manager = (SensorManager) screen.getSystemService(Context.SENSOR_SERVICE);
		sensors(screen).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] {x, y, z})
				.setTimestamp(System.nanoTime()).build());
		Thread.sleep(100);
	}

	/**
	 * Polls until the deadline: each pass runs CircleUser.run(20), returns the latest popup if it
	 * is showing, and otherwise sleeps 20 ms. It gives null on timeout.
	 */
	private static PopupWindow awaitPopup(long millis) throws Exception {
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20)) {
			CircleUser.run(20);
			PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			if (popup != null && popup.isShowing()) {
				return popup;
			}
		}
		return null;
	}

	@Test
	public void aShakeGrabsATicketThatOpensInItsDetail() throws Exception {
		ActShakeForRedEnvelope screen = openShake(user.openCircle());
		// The shake screen itself must be registered as the sensor listener.
		assertTrue(sensors(screen).hasListener(screen));

		// the phone at rest sends nothing
		shake(screen, 0f, 0f, 9.8f);
		assertEquals(null, awaitPopup(500));
		assertTrue(!screen.findViewById(R.id.half_transparent_view).isShown());

		// A strong x reading counts as a shake; the popup then reports the win from the server.
		shake(screen, 18.5f, 2f, 9.8f);
		PopupWindow popup = awaitPopup(5000);
		assertNotNull("no result", popup);
		View result = popup.getContentView();
		assertEquals("恭喜您!", ((TextView) result.findViewById(R.id.tv_grab_result_title)).getText().toString());
		assertEquals("2.50 yuan cash", ((TextView) result.findViewById(R.id.tv_grab_result_content)).getText().toString());

		result.findViewById(R.id.btn_ok).performClick();
		// OK finishes the shake screen and starts the ticket detail, which follow builds.
		assertTrue(screen.isFinishing());
		ActRedEnvelopeDetail detail = user.follow(screen, ActRedEnvelopeDetail.class);
		View shown = detail.getWindow().getDecorView();
		assertNotNull(CircleUser.texts(shown), CircleUser.find(shown, "福利详情"));
		assertNotNull(CircleUser.find(shown, "2.50 yuan cash"));
		assertNotNull(CircleUser.find(shown, "¥2.5"));
		assertNotNull(CircleUser.find(shown, "SPR-0001"));
	}

	@Test
	public void aSecondShakeForTheSamePacketIsRefused() throws Exception {
		ActSolviniaCircleTimeline timeline = user.openCircle();
		ActShakeForRedEnvelope screen = openShake(timeline);
		// This time the shake is along y with a negative value; the refused grab later shakes
		// along z.
		shake(screen, 0f, -20f, 9.8f);
		PopupWindow won = awaitPopup(5000);
		assertNotNull(won);
		won.getContentView().findViewById(R.id.btn_ok).performClick();
		// The detail intent is taken off the queue so that it does not stand as the next started
		// activity.
		shadowOf(screen).getNextStartedActivity();
		user.circle.resume();
		// The feed is resumed and run so that it reloads and marks the card as grabbed (已抢过).
		CircleUser.run(300);

		// back on the feed the card shows the grab, and the server refuses another
		ViewGroup list = (ViewGroup) timeline.findViewById(R.id.lv_circle_home);
		assertTrue(CircleUser.texts(list), CircleUser.awaitText(CircleUser.row(list, "Spring welfare"), "已抢过", 3000));
		// A second shake screen for packet 301 is started directly from an intent rather than
		// through the card.
		Intent again = new Intent(timeline, ActShakeForRedEnvelope.class).putExtra(ActShakeForRedEnvelope.EXTRA_PACKET_ID, 301L);
		ActivityController<ActShakeForRedEnvelope> controller = Robolectric.buildActivity(ActShakeForRedEnvelope.class, again).create();
		sensors(controller.get()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		screen = controller.start().resume().visible().get();
		shake(screen, 0f, 0f, -25f);
		PopupWindow refused = awaitPopup(5000);
		assertNotNull(refused);
		assertEquals("很遗憾!", ((TextView) refused.getContentView().findViewById(R.id.tv_grab_result_title)).getText().toString());
		assertEquals("您已经抢过了", ((TextView) refused.getContentView().findViewById(R.id.tv_grab_result_content)).getText().toString());
	}
}
