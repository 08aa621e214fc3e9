/*
 * Exercises the 日志 diary activity opened from its workbench tile. @Before logs in through
 * OfficeLogin2, checks that the tile's intent targets AppDiary and builds that activity. Tests
 * reach the department and my-diary lists through tab, which finds the fragment whose "title"
 * argument matches and returns its pull_listview. lists and comments read the adapter items as
 * OpDiary and OpDiaryReply. One test writes a diary in AppDiaryCreate and feeds its result back to
 * AppDiary; another opens a diary's detail and posts a comment through its dialog.
 */
package com.solvinia.oa.diary.activity;

import static com.solvinia.oa.OfficeLogin2.next;
import static com.solvinia.oa.OfficeLogin2.shows;
import static com.solvinia.oa.OfficeLogin2.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;

import com.huhoochat.R;
import com.solvinia.oa.OfficeLogin2;
import com.solvinia.oa.diary.bean.OpDiary;
import com.solvinia.oa.diary.bean.OpDiaryReply;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The diary app (日志) opened from its workbench tile, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DiaryJobsTest {

	private final OfficeLogin2 office = new OfficeLogin2();
	private AppDiary diary;

	@Before
	public void openDiary() throws Exception {
		office.logIn();
		Intent intent = office.openApp("日志");
		assertEquals(AppDiary.class.getName(), intent.getComponent().getClassName());
		diary = Robolectric.buildActivity(AppDiary.class, intent).setup().get();
	}

	@After
	public void stop() throws Exception {
		office.stop();
	}

	private ListView tab(String title) {
		// Null entries in the fragment list are skipped; if no fragment has the title, the loop
		// falls through to the AssertionError.
		for (Fragment fragment : diary.getSupportFragmentManager().getFragments()) {
			if (fragment != null && title.equals(fragment.getArguments().getString("title"))) {
				return (ListView) fragment.getView().findViewById(R.id.pull_listview);
			}
		}
		throw new AssertionError("no tab " + title);
	}

	private static boolean lists(ListView list, String title) {
		// True as soon as one OpDiary item has the title; items that are not OpDiary never match.
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			if (item instanceof OpDiary && title.equals(((OpDiary) item).log_title)) {
				return true;
			}
		}
		return false;
	}

	private static java.util.List<String> comments(Activity detail) {
		java.util.List<String> texts = new java.util.ArrayList<String>();
		ListView list = (ListView) detail.findViewById(R.id.listview);
		// A missing listview yields an empty list instead of failing, so waitFor can keep polling
		// until the comments show.
		for (int i = 0; list != null && i < list.getCount(); i++) {
			texts.add(((OpDiaryReply) list.getItemAtPosition(i)).review_cot);
		}
		return texts;
	}

	@Test
	public void theTabsListTheDepartmentsAndMyOwnDiaries() throws Exception {
		// The two tabs load independently, so the wait covers one title from each.
		waitFor(() -> lists(tab("部门日志"), "周报 第19周") && lists(tab("我的日志"), "团队计划"), 5000);
		assertTrue(lists(tab("部门日志"), "团队计划"));
		// Bob is in another department
		assertTrue(!lists(tab("部门日志"), "客户拜访"));
		// The adapter count less the header and footer views gives the diary rows: exactly one in
		// my diaries.
		assertEquals(1, tab("我的日志").getAdapter().getCount() - tab("我的日志").getHeaderViewsCount() - tab("我的日志").getFooterViewsCount());
	}

	@Test
	public void writingADiaryPostsItAndReloadsMyDiaries() throws Exception {
		diary.findViewById(R.id.id_plus).performClick();
		// The plus button starts the create screen for a result; the captured intent is reused
		// below to deliver that result.
		Intent intent = shadowOf(diary).getNextStartedActivityForResult().intent;
		assertEquals(AppDiaryCreate.class.getName(), intent.getComponent().getClassName());
		AppDiaryCreate create = Robolectric.buildActivity(AppDiaryCreate.class, intent).setup().get();

		create.findViewById(R.id.id_confirm).performClick();
		// With both fields empty, confirm posts nothing and only shows a toast.
		assertEquals("日志内容不能为空", ShadowToast.getTextOfLatestToast());

		((EditText) create.findViewById(R.id.diary_new_title)).setText("今天的工作");
		((EditText) create.findViewById(R.id.diary_new_content)).setText("写了测试\n修了问题");
		create.findViewById(R.id.id_confirm).performClick();
		// The post is asynchronous, so isFinishing is polled; the screen finishes once the post
		// succeeds.
		waitFor(create::isFinishing, 5000);
		assertEquals("发表成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());

		// receiveResult hands AppDiary the create screen's result code and intent, as
		// onActivityResult would receive them, and that makes it reload my diaries.
		shadowOf(diary).receiveResult(intent, shadowOf(create).getResultCode(), shadowOf(create).getResultIntent());
		waitFor(() -> lists(tab("我的日志"), "今天的工作"), 5000);
	}

	@Test
	public void aDiaryShowsItsDetailAndCommentsAndTakesANewComment() throws Exception {
		waitFor(() -> lists(tab("部门日志"), "周报 第19周"), 5000);
		ListView list = tab("部门日志");
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			if (item instanceof OpDiary && "周报 第19周".equals(((OpDiary) item).log_title)) {
				// Clicks through getChildAt(i), the adapter position used as a child index, which
				// lines up only while the list sits at its top.
				list.performItemClick(list.getChildAt(i), i, i);
			}
		}
		Intent intent = next(diary);
		assertEquals(DiaryMainContainer.class.getName(), intent.getComponent().getClassName());
		DiaryMainContainer detail = Robolectric.buildActivity(DiaryMainContainer.class, intent).setup().get();
		assertTrue(shows(detail, "周报 第19周"));
		assertTrue(shows(detail, "Carol Chen"));

		// commments opens the comments view, whose rows load asynchronously, so the existing 做得好
		// is waited for.
		detail.findViewById(R.id.commments).performClick();
		waitFor(() -> comments(detail).contains("做得好"), 5000);

		detail.findViewById(R.id.post_comments).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Sending with an empty field only shows a toast.
		dialog.findViewById(R.id.sendBtn).performClick();
		assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) dialog.findViewById(R.id.editText)).setText("继续加油");
		dialog.findViewById(R.id.sendBtn).performClick();
		// The new comment appears once the list reloads after posting.
		waitFor(() -> comments(detail).contains("继续加油"), 5000);
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
	}
}
