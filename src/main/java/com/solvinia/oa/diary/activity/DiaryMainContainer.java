/*
 * Fragment-based diary detail screen built around one OpDiary passed as the serializable "item"
 * extra; without that extra the activity finishes at once. initViews fills the header from the
 * diary and wires three tab buttons, a back button and a post-comment button to onClick. Each tab
 * lazily creates its fragment once and swaps it into frag_container, and setTabsEnabled disables
 * and whitens the active tab. Posting opens a DialogFactory comment dialog whose send action calls
 * onSend, which submits through DiaryApi.addComment. On success, CommentHandler dismisses that
 * dialog and refreshes the comment fragment. setAttachments lets other code push in the attachment
 * list, which updates the tab label and the attachment fragment.
 */
package com.solvinia.oa.diary.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvinia.android.ui.ActSolviniaFragmentBase;
import com.solvinia.common.config.AppState;
import com.solvinia.common.config.ImageOptionsManager;
import com.solvinia.common.util.DateUtil;
import com.solvinia.common.util.JsonUtils;
import com.solvinia.common.util.ToastUtils;
import com.solvinia.common.util.image.FadeInOnceImageListener;
import com.solvinia.oa.common.http.ActivityResponseHandler;
import com.solvinia.oa.common.widget.DialogFactory;
import com.solvinia.oa.diary.api.DiaryApi;
import com.solvinia.oa.diary.bean.OpDiary;
import com.solvinia.oa.diary.bean.OpDiaryAttach;
import com.solvinia.oa.diary.bean.OpReplyResult;
import com.huhoochat.R;

import java.util.List;

import org.apache.http.Header;

public class DiaryMainContainer extends ActSolviniaFragmentBase implements View.OnClickListener,
		DialogFactory.CommentListener {

	private Button					detailTab;
	private Button					attachTab;
	private Button					commentsTab;
	private Button					postCommentButton;
	/**
	 * Replaced by a new dialog on each post-comment click; CommentHandler dismisses whichever
	 * instance is current when a response arrives.
	 */
	private Dialog					commentDialog;

	private ImageView				backButton;

	private TextView				titleText;
	private TextView				authorText;
	private TextView				dateText;
	private ImageView				avatarView;

	/**
	 * Created on first use and then reused, so switching back to a tab shows the same fragment
	 * instance.
	 */
	private DiaryDetailFragment		detailFragment;
	private AttachmentListFragment	attachFragment;
	private ReplyListFragment		commentFragment;

	private OpDiary					diary;

	/**
	 * Null until setAttachments is called, so getAttachments can return null.
	 */
	private List<OpDiaryAttach>		attachments;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.oa_layout_dairydetail_container);

		Intent intent;
		// The intent is assigned inside the condition; returning right after finish() keeps
		// initViews from running with a null diary.
		if ((intent = this.getIntent()) != null && intent.hasExtra("item")) {
			diary = (OpDiary) intent.getSerializableExtra("item");
		} else {
			finish();
			return;
		}
		initViews();
	}

	private void initViews() {
		detailTab = (Button) findViewById(R.id.detail);
		attachTab = (Button) findViewById(R.id.attach);
		commentsTab = (Button) findViewById(R.id.commments);
		postCommentButton = (Button)findViewById(R.id.post_comments);
		backButton = (ImageView) findViewById(R.id.id_back);

		((TextView) findViewById(R.id.id_title)).setText("日志详情");

		titleText = (TextView) findViewById(R.id.title_textview);
		authorText = (TextView) findViewById(R.id.diary_author_textview);
		dateText = (TextView) findViewById(R.id.date_textview);
		avatarView = (ImageView) findViewById(R.id.avatar_imageview);

		// Each header field is set only when its source value is non-empty; otherwise the view
		// keeps its layout default.
		if (!TextUtils.isEmpty(diary.headpic_url)) {
			ImageOptionsManager.getInstance().getImageLoader().displayImage(diary.headpic_url, avatarView,
					ImageOptionsManager.getInstance().getRoundedOptions(), new FadeInOnceImageListener());
		}
		if (!TextUtils.isEmpty(diary.log_title)) {
			titleText.setText(diary.log_title);
		}
		if (!TextUtils.isEmpty(diary.worker_name)) {
			authorText.setText(diary.worker_name);
		}
		if (!TextUtils.isEmpty(diary.created)) {
			dateText.setText(formatTime(diary.created));
		}

		detailTab.setOnClickListener(this);
		attachTab.setOnClickListener(this);
		commentsTab.setOnClickListener(this);
		postCommentButton.setOnClickListener(this);
		backButton.setOnClickListener(this);

		// Selects the detail tab through the same path as a user click, so the initial tab state
		// and fragment match a real tap.
		this.onClick(detailTab);
	}

	public List<OpDiaryAttach> getAttachments() {
		return attachments;
	}

	@SuppressLint("SimpleDateFormat")
	private String formatTime(String s) {
		return DateUtil.format(DateUtil.parse(s, "yyyy-MM-dd HH:mm:ss"));
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.id_back:
				finish();
				break;
			case R.id.detail:
				// The tab being shown gets false, which disables it so it cannot be clicked again
				// while active.
				setTabsEnabled(false, true, true);

				if (detailFragment == null) {
					detailFragment = DiaryDetailFragment.newInstance(diary);
				}
				// replace() without addToBackStack, so Back leaves the screen rather than
				// returning to the previous tab.
				this.getSupportFragmentManager().beginTransaction().replace(R.id.frag_container, detailFragment).commit();
			
				break;
			case R.id.attach:
				setTabsEnabled(true, false, true);

				if (attachFragment == null) {
					attachFragment = AttachmentListFragment.newInstance(diary);
				}
				this.getSupportFragmentManager().beginTransaction().replace(R.id.frag_container, attachFragment).commit();

				
				break;
			case R.id.commments:
				setTabsEnabled(true, true, false);

				if (commentFragment == null) {
					commentFragment = ReplyListFragment.newInstance(diary);
				}

				this.getSupportFragmentManager().beginTransaction().replace(R.id.frag_container, commentFragment).commit();
				break;
			case R.id.post_comments:
				// 评论
				commentDialog = DialogFactory.buildCommentDialog(this, this);
				commentDialog.show();
				//让soft input pan显示出来
				commentDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				break;
		}
	}

	/**
	 * Example: a list of 3 items sets the tab label to "附件(3)"; a null list leaves the label
	 * unchanged but is still stored.
	 */
	public void setAttachments(List<OpDiaryAttach> attachments) {
		this.attachments = attachments;
		if (this.attachments != null) {
			attachTab.setText("附件(" + attachments.size() + ")");
		}
		// Forwarded only when the attachment fragment already exists; a fragment created later is
		// built from the diary instead.
		if(attachFragment != null){
			attachFragment.setAttachments(attachments);
		}
	}

	@Override
	public void onSend(String content) {
		// TextUtils.isEmpty is true for both null and "", so neither sends a request;
		// whitespace-only text is still sent.
		if(TextUtils.isEmpty(content)) {
			ToastUtils.showToast("评论内容不能为空");
		} else {
			// Sends the diary's log_id, the text, the current corp id and the selected corp id,
			// all converted to strings.
			DiaryApi.addComment(this, new CommentHandler(this), 
					String.valueOf(this.diary.log_id), 
					content, 
					String.valueOf(AppState.currentCorp.getCorpId()), 
					String.valueOf(AppState.selectedCorpId));
		}
	}
	
	/**
	 * Each flag enables its button and colours it back_title; false disables it and turns it
	 * white, which marks the active tab.
	 */
	private void setTabsEnabled(boolean detail, boolean attach, boolean comments){
		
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
		
		commentsTab.setEnabled(comments);
		if(comments){
			commentsTab.setTextColor(getResources().getColor(R.color.back_title));
		}else{
			commentsTab.setTextColor(getResources().getColor(R.color.white));
		}
	}
	
	private static class CommentHandler extends ActivityResponseHandler<DiaryMainContainer> {

		public CommentHandler(DiaryMainContainer c) {
			super(c);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
			super.onSuccess(statusCode, headers, responseBytes);
			// A body that parses to null produces no toast and leaves the dialog open.
			OpReplyResult result = JsonUtils.fromJson(new String(responseBytes), OpReplyResult.class);
			if(result != null ) {
				// A negative result code means failure; for example "-1" shows "评论失败", while "0"
				// or above counts as success.
				if(Integer.valueOf(result.getResult()) < 0) {
					ToastUtils.showToast("评论失败");
				} else {
					ToastUtils.showToast("评论成功");
					getActivity().commentDialog.dismiss();
					// The list refreshes only if the comments tab has been opened at least once;
					// otherwise it loads on first display.
					if(getActivity().commentFragment != null) {
						getActivity().commentFragment.refresh();
					}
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
