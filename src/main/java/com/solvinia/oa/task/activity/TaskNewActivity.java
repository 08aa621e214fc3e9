/*
 * Creates a new task or edits an existing one, chosen by the "flag" extra, and submits it through
 * TaskApi. onCreate reads the launch extras (in edit mode the title, description, a deadline in
 * seconds, the degree and comma-separated worker ids), then initViews, bindData and
 * bindClickListeners must run in that order because each uses the views the one before it found.
 * Tapping a row opens the date picker, a worker picker for the charger, partner or cc lists, or a
 * popup for adding a photo attachment. onActivityResult folds each result back into shared fields
 * such as deadlineMillis, timeTotal, the id strings and attachmentIds, which the submit button
 * sends. Two static handlers reach the activity through getTarget(), show a loading dialog, parse
 * the JSON reply with Jackson and either append an attachment id or finish the activity.
 */
package com.solvinia.oa.task.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.solvinia.android.ui.ActSolviniaFragmentBase;
import com.solvinia.android.ui.dialog.LoadingDialog;
import com.solvinia.chat.bean.WorkerInfo;
import com.solvinia.chat.ui.activity.ActSolviniaWorkersPick;
import com.solvinia.chat.util.UriUtils;
import com.solvinia.common.config.AppState;
import com.solvinia.common.util.DateUtil;
import com.solvinia.android.util.FileUtil;
import com.solvinia.common.util.ToastUtils;
import com.solvinia.common.util.ViewUtil;
import com.solvinia.oa.common.bean.CheckListWorker;
import com.solvinia.oa.common.bean.UploadResult;
import com.solvinia.oa.common.http.ActivityResponseHandler;
import com.solvinia.oa.common.widget.BackButton;
import com.solvinia.oa.task.api.TaskApi;
import com.solvinia.oa.task.bean.AllResult;
import com.solvinia.oa.task.bean.SubTask;
import com.solvinia.oa.task.widget.HeadImagePopupWindow;
import com.huhoochat.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * 新建任务
 */
public class TaskNewActivity extends ActSolviniaFragmentBase implements
		OnClickListener {


	Intent intent ;

	/**
	 * Launch extras. The flag in here is read again at submit time and inside CreateTaskHandler to
	 * choose between create and edit, so it must be non-null for the whole life of the activity.
	 */
	Bundle extras ;
	
	/**
	 * Parsed reply of addTask or editTask. CreateTaskHandler resets it to null before each parse,
	 * so a body that fails to parse is detectable.
	 */
	AllResult createResult;
	
	/**
	 * Parsed reply of the last attachment upload, reset to null before each parse in the same way.
	 */
	UploadResult uploadResult;
	
	/**
	 * Loading dialog shared by both handlers; each request's onStart replaces it, and onFinish
	 * dismisses whichever one is current.
	 */
	Dialog progressDialog;
	
	TextView titleView;

	ArrayList<CheckListWorker> chargerCheckList;

	ArrayList<CheckListWorker> partnerCheckList;

	ArrayList<CheckListWorker> ccCheckList;
	
	private ImageView backView;

	private EditText nameEdit, describeEdit;

	private ImageView sureView;

	private LinearLayout chargerLayout, partnerLayout, ccLayout,
			attachUploadLayout;

	private LinearLayout workerLayout;

	private LinearLayout deadlineLayout;

	private TextView deadlineText;

	private LinearLayout degreeLayout;

	private TextView degreeText;

	private TextView chargerText, partnerText, ccText;

	public static final int REQUEST_TAKE_PHOTO = 1;

	public static final int REQUEST_CODE_UNUSED = 2;

	public static final int REQUEST_CHARGER = 10;

	public static final int REQUEST_PARTNER = 20;

	public static final int REQUEST_CC = 30;

	private SlidingDrawer drawer;

	private ExpandableListView workerList;

	private BackButton workerBackButton;

	private Button workerSureButton;

	private ScrollView scrollView;

	private TextView uploadText;

	/**
	 * Display text of the deadline. It is also what the submit check tests to decide whether a
	 * deadline was chosen, and it is handed to PickDate so the picker can show the current value.
	 */
	private String timeTotal = "";

	/**
	 * Deadline in milliseconds, sent to the server divided by 1000. In edit mode onCreate first
	 * stores the raw seconds from the extra, and bindData then replaces that with seconds * 1000;
	 * for example "3600" becomes 3600000 here and 3600 again on submit.
	 */
	private long deadlineMillis = 0;
	
	/**
	 * The position in this array plus one is the degree level sent to the server, so indexes 0..2
	 * go out as 1..3.
	 */
	private String[] degreeOptions = new String[] { "一般", "紧急", "非常紧急" };

	private int degreeIndex = 0;

	private List<MediaStore.Files> files;

    private List<SubTask> subTasks;
    
	/**
	 * Comma-joined ids of every successful upload, in upload order, sent with the task on submit.
	 */
	String attachmentIds = "";

	private HeadImagePopupWindow attachPopup;

	public List<Long> chargerIdList = new ArrayList<Long>();

	/**
	 * Comma-joined charger ids from the last picker result. It stays empty until a pick is made,
	 * and on submit it falls back to chargerIdsRaw.
	 */
	String chargerIdsText = "";

	public List<Long> partnerIdList = new ArrayList<Long>();

	String partnerIdsText = "";

	public List<Long> ccIdList = new ArrayList<Long>();

	String ccIdsText = "";

	public int sequenceNumber = 0;

	/**
	 * Charger ids passed to the picker under "worker_info_list". They are split from the edit
	 * extras and rebuilt by bindWorkers after each pick.
	 */
	private String[] chargerIds;
	
	private String[] partnerIds;
	
	private String[] ccIds;
	
	/**
	 * Comma-joined names from the last non-empty charger pick, used to restore the label when the
	 * picker returns without a list.
	 */
	private String chargerNames;

	private String partnerNames;

	private String ccNames;
	
	private int taskId= -1;
	
	private String taskTitle= "";
	
	private String taskDescription= "";
	
	private String taskProgress= "";
	
	private String chargerName= "";
	
	private String partnersName= "";
	
	private String degreeName= "";
	
	private String createTime= "";
	
	private String deadlineText2= "";
	
	/**
	 * Comma-separated charger ids from the edit extras. They are used as submit fallbacks, and
	 * they are cleared when a picker returns with nothing selected.
	 */
	private String chargerIdsRaw= "";
	
	private String partnerIdsRaw= "";
	
	private String ccIdsRaw= "";
	
	/**
	 * Character cap enforced on the task name by the watcher in initViews.
	 */
	private int maxNameLength = 100;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Every setup step runs inside this try. Any exception, for example from a missing extras
		// bundle, is logged, and the steps after it are skipped.
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.oa_act_task_add);
			intent = getIntent();
			extras = intent.getExtras();

			// The flag picks the mode. Any other value leaves every task field at its empty
			// default.
			if (extras.getInt("flag") == TaskDetail.FLAG_NEW_TASK) {
				
				taskId = extras.getInt("taskId");
			}else if (extras.getInt("flag") == TaskDetail.FLAG_EDIT_TASK) {
				titleView = (TextView)findViewById(R.id.id_title);
				titleView.setText("编辑任务");
				taskId = extras.getInt("taskId");
				taskTitle = extras.getString("title");
				taskDescription = extras.getString("description");
				taskProgress = extras.getString("progress");
				createTime = extras.getString("createTime");
				deadlineText2 = extras.getString("deadline");
				// The deadline extra holds seconds as a decimal string. It is stored unscaled here
				// and scaled to milliseconds in bindData.
				if(!ViewUtil.isBlank(deadlineText2)){
					deadlineMillis = Long.valueOf(deadlineText2);
				}
				
				chargerName = extras.getString("chargerName");
				partnersName = extras.getString("partnersName");
				chargerIdsRaw = extras.getString("chargerIds");
				partnerIdsRaw = extras.getString("parternIds");
				degreeName = extras.getString("degree");
				// Accepts either the label itself or its 1-based number, so "2" and the second
				// label both give index 1. No match leaves the index at 0.
				for (int d = 0; d < degreeOptions.length; d++) {
					if (degreeOptions[d].equals(degreeName) || String.valueOf(d + 1).equals(degreeName)) {
						degreeIndex = d;
					}
				}
				
				// Splitting gives the arrays handed to the worker pickers. An empty string leaves
				// the array null.
				if(partnerIdsRaw.length()>0){
					partnerIds = partnerIdsRaw.split(",");
					
				}
				if(chargerIdsRaw.length()>0){
					chargerIds = new String[1];
					chargerIds = chargerIdsRaw.split(",");
				}

				files = (List<MediaStore.Files>) intent
						.getSerializableExtra("files");
                subTasks = (List<SubTask>) intent.getSerializableExtra("subTasks");
			}
			// initViews must come first, because bindData and bindClickListeners both dereference
			// the views it finds.
			initViews();
			bindData();
			bindClickListeners();

		} catch (Exception e) {
			e.printStackTrace();
			Log.e("flo", "TaskNewActivity:onCreate" + e);
		}

	}

	private void initViews() {
		scrollView = (ScrollView) findViewById(R.id.scrollView1);
		nameEdit = (EditText) findViewById(R.id.task_name_et);
		// beforeTextChanged snapshots the text, and onTextChanged puts that snapshot back when the
		// new text is longer than maxNameLength. A paste that would push the name past the cap is
		// therefore rejected whole rather than cut short. The restoring setText fires the watcher
		// again, but with text already within the cap, so it does not loop.
		nameEdit.addTextChangedListener(new TextWatcher() {
			String previousText;
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if(nameEdit.getText().toString().length()>maxNameLength){
					nameEdit.setText(previousText);
					ToastUtils.showToast("达到输入上限");
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				previousText = nameEdit.getText().toString();
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		describeEdit = (EditText) findViewById(R.id.task_decribe_et);
		// Same snapshot-and-restore guard as the name field, with a fixed cap of 1000 characters.
		describeEdit.addTextChangedListener(new TextWatcher() {
			String previousText;
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if(describeEdit.getText().toString().length()>1000){
					describeEdit.setText(previousText);
					ToastUtils.showToast("达到输入上限");
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				previousText = describeEdit.getText().toString();
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		backView = (ImageView) findViewById(R.id.id_back);
		sureView = (ImageView) findViewById(R.id.task_add_sure);
		chargerLayout = (LinearLayout) findViewById(R.id.task_charger_layout);
		chargerText = (TextView) findViewById(R.id.task_charger_tv);

		partnerLayout = (LinearLayout) findViewById(R.id.task_partern_layout);
		partnerText = (TextView) findViewById(R.id.task_partern_tv);

		ccLayout = (LinearLayout) findViewById(R.id.task_cc_layout);
		ccText = (TextView) findViewById(R.id.task_cc_tv);

		attachUploadLayout = (LinearLayout) findViewById(R.id.attach_upload_layout);
		
		deadlineLayout = (LinearLayout) findViewById(R.id.task_deadline_layout);
		deadlineText = (TextView) findViewById(R.id.task_deadline_tv);

		degreeLayout = (LinearLayout) findViewById(R.id.task_degree_layout);
		degreeText = (TextView) findViewById(R.id.task_degree_tv);
		degreeText.setText("请选择");

		uploadText = (TextView) findViewById(R.id.uploadTV);
		
		workerBackButton = (BackButton)findViewById(R.id.task_worker_back);
		workerSureButton = (Button)findViewById(R.id.task_worker_sure);
	}
	private void bindData(){
		nameEdit.setText(taskTitle);
		describeEdit.setText(taskDescription);
		
		// Runs only for a positive deadline. The formatted date is expected to hold a date part
		// and a time part separated by a space, with three dash-separated date pieces, which are
		// rejoined with the year, month and day characters; for example "Y-M-D hh:mm" becomes
		// "Y年M月D日 hh:mm". timeTotal is set only on that path, so a deadline that formats without a
		// space leaves it empty and the submit check rejects it.
		if(!ViewUtil.isBlank(deadlineText2)&&Long.parseLong(deadlineText2)>0){
			deadlineMillis = Long.parseLong(deadlineText2) * 1000;
			deadlineText2 = "" +  DateUtil.formatDate(Long.valueOf(Long.parseLong(deadlineText2) * 1000));
			if(!ViewUtil.isBlank(deadlineText2)){
				String[] timeTemp = deadlineText2.split(" ");
				if(timeTemp!=null&&timeTemp.length>1){
					String[] temp = timeTemp[0].split("-");
					String dateRaw = temp[0] + "年" + temp[1] + "月" + temp[2] + "日";
					deadlineText2 = dateRaw + " " + timeTemp[1];
					timeTotal = deadlineText2 ;
				}
			}
		}
		
		deadlineText.setText(deadlineText2);
		degreeText.setText(degreeName);
		chargerText.setText(chargerName);
		partnerText.setText(partnersName);
	}

	private void bindClickListeners() {
		// Every clickable view shares onClick, which dispatches on the view id.
		backView.setOnClickListener(this);
		sureView.setOnClickListener(this);
		chargerLayout.setOnClickListener(this);
		partnerLayout.setOnClickListener(this);
		ccLayout.setOnClickListener(this);
		deadlineLayout.setOnClickListener(this);
		degreeLayout.setOnClickListener(this);
		attachUploadLayout.setOnClickListener(this);
		workerBackButton.setOnClickListener(this);
		workerSureButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.id_back:
			this.finish();
			break;
		case R.id.task_add_sure:
			
			// Checks run in a fixed order: name, description, deadline, then charger, which may
			// come from a pick or from the edit extras. The first failure shows its toast and
			// nothing is sent.
			if (ViewUtil.isBlank(nameEdit.getText().toString())) {
				ToastUtils.showToast("任务名称不能为空");
			} else if (ViewUtil.isBlank(describeEdit.getText().toString())) {
				ToastUtils.showToast("任务描述不能为空");
			} else if (ViewUtil.isBlank(timeTotal.toString())) {
				ToastUtils.showToast("任务截止时间不能为空");
			} else if (ViewUtil.isBlank(chargerIdsText) && ViewUtil.isBlank(chargerIdsRaw)) {
				ToastUtils.showToast("任务负责人不能为空");
			} else {

				// The raw ids are copied into the fields, so an edit that never reopens a picker
				// resubmits the original charger and partners. Later submits reuse the copied
				// values as well.
				if(ViewUtil.isBlank(chargerIdsText)){
					chargerIdsText = chargerIdsRaw;
				}
				if(ViewUtil.isBlank(partnerIdsText)){
					partnerIdsText = partnerIdsRaw;
				}
				// Both calls send the same arguments. The deadline goes in seconds and the degree
				// as 1..3; for example deadlineMillis 3600000 is sent as 3600, and degreeIndex 2
				// is sent as 3.
				if(extras.getInt("flag") == TaskDetail.FLAG_NEW_TASK){
					TaskApi.addTask(
						 TaskNewActivity.this,
						 AppState.selectedCorpId,
						 AppState.currentCorp.getCorpId(),
						 nameEdit.getText().toString(),
						 taskId,
						 describeEdit.getText().toString(),
						 deadlineMillis / 1000,
						 degreeIndex + 1,
						 chargerIdsText,
						 partnerIdsText,
						 ccIdsText,
						 attachmentIds,
						 new CreateTaskHandler(this)
					);
				}else if(extras.getInt("flag") == TaskDetail.FLAG_EDIT_TASK){
					Log.v("kkk", "v:"+taskId+"  1:"+deadlineMillis / 1000);
					//编辑接口
					TaskApi.editTask(
							 TaskNewActivity.this,
							 AppState.selectedCorpId,
							 AppState.currentCorp.getCorpId(),
							 nameEdit.getText().toString(),
							 taskId,
							 describeEdit.getText().toString(),
							 deadlineMillis / 1000,
							 degreeIndex + 1,
							 chargerIdsText,
							 partnerIdsText,
							 ccIdsText,
							 attachmentIds,
							 new CreateTaskHandler(this)
						);
				}

			}
			break;
		case R.id.task_deadline_layout:
			// The result comes back under request code 99 and is handled in onActivityResult.
			Intent i = new Intent(this, PickDate.class);
			i.putExtra("times", deadlineMillis);
			i.putExtra("timeTotal", timeTotal);
			startActivityForResult(i, 99);
			break;
		case R.id.task_degree_layout:

			// A one-element array serves as a mutable holder the anonymous listener can write to.
			// Cancel leaves degreeIndex untouched.
			final int[] pickedDegree = { degreeIndex };
			AlertDialog.Builder singleChoiceDialog = new AlertDialog.Builder(
					TaskNewActivity.this);
			singleChoiceDialog
					.setTitle("紧急程度")
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setSingleChoiceItems(degreeOptions, degreeIndex,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The tapped item is held until the confirm button applies
									// it to degreeIndex and the label.
									pickedDegree[0] = which;
								}
							})
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									degreeIndex = pickedDegree[0];
									degreeText.setText(degreeOptions[degreeIndex]);
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							}).create().show();

			break;
		case R.id.task_charger_layout:
			
			Intent chargerIntent = new Intent(this, ActSolviniaWorkersPick.class);
			chargerIntent.putExtra("corp", AppState.currentCorp);
			// The charger picker gets choice_mode 1, while the partner and cc pickers get 2.
			chargerIntent.putExtra("choice_mode", 1);
			chargerIntent.putExtra("worker_info_list", chargerIds);
			startActivityForResult(chargerIntent, REQUEST_CHARGER);	
			break;
		case R.id.task_partern_layout:

			Intent partnerIntent = new Intent(this, ActSolviniaWorkersPick.class);
			partnerIntent.putExtra("corp", AppState.currentCorp);
			partnerIntent.putExtra("choice_mode", 2);
			partnerIntent.putExtra("worker_info_list", partnerIds);
			startActivityForResult(partnerIntent, REQUEST_PARTNER);
			break;
		case R.id.task_cc_layout:

			Intent ccIntent = new Intent(this, ActSolviniaWorkersPick.class);
			ccIntent.putExtra("corp", AppState.currentCorp);
			ccIntent.putExtra("choice_mode", 2);
			ccIntent.putExtra("worker_info_list", ccIds);
			startActivityForResult(ccIntent, REQUEST_CC);
			break;

		case R.id.attach_upload_layout:
			// The keyboard is hidden before the popup is shown at the bottom of the scroll view.
			ToastUtils.hideSoftInput(this);
			attachPopup = new HeadImagePopupWindow(this, attachOnClickListener);
			attachPopup.showAtLocation(scrollView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;

		default:
			break;
		}

	}

	private OnClickListener attachOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.handle_cancel:
				attachPopup.dismiss();
				break;
			case R.id.takephoto:
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// The photo directory is created if missing. The file name carries a
				// second-resolution timestamp, and photoPath keeps the target path because the
				// camera result does not return it.
				String imageDir = FileUtil.getPhotoDir(TaskNewActivity.this);
				File dir = new File(imageDir);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				SimpleDateFormat dateFormat = new SimpleDateFormat(
						"yyyyMMdd_HHmmss");
				String photoFileName = "attach_" + dateFormat.format(new Date())
						+ "_.jpg";
				File out = new File(dir, photoFileName);
				photoPath = out.getPath();
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(photoPath)));

				startActivityForResult(intent, REQUEST_TAKE_PHOTO);
				attachPopup.dismiss();
				break;
			case R.id.localpic:
				// Request code 3 is handled by the matching literal case in onActivityResult.
				final Intent intentPic = new Intent(Intent.ACTION_GET_CONTENT, null);
				intentPic.setDataAndType(
		                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		      
				startActivityForResult(intentPic,3);
				attachPopup.dismiss();
				break;
			default:
				break;
			}
		};
	};
	private String photoPath = "";

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		
		// Gallery pick. Only the presence of data is checked here, not resultCode. The path is
		// resolved by UriUtils through a different call on SDK 19 and above, and a blank path
		// shows a toast instead of uploading.
		case 3:
			if(data!=null){
				Uri originalUri = data.getData();
				String path = null;
				// Android 4.4 and later
				if(Build.VERSION.SDK_INT >= 19){
					path = UriUtils.getRealPath(this ,originalUri);
				}else{
					path = UriUtils.getContentPath(originalUri);
				}
				
				if(data.getData()!=null){
					if(!ViewUtil.isBlank(path)){
						TaskApi.uploadAttachment(this, new UploadAttachmentHandler(this),
								path);
					}else{
						ToastUtils.showToast("获取不到图片路径");
					}
				}
			}	
			break;
		case REQUEST_TAKE_PHOTO:
			// photoPath is set before the camera starts and is read back here. Nothing is
			// uploaded unless the camera returned RESULT_OK.
			if (resultCode != RESULT_OK) {
				break;
			}
			String path2 = photoPath;
			if(!ViewUtil.isBlank(path2)){
				TaskApi.uploadAttachment(this, new UploadAttachmentHandler(this),
						path2);
			}else{
				ToastUtils.showToast("获取不到图片路径");
			}
			break;
		case REQUEST_CHARGER:

			// A result holding a list goes through bindWorkers, which rebuilds the ids, names and
			// label. A result without one keeps the label from an earlier pick if there was one.
			// Otherwise it clears the ids, the label and the raw ids, so submit will then refuse
			// for a missing charger.
			if (resultCode == RESULT_OK) {
				
				if (data != null && data.hasExtra("worker_info_list")) {
				
					ArrayList<WorkerInfo> workerList = (ArrayList<WorkerInfo>) data
							.getSerializableExtra("worker_info_list");
					chargerIdsText = bindWorkers(workerList, chargerText,
							REQUEST_CHARGER);
				}else{
					if( chargerIds != null && chargerIdsText != null && !chargerIdsText.isEmpty() && chargerIds.length>0 && !ViewUtil.isBlank(chargerNames)){
						chargerText.setText(chargerNames);
					}else{
						chargerIdsText = "";
						chargerText.setText("");
						chargerIdsRaw = "";
					}
				}
			}
			break;
		case REQUEST_PARTNER:

			// Same handling as the charger case, applied to the partner fields.
			if (resultCode == RESULT_OK) {
				if (data != null && data.hasExtra("worker_info_list")) {
					ArrayList<WorkerInfo> workerList = (ArrayList<WorkerInfo>) data
							.getSerializableExtra("worker_info_list");
					partnerIdsText = bindWorkers(workerList, partnerText,
							REQUEST_PARTNER);
				}else{
					if( partnerIds != null && partnerIdsText != null && !partnerIdsText.isEmpty() && partnerIds.length>0 && !ViewUtil.isBlank(partnerNames)){
						partnerText.setText(partnerNames);
					}else{
						partnerIdsText = "";
						partnerText.setText("");
						partnerIdsRaw = "";
					}
				}
			}
			break;
		case REQUEST_CC:

			// Same handling again, applied to the cc fields.
			if (resultCode == RESULT_OK) {
				if (data != null && data.hasExtra("worker_info_list")) {
					ArrayList<WorkerInfo> workerList = (ArrayList<WorkerInfo>) data
							.getSerializableExtra("worker_info_list");
					ccIdsText = bindWorkers(workerList, ccText, REQUEST_CC);
				}else{
					if( ccIds != null && ccIdsText !=null && !ccIdsText.isEmpty() && ccIds.length>0 && !ViewUtil.isBlank(ccNames)){
						ccText.setText(ccNames);
					}else{
						ccIdsText = "";
						ccText.setText("");
						ccIdsRaw = "";
					}
				}
			}
			
			break;
		case 99:
			// PickDate returns both the display text and the milliseconds. The text is what the
			// submit check looks at.
			if (resultCode == RESULT_OK) {
				timeTotal = data.getStringExtra("timeTotal");
				deadlineMillis = data.getLongExtra("times", 0);
				deadlineText.setText(timeTotal);
			}
			break;
		default:
			break;
		}

	}
	
	/**
	 * Appends ",id" and ",name" for each worker, then drops the leading comma, so ids 7 and 9 give
	 * ",7,9" and then "7,9". It also rebuilds the id array for the matching role and shows the
	 * names in textView. An empty list yields "", clears the label and keeps the previous stored
	 * names. The returned value is the id string.
	 */
	public String bindWorkers(ArrayList<WorkerInfo> workerList,
			TextView textView, int REQUEST_FLAG) {
		String workersId = "";
		String workersName = "";

		switch (REQUEST_FLAG) {
		case REQUEST_CHARGER:
			
			chargerIds = new String[workerList.size()];
			
			int i = 0;
			for (WorkerInfo workerInfo : workerList) {
				workersId += "," + workerInfo.getWorkerid();
				workersName += "," + workerInfo.getFullname();
				chargerIds[i] = String.valueOf(workerInfo.getWorkerid());
				i ++;
			}
			if (!ViewUtil.isBlank(workersName)){
				workersName = workersName.substring(1);
				chargerNames = workersName;
			}
			textView.setText(workersName);
			break;
		case REQUEST_PARTNER:
			
			partnerIds = new String[workerList.size()];
			
			int j = 0;
			for (WorkerInfo workerInfo : workerList) {
				workersId += "," + workerInfo.getWorkerid();
				workersName += "," + workerInfo.getFullname();
				partnerIds[j] = String.valueOf(workerInfo.getWorkerid());
				j ++;
			}
			if (!ViewUtil.isBlank(workersName)){
				workersName = workersName.substring(1);
				partnerNames = workersName;
			}
				
			
			textView.setText(workersName);
			break;
		case REQUEST_CC:
			
			ccIds = new String[workerList.size()];
			
			int k = 0;
			for (WorkerInfo workerInfo : workerList) {
				workersId += "," + workerInfo.getWorkerid();
				workersName += "," + workerInfo.getFullname();
				ccIds[k] = String.valueOf(workerInfo.getWorkerid());
				k ++;
			}
			if (!ViewUtil.isBlank(workersName)){
				workersName = workersName.substring(1);
				ccNames = workersName;
			}
					
			textView.setText(workersName);
			break;
		default:
			break;
		}

		// The leading comma is stripped only when at least one id was appended.
		return ViewUtil.isBlank(workersId) ? workersId : workersId
				.substring(1);
	}
	
	
	/**
	 * Handles the reply to addTask and editTask, reaching the activity through getTarget().
	 */
	private static class CreateTaskHandler extends
			ActivityResponseHandler<TaskNewActivity> {

		public CreateTaskHandler(TaskNewActivity target) {
			super(target);
		}

		@Override
		public void onStart() {
			super.onStart();
			// Each submit creates a fresh dialog that cannot be dismissed by touching outside it.
			getTarget().progressDialog = LoadingDialog.show(getTarget(),"正在提交");
			getTarget().progressDialog.setCanceledOnTouchOutside(false);
			getTarget().progressDialog.show();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] errorResponse) {
			super.onSuccess(statusCode, headers, errorResponse);
			ObjectMapper mapper = new ObjectMapper();
			getTarget().createResult = null;
			try {
				getTarget().createResult = mapper.readValue(
						new String(errorResponse), AllResult.class);
			} catch (JsonParseException e) {
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// A body that cannot be parsed leaves createResult null, and the generic retry toast
			// is shown.
			if (getTarget().createResult != null) {
				
				// The result string is parsed as an int. 1 means success, 0 shows the server's
				// message, and any other code shows nothing.
				int code = Integer.parseInt(getTarget().createResult.result);
				if (code == 1) {
					
					// Only a new task sets RESULT_OK with action "refresh" before finishing. An
					// edit finishes without setting a result.
					if(getTarget().extras.getInt("flag") == TaskDetail.FLAG_NEW_TASK){
						ToastUtils.showToast("新建任务成功");
						//发送一个通知到刷新界面
						Intent mIntent = new Intent();
						mIntent.putExtra("action", "refresh");
						getTarget().setResult(getTarget().RESULT_OK, mIntent);
						getTarget().finish();
					}else if(getTarget().extras.getInt("flag") == TaskDetail.FLAG_EDIT_TASK){
						ToastUtils.showToast("编辑任务成功");
						getTarget().finish();
					}
				} else if (code == 0) {
					ToastUtils
							.showToast(getTarget().createResult.message);
				}
			} else {
				ToastUtils.showToast("出错啦，请重试");
			}

		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
				Throwable error) {
			super.onFailure(statusCode, headers, responseBody, error);
			// The failure toast wording follows the mode flag.
			if(getTarget().extras.getInt("flag") == TaskDetail.FLAG_NEW_TASK){
				ToastUtils.showToast("新建任务失败");
			}else if(getTarget().extras.getInt("flag") == TaskDetail.FLAG_EDIT_TASK){
				ToastUtils.showToast("编辑任务失败");
			}
			
		}

		@Override
		public void onFinish() {
			super.onFinish();
			// Runs after success or failure, so the dialog is dismissed in both cases.
			if (getTarget().progressDialog != null
					&& getTarget().progressDialog.isShowing()) {
				getTarget().progressDialog.dismiss();
			}
		}
	}

	/**
	 * Handles the reply to an attachment upload and records the returned file id.
	 */
	private static class UploadAttachmentHandler extends
			ActivityResponseHandler<TaskNewActivity> {

		public UploadAttachmentHandler(TaskNewActivity target) {
			super(target);
		}

		@Override
		public void onStart() {
			super.onStart();
			getTarget().progressDialog = LoadingDialog.show(getTarget(),"正在提交");
			getTarget().progressDialog.setCanceledOnTouchOutside(false);
			getTarget().progressDialog.show();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] errorResponse) {
			ObjectMapper mapper = new ObjectMapper();
			getTarget().uploadResult = null;
			try {
				getTarget().uploadResult = mapper.readValue(
						new String(errorResponse), UploadResult.class);
			} catch (JsonParseException e) {
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (getTarget().uploadResult != null) {
				
				// Only code 1 changes state. Any other code shows nothing.
				int code = Integer.parseInt(getTarget().uploadResult.result);
				if (code == 1) {
					// Takes the id of the first uploaded file and adds a comma only when earlier
					// ids exist; uploads returning 5 and then 8 give "5" and then "5,8".
					if (!ViewUtil.isBlank(getTarget().attachmentIds)) {

						getTarget().attachmentIds = getTarget().attachmentIds + "," + getTarget().uploadResult.uploadedFiles
								.get(0).id;
					} else {

						getTarget().attachmentIds = getTarget().attachmentIds + getTarget().uploadResult.uploadedFiles
								.get(0).id;
					}
					ToastUtils.showToast("上传附件成功");
				}
			} else {
				ToastUtils.showToast("出错啦，请重试");
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
				Throwable error) {
			// A failed upload leaves attachmentIds unchanged.
			ToastUtils.showToast("上传附件失败");
		}

		@Override
		public void onFinish() {
			super.onFinish();
			// Dismisses the loading dialog after an upload succeeds or fails.
			if (getTarget().progressDialog != null
					&& getTarget().progressDialog.isShowing()) {
				getTarget().progressDialog.dismiss();
			}
		}
	}

}
