package com.solvinia.chat.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.solvinia.android.app.UserSession;
import com.solvinia.android.ui.lifecycle.BackgroundManager;
import com.solvinia.host.Online;
import com.solvinia.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/**
 * After a login the push service binds the push channel (cmd 5) and reports the device online
 * (cmd 115 status 1) to the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PushBindingTest {

	private StubServer server;

	@Before
	public void startServer() throws Exception {
		// as in a new process: the app has not yet been in the foreground or background (the
		// lifecycle tracker's state is static, so earlier tests in this JVM leave theirs)
		Field inBackground = BackgroundManager.class.getDeclaredField("inBackground");
		inBackground.setAccessible(true);
		inBackground.set(null, null);
		server = new StubServer();
		server.start();
	}

	@After
	public void stopServer() throws Exception {
		Online.close(server);
	}

	@Test
	public void loggingInBindsThePushChannelAndReportsTheDeviceOnline() throws Exception {
		Online.logIn("bob", "bob123");
		final long uid = UserSession.getInstance().getUserId();
		assertEquals(10002, uid);
		assertTrue(Online.runUntil(3000, () -> server.getStore().pushChannel(uid) != null
				&& server.getStore().deviceStatus(uid) != null));
		assertNotNull(server.getStore().pushChannel(uid).get("chid"));
		assertEquals(Integer.valueOf(1), server.getStore().deviceStatus(uid));
	}
}
