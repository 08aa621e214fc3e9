/*
 * Shows one diary: the header fields come from the launching intent, and the body is fetched with
 * DiaryApi.viewDiary using the "id", "cid" and "wid" extras. On success the HTML content is
 * rendered in the WebView. If there are attachments, their names and URIs are added to the same
 * intent's extras. onReplyClick reuses that intent for AppDiaryReplys, so it carries every
 * original extra, plus the attachment lists once the detail has loaded.
 */
package com.solvinia.oa.diary.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvinia.android.ui.ActSolviniaFragmentBase;
import com.solvinia.common.config.ImageOptionsManager;
import com.solvinia.common.util.DateUtil;
import com.solvinia.common.util.JsonUtils;
import com.solvinia.common.util.ToastUtils;
import com.solvinia.common.util.ViewUtil;
import com.solvinia.common.util.image.FadeInOnceImageListener;
import com.solvinia.oa.common.ViewUtils;
import com.solvinia.oa.common.http.ActivityResponseHandler;
import com.solvinia.oa.diary.api.DiaryApi;
import com.solvinia.oa.diary.bean.OpDiaryAttach;
import com.solvinia.oa.diary.bean.OpRDiaryDetail;
import com.huhoochat.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class AppDiaryDetail extends ActSolviniaFragmentBase {

	WebView webView;
	OpRDiaryDetail detail;

	RelativeLayout layout;
	/**
	 * The launching intent and its extras are kept so attachment lists can be added later and
	 * forwarded by onReplyClick.
	 */
	Intent intent;
	Bundle extras;
	String corpId, workId;
	ArrayList<CharSequence> attachNames, attachUris;
	Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.oa_act_diary_details);
		setBackButton(findViewById(R.id.id_back));
		((TextView) findViewById(R.id.id_title)).setText("日志详情");
		webView = (WebView) findViewById(R.id.wVdiaryDetailsWebView);

		intent = getIntent();
		corpId = intent.getStringExtra("cid");
		workId = intent.getStringExtra("wid");
		extras = intent.getExtras();
		ViewUtils.setTextViewText(this, R.id.tVdiary_detail_title,
				intent.getStringExtra("title"));
		ViewUtils.setTextViewText(this, R.id.tVdiary_detail_time,
				formatTime(intent.getStringExtra("time")));
		ViewUtils.setTextViewText(this, R.id.tVdiary_detail_user,
				intent.getStringExtra("author"));
		String id = intent.getStringExtra("id");
		String headPic = intent.getStringExtra("headpic");
		ImageView headImage = (ImageView) findViewById(R.id.iVdiary_detail_headpic);
		if (!ViewUtil.isBlank(headPic)) {
			ImageOptionsManager.getInstance().getImageLoader().displayImage(headPic, headImage, ImageOptionsManager.getInstance().getRoundedOptions(), new FadeInOnceImageListener());
		}
		loadDetail(id);
	}

	@SuppressLint("SimpleDateFormat")
	private String formatTime(String time) {
		return DateUtil
				.format(DateUtil.parse(time, "yyyy-MM-dd HH:mm:ss"));
	}

	/**
	 * The request is asynchronous, and its result reaches showDetail through DiaryDetailHandler.
	 */
	private void loadDetail(String id) {
		DiaryApi.viewDiary(this,
				new DiaryDetailHandler(this), id, corpId, workId);
	}

	private static class DiaryDetailHandler extends
			ActivityResponseHandler<AppDiaryDetail> {

		public DiaryDetailHandler(AppDiaryDetail target) {
			super(target);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {
			super.onSuccess(statusCode, headers, responseBody);
			OpRDiaryDetail opRDiaryDetail = JsonUtils.fromJson(new String(
					responseBody), OpRDiaryDetail.class);
			// An unparseable body shows nothing, while a parsed reply without ext shows the
			// failure toast.
			if (opRDiaryDetail != null) {
				if (opRDiaryDetail.ext == null) {
					ToastUtils.show("获取详情失败");
				} else {
					getTarget().showDetail(opRDiaryDetail);
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			super.onFailure(statusCode, headers, responseBody, error);
			ToastUtils.show("获取详情失败");
		}
	}

	private void showDetail(OpRDiaryDetail opRDiaryDetail) {
		if (opRDiaryDetail != null) {
			// The content is loaded as HTML with UTF-8 and no base URL; when it is null the
			// WebView is left empty.
			if (opRDiaryDetail.ext.log_cot != null) {

				webView.getSettings().setDefaultTextEncodingName("UTF-8");
				String encode = webView.getSettings()
						.getDefaultTextEncodingName();
				Log.i("default encode", "Default Encoding = " + encode);
				webView.loadDataWithBaseURL(null, opRDiaryDetail.ext.log_cot,
						"text/html", "UTF-8", null);

			}

			if (opRDiaryDetail.ext.attach != null
					&& opRDiaryDetail.ext.attach.size() > 0) {
				// The counter button is looked up in the parent activity's views rather than this
				// activity's own layout.
				Button button = (Button) getParent().findViewById(
						R.id.joint_middle);
				int size = opRDiaryDetail.ext.attach.size();
				// For example, three attachments label the button "附件(3)".
				button.setText("附件" + "(" + size + ")");
				List<OpDiaryAttach> attaches = opRDiaryDetail.ext.attach;
				attachNames = new ArrayList<CharSequence>();
				attachUris = new ArrayList<CharSequence>();
				// The names and URIs are built as parallel lists in the same order, under the keys
				// AppDiaryAttach reads.
				for (OpDiaryAttach opDiaryAttach : attaches) {
					attachNames.add(opDiaryAttach.attach_name);
					attachUris.add(opDiaryAttach.attach_uri);
				}
				// The extras Bundle is updated and then written back into the intent, so the lists
				// travel with later uses of that intent.
				extras.putCharSequenceArrayList("attach_names", attachNames);
				extras.putCharSequenceArrayList("attach_uris", attachUris);
				intent.putExtras(extras);
			}

		}
	}

	public void onReplyClick(View view) {
		// The original intent is re-targeted instead of a new one being built, so the title, time,
		// author, ids and any attachment lists all reach AppDiaryReplys.
		intent.setClass(this, AppDiaryReplys.class);
		intent.putExtras(extras);
		startActivity(intent);
	}

	public void onBackClick(View view) {
		finish();
	}

}
