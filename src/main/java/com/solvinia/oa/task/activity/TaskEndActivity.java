/*
 * Lets the user end a task by picking an end state, a rating when the state is 完成任务, and a note,
 * then submitting through TaskApi.endTask. The chosen positions live in statusIndex and
 * commentIndex, which change only when a dialog's 确定 button is pressed, and they are sent
 * one-based. The static EndTaskHandler parses the server's JSON into the result field, shows a
 * toast, dismisses the progress dialog and, on success, hands action "remove" and the task id back
 * to the caller before finishing.
 */
package com.solvinia.oa.task.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvinia.android.ui.ActSolviniaFragmentBase;
import com.solvinia.common.config.AppState;
import com.solvinia.common.util.ToastUtils;
import com.solvinia.oa.common.http.ActivityResponseHandler;
import com.solvinia.oa.task.api.TaskApi;
import com.solvinia.oa.task.bean.AllResult;
import com.huhoochat.R;

import java.io.IOException;

import org.apache.http.Header;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * 功能：结束任务。
 * 
 */
public class TaskEndActivity extends ActSolviniaFragmentBase implements
		View.OnClickListener{

	/**
	 * result is shared with EndTaskHandler, which writes it in onSuccess and reads it again in
	 * onFailure.
	 */
	Intent intent;
	Bundle bundle;
	AllResult result;

	public static final int STATE_FINISHED = 1;

	public static final int REQUEST_END_TASK = 11;

	/**
	 * A new one is made on each submit tap; the handler checks isShowing before dismissing it.
	 */
	private ProgressDialog progressDialog;

	// 控件
	private ImageView backButton;
	private Button submitButton;
	private EditText signEditText;// 标识（备注）

	private LinearLayout statusLayout;
	private TextView statusText;

	private LinearLayout commentLayout;
	private TextView commentText;

	/**
	 * A position in these arrays is the sent value minus one: statusOptions[1] 中途终止 goes out as 2,
	 * and commentOptions[2] 优秀 goes out as 3.
	 */
	private String[] statusOptions = { "完成任务", "中途终止" };
	private String[] commentOptions = { "一般", "满意", "优秀" };

	/**
	 * Both start at 0, so a form nobody touches submits status 1 and rating 1.
	 */
	private int statusIndex = 0;
	private int commentIndex = 0;

	/**
	 * Read with getInt, which yields 0 when the extra is missing.
	 */
	private int taskId;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.oa_act_task_end);

		// 取参数，进行初始化
		intent = getIntent();
		bundle = intent.getExtras();
		taskId = bundle.getInt("taskId");

		// initViews must run before bindListeners and the listener setup below, because both use
		// the fields it assigns.
		initViews();
		bindListeners();



		// statusIndex is still 0 here, so the rating row shows on first display, in line with the
		// default 完成任务.
		if (statusIndex == 0) {
			commentLayout.setVisibility(View.VISIBLE);
		}

		// A view keeps a single click listener, so this one replaces the listener bindListeners
		// set, and taps on the status row never reach onClick below; the same holds for the rating
		// row.
		statusLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				new AlertDialog.Builder(TaskEndActivity.this)
						.setTitle("结束状态")
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setSingleChoiceItems(statusOptions, statusIndex,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// The index is stored only when 确定 is pressed, so 取消
										// keeps the earlier choice.
									}
								})
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// The list opens checked at statusIndex, so pressing 确定
										// without tapping an item keeps the current value.
										statusIndex = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
										statusText.setText(statusOptions[statusIndex]);

										// 默认是完成任务。
										if(statusIndex == 0){

											commentLayout
													.setVisibility(View.VISIBLE);
											signEditText
											.setHint("评语");

										}else{

										// Ending early hides the rating row, but commentIndex
										// keeps its last value and is still sent with the request.
										commentLayout
												.setVisibility(View.GONE);
										signEditText
										.setHint("终止事由");

										}
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
									}
								}).create().show();
			}
		});

		commentLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				new AlertDialog.Builder(TaskEndActivity.this)
						.setTitle("评价")
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setSingleChoiceItems(commentOptions, commentIndex,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
									}
								})
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// As in the status dialog, the checked position is read
										// only on 确定.
										commentIndex = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
										commentText.setText(commentOptions[commentIndex]);
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
									}
								}).create().show();
			}
		});
	}

	private void initViews() {
		backButton = (ImageView) findViewById(R.id.id_back);
		TextView textView = (TextView) this.findViewById(R.id.id_title);
		textView.setText("结束任务");
		submitButton = (Button) findViewById(R.id.task_progress_sure);
		signEditText = (EditText) findViewById(R.id.task_sign);

		statusLayout = (LinearLayout) findViewById(R.id.repeatLayout);
		statusText = (TextView) findViewById(R.id.task_prencent);

		commentLayout = (LinearLayout) findViewById(R.id.repeatLayout2);
		commentText = (TextView) findViewById(R.id.task_prencent2);// 评价
	}

	private void bindListeners() {
		backButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		statusLayout.setOnClickListener(this);
		commentLayout.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_back:
			finish();
			break;
		case R.id.task_progress_sure:
			// Touching outside does not dismiss this dialog, but the back key can still cancel it.
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("提交中...");
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();

			// Both indices are shifted to one-based values; the note is sent whatever the status,
			// so after 中途终止 it carries the text entered under the 终止事由 hint.
			TaskApi.endTask(this, AppState.selectedCorpId, AppState.currentCorp
					.getCorpId(), taskId, statusIndex + 1, commentIndex + 1,
					signEditText.getText().toString(), new EndTaskHandler(this));
			break;
		}
	}

	/**
	 * A static nested class holds no implicit reference to the activity; it reaches the activity's
	 * fields through getActivity().
	 */
	private static class EndTaskHandler extends
			ActivityResponseHandler<TaskEndActivity> {

		public EndTaskHandler(TaskEndActivity activity) {
			super(activity);
		}

		@Override
		public void onStart() {
			super.onStart();
		}

		@Override
		public void onFinish() {
			super.onFinish();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] body) {
			super.onSuccess(statusCode, headers, body);
			ObjectMapper objectMapper = new ObjectMapper();
			try {

				// If parsing fails, result stays null.
				getActivity().result = null;
				// new String(body) decodes the bytes with the platform default charset before
				// Jackson maps the JSON onto AllResult.
				getActivity().result = objectMapper.readValue(new String(body),
						AllResult.class);
			} catch (JsonParseException e) {
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// 判断是否有数据
			if (getActivity().result != null) {
				// result.result is a numeric string: 1 shows a success toast and closes the
				// screen, and 0 shows the server's message and keeps the screen open.
				int resultFlag = Integer.parseInt(getActivity().result.result);
				if (resultFlag == 1) {
					ToastUtils.show("结束任务成功");
					if (getActivity().progressDialog.isShowing()) {
						getActivity().progressDialog.dismiss();
					}
					// The caller gets RESULT_OK with action "remove" and the task id as a string,
					// e.g. taskId 42 becomes "42".
					Intent intent = new Intent();
					intent.putExtra("action", "remove");
					intent.putExtra("taskId", String.valueOf(getActivity().taskId));
					getActivity().setResult(RESULT_OK, intent);
					getActivity().finish();
				} else if (resultFlag == 0) {
					ToastUtils.show(getActivity().result.message);
					if (getActivity().progressDialog.isShowing()) {
						getActivity().progressDialog.dismiss();
					}
				}

			} else {

				ToastUtils.show("出错啦，请重试");
				if (getActivity().progressDialog.isShowing()) {
					getActivity().progressDialog.dismiss();
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] body,
				Throwable error) {
			super.onFailure(statusCode, headers, body, error);
			// result may still hold the parsed response from an earlier submit on this activity;
			// if so its message is shown, otherwise the generic failure text.
			if (getActivity().result != null) {

				ToastUtils.show(getActivity().result.message);
			} else {

				ToastUtils.show("结束任务失败");
			}
			// isShowing guards the dismiss because the user may already have cancelled the dialog
			// with the back key.
			if (getActivity().progressDialog.isShowing()) {
				getActivity().progressDialog.dismiss();
			}

		}

	}

}
