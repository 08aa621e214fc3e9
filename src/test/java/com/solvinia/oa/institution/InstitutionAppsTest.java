package com.solvinia.oa.institution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.huhoochat.R;
import com.solvinia.chat.bean.Conversation;
import com.solvinia.chat.ui.activity.ActSolviniaChat;
import com.solvinia.chat.ui.activity.ActSolviniaMain;
import com.solvinia.host.Online;
import com.solvinia.oa.institution.activity.ActInstiGroupDetail;
import com.solvinia.oa.institution.activity.ActSolviniaInstitutionGroup;
import com.solvinia.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/**
 * frank works at the institution Riverside Business Association (corp 3, type 2): its workbench
 * shows the institution's entries, which open its groups, privilege services, news, events and
 * members, served by the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class InstitutionAppsTest {

	private StubServer server;
	private ActSolviniaMain main;

	@Before
	public void logIn() throws Exception {
		server = new StubServer();
		server.start();
		main = Online.logIn("frank", "frank123");
	}

	@After
	public void stopServer() throws Exception {
		Online.close(server);
	}

	/** Taps the workbench's institution entry (press and release, then its animation) and returns what it started. */
	private <T extends Activity> T openEntry(int item, Class<T> type) throws Exception {
		main.findViewById(R.id.tab_workbench).performClick();
		assertTrue(Online.texts(main), Online.runUntil(5000, () -> main.findViewById(item) != null && main.findViewById(item).isShown()));
		View entry = main.findViewById(item);
		long now = SystemClock.uptimeMillis();
		entry.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
		entry.dispatchTouchEvent(MotionEvent.obtain(now, now + 400, MotionEvent.ACTION_UP, 1, 1, 0));
		ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
		return Online.next(main, type);
	}

	@Test
	public void groupsOpenTheChatOfAMemberAndLetOthersApplyToJoin() throws Exception {
		ActSolviniaInstitutionGroup groups = openEntry(R.id.ll_ins_group, ActSolviniaInstitutionGroup.class);
		ListView list = (ListView) groups.findViewById(R.id.group_listViews);
		assertTrue(Online.rows(list), Online.runUntil(5000, () -> Online.rowOf(list, "Riverside board") >= 0));
		assertTrue(Online.rows(list), Online.rowOf(list, "Riverside volunteers") >= 0);

		Online.tapRow(list, "Riverside volunteers");
		Intent chat = shadowOf(groups).getNextStartedActivity();
		assertEquals(ActSolviniaChat.class.getName(), chat.getComponent().getClassName());
		assertEquals(601L, ((Conversation) chat.getSerializableExtra("conversation")).getTargetId());

		Online.tapRow(list, "Riverside book club");
		ActInstiGroupDetail detail = Online.next(groups, ActInstiGroupDetail.class);
		assertTrue(Online.texts(detail), Online.runUntil(5000, () -> Online.shows(detail, "Grace Liu")));
		detail.findViewById(R.id.btn_join).performClick();
		assertTrue(Online.runUntil(5000, () -> "申请成功".equals(ShadowToast.getTextOfLatestToast())));
		detail.findViewById(R.id.btn_join).performClick();
		assertTrue(Online.runUntil(5000, () -> "已申请，等待管理员审核".equals(ShadowToast.getTextOfLatestToast())));

		Online.tapRow(list, "Riverside board");
		ActInstiGroupDetail board = Online.next(groups, ActInstiGroupDetail.class);
		board.findViewById(R.id.btn_join).performClick();
		assertTrue(Online.runUntil(5000, () -> "申请失败".equals(ShadowToast.getTextOfLatestToast())));
	}
}
