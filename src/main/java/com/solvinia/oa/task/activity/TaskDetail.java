/*
 * Shows one task's detail screen and the actions a user can take on it. onCreate reads the launch
 * extras and wires the views. Every onResume fetches the task through TaskApi.getTask, and
 * DetailLoadCallback stores the parsed TasksDetail and then posts message 1, so the handler fills
 * the views and the feedback table. The top-right button builds a popup whose rows depend on
 * taskKind, taskStatus and the charger id, and one shared listener opens the other screens. Picks
 * from the copy picker come back through onActivityResult, are joined by buildWorkerIds and sent
 * with TaskApi.addCc, and message 2 closes WorkerCopyCallback's progress dialog.
 */
package com.solvinia.oa.task.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvinia.android.ui.ActSolviniaFragmentBase;
import com.solvinia.chat.bean.WorkerInfo;
import com.solvinia.chat.ui.activity.ActSolviniaWorkersPick;
import com.solvinia.common.config.AppState;
import com.solvinia.common.config.ImageOptionsManager;
import com.solvinia.common.dao.DbQueries;
import com.solvinia.common.util.DateUtil;
import com.solvinia.common.util.ToastUtils;
import com.solvinia.common.util.ViewUtil;
import com.solvinia.common.util.image.FadeInOnceImageListener;
import com.solvinia.oa.common.bean.CheckListWorker;
import com.solvinia.oa.common.http.ActivityResponseHandler;
import com.solvinia.oa.common.widget.BackButton;
import com.solvinia.oa.pwp.activity.ScheduleView;
import com.solvinia.oa.task.api.TaskApi;
import com.solvinia.oa.task.bean.AllResult;
import com.solvinia.oa.task.bean.DetailExtendObject;
import com.solvinia.oa.task.bean.Files;
import com.solvinia.oa.task.bean.SubTask;
import com.solvinia.oa.task.bean.TasksDetail;
import com.huhoochat.R;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class TaskDetail extends ActSolviniaFragmentBase {
	public static final int FLAG_NEW_TASK = 1;
	public static final int FLAG_EDIT_TASK = 2;

	private Intent intent;
	private Bundle extras;

	private ImageView headImage;
	private TextView userText;
	private TextView titleText;
	private TextView timeText;
	private TextView contentText;
	private TextView attachNumText;
	private TextView subtaskNumText;
	private LinearLayout attachLayout;

	private BackButton backButton;

	private Button actionButton;
	private PopupWindow popupWindow;

	// 右侧操作按钮
	private ImageView chooseImage;
	// 返回
	private ImageView backImage;

	// 任务反馈表
	private LinearLayout feedbackLayout;
	private LinearLayout approvalTableLayout;

	private WebView webView;

	/**
	 * Parsed once from the taskId string extra. It is used for both API calls and sent as an int
	 * extra to the feedback, progress, new, end and edit screens.
	 */
	private int taskId;
	/**
	 * Some of these start from launch extras and the rest stay null until bindDetail overwrites
	 * them from the loaded detail. The attach and edit screens receive whatever they hold at click
	 * time.
	 */
	private String taskTitle;// 任务标题
	private String description;// 任务描述
	private String progress;// 任务进度
	private String createTime;// 任务创建时间
	private String updateTime;// 任务更新时间
	private String deadline;// 任务结束时间
	private String chargerName;// 任务负责人
	private String chargerId;
	private String partnersName;// 任务协作人
	private String degree;// 任务层级程度
	private String createUserId;// 任务创建人id
	/**
	 * Empty until bindDetail copies the charger and partners from the detail. They are passed
	 * unchanged to the edit screen.
	 */
	private String chargerIds = "";
	private String partnerIds = "";

	/**
	 * Null until a detail with a non-null fileList or subTaskList loads. A later detail with a
	 * null list keeps the earlier value.
	 */
	private List<Files> files = null;
	private List<SubTask> subTasks = null;
	public List<Long> selectedIds = new ArrayList<Long>();

	AllResult allResult;
	private TasksDetail tasksDetail; // 返回信息
	List<CheckListWorker> checkedWorkers;

	/**
	 * Read from the taskStatue extra, and 0 when that extra is absent. buildActionPopup treats 1
	 * as the status that unlocks more actions.
	 */
	private int taskStatus;

	/**
	 * Parsed from the taskKind extra in onCreate. buildActionPopup only handles 1, 2 and 3.
	 */
	private int taskKind = 0;

	// 按钮操作选项
	private LinearLayout remindLayout;// 提醒
	private LinearLayout newTaskLayout;// 新建任务
	private LinearLayout updateLayout;// 更新进度
	private LinearLayout forwardLayout;// 抄送
	private LinearLayout endTaskLayout;// 结束任务
	private LinearLayout editTaskLayout;// 编辑
	private LinearLayout cancelLayout;// 取消
	private LinearLayout forwardTwoLayout;// 抄送
	/**
	 * Request codes for the worker picker. The end-task screen uses the literal 0, so neither of
	 * these may be 0.
	 */
	protected static final int REQUEST_CHOOSE_WORKERS = 1;
	protected static final int REQUEST_CHOOSE_WORKERS_CC = 2;

	ProgressDialog progressDialog;
	RelativeLayout rootLayout;
	/**
	 * Created while the activity is constructed, so it handles its messages on the main thread.
	 * Message 1 comes from DetailLoadCallback.onFinish and message 2 from
	 * WorkerCopyCallback.onFinish.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message mes) {
			switch (mes.what) {
			case 1: // 显示任务详情
				bindDetail();
				// 加载反馈信息
				showFeedback();
				break;
			case 2:
				// progressDialog is set by WorkerCopyCallback.onStart, which runs before the
				// onFinish that sends this message.
				progressDialog.dismiss();
				break;
			default:
				break;
			}
		};
	};
	private Object syncLock;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.oa_act_task_details);

		intent = getIntent();
		// The status extra is an int, while the extras read below are strings.
		taskStatus = intent.getIntExtra("taskStatue", 0);
		extras = intent.getExtras();

		// taskId and taskKind must be numeric strings, or parseInt throws.
		taskId = Integer.parseInt(extras.getString("taskId"));
		taskTitle = extras.getString("title");
		updateTime = extras.getString("updateTime");
		chargerName = extras.getString("chargerName");
		chargerId = extras.getString("chargerId");
		createUserId = extras.getString("createUser");// 任务创建人id
		progress = extras.getString("progress");
		degree = extras.getString("degree");
		taskKind = Integer.parseInt(extras.getString("taskKind"));

		initViews();
		// tasksDetail is still null here, so the views keep their layout text until message 1
		// rebinds them after onResume's load.
		bindDetail();
		bindListeners();
	}

	/**
	 * Reloading on every resume refreshes the screen after returning from the edit, progress or
	 * feedback screens.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// 加载任务详情
		loadDetail(taskId);
	}

	private void initViews() {

		headImage = (ImageView) findViewById(R.id.task_detail_headpic); // 任务的头像
		userText = (TextView) findViewById(R.id.task_detail_user);
		titleText = (TextView) findViewById(R.id.task_detail_title);
		timeText = (TextView) findViewById(R.id.task_detail_time);
		attachLayout = (LinearLayout) findViewById(R.id.task_detail_id2);
		contentText = (TextView) findViewById(R.id.task_content);
		attachNumText = (TextView) findViewById(R.id.attach_num);
		subtaskNumText = (TextView) findViewById(R.id.subtask_num);
		backImage = (ImageView) findViewById(R.id.id_back);
		((TextView) findViewById(R.id.id_title)).setText("任务详情");
		chooseImage = (ImageView) findViewById(R.id.chooseBtn);
		approvalTableLayout = (LinearLayout) findViewById(R.id.approval_table_layout);
		feedbackLayout = (LinearLayout) findViewById(R.id.task_feedback_layout);
		rootLayout = (RelativeLayout) findViewById(R.id.layout1);
	}

	/**
	 * Copies the loaded detail into the views and into the fields that the popup actions send
	 * onward. It does nothing until both tasksDetail and its extendObject exist.
	 */
	private void bindDetail() {
		if (tasksDetail == null || tasksDetail.extendObject == null) {

		} else {
			// 显示头像
			ImageOptionsManager.getInstance().getImageLoader()
					.displayImage(DbQueries.getAvatar(String.valueOf(tasksDetail.extendObject.createUser)), headImage,
							ImageOptionsManager.getInstance().getRoundedOptions(), new FadeInOnceImageListener());
			DetailExtendObject extendObject = tasksDetail.extendObject;
			userText.setText("创建人:" + extendObject.createUserName);
			// The creation time set below is in seconds and is multiplied by 1000 before
			// formatting, so "1500" becomes 1500000 ms. A null or non-numeric value makes
			// parseLong throw.
			titleText.setText(extendObject.title);
			// 设置创建时间
			timeText.setText(DateUtil.formatTime(Long.parseLong(extendObject.createTime) * 1000));
			taskTitle = extendObject.title;
			description = extendObject.description;
			progress = extendObject.progress;
			createTime = extendObject.createTime;
			deadline = extendObject.deadline;
			chargerName = extendObject.chargerName;
			partnersName = extendObject.partnersName;
			chargerIds = extendObject.charger;
			partnerIds = extendObject.partners;
			// A null degree keeps the value read from the launch extras.
			if (extendObject.degree != null)
				degree = String.valueOf(extendObject.degree);
			contentText.setText(extendObject.description);// 内容

			// 显示附件个数以及子任务
			if (extendObject.fileList != null)
				if (extendObject.fileList.size() > 0) {
					// Both branches store the list and differ only in the label. A null fileList
					// skips the whole block, leaving files and the label as they were.
					attachNumText.setText("附件(" + String.valueOf(extendObject.fileList.size()) + ")");
					files = extendObject.fileList;
				} else {
					attachNumText.setText("附件(0)");
					files = extendObject.fileList;
				}
			if (extendObject.subTaskList != null)
				if (extendObject.subTaskList.size() > 0) {
					// Same rule as for attachments: a null subTaskList leaves subTasks and its
					// label unchanged.
					subtaskNumText.setText("子任务(" + String.valueOf(extendObject.subTaskList.size()) + ")");
					subTasks = extendObject.subTaskList;
				} else {
					subtaskNumText.setText("子任务(0)");
					subTasks = extendObject.subTaskList;
				}
		}
	}

	private void bindListeners() {
		// 附件点击按钮
		attachLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends the fields bindDetail filled; before the first load most of them are null.
				Intent intent = new Intent(TaskDetail.this, TaskDetailAttach.class);
				intent.putExtra("progress", progress);
				intent.putExtra("createTime", createTime);
				intent.putExtra("deadline", deadline);
				intent.putExtra("chargerName", chargerName);
				intent.putExtra("partnersName", partnersName);
				intent.putExtra("degree", degree);
				// The casts need the runtime lists to be Serializable, or a ClassCastException is
				// thrown. Null lists are left out of the intent.
				if (files != null)
					intent.putExtra("files", (Serializable) files);
				if (subTasks != null)
					intent.putExtra("subTasks", (Serializable) subTasks);
				startActivity(intent);
			}
		});

		// 返回点击事件
		backImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 右上角操作按钮
		chooseImage.setOnClickListener(new OnClickListener() {
			@SuppressLint("InflateParams")
			@Override
			public void onClick(View v) {
				// The popup opens only once the detail has loaded with a non-blank creator and
				// charger, and both must parse as longs.
				if (tasksDetail != null && tasksDetail.extendObject != null
						&& !ViewUtil.isBlank(tasksDetail.extendObject.createUser)
						&& !ViewUtil.isBlank(tasksDetail.extendObject.charger)) {
					// A new popup is built on each tap and kept in the field, so
					// actionClickListener can dismiss it.
					popupWindow = buildActionPopup(TaskDetail.this, Long.parseLong(tasksDetail.extendObject.createUser),
							Long.parseLong(tasksDetail.extendObject.charger), taskKind);
					popupWindow.showAsDropDown(rootLayout);
				}
			}

		});

		// feedbackLayout点击事件
		feedbackLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TaskDetail.this, FeedbackActivity.class);
				// taskId goes out as an int extra, unlike the string extra this screen reads.
				intent.putExtra("taskId", taskId);
				startActivity(intent);
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled pickers or an unfinished end screen fall through without any action.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// 0 is the end-task screen's request code. Its OK result is passed on to this screen's
			// caller before this screen closes.
			case 0:
				// 结束完成
				setResult(resultCode, data);
				finish();
				break;

			// Both picker request codes are handled the same way: the chosen ids are joined and,
			// if there are any, added as copy recipients through addCc.
			case REQUEST_CHOOSE_WORKERS:
				if (data == null || !data.hasExtra("worker_info_list")) {

				} else {
					// 配置员工业务
					@SuppressWarnings("unchecked")
					String ids = buildWorkerIds((ArrayList<WorkerInfo>) data
							.getSerializableExtra("worker_info_list"));
					// A null from buildWorkerIds means there was no list or no picks, so no
					// request is sent.
					if (ids != null)
					TaskApi.addCc(TaskDetail.this, AppState.selectedCorpId, AppState.currentCorp.getCorpId().longValue(),
							taskId, ids, new WorkerCopyCallback(TaskDetail.this));
				}

				break;
			case REQUEST_CHOOSE_WORKERS_CC: // 抄送任务
				if (data == null || !data.hasExtra("worker_info_list")) {

				} else {
					// 配置员工业务
					@SuppressWarnings("unchecked")
					String ids = buildWorkerIds((ArrayList<WorkerInfo>) data
							.getSerializableExtra("worker_info_list"));

					if (ids != null)
					TaskApi.addCc(TaskDetail.this, AppState.selectedCorpId, AppState.currentCorp.getCorpId().longValue(),
							taskId, ids, new WorkerCopyCallback(TaskDetail.this));
				}

				break;
			}
		}
	}

	/**
	 * Joins worker ids with commas by building a leading comma, then dropping it. For example, 12
	 * and 34 give ",12,34", which becomes "12,34". A null list returns null. An empty list shows a
	 * toast and returns null, and callers then skip addCc.
	 */
	private String buildWorkerIds(ArrayList<WorkerInfo> workerInfos) {
		if (workerInfos == null)
			return null;
		String result = "";
		for (WorkerInfo worker : workerInfos) {
			result += "," + worker.getWorkerid();
		}
		if (!ViewUtil.isBlank(result)) {
			result = result.substring(1);
		} else {
			Toast.makeText(this, "请选择抄送人", 0).show();
			return null;
		}
		return result;
	}

	/**
	 * 建立弹出框
	 */
	public PopupWindow buildActionPopup(Activity context, long createUser, long chargerId, int taskKind) {
		// Chooses which action rows to show. taskKind 1 hides the task_popwindow2 group, kinds 2
		// and 3 hide task_popwindow1, and any other kind hides neither. Only rows given
		// actionClickListener respond to taps.
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with a null parent, so the root's layout params are not applied; the
		// PopupWindow sets the size instead.
		View popupView = inflater.inflate(R.layout.oa_view_task_detail_item_one, null);

		// 根据任务类型、负责人和任务状态决定显示哪些操作
		if (taskKind == 1) {

			LinearLayout pop1 = (LinearLayout) popupView.findViewById(R.id.task_popwindow2);
			pop1.setVisibility(View.GONE);

			// The selected id is compared with the charger id. A match with taskStatus 1 keeps
			// remind, update, new and copy. A match with any other status hides update and new. No
			// match leaves only remind and copy.
			if (AppState.selectedCorpId == chargerId) {
				if (taskStatus != 1) {
					// 提醒
					remindLayout = (LinearLayout) popupView.findViewById(R.id.task_tixing_layout);
					remindLayout.setOnClickListener(actionClickListener);
					// 更新进度
					updateLayout = (LinearLayout) popupView.findViewById(R.id.task_gengxin_layout);
					updateLayout.setOnClickListener(actionClickListener);
					updateLayout.setVisibility(View.GONE);
					// 新建任务
					newTaskLayout = (LinearLayout) popupView.findViewById(R.id.task_xinjian_layout);
					newTaskLayout.setOnClickListener(actionClickListener);
					newTaskLayout.setVisibility(View.GONE);
					// 抄送任务
					forwardLayout = (LinearLayout) popupView.findViewById(R.id.task_chaosong_layout);
					forwardLayout.setOnClickListener(actionClickListener);

				} else {
					// 提醒
					remindLayout = (LinearLayout) popupView.findViewById(R.id.task_tixing_layout);
					remindLayout.setOnClickListener(actionClickListener);
					// 更新进度
					updateLayout = (LinearLayout) popupView.findViewById(R.id.task_gengxin_layout);
					updateLayout.setOnClickListener(actionClickListener);
					// 新建任务
					newTaskLayout = (LinearLayout) popupView.findViewById(R.id.task_xinjian_layout);
					newTaskLayout.setOnClickListener(actionClickListener);
					// 抄送任务
					forwardLayout = (LinearLayout) popupView.findViewById(R.id.task_chaosong_layout);
					forwardLayout.setOnClickListener(actionClickListener);
				}

			} else {
				// 提醒
				remindLayout = (LinearLayout) popupView.findViewById(R.id.task_tixing_layout);
				remindLayout.setOnClickListener(actionClickListener);
				// 更新进度
				updateLayout = (LinearLayout) popupView.findViewById(R.id.task_gengxin_layout);
				updateLayout.setVisibility(View.GONE);
				// 新建任务
				newTaskLayout = (LinearLayout) popupView.findViewById(R.id.task_xinjian_layout);
				newTaskLayout.setVisibility(View.GONE);
				// 抄送任务
				forwardLayout = (LinearLayout) popupView.findViewById(R.id.task_chaosong_layout);
				forwardLayout.setOnClickListener(actionClickListener);

			}

		}

		else if (taskKind == 2) {
			LinearLayout pop1 = (LinearLayout) popupView.findViewById(R.id.task_popwindow1);
			pop1.setVisibility(View.GONE);

			// For kind 2, status 1 offers end, edit and copy; any other status hides end and edit.
			if (taskStatus == 1) {
				// 结束任务
				endTaskLayout = (LinearLayout) popupView.findViewById(R.id.task_jieshu_layout);
				endTaskLayout.setOnClickListener(actionClickListener);
				// 编辑任务
				editTaskLayout = (LinearLayout) popupView.findViewById(R.id.task_bianji_layout);
				editTaskLayout.setOnClickListener(actionClickListener);
				// 抄送任务
				forwardTwoLayout = (LinearLayout) popupView.findViewById(R.id.task_chaosong2_layout);
				forwardTwoLayout.setOnClickListener(actionClickListener);
			} else {
				// 结束任务
				endTaskLayout = (LinearLayout) popupView.findViewById(R.id.task_jieshu_layout);
				endTaskLayout.setOnClickListener(actionClickListener);
				endTaskLayout.setVisibility(View.GONE);
				// 编辑任务
				editTaskLayout = (LinearLayout) popupView.findViewById(R.id.task_bianji_layout);
				editTaskLayout.setOnClickListener(actionClickListener);
				editTaskLayout.setVisibility(View.GONE);
				// 抄送任务
				forwardTwoLayout = (LinearLayout) popupView.findViewById(R.id.task_chaosong2_layout);
				forwardTwoLayout.setOnClickListener(actionClickListener);
			}
		} else if (taskKind == 3) {
			// Kind 3 hides end and edit whatever the status.
			LinearLayout pop1 = (LinearLayout) popupView.findViewById(R.id.task_popwindow1);
			pop1.setVisibility(View.GONE);
			// 结束任务
			endTaskLayout = (LinearLayout) popupView.findViewById(R.id.task_jieshu_layout);
			endTaskLayout.setOnClickListener(actionClickListener);
			endTaskLayout.setVisibility(View.GONE);
			// 编辑任务
			editTaskLayout = (LinearLayout) popupView.findViewById(R.id.task_bianji_layout);
			editTaskLayout.setOnClickListener(actionClickListener);
			editTaskLayout.setVisibility(View.GONE);
			// 抄送任务
			forwardTwoLayout = (LinearLayout) popupView.findViewById(R.id.task_chaosong2_layout);
			forwardTwoLayout.setOnClickListener(actionClickListener);
		}

		// 取消
		cancelLayout = (LinearLayout) popupView.findViewById(R.id.task_cancel);
		// Cancel has no case in actionClickListener; the dismiss after its switch closes the
		// popup.
		cancelLayout.setOnClickListener(actionClickListener);

		PopupWindow popupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// A background drawable together with outside touch lets a tap outside the popup close it.
		// Being focusable lets it receive key events such as back.
		popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ic_em_bg));
		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);

		return popupWindow;
	}

	// 右侧操作按钮弹出框中的点击事件
	View.OnClickListener actionClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Every tap reaches the dismiss after the switch, so the popupWindow field must
			// already hold the popup built in chooseImage's click.
			switch (v.getId()) {
			case R.id.task_tixing_layout: // 提醒
				ArrayList<String> list = new ArrayList<String>();
				Date time = new Date();
				// Date counts years from 1900 and months from 0, hence the offsets. The list holds
				// year, month and day, then the blank time.
				int year = time.getYear() + 1900;
				int month = time.getMonth() + 1;
				int day = time.getDate();
				list.add(String.valueOf(year));
				list.add(String.valueOf(month));
				list.add(String.valueOf(day));
				list.add(""); // 默认没设置提醒时间，显示为空
				Intent intent = new Intent(TaskDetail.this, ScheduleView.class);
				intent.putStringArrayListExtra("scheduleDate", list);
				startActivity(intent);
				if (popupWindow != null && popupWindow.isShowing())
					popupWindow.dismiss();
				break;

			case R.id.task_gengxin_layout: // 更新进度
				Intent intent1 = new Intent(TaskDetail.this, ProgressActivity.class);
				intent1.putExtra("taskId", taskId);
				startActivity(intent1);
				break;

			case R.id.task_xinjian_layout: // 新建任务
				Intent intent2 = new Intent(TaskDetail.this, TaskNewActivity.class);
				intent2.putExtra("flag", FLAG_NEW_TASK);
				intent2.putExtra("taskId", taskId);
				startActivity(intent2);
				break;

			case R.id.task_chaosong_layout: // 抄送
				// Both copy rows open the same picker under REQUEST_CHOOSE_WORKERS_CC, and the
				// pick returns in onActivityResult.
				Intent intent3 = new Intent(TaskDetail.this, ActSolviniaWorkersPick.class);
				intent3.putExtra("corp", AppState.currentCorp);
				intent3.putExtra("choice_mode", 2);
				startActivityForResult(intent3, REQUEST_CHOOSE_WORKERS_CC);
				break;

			case R.id.task_jieshu_layout: // 结束任务
				Intent intent4 = new Intent(TaskDetail.this, TaskEndActivity.class);
				intent4.putExtra("taskId", taskId);
				// Started for a result with code 0, so an OK from the end screen closes this
				// screen too.
				startActivityForResult(intent4, 0);
				break;

			case R.id.task_bianji_layout: // 编辑
				// The edit screen gets the current field values; null files or subTasks are sent
				// as null extras.
				Intent intent5 = new Intent(TaskDetail.this, TaskNewActivity.class);
				intent5.putExtra("flag", FLAG_EDIT_TASK); // flag=1，新建任务；flag=2，编辑任务
				intent5.putExtra("taskId", taskId);
				intent5.putExtra("title", taskTitle);
				intent5.putExtra("description", description);
				intent5.putExtra("progress", progress);
				intent5.putExtra("createTime", createTime);
				intent5.putExtra("deadline", deadline);
				intent5.putExtra("chargerName", chargerName);
				intent5.putExtra("partnersName", partnersName);
				intent5.putExtra("chargerIds", chargerIds);
				intent5.putExtra("parternIds", partnerIds);
				intent5.putExtra("degree", degree);
				intent5.putExtra("files", (Serializable) files);
				intent5.putExtra("subTasks", (Serializable) subTasks);
				startActivity(intent5);
				break;

			case R.id.task_chaosong2_layout: // 抄送
				Intent intent7 = new Intent(TaskDetail.this, ActSolviniaWorkersPick.class);
				intent7.putExtra("corp", AppState.currentCorp);
				intent7.putExtra("choice_mode", 2);
				startActivityForResult(intent7, REQUEST_CHOOSE_WORKERS_CC);
				break;
			}
			popupWindow.dismiss();
		}
	};

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * 查询单个详情
	 */
	private void loadDetail(int taskId) {
		// Passes both AppState ids and the task id. The result arrives through DetailLoadCallback.
		TaskApi.getTask(this, AppState.selectedCorpId, AppState.currentCorp.getCorpId().longValue(), taskId,
				new DetailLoadCallback(this));
	}

	/**
	 * Being a static nested class, it holds no implicit reference to the activity and reaches it
	 * through getActivity().
	 */
	private static class DetailLoadCallback extends ActivityResponseHandler<TaskDetail> {

		public DetailLoadCallback(TaskDetail activity) {
			super(activity);
		}

		@Override
		public void onStart() {
			super.onStart();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			super.onSuccess(statusCode, headers, responseBody);
			// 解析
			ObjectMapper objectMapper = new ObjectMapper();
			try {
				// tasksDetail is not cleared first, so a parse failure keeps any detail from an
				// earlier load. The error toast below appears only when no detail was ever parsed.
				getActivity().tasksDetail = objectMapper.readValue(new String(responseBody), TasksDetail.class);
			} catch (JsonParseException e) {
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (getActivity().tasksDetail != null) {
				if (Integer.parseInt(getActivity().tasksDetail.result) == 1) {
				}
			} else {
				ToastUtils.show("出错啦，请重试");
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			super.onFailure(statusCode, headers, responseBody, error);
		}

		@Override
		public void onFinish() {
			super.onFinish();
			// Posts message 1 so bindDetail and showFeedback run on the handler; both return early
			// when tasksDetail or its extendObject is null.
			if (getActivity() != null && getActivity().handler != null) {
				getActivity().handler.sendEmptyMessage(1);
			}
		}
	}

	// 显示任务反馈表
	@SuppressLint("ResourceAsColor")
	private void showFeedback() {
		if (tasksDetail == null || tasksDetail.extendObject == null) {

		} else {
			DetailExtendObject extendObject = tasksDetail.extendObject;
			// Only a non-empty feedback list rebuilds the table. A null or empty list leaves
			// approvalTableLayout as it was.
			if (extendObject.feedbackList != null && extendObject.feedbackList.size() > 0) {
				TextView feedbackNum = new TextView(TaskDetail.this);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				// The header shows the count, so three entries give "   任务反馈(3)".
				feedbackNum.setText("   任务反馈(" + extendObject.feedbackList.size() + ")");
				feedbackNum.setTextSize(16);
				feedbackNum.setGravity(Gravity.CENTER_VERTICAL);
				feedbackNum.setBackgroundColor(getResources().getColor(R.color.title_bg));
				// 在这里不应该去增长，而是去覆盖
				approvalTableLayout.removeAllViews();
				approvalTableLayout.addView(feedbackNum, layoutParams);

				// The table object is not kept; it receives approvalTableLayout and the feedback
				// list. createUserId comes from the createUser launch extra and must parse as a
				// long.
				@SuppressWarnings("unused")
				com.solvinia.oa.task.view.FeedbackTable worker_table_view = new com.solvinia.oa.task.view.FeedbackTable(
						TaskDetail.this, Long.valueOf(createUserId), approvalTableLayout, extendObject.feedbackList);
			}
		}

	}

	private static class WorkerCopyCallback extends ActivityResponseHandler<TaskDetail> {
		public WorkerCopyCallback(TaskDetail activity) {
			super(activity);
		}

		@Override
		public void onStart() {
			super.onStart();
			// A new dialog is created for each request and stored on the activity, so handler
			// message 2 can dismiss it.
			getActivity().progressDialog = new ProgressDialog(getActivity());
			getActivity().progressDialog.setMessage("处理中");
			getActivity().progressDialog.setCanceledOnTouchOutside(false);
			getActivity().progressDialog.show();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			super.onSuccess(statusCode, headers, responseBody);
			// 解析
			ObjectMapper objectMapper = new ObjectMapper();
			// Cleared before parsing, so a failed parse shows the error toast instead of reusing
			// an earlier result.
			getActivity().allResult = null;
			try {
				getActivity().allResult = objectMapper.readValue(new String(responseBody), AllResult.class);
			} catch (JsonParseException e) {
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (getActivity().allResult != null) {
				// Only a result of 1 shows the success toast; other values pass silently.
				if (Integer.parseInt(getActivity().allResult.result) == 1)
					ToastUtils.show("抄送任务成功");
			} else {
				ToastUtils.show("出错啦，请重试");
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			super.onFailure(statusCode, headers, responseBody, error);
			ToastUtils.show("抄送任务失败");
		}

		@Override
		public void onFinish() {
			super.onFinish();
			if (getActivity() != null && getActivity().handler != null) {
				// Message 2 dismisses the dialog shown in onStart.
				getActivity().handler.sendEmptyMessage(2);
			}
		}
	}
}
