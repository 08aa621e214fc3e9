/*
 * Shows a read-only task detail screen built wholly from extras in the starting Intent: strings
 * for progress, time span, people and urgency, plus serialized lists of attachments and subtasks.
 * onCreate reads the extras, then looks up the views, binds the back button and fills the views,
 * in that order, because bindListeners and fillData use the view fields that initViews assigns.
 * Any exception in this chain is caught and logged, so a missing or malformed extra leaves the
 * screen partly filled instead of crashing.
 */
package com.solvinia.oa.task.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvinia.android.ui.ActSolviniaFragmentBase;
import com.solvinia.common.util.DateUtil;
import com.solvinia.oa.task.view.AttachTable;
import com.solvinia.oa.task.view.SubTaskTable;
import com.solvinia.oa.task.bean.Files;
import com.solvinia.oa.task.bean.SubTask;
import com.solvinia.oa.task.widget.RoundProgressBar;
import com.huhoochat.R;

import java.util.List;

public class TaskDetailAttach extends ActSolviniaFragmentBase implements
		View.OnClickListener {
	// 取值
	private String progress;
	/**
	 * deadline and createTime hold seconds, not milliseconds; fillData multiplies them by 1000
	 * before formatting.
	 */
	private String deadline;

	private String createTime;
	/**
	 * Urgency label; fillData compares it against three fixed strings to pick the badge, so a null
	 * value throws there and ends in onCreate's catch.
	 */
	private String degree;

	private String chargerName;
	private String partnersName;

	// 控件
	private TextView dateView;
	private TextView timeView;

	private TextView chargerView;

	private TextView patternView;

	private TextView urgentView;

	private ImageView backButton;
	private RoundProgressBar progressBar;

	private LinearLayout attachTableLayout;

	private LinearLayout subTaskTableLayout;

	private TextView attachNumView;

	private TextView subTaskNumView;

	private ImageView urgentDegreeView;

	/**
	 * Either list may be null when its extra is absent; fillData then hides the matching table
	 * layout.
	 */
	List<Files> files;

	List<SubTask> subTasks;

	Intent intent;
	Bundle bundle;
	private Dialog dialog;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.oa_act_task_details_attach);

			// 取参数，进行初始化
			intent = getIntent();
			bundle = intent.getExtras();

			// getString returns null for a missing key, which passes here, but the parsing of
			// progress, createTime or deadline in fillData then throws and lands in the catch
			// below.
			progress = bundle.getString("progress");
			createTime = bundle.getString("createTime");
			deadline = bundle.getString("deadline");

			chargerName = bundle.getString("chargerName");
			partnersName = bundle.getString("partnersName");
			degree = bundle.getString("degree");

			// The casts do not check element types; the sender must put Serializable lists of
			// Files and SubTask under these keys.
			files = (List<Files>) intent.getSerializableExtra("files");
			subTasks = (List<SubTask>) intent.getSerializableExtra("subTasks");

			initViews();
			bindListeners();
			fillData();

		} catch (Exception error) {
			error.printStackTrace();
			Log.e("flo", "TaskDetailAttach:onCreate" + error);
		}

	}

	private void bindListeners() {
		backButton.setOnClickListener(this);
	}

	private void initViews() {
		progressBar = (RoundProgressBar) findViewById(R.id.roundProgressBar);
		dateView = (TextView) this.findViewById(R.id.task_detail_date);
		timeView = (TextView) this.findViewById(R.id.task_detail_time);

		chargerView = (TextView) this.findViewById(R.id.task_chargeName);

		patternView = (TextView) this.findViewById(R.id.task_patternName);
		urgentView = (TextView) this.findViewById(R.id.task_urgent);

		attachNumView = (TextView) this.findViewById(R.id.attach_num);

		subTaskNumView = (TextView) this.findViewById(R.id.subtask_num);

		attachTableLayout = (LinearLayout) findViewById(R.id.attach_table_layout);
		subTaskTableLayout = (LinearLayout) findViewById(R.id.subtask_table_layout);


		backButton = (ImageView) findViewById(R.id.id_back);
		// 文字
		TextView textView = (TextView) this.findViewById(R.id.id_title);
		textView.setText("任务详情更多");

		urgentDegreeView = (ImageView) findViewById(R.id.task_urgent_degree);

	}

	private void fillData() {
		// Timestamps arrive in seconds, e.g. deadline "1500000000" becomes 1500000000000 ms; the
		// date view gets that value as a string, while the time span below passes longs.
		progressBar.setProgress(Integer.parseInt(progress));
		dateView.setText(DateUtil.formatDate(String.valueOf(1000 * Long
				.valueOf(deadline))));

		timeView.setText("(" + DateUtil.formatDateTime(Long.parseLong(createTime) * 1000)
				+ " 至 " + DateUtil.formatDateTime(Long.parseLong(deadline) * 1000) + ")");

		chargerView.setText(chargerName);

		patternView.setText(partnersName);

		Log.d("color-degree", String.valueOf(degree));
		// setVisibility(4) is View.INVISIBLE and 0 is View.VISIBLE, so a hidden badge keeps its
		// space; a label matching none of the three strings falls to the else branch and is hidden
		// too.
		if (degree.equals("一般")) {
			urgentDegreeView.setVisibility(4);
		} else if (degree.equals("紧急")) {
			urgentDegreeView.setVisibility(0);
			urgentDegreeView.setImageResource(R.drawable.inportant);
		} else if (degree.equals("非常紧急")) {
			urgentDegreeView.setVisibility(0);
			urgentDegreeView.setImageResource(R.drawable.urgent);
		}else {
			urgentDegreeView.setVisibility(4);
		}
		urgentView.setText(degree);

		// For a null list only the table layout is hidden; the count label is left as it is.
		if (files != null) {
			attachNumView.setText("附件(" + files.size() + ")");
			// The table object is not kept; it is given this activity, the layout and the list.
			new AttachTable(this, 0, attachTableLayout, files);
		} else {
			attachTableLayout.setVisibility(View.GONE);
		}
		if (subTasks != null) {
			subTaskNumView.setText("子任务(" + subTasks.size() + ")");
			new SubTaskTable(this, 0, subTaskTableLayout, subTasks);

		} else {
			subTaskTableLayout.setVisibility(View.GONE);
		}

	}

	@Override
	public void onClick(View v) {
		// Only the back button is registered with this listener, in bindListeners.
		switch (v.getId()) {
		case R.id.id_back:
			finish();
			break;

		default:
			break;
		}

	}
}
