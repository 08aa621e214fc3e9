/*
 * Checks that UserSession writes a login to storage that a fresh instance reads back through init.
 * It also checks that a logout, or an auth reply lacking a user or an account, leaves nothing that
 * marks a session as passed.
 */
package com.solvinia.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solvinia.android.bean.auth.AuthRes;
import com.solvinia.android.util.AppContextHolder;
import com.solvinia.android.util.JsonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class UserSessionTest {

	/**
	 * Builds an auth reply from JSON that carries the given uid and corps ids 3 and 5. A uid of 0
	 * stands for a reply with no user.
	 */
	private static AuthRes authReply(long uid) {
		return JsonUtil.fromJson("{\"c\":0,\"uid\":" + uid + ",\"cids\":[3,5],\"ss\":1000}", AuthRes.class);
	}

	/**
	 * A new UserSession initialised from the app context acts as the next app start, so it sees
	 * only what an earlier session wrote to storage.
	 */
	private static UserSession reload() {
		UserSession session = new UserSession();
		session.init(AppContextHolder.getContext());
		return session;
	}

	@Test
	public void keepsALoginAcrossStartsAndClearsItOnLogout() {
		UserSession session = UserSession.getInstance();
		session.setAccount("alice", "secret1");
		assertTrue(session.saveAuth(authReply(7)));
		session.saveLogin("Alice", "a.png");

		UserSession next = reload();
		assertTrue(next.isAuthPass());
		assertTrue(next.isLoginPass());
		assertEquals(7, next.getUserId());
		assertEquals("alice", next.getAccount());
		assertEquals("Alice", next.getUserName());
		assertEquals(Arrays.asList(3L, 5L), next.getCorpsIds());

		session.setAuthPassFlag(false);
		session.setLoginPass(false);
		next = reload();
		assertFalse(next.isAuthPass());
		assertFalse(next.isLoginPass());
	}

	@Test
	public void refusesAnAuthWithoutUserOrAccount() {
		UserSession session = UserSession.getInstance();
		session.setAccount("alice", "secret1");
		assertFalse(session.saveAuth(authReply(0)));
		session.setAccount("", "secret1");
		assertFalse(session.saveAuth(authReply(7)));
		assertFalse(reload().isAuthPass());
	}
}
