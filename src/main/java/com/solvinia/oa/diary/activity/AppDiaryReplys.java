/*
 * Shows one diary entry's header (title, reformatted time, author and an optional rounded head
 * picture) from the launching intent's extras, and lists the entry's replies below it. onCreate
 * reads the ids and registers a receiver for the "refresh_diary_reply" broadcast. Both onResume
 * and that broadcast call loadReplies, which asks DiaryApi for the comments with a ReplysHandler.
 * On success the handler passes the parsed OpRdiarytreply to showReplies, which installs a fresh
 * ReplyListAdapter. DiaryTabContainer embeds this activity as its reply tab and sends the
 * broadcast after a successful comment.
 */
package com.solvinia.oa.diary.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.solvinia.android.ui.ActSolviniaFragmentBase;
import com.solvinia.common.config.ImageOptionsManager;
import com.solvinia.common.util.DateUtil;
import com.solvinia.common.util.JsonUtils;
import com.solvinia.common.util.ToastUtils;
import com.solvinia.common.util.ViewUtil;
import com.solvinia.common.util.image.FadeInOnceImageListener;
import com.solvinia.oa.common.ViewUtils;
import com.solvinia.oa.common.http.ActivityResponseHandler;
import com.solvinia.oa.diary.adapter.ReplyListAdapter;
import com.solvinia.oa.diary.api.DiaryApi;
import com.solvinia.oa.diary.bean.OpRdiarytreply;
import com.huhoochat.R;

import org.apache.http.Header;

public class AppDiaryReplys extends ActSolviniaFragmentBase {

	/**
	 * diaryId comes from the "id" extra, diaryCid from "cid" and workerId from "wid"; all three
	 * are passed unchanged to DiaryApi.listComments.
	 */
	String					diaryId;
	String					diaryCid;
	String					workerId;
	private ListView		replyList;
	
	public Dialog replyDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.oa_view_joint_replys);
		
		Intent intent = getIntent();
		this.diaryCid = intent.getStringExtra("cid");
		this.workerId = intent.getStringExtra("wid");
		// The launching intent must carry extras, because extras is dereferenced below without a
		// null check.
		Bundle extras = intent.getExtras();
		replyList = (ListView) findViewById(R.id.app_joint_reply_listView);

		// 设置Title
		ViewUtils.setTextViewText(this, R.id.tv_app_joint_tile, "日志详情");
		ViewUtils.setButtonText(this,R.id.tv_app_joint_bBack,"日志");

		ViewUtils.setTextViewText(this, R.id.jointReplyTitle, extras.getString("title"));
		// The time extra must match "yyyy-MM-dd HH:mm:ss" to be parsed.
		ViewUtils.setTextViewText(this, R.id.jointReplyTime, formatTime(extras.getString("time")));
		ViewUtils.setTextViewText(this, R.id.jointReplyAuthor, extras.getString("author"));
		this.diaryId = extras.getString("id");
		
		ImageView circle = (ImageView) this.findViewById(R.id.jointReplyHead);
		// Registered before the first load so that a refresh broadcast arriving while this screen
		// exists triggers loadReplies.
		registerRefreshReceiver();
		
		String headPicUrl = extras.getString("headpic");
		// With a blank URL, no image request is made and the ImageView keeps whatever the layout
		// gives it.
		if(!ViewUtil.isBlank(headPicUrl)){
			ImageOptionsManager.getInstance().getImageLoader().displayImage(headPicUrl, circle, ImageOptionsManager.getInstance().getRoundedOptions(), new FadeInOnceImageListener());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume keeps the list in step with replies posted while this screen
		// was in the background.
		this.loadReplies();
	}

    @SuppressLint("SimpleDateFormat")
    private String formatTime(String s){
        // Parses the "yyyy-MM-dd HH:mm:ss" string and re-renders it with DateUtil's default output
        // format.
        return DateUtil.format(DateUtil.parse(s, "yyyy-MM-dd HH:mm:ss"));
    }

	private void loadReplies() {
		// The numeric arguments 0, 0 and 100 are passed as fixed values, along with the three ids
		// read in onCreate.
		DiaryApi.listComments(this, new ReplysHandler(this), 0,0, 100,
				this.diaryId, this.diaryCid, this.workerId);
	}

	/**
	 * Static nested class, so it holds no implicit reference to the outer activity; it reaches the
	 * activity through getActivity() on the instance given to the constructor.
	 */
	private static class ReplysHandler extends ActivityResponseHandler<AppDiaryReplys> {

		public ReplysHandler(AppDiaryReplys c) {
			super(c);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
			super.onSuccess(statusCode, headers, responseBytes);
			// The body is decoded with the platform default charset before JSON parsing; if
			// parsing yields null, nothing is shown and no toast appears.
			OpRdiarytreply replys = JsonUtils.fromJson(new String(responseBytes), OpRdiarytreply.class);
			
			if(replys != null) {
				// A response without an ext list counts as a failure ("failed to get comments"),
				// the same message onFailure shows.
				if(replys.ext == null){
					ToastUtils.showToast("获取评论失败");
				}else {
					getActivity().showReplies(replys);
					
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBytes, Throwable error) {
			super.onFailure(statusCode, headers, responseBytes, error);
			ToastUtils.showToast("获取评论失败");
		}
	}

	/**
	 * Each call builds a new adapter over replys.ext, replacing any earlier list contents rather
	 * than appending to them.
	 */
	private void showReplies(OpRdiarytreply replys) {

		ListView list = (ListView) findViewById(R.id.app_joint_reply_listView); // ListView

		ReplyListAdapter listAdapter = new ReplyListAdapter(replys.ext, this);

		// Removing the divider leaves item spacing to the adapter's row layout.
		list.setDivider(null);
		list.setAdapter(listAdapter);

		// Tapping any reply only hides the soft keyboard; it opens nothing.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view
						.getWindowToken(), 0);
			}
		});
	}

	public void iReply_Back_Click(View view) {
		finish();
	}

	private void registerRefreshReceiver() {
		RefreshReceiver refreshReceiver = new RefreshReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("refresh_diary_reply");

		this.registerReceiver(refreshReceiver, intentFilter);
	}

	/**
	 * Non-static inner class so it can call the outer loadReplies directly.
	 */
	private class RefreshReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the refresh action reloads; any other action delivered here is ignored.
			if(intent.getAction().equals("refresh_diary_reply")) {
				loadReplies();
			}
		}
	}
}
