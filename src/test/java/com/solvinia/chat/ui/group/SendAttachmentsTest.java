package com.solvinia.chat.ui.group;

import com.solvinia.host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.huhoochat.R;
import com.solvinia.android.app.AppConfig;
import com.solvinia.android.websocket.packet.Message2;
import com.solvinia.chat.ui.activity.ActSolviniaChat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Pictures and voice clips from the chat screen: uploaded over HTTP, then sent to Bob with the
 * file's URL, which Bob can download.
 */
@RunWith(RobolectricTestRunner.class)
public class SendAttachmentsTest extends ChatTestBase {

	private ActSolviniaChat chatWithBob() throws Exception {
		bob.sendText(ALICE, 1, "Hi Alice");
		logInAlice();
		return openConversation("Bob");
	}

	/** The data of Bob's first message item of the type, or null. */
	private static String itemData(Message2 push, int type) {
		Matcher m = Pattern.compile("\\{\"t\":" + type + ",\"d\":\"([^\"]*)\"").matcher(push.getData());
		return m.find() ? m.group(1) : null;
	}

	private static byte[] download(String url) throws Exception {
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
		Intent camera = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		photo.eraseColor(0xFF3366CC);
		try (FileOutputStream out = new FileOutputStream(output.getPath())) {
			photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, new Intent());

		Message2 push = null;
		for (long end = System.currentTimeMillis() + Host.patience(10000); push == null && System.currentTimeMillis() < end; ) {
			run(100);
			push = bob.find((byte) 16, "{\"t\":2,");
		}
		assertNotNull("Bob got no picture", push);
		String url = itemData(push, 2);
		assertTrue(url, url.matches("10001/[0-9a-f]+\\.jpg"));
		assertTrue(download(AppConfig.getDownloadPath() + "/img/" + url).length > 0);
	}
}
