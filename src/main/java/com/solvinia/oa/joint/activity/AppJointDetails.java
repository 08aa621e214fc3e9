/*
 * Shows one collaboration item's header, author avatar and HTML body, all taken from the launching
 * intent's extras. The same intent, with its extras unchanged, is reused to open the replies and
 * attachments screens, so it has to carry what those screens read. Both back actions return to
 * AppJoint with FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.solvinia.oa.joint.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvinia.android.ui.ActSolviniaFragmentBase;
import com.solvinia.common.config.ImageOptionsManager;
import com.solvinia.common.util.DateUtil;
import com.solvinia.common.util.ViewUtil;
import com.solvinia.common.util.image.FadeInOnceImageListener;
import com.solvinia.oa.common.ViewUtils;
import com.huhoochat.R;

public class AppJointDetails extends ActSolviniaFragmentBase {
	// ui
	JointTabContainer tabContainer;

	// data
	String categoryId;
	String workId;
	private final int defaultCode = -1;
	Intent intent;
	Bundle extras;
    private String itemId = "";

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Any exception during setup is caught and printed, leaving the screen with whatever views
		// were filled before it.
		try {
			super.onCreate(savedInstanceState);
			// Must come before setContentView, because requesting a window feature after the
			// content is set throws.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.oa_act_joint_details);

			setBackButton(findViewById(R.id.id_back));

			TextView textView = (TextView) findViewById(R.id.id_title);
			textView.setText("协同详情");

			// bind data/form to the UI
			intent = getIntent();
			categoryId = intent.getStringExtra("cid");
			workId = intent.getStringExtra("wid");

			// Bundle包含了本Activity所需的所有数据
			extras = intent.getExtras();
			itemId = extras.getString("id");
			// dept is read from the intent directly and shown in brackets, so a missing value
			// appears as [null].
			ViewUtils.setTextViewText(this, R.id.jointDetailsDept, "[" + intent.getStringExtra("dept") + "]");
			ViewUtils.setTextViewText(this, R.id.jointDetailsTitle, extras.getString("title"));
			ViewUtils.setTextViewText(this, R.id.jointDetailsAuthor, extras.getString("author"));
			ViewUtils.setTextViewText(this, R.id.jointDetailsTime, DateUtil.formatDate(DateUtil.parseDate(extras.getString("time"), "yyyy-MM-dd HH:mm:ss")));

			ImageView headImg = (ImageView) findViewById(R.id.jointDetailsHead);
			String pic = extras.getString("pic");
			String wId = String.valueOf(extras.getInt("wid"));

			if (!ViewUtil.isBlank(pic)) {
				ImageOptionsManager.getInstance().getImageLoader().displayImage(pic, headImg,
						ImageOptionsManager.getInstance().getRoundedOptions(), new FadeInOnceImageListener());
			}

			// web view
			WebView webView = (WebView) findViewById(R.id.jointDetailsWebView);

			if (null != webView) {
				WebSettings webSettings = webView.getSettings();
				webSettings.setDefaultTextEncodingName("UTF-8");
				Log.i("default encode", "Default Encoding = " + webView.getSettings().getDefaultTextEncodingName());
				// A null base URL loads the content as HTML data, decoded as UTF-8 to match the
				// encoding set above.
				webView.loadDataWithBaseURL(null, extras.getString("content"),
						"text/html", "UTF-8", null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void openReplies(View v) {
		// Changes only the target class of the received intent, so every extra, including the ones
		// AppJointAttach reads, is passed on.
		intent.setClass(this, AppJointReplys.class);
		startActivity(intent);
	}

	public void openAttachments(View v) {
		intent.setClass(this, AppJointAttach.class);
		startActivity(intent);
	}

	/**
	 * 点击左上角返回 协同主界面
	 * 
	 * @param v
	 */
	public void backToJoint(View v) {
		Intent intent = new Intent(this, AppJoint.class);
		// CLEAR_TOP brings an existing AppJoint forward and closes the screens above it.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * 点击系统返回键 协同主界面
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent(this, AppJoint.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
}
