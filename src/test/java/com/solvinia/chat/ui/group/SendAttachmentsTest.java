/*
 * Drives the chat screen to send Bob a camera photo and a recorded voice clip, then checks what
 * Bob receives and fetches the uploaded file back over HTTP. Each test opens the chat through
 * chatWithBob and acts on the screen. It then polls Bob's pushes of type 16 until one carries the
 * expected item type. itemData pulls the file path out of that push, and download reads the file
 * from the download path. The voice test installs WritingRecorder as the MediaRecorder shadow, so
 * each recording leaves nine bytes in its output file for the app to upload.
 */
package com.solvinia.chat.ui.group;

import com.solvinia.host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import com.huhoochat.R;
import com.solvinia.android.app.AppConfig;
import com.solvinia.android.websocket.packet.Message2;
import com.solvinia.chat.ui.activity.ActSolviniaChat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Pictures and voice clips from the chat screen: uploaded over HTTP, then sent to Bob with the
 * file's URL, which Bob can download.
 */
@RunWith(RobolectricTestRunner.class)
public class SendAttachmentsTest extends ChatTestBase {

	private ActSolviniaChat chatWithBob() throws Exception {
		// Bob sends Alice a text before she logs in; the conversation is then opened by its title
		// "Bob".
		bob.sendText(ALICE, 1, "Hi Alice");
		logInAlice();
		return openConversation("Bob");
	}

	/** The data of Bob's first message item of the type, or null. */
	private static String itemData(Message2 push, int type) {
		// Captures the quoted d value that directly follows a "t" of the given type, up to the
		// next quote; for data holding {"t":2,"d":"10001/ab.jpg"} and type 2 it returns
		// 10001/ab.jpg. Only the first match counts.
		Matcher m = Pattern.compile("\\{\"t\":" + type + ",\"d\":\"([^\"]*)\"").matcher(push.getData());
		return m.find() ? m.group(1) : null;
	}

	private static byte[] download(String url) throws Exception {
		// Reads the whole body; try-with-resources closes the stream, and an HTTP or I/O failure
		// is thrown and fails the test.
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	@Test
	public void aPhotoFromTheCameraIsUploadedAndSent() throws Exception {
		ActSolviniaChat chat = chatWithBob();
		chat.findViewById(R.id.id_msg_send_attach).performClick();
		run(200);
		assertTrue(chat.findViewById(R.id.take_pic).isShown());
		chat.findViewById(R.id.take_pic).performClick();
		// Robolectric records the camera intent instead of starting a camera; its EXTRA_OUTPUT Uri
		// names the file the photo has to be written to.
		Intent camera = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// A 64 by 48 bitmap filled with one colour, written as a JPEG at quality 90 to that file,
		// plays the camera's part.
		Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		photo.eraseColor(0xFF3366CC);
		try (FileOutputStream out = new FileOutputStream(output.getPath())) {
			photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The result carries an empty intent, because the photo itself is in the file at the
		// output Uri.
		shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, new Intent());

		Message2 push = null;
		// Polls every 100 ms until Bob holds a type-16 push with a picture item ("t":2) or the
		// Host.patience(10000) deadline passes; on timeout push stays null and the assertion below
		// reports it.
		for (long end = System.currentTimeMillis() + Host.patience(10000); push == null && System.currentTimeMillis() < end; ) {
			run(100);
			push = bob.find((byte) 16, "{\"t\":2,");
		}
		assertNotNull("Bob got no picture", push);
		String url = itemData(push, 2);
		// The path is relative: 10001, a slash, a hexadecimal name and .jpg, such as
		// 10001/3fa2.jpg.
		assertTrue(url, url.matches("10001/[0-9a-f]+\\.jpg"));
		assertTrue(download(AppConfig.getDownloadPath() + "/img/" + url).length > 0);
	}

	/** A recorder that leaves its clip in the output file, as the phone's does. */
	@Implements(MediaRecorder.class)
	public static class WritingRecorder extends ShadowMediaRecorder {
		@Implementation
		@Override
		protected void stop() {
			// Runs the shadow's own stop first, then writes nine bytes to the output path the app
			// set, so the upload has a file to read.
			super.stop();
			try {
				Files.write(Paths.get(getOutputPath()), new byte[] { '#', '!', 'A', 'M', 'R', '\n', 1, 2, 3 });
			} catch (java.io.IOException e) {
				// stop() declares no checked exception, so a write failure is rethrown unchecked.
				throw new IllegalStateException(e);
			}
		}
	}

	private static void press(View button, int action) {
		// Down time and event time are both now, at point (10, 10) with no meta state; the event
		// goes straight to the button's dispatchTouchEvent.
		long now = SystemClock.uptimeMillis();
		button.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
	}

	@Test
	@Config(shadows = WritingRecorder.class)
	public void aVoiceClipIsRecordedUploadedAndSentButNotAnInstantOne() throws Exception {
		ActSolviniaChat chat = chatWithBob();
		chat.findViewById(R.id.id_msg_send_mode).performClick();
		run(200);
		View record = chat.findViewById(R.id.record_voice);
		assertTrue(record.isShown());
		// A one-element array lets the lambda see the duration the test changes later; every
		// source is reported with millis[0] as its length.
		final int[] millis = { 400 };
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(millis[0], 0));

		// A 400 ms clip gets the record_time_low toast.
		press(record, MotionEvent.ACTION_DOWN);
		press(record, MotionEvent.ACTION_UP);
		assertEquals(chat.getString(R.string.record_time_low), ShadowToast.getTextOfLatestToast());

		// The second clip lasts 3200 ms, which the push carries as "vd":3.
		millis[0] = 3200;
		press(record, MotionEvent.ACTION_DOWN);
		press(record, MotionEvent.ACTION_UP);
		Message2 push = null;
		for (long end = System.currentTimeMillis() + Host.patience(10000); push == null && System.currentTimeMillis() < end; ) {
			run(100);
			push = bob.find((byte) 16, "{\"t\":4,");
		}
		assertNotNull("Bob got no voice clip", push);
		assertTrue(push.getData(), push.getData().contains("\"vd\":3"));
		String url = itemData(push, 4);
		assertTrue(url, url.matches("10001/[0-9a-f]+\\.amr"));
		// Voice files are fetched under /voice/; 9 is the count of bytes WritingRecorder wrote.
		assertEquals(9, download(AppConfig.getDownloadPath() + "/voice/" + url).length);
		assertTrue(runUntil(5000, () -> onlyBubbleBeside(messageList(chat), R.id.voice_container)));
	}
}
