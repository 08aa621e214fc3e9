/*
 * Diary screen built on ActivityGroup, embedding AppDiaryDetail, AppDiaryAttach or AppDiaryReplys
 * as child activities whose decor views fill contentContainer. The launching intent is kept in
 * tabIntent and reused to start every child, so cid, wid and the other extras reach each tab. One
 * shared click listener switches tabs, opens the reply input panel and sends replies. currentTab
 * records the shown child, so a successful reply sends "refresh_diary_reply" only while the
 * replies child is visible. The Back key and the keyboard's Done action close the input panel
 * before anything else happens.
 */
package com.solvinia.oa.diary.activity;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvinia.common.config.AppState;
import com.solvinia.common.util.JsonUtils;
import com.solvinia.common.util.ToastUtils;
import com.solvinia.oa.common.http.ActivityResponseHandler;
import com.solvinia.oa.diary.api.DiaryApi;
import com.solvinia.oa.diary.bean.OpReplyResult;
import com.huhoochat.R;

import org.apache.http.Header;

public class DiaryTabContainer extends ActivityGroup {

	private LinearLayout	contentContainer;

	private Button			detailTab;
	private Button			attachTab;
	private Button			replyTab;
	private Button			singleTab;

	/**
	 * Starts at 0 because onCreate shows the detail child first.
	 */
	private int				currentTab	= 0;		// 0: detailTab 1:att 2:reply

	private Button			sendButton;
	/**
	 * This is the intent that launched this screen, changed in place (class, flags, extras) each
	 * time a child is started.
	 */
	private Intent			tabIntent;
	private Bundle			tabExtras;
	private LinearLayout	opinionLayout;
	private LinearLayout	bottomLayout;
	private EditText		replyInput;

	String					cid;
	String					workerId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.oa_view_joint_buttomtab);

		// bindViews must run first because bindListeners and readIntent both use the view fields,
		// and readIntent must run before tabIntent is used below.
		this.bindViews();
		this.bindListeners();
		this.readIntent();

		// Child activities read cid and wid from these extras.
		tabIntent.putExtra("cid", cid);
		tabIntent.putExtra("wid", workerId);
		contentContainer.removeAllViews();
		// The child starts under id "detail" with FLAG_ACTIVITY_CLEAR_TOP, and its decor view
		// becomes the only content view.
		contentContainer.addView(getLocalActivityManager()
				.startActivity("detail", tabIntent.setClass(DiaryTabContainer.this, AppDiaryDetail.class)
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView());
		this.setTabsEnabled(false, true, true);
	}

	private void readIntent() {
		tabIntent = getIntent();
		this.cid = this.tabIntent.getStringExtra("cid");
		this.workerId = this.tabIntent.getStringExtra("wid");
		this.tabExtras = tabIntent.getExtras();
		// The label shows the int extra "hasAttach", which defaults to 0 when absent; for example
		// 2 gives "附件(2)". The intent must carry extras, or this line throws.
		attachTab.setText("附件(" + tabExtras.getInt("hasAttach") + ")");
	}

	private View.OnClickListener	tabClickListener	= new View.OnClickListener() {

													@Override
													public void onClick(View v) {
														switch(v.getId()) {

															case R.id.joint_left :
																tabIntent.putExtra("cid", cid);
																tabIntent.putExtra("wid", workerId);
																contentContainer.removeAllViews();
																contentContainer
																		.addView(getLocalActivityManager()
																				.startActivity(
																						"detail",
																						tabIntent
																								.setClass(
																										DiaryTabContainer.this,
																										AppDiaryDetail.class)
																								.addFlags(
																										Intent.FLAG_ACTIVITY_CLEAR_TOP))
																				.getDecorView());
																currentTab = 0;
																setTabsEnabled(false, true, true);
																break;

															// No extras are re-put here; tabIntent already
															// carries cid and wid from onCreate.
															case R.id.joint_middle :
																contentContainer.removeAllViews();
																contentContainer
																		.addView(getLocalActivityManager()
																				.startActivity(
																						"attach",
																						tabIntent
																								.setClass(
																										DiaryTabContainer.this,
																										AppDiaryAttach.class)
																								.addFlags(
																										Intent.FLAG_ACTIVITY_CLEAR_TOP))
																				.getDecorView());
																currentTab = 1;
																setTabsEnabled(true, false, true);
																break;

															case R.id.joint_right :
																tabIntent.putExtra("cid", cid);
																tabIntent.putExtra("wid", workerId);
																contentContainer.removeAllViews();
																contentContainer
																		.addView(getLocalActivityManager()
																				.startActivity(
																						"reply",
																						tabIntent
																								.setClass(
																										DiaryTabContainer.this,
																										AppDiaryReplys.class)
																								.addFlags(
																										Intent.FLAG_ACTIVITY_CLEAR_TOP))
																				.getDecorView());
																currentTab = 2;
																setTabsEnabled(true, true, false);
																break;

															// Shows the input panel, hides the bottom bar, then
															// focuses the field and opens the keyboard; a click
															// while the panel is already visible does nothing.
															case R.id.joint_single :
																if(opinionLayout.getVisibility() == View.GONE) {
																	opinionLayout.setVisibility(View.VISIBLE);
																	bottomLayout.setVisibility(View.GONE);
																	replyInput.requestFocus();
																	ToastUtils.showKeyboard(DiaryTabContainer.this,
																			replyInput);
																}
																break;
															case R.id.iB_jointReply_send :
																ToastUtils.hideKeyboard(DiaryTabContainer.this);
																try {
																	Thread.sleep(300);
																} catch (InterruptedException e) {
																	e.printStackTrace();
																}
																// Only exactly empty text is rejected;
																// whitespace-only replies are sent.
																if(replyInput.getText().toString() != null
																		&& replyInput.getText().toString().equals("")) {
																	ToastUtils.showToast("评论内容不能为空");
																} else {

																	// The "id" extra of the launching intent is used as
																	// the diary id for the new comment.
																	DiaryApi.addComment(DiaryTabContainer.this,
																			new ReplySubmitHandler(
																					DiaryTabContainer.this),
																			tabExtras.getString("id"),
																			replyInput.getText().toString(),
																			String.valueOf(AppState.currentCorp
																					.getCorpId()),
																			String.valueOf(AppState.selectedCorpId));
																}
																break;

														}
													}
												};

	private void bindListeners() {
		detailTab.setOnClickListener(tabClickListener);
		attachTab.setOnClickListener(tabClickListener);
		replyTab.setOnClickListener(tabClickListener);
		singleTab.setOnClickListener(tabClickListener);

		replyInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The Done key closes the panel and restores the bottom bar; returning false lets
				// the editor's default handling run as well.
				if(actionId == EditorInfo.IME_ACTION_DONE) {
					ToastUtils.hideKeyboard(DiaryTabContainer.this);
					opinionLayout.setVisibility(View.GONE);
					bottomLayout.setVisibility(View.VISIBLE);
				}
				return false;
			}
		});

		sendButton.setOnClickListener(tabClickListener);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// The first Back press while the panel is visible only closes it and is consumed; repeated
		// key events and all other keys go to the superclass.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if(opinionLayout.getVisibility() == View.VISIBLE) {
				opinionLayout.setVisibility(View.GONE);
				bottomLayout.setVisibility(View.VISIBLE);
				// 隐藏键盘
				ToastUtils.hideKeyboard(DiaryTabContainer.this);
				result = true;
			} else
				result = super.onKeyDown(keyCode, event);
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	private void bindViews() {
		contentContainer = (LinearLayout) findViewById(R.id._ll_joint_opinion);

		detailTab = (Button) findViewById(R.id.joint_left);
		attachTab = (Button) findViewById(R.id.joint_middle);
		replyTab = (Button) findViewById(R.id.joint_right);
		singleTab = (Button) findViewById(R.id.joint_single);

		// 底部的Layout--回复
		opinionLayout = (LinearLayout) findViewById(R.id.ll_joint_opinion);
		bottomLayout = (LinearLayout) findViewById(R.id.ll_bottom_joint);

		replyInput = (EditText) findViewById(R.id.eT_Joint_editText);
		sendButton = (Button) findViewById(R.id.iB_jointReply_send);
	}

	/**
	 * Same scheme as the tab buttons elsewhere: false disables the active tab and turns it white,
	 * true enables it with back_title colour.
	 */
	private void setTabsEnabled(boolean detail, boolean attach, boolean reply){
		detailTab.setEnabled(detail);
		if(detail){
			detailTab.setTextColor(getResources().getColor(R.color.back_title));
		}else{
			detailTab.setTextColor(getResources().getColor(R.color.white));
		}
		
		attachTab.setEnabled(attach);
		if(attach){
			attachTab.setTextColor(getResources().getColor(R.color.back_title));
		}else{
			attachTab.setTextColor(getResources().getColor(R.color.white));
		}
		
		replyTab.setEnabled(reply);
		if(reply){
			replyTab.setTextColor(getResources().getColor(R.color.back_title));
		}else{
			replyTab.setTextColor(getResources().getColor(R.color.white));
		}
	}

	/**
	 * Static nested class, so it holds no implicit reference to the outer activity; it reaches the
	 * screen only through getActivity().
	 */
	private static class ReplySubmitHandler extends ActivityResponseHandler<DiaryTabContainer> {

		public ReplySubmitHandler(DiaryTabContainer c) {
			super(c);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
			super.onSuccess(statusCode, headers, responseBytes);
			OpReplyResult result = JsonUtils.fromJson(new String(responseBytes), OpReplyResult.class);
			if(result != null ) {
				// A negative result code means the server rejected the comment; a body that parses
				// to null shows nothing.
				if(Integer.valueOf(result.getResult()) < 0) {
					ToastUtils.showToast("评论失败");
				} else {
					// The broadcast reaches the registered receiver in AppDiaryReplys, which
					// reloads its list; other tabs have no receiver, so none is sent.
					if(getActivity().currentTab == 2) {
						getActivity().sendBroadcast(new Intent("refresh_diary_reply"));
					}
					ToastUtils.showToast("评论成功");
					// Clears the sent text and swaps the input panel back for the bottom bar.
					getActivity().replyInput.setText("");
					getActivity().opinionLayout.setVisibility(View.GONE);
					getActivity().bottomLayout.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBytes, Throwable error) {
			super.onFailure(statusCode, headers, responseBytes, error);
			ToastUtils.showToast("评论失败");
		}
	}
}
