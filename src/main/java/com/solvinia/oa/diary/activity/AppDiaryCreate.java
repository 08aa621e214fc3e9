/*
 * Collects a diary title and content and submits them with the cid and wid received from the
 * launching intent. The title is capped at 25 characters, with a live counter of characters
 * remaining. An empty title defaults to "工作日志", while blank content is refused. A result of 1 sets
 * RESULT_OK with the refresh action and closes the screen, which AppDiary uses to reload its list.
 */
package com.solvinia.oa.diary.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.solvinia.android.ui.ActSolviniaFragmentBase;
import com.solvinia.android.ui.dialog.LoadingDialog;
import com.solvinia.common.constants.ActResultAction;
import com.solvinia.common.util.JsonUtils;
import com.solvinia.common.util.ToastUtils;
import com.solvinia.common.util.ViewUtil;
import com.solvinia.oa.common.http.ActivityResponseHandler;
import com.solvinia.oa.diary.api.DiaryApi;
import com.solvinia.oa.diary.bean.OpReplyResult;
import com.huhoochat.R;

import org.apache.http.Header;

public class AppDiaryCreate extends ActSolviniaFragmentBase {

	private EditText titleEdit, contentEdit;
	private TextView lengthText;
	private ImageButton confirmButton;

	private String corpId;
	private String workId;

	/**
	 * The same limit drives both the initial counter text and the watcher's rollback.
	 */
	private int maxTitleLength = 25;

	private Dialog uploadDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.oa_frag_diary_create);
		// 获取corpId,workId
		Intent intent = getIntent();
		corpId = intent.getStringExtra("cid");
		workId = intent.getStringExtra("wid");
		// 初始化控件
		titleEdit = (EditText) findViewById(R.id.diary_new_title);
		contentEdit = (EditText) findViewById(R.id.diary_new_content);
		lengthText = (TextView) findViewById(R.id.title_length_textView);
		confirmButton = (ImageButton) findViewById(R.id.id_confirm);
		setBackButton(findViewById(R.id.id_back));

		// 解决冲突
		contentEdit.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// While a finger is on the content box, the parent is told not to intercept
				// touches, so the box can scroll its own text. The parent regains control on
				// ACTION_UP. Returning false still lets the EditText handle the event itself.
				if (v.getId() == R.id.diary_new_content) {
					v.getParent().requestDisallowInterceptTouchEvent(true);
					switch (event.getAction() & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_UP:
						v.getParent().requestDisallowInterceptTouchEvent(false);
						break;
					}
				}
				return false;
			}
		});

		lengthText.setText("还能输入"
				+ (maxTitleLength - titleEdit.getText().toString().length())
				+ "个字");
		titleEdit.addTextChangedListener(new TextWatcher() {
			// This snapshot is taken before each edit and is the text restored when an edit goes
			// over the limit.
			String previousText;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				int len = titleEdit.getText().toString().length();
				if (len <= maxTitleLength) {
					lengthText.setText("还能输入" + (maxTitleLength - len) + "个字");
				} else {
					// For example, pasting 3 characters into a 25-character title gives 28, which
					// is over 25, so the 25-character text is restored. That setText triggers the
					// watcher again, this time within the limit.
					titleEdit.setText(previousText);
					ToastUtils.show("达到输入上限");
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				previousText = titleEdit.getText().toString();
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		confirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String title = titleEdit.getText().toString().toString();
				String content = contentEdit.getText().toString();
				// Content is checked with isBlank, but the title only with isEmpty. A title of
				// spaces is therefore sent as typed, and only a zero-length title gets the
				// default.
				if (ViewUtil.isBlank(content)) {
					ToastUtils.show("日志内容不能为空");
				} else {
					if (TextUtils.isEmpty(title)) {
						title = "工作日志";
					}
					DiaryApi
							.createDiary(AppDiaryCreate.this, new DiaryCreateHandler(
									AppDiaryCreate.this), title, content, corpId,
									workId);
				}
			}
		});
	}

	private static class DiaryCreateHandler extends ActivityResponseHandler<AppDiaryCreate> {

		public DiaryCreateHandler(AppDiaryCreate target) {
			super(target);
		}

		@Override
		public void onStart() {
			super.onStart();
			// The dialog appears when the request starts and is dismissed in onFinish, which runs
			// after both success and failure.
			getTarget().uploadDialog = LoadingDialog.show(getTarget(),
					"正在上传");
			getTarget().uploadDialog.setCanceledOnTouchOutside(false);
		}

		@Override
		public void onFinish() {
			super.onFinish();
			if (getTarget().uploadDialog != null
					&& getTarget().uploadDialog.isShowing()) {
				getTarget().uploadDialog.dismiss();
			}
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {
			super.onSuccess(statusCode, headers, responseBody);
			OpReplyResult opReplyResult = JsonUtils.fromJson(new String(
					responseBody), OpReplyResult.class);
			if (opReplyResult != null) {
				// The result field is parsed as an integer, and only 1 counts as success. A body
				// that cannot be parsed shows no message at all.
				if (Integer.valueOf(opReplyResult.getResult()).intValue() == 1) {
					ToastUtils.show("发表成功");
					Intent intent = new Intent();
					// The refresh action is what AppDiary.onActivityResult checks for before
					// reloading the list.
					intent.putExtra("action", ActResultAction.refresh);
					getTarget().setResult(RESULT_OK, intent);
					getTarget().finish();
				} else {
					ToastUtils.show("发表失败");
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			super.onFailure(statusCode, headers, responseBody, error);
			ToastUtils.show("发表失败");
		}

	}

}
