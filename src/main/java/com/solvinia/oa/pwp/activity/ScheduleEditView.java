/*
 * Edits one stored schedule entry passed in the launching intent. It fills the title, content,
 * three choice labels and the start and end date views from the stored record, and lets the user
 * change the choices through single-choice dialogs or a separate date-time screen. On save it
 * writes the record back, replaces its date tag, broadcasts a refresh and schedules an alarm;
 * delete removes the record and cancels its alarm. The ScheduleVO fields are reused as indexes
 * (startMinute type, endHour repeat, endMinute remind, startHour the id handed to the DAO, status
 * the kind). The date lives in one "-"-separated string that most of the code splits apart on "-",
 * " " and 年/月/日.
 */
package com.solvinia.oa.pwp.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solvinia.android.ui.ActSolviniaFragmentBase;
import com.solvinia.common.util.ToastUtils;
import com.solvinia.oa.pwp.calendar.LunarCalendar;
import com.solvinia.oa.pwp.data.ScheduleDao;
import com.solvinia.oa.pwp.query.ScheduleConstants;
import com.solvinia.oa.pwp.query.ScheduleDateUtil;
import com.solvinia.oa.pwp.session.LoginInfoUtils;
import com.solvinia.oa.pwp.vo.ScheduleDateTag;
import com.solvinia.oa.pwp.vo.ScheduleVO;
import com.huhoochat.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ScheduleEditView extends ActSolviniaFragmentBase
{
    //时间对象   
    private LunarCalendar lunarCalendar = null;
    /**
     * Set only by onActivityResult or loadDisplayText; once non-null, save reads the start and end
     * text from the two date views instead of from scheduleDateText.
     */
    private ScheduleVO resultSchedule;
    /**
     * Created in onCreate with the current login jid; every read, update, delete and tag write in
     * this class goes through it.
     */
    private ScheduleDao scheduleManager = null;
    //控件申明
    private TextView typeView = null;	//日程类型
    private EditText titleEdit = null;  //日程主题
    private TextView repeatView = null;	//日程提醒
    private TextView remindView = null;	//日程重复
    private LinearLayout dateLayout = null;	//日程时间
    private EditText contentEdit = null; //日程内容
    private Button saveButton = null;   //保存按钮
    private Button deleteButton = null; //删除按钮
    private ImageView backImage = null; //返回按钮
    private LinearLayout remindLayout = null;	//提醒类型
    private LinearLayout repeatLayout = null;	//重复类型
    private LinearLayout typeLayout = null;
    private TextView startDateView=null;
    private TextView endDateView=null;
    /**
     * The static hour and minute use -1 as "not set" and outlive the activity instance, so a value
     * left by an earlier screen makes onCreate skip filling in the current time.
     */
    private static int selectedHour = -1;
    private static int selectedMinute = -1;
    /**
     * Static, so when loadDisplayText finds no "scheduleDate" extra it keeps whatever list an
     * earlier instance stored.
     */
    private static ArrayList<String> scheduleDates = null;
    private static String contentText = "";
    private static String titleText = "";
    private int scheduleTypeIndex;//日程类型索引
    private int remindTypeIndex;//日程提醒索引
    private int repeatTypeIndex;//日程重复索引
    private String scheduleDateText;//日程时间
    /**
     * Accumulates tags across generateDateTags and addDateTag calls; nothing in this class clears
     * it, so insertScheduleTags receives everything added so far.
     */
    private ArrayList<com.solvinia.oa.pwp.vo.ScheduleDateTag> dateTags = new ArrayList<com.solvinia.oa.pwp.vo.ScheduleDateTag>();
    private String yearText = "";
    private String monthText = "";
    private String dayText = "";
    private String weekInfo = "";
    private String saveMonth;
    private String saveDay;
    /**
     * Each label array is indexed by its matching *TypeIndex field: repeatView and the
     * remindLayout dialog use repeatOptions, while remindView and the repeatLayout dialog use
     * remindOptions.
     */
    private String[] typeOptions = ScheduleConstants.PRIORITY_LEVELS;
    private String[] repeatOptions = ScheduleConstants.REMIND_OPTIONS;
    private String[] remindOptions = ScheduleConstants.REPEAT_OPTIONS;
    /**
     * Filled only by loadDisplayText from the "schType_remind" int array extra.
     */
    private int intentTypeIndex = 0;
    private int intentRemindIndex = 0;
    private int spareIndex = 0;
    int spareCounter = 0;
    /**
     * Must arrive in the extras under "scheduleVO"; onCreate dereferences it straight away, and
     * its startHour is the id used for update, tag, delete and alarm calls.
     */
    ScheduleVO originalSchedule = null;
    /**
     * Stays -1 until onCreate copies the record's status; kind 0 selects the date-only start text
     * format.
     */
    private int scheduleKind= -1;
    private ScrollView scrollView = null;
    private Calendar calendar = Calendar.getInstance();
    /**
     * The LunarCalendar built here is later used by getWeekText and loadDisplayText.
     */
    public ScheduleEditView(){
    	super();
    	lunarCalendar = new LunarCalendar();
    }
    
    /**
     * Order matters: the extras are read first, then the layout is inflated, views are looked up,
     * filled from originalSchedule, and given listeners. The stored record is also loaded once
     * here for the delete handler.
     */
    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        scheduleManager = new ScheduleDao(this,LoginInfoUtils.getLoginJid(this));
        //获取时间数据
        Intent intent = getIntent();
        scheduleDates = intent.getStringArrayListExtra("scheduleDate");
        // getExtras() is dereferenced without a check, so the intent must carry extras.
        originalSchedule = (ScheduleVO) intent.getExtras().getSerializable("scheduleVO");
        setContentView( com.huhoochat.R.layout.oa_act_pwp_schedule_edit );
        // The holder's scheduler is replaced each time this screen is created; the save and delete
        // handlers call through it.
        AlarmSchedulerHolder.scheduler = new AlarmScheduler(this);
        typeView = (TextView) findViewById(R.id.scheduleType);
        repeatLayout = (LinearLayout) findViewById(R.id.repeatLayout);
        remindLayout = (LinearLayout) findViewById(R.id.recallLayout);
        typeLayout = (LinearLayout) findViewById(R.id.releiLayout);
        scrollView = (ScrollView) findViewById(R.id.scrollView1);
        repeatView = (TextView) findViewById(R.id.redayType);
        repeatView.setBackgroundColor(Color.WHITE);
        repeatView.setText(this.repeatOptions[0]);
        remindView = (TextView) findViewById(R.id.remindType);
        remindView.setBackgroundColor(Color.WHITE);
        remindView.setText(remindOptions[0]);
        saveButton =(Button)findViewById(R.id.save);
        deleteButton = (Button)findViewById(R.id.delete);
        backImage = (ImageView)findViewById(R.id.id_back);
        //设置输入框背景色
        typeView.setBackgroundColor(Color.WHITE);
        typeView.setText(this.typeOptions[0]);
        dateLayout = (LinearLayout)findViewById(R.id.scheduleDate);
        dateLayout.setBackgroundColor(Color.WHITE);
        startDateView = (TextView) findViewById(R.id.textView1);
        endDateView = (TextView)findViewById(R.id.textView2);
        titleEdit = (EditText)findViewById(R.id.scheduleTitle);
        titleEdit.setBackgroundColor(Color.WHITE);
        //日程内容  	
        contentEdit = (EditText)findViewById(R.id.scheduleText); 
        contentEdit.setBackgroundColor(Color.WHITE);
        //给相应的需要后面传递的参数赋值
        this.scheduleTypeIndex = originalSchedule.getStartMinute();
        this.repeatTypeIndex=originalSchedule.getEndHour();
        this.remindTypeIndex = originalSchedule.getEndMinute();
        this.scheduleDateText = originalSchedule.getScheduleDate();
        this.scheduleKind = originalSchedule.getStatus();
        Log.d("信息输出！！！",scheduleDateText);
        contentText = this.originalSchedule.getContent();
        titleText = this.originalSchedule.getTitle();
        //原日内容显示
        contentEdit.setText(contentText);
        contentText = contentEdit.getText().toString();
        //原日程主题显示
        titleEdit.setText(this.titleText);
        titleText = titleEdit.getText().toString();
        Date date = new Date();
        // Only when both static fields are still -1 are they set to the device's current hour and
        // minute.
        if (selectedHour == -1 && selectedMinute == -1) {
        	selectedHour = date.getHours();
        	selectedMinute = date.getMinutes();
        }
        //设置日程类型
        typeView.setText(this.typeOptions[this.scheduleTypeIndex]);
        typeLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The item listener is empty; the checked row is read only on confirm, so
				// cancelling or dismissing leaves scheduleTypeIndex and the label unchanged.
				new AlertDialog.Builder(ScheduleEditView.this).setTitle("日程类型").setIcon(android.R.drawable.ic_dialog_alert)
				.setSingleChoiceItems(typeOptions, scheduleTypeIndex, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int id) {
					}
				})
				.setPositiveButton("确定", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int id)
					{
						// The list starts with the current index checked, so a position is still
						// selected when the user confirms without tapping a row.
						scheduleTypeIndex = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
						typeView.setText(typeOptions[scheduleTypeIndex]);
					}
				}).setNegativeButton("取消",new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						
					}
				}).create().show();
			}
		});
        //设置日程提醒
        repeatView.setText(repeatOptions[repeatTypeIndex]);
        //选择提醒类型
        remindLayout.setOnClickListener(new View.OnClickListener() {
			// This dialog lists repeatOptions and stores the confirmed row in repeatTypeIndex,
			// which later becomes the record's endHour.
			public void onClick(View v) {
				new AlertDialog.Builder(ScheduleEditView.this)
				.setTitle("提醒类型")
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setSingleChoiceItems(repeatOptions, repeatTypeIndex, 
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						repeatTypeIndex = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
						repeatView.setText(repeatOptions[repeatTypeIndex]);		
					}
				})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create().show();			
			}
		});
        //设置日程重复
        remindView.setText(this.remindOptions[this.remindTypeIndex]);
        // This dialog lists remindOptions and stores the confirmed row in remindTypeIndex (the
        // record's endMinute), although its title matches the previous dialog's.
        repeatLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(ScheduleEditView.this)
				.setTitle("提醒类型")
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setSingleChoiceItems(remindOptions, remindTypeIndex,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						})
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
									remindTypeIndex = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
									remindView.setText(remindOptions[remindTypeIndex]);	
									}
								})
								.setNegativeButton("取消",
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												
											}
										}).create().show();
			}
		});
        //设置日程时间
        String[] s = scheduleDateText.split("-");
        // For kind 0 the start view shows only the date and weekday, without the time. A later end
        // year fills both views; within the same year, if the end month or day is earlier than the
        // start, neither view is filled.
        if (scheduleKind == 0) {
  		  // s follows the layout that save writes: buildSummary output plus "-" plus end text. For
  		  // "Y年M月D日 W hh:mm-W:r:e-END", s[0] is "Y年M月D日 W hh:mm", s[1] is "W:r:e" and s[2] is END.
  		  String[] splitBeginDate = s[0].split(" ");
  		  // "Y年M月D日" becomes "Y-M-D-"; String.split drops the trailing empty part, leaving [Y, M,
  		  // D] for year, month and day.
  		  String[] scheduleDateArrayBegin = splitBeginDate[0].replace("年", "-").replace("月", "-").replace("日", "-").split("-");
  		  int monthS = Integer.parseInt(scheduleDateArrayBegin[1]);
  		int dayS = Integer.parseInt(scheduleDateArrayBegin[2]);
  		 String[] splitEndDate = s[2].split(" ");
  		 String[] scheduleDateArrayEnd = splitEndDate[0].replace("年", "-").replace("月", "-").replace("日", "-").split("-");
  		int monthE = Integer.parseInt(scheduleDateArrayEnd[1]);
		int dayE = Integer.parseInt(scheduleDateArrayEnd[2]);
		 String[] splitBeginTime = s[0].split(" ");
  	   	// Here the year is checked only on the end side being greater; an earlier end year with a
  	   	// later month still passes the month test.
  	   	if(monthE > monthS || Integer.parseInt(scheduleDateArrayEnd[0]) > Integer.parseInt(scheduleDateArrayBegin[0])){
  		 startDateView.setText(splitBeginTime[0].split("年")[1]+" "+splitBeginTime[1]);
  		 endDateView.setText(s[2].split("年")[1]);
  	  	}
  		 if(monthE==monthS){
  			if(dayE>dayS){
  			startDateView.setText(splitBeginTime[0].split("年")[1]+" "+splitBeginTime[1]);
  			endDateView.setText(s[2].split("年")[1]);
  		}
  		if(dayE==dayS){
  			
  		 startDateView.setText(splitBeginTime[0].split("年")[1]+" "+splitBeginTime[1]);
  		 endDateView.setText(s[2].split("年")[1]);
  		}
  		}
  		Log.d("aaaaaaaaaaaaaaa",splitBeginDate[0]+"**"+splitBeginDate[1]+"-"+s[2]);
  			}
  		else if(s[0].equals("")){
  			String[] splitBeginDate = s[0].split(" ");
  		  String[] scheduleDateArrayBegin = splitBeginDate[0].replace("年", "-").replace("月", "-").replace("日", "-").split("-");
  		  int monthS = Integer.parseInt(scheduleDateArrayBegin[1]);
  		int dayS = Integer.parseInt(scheduleDateArrayBegin[2]);
  		 String[] splitEndDate = s[1].split(" ");
  		 String[] scheduleDateArrayEnd = splitEndDate[0].replace("年", "-").replace("月", "-").replace("日", "-").split("-");
  		int monthE = Integer.parseInt(scheduleDateArrayEnd[1]);
		int dayE = Integer.parseInt(scheduleDateArrayEnd[2]);
		 String[] splitBeginTime = s[0].split(" ");
  	   	if(monthE > monthS ){
  		 startDateView.setText(splitBeginTime[0].split("年")[1]+" "+splitBeginTime[1]+" "+splitBeginTime[2]);
  		 endDateView.setText(s[2].split("年")[1]);
  	  	}
  		 if(monthE==monthS){
  			if(dayE>dayS){
  			startDateView.setText(splitBeginTime[0].split("年")[1]+" "+splitBeginTime[1]+" "+splitBeginTime[2]);
  			endDateView.setText(s[2].split("年")[1]);
  		}
  		if(dayE==dayS){
  			
  		 startDateView.setText(splitBeginTime[0].split("年")[1]+" "+splitBeginTime[1]+" "+splitBeginTime[2]);
  		 endDateView.setText(s[2].split(" ")[2]);
  		}
  		}
  		}
        else{
  			// Kinds other than 0 show the time as well: for s[0] = "Y年M月D日 W hh:mm", the start
  			// view gets "M月D日 W hh:mm", the text after 年 plus the second and third space-separated
  			// tokens.
  			String[] splitBeginDate = s[0].split(" ");
  		String[] scheduleDateArrayBegin = splitBeginDate[0].replace("年", "-").replace("月", "-").replace("日", "-").split("-");
  		  int monthS = Integer.parseInt(scheduleDateArrayBegin[1]);
  		int dayS = Integer.parseInt(scheduleDateArrayBegin[2]);
  		 String[] splitEndDate = s[2].split(" ");
  		 String[] scheduleDateArrayEnd = splitEndDate[0].replace("年", "-").replace("月", "-").replace("日", "-").split("-");
  		int monthE = Integer.parseInt(scheduleDateArrayEnd[1]);
		int dayE = Integer.parseInt(scheduleDateArrayEnd[2]);
		 String[] splitBeginTime = s[0].split(" ");
		 // A later end month or a later end year fills both views with the text after 年, so the
		 // end view shows "M月D日 W hh:mm" from END.
		 if(monthE > monthS || Integer.parseInt(scheduleDateArrayEnd[0]) > Integer.parseInt(scheduleDateArrayBegin[0])){
  		 startDateView.setText(splitBeginTime[0].split("年")[1]+" "+splitBeginTime[1]+" "+splitBeginTime[2]);
  		 endDateView.setText(s[2].split("年")[1]);
  	  	}
  		 if(monthE==monthS){
  			if(dayE>dayS){
  			startDateView.setText(splitBeginTime[0].split("年")[1]+" "+splitBeginTime[1]+" "+splitBeginTime[2]);
  			endDateView.setText(s[2].split("年")[1]);
  		}
  		if(dayE==dayS){
  			
  		 startDateView.setText(splitBeginTime[0].split("年")[1]+" "+splitBeginTime[1]+" "+splitBeginTime[2]);
  		 // On the same day the end view gets only the third space-separated token of END, the
  		 // "hh:mm" part, since the date would repeat the start.
  		 endDateView.setText(s[2].split(" ")[2]);
  		}
  		}
  		} 
        //日程时间设置点击事件
        dateLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The current unsaved form state is packed into a fresh ScheduleVO using the same
				// field reuse and sent as "sv6". Request code 666 is the one onActivityResult
				// accepts, so edits survive the round trip.
				Intent intent = new Intent();
				intent.setClass(ScheduleEditView.this,DateTime.class);
				ScheduleVO vo=new ScheduleVO();
				vo.setEndHour(repeatTypeIndex);
				vo.setEndMinute(remindTypeIndex);
				vo.setStartMinute(scheduleTypeIndex);
				vo.setTitle(titleEdit.getText().toString());
				vo.setContent(contentEdit.getText().toString());
		    	vo.setScheduleDate(scheduleDateText);
		    	vo.setStatus(scheduleKind);
				intent.putExtra("sv6", vo);
				startActivityForResult(intent, 666);
			}
		});
      //返回点击事件
        backImage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Leaves without saving; the static title, content and time fields keep their
				// current values.
				finish();
			}
		});
      //保存日程点击事件
        saveButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// Title is checked before content, so only the first empty field is reported, and
				// nothing is written while either is empty.
				if(TextUtils.isEmpty(titleEdit.getText().toString())){
					new AlertDialog.Builder(ScheduleEditView.this).setTitle("输入日程").setMessage("活动与待办主题不能为空").setPositiveButton("确认", null).show();
				}else if(TextUtils.isEmpty(contentEdit.getText().toString())){
					new AlertDialog.Builder(ScheduleEditView.this).setTitle("输入日程").setMessage("备注说明不能为空").setPositiveButton("确认", null).show();
				}else{

					String[] dates = scheduleDateText.split("-");
					String resultDateBegin =null;
					String resultDateEnd = null;
					// Before any return from the date-time screen the dates come from the stored
					// string (parts 0 and 2); afterwards they come from whatever the two date
					// views currently show.
					if (resultSchedule == null) {
						resultDateBegin= dates[0];
						resultDateEnd  = dates[2];
					}else {
						resultDateBegin = startDateView.getText().toString();//起始日期
						resultDateEnd = endDateView.getText().toString(); //结束日期
					}
					 // Two or fewer space-separated tokens mean the start text has no time part,
					 // as with the kind 0 "Y年M月D日 W", so 00:00 is used. Otherwise the third token
					 // "hh:mm" is split on ":".
					 String[] parts = resultDateBegin.split(" ");
					 if(parts.length<=2){
						 selectedHour=0;
					   	 selectedMinute=0;
					 }else{
					   	String[] spareTime = parts[2].split(":");
					   	selectedHour = Integer.parseInt(spareTime[0]);
					   	selectedMinute = Integer.parseInt(spareTime[1]);
					 }
				   	 // "Y年M月D日 W hh:mm" becomes "Y-M-D- W hh:mm" and splits into [Y, M, D, " W
				   	 // hh:mm"], so only indexes 0 to 2 are parsed as numbers.
				   	 String[] scheduleDateArray = resultDateBegin.replace("年", "-").replace("月", "-").replace("日", "-").split("-");
				   	String weekInfo = ScheduleDateUtil.getShortWeekday(Integer.parseInt(scheduleDateArray[0]), Integer.parseInt(scheduleDateArray[1]), Integer.parseInt(scheduleDateArray[2]));
					// The remind index selects the summary wording and the repeat index is
					// appended last, as "...:remind:repeat".
					String showDate = buildSummary(Integer.parseInt(scheduleDateArray[0]), Integer.parseInt(scheduleDateArray[1]), Integer.parseInt(scheduleDateArray[2]), selectedHour, selectedMinute, weekInfo, remindTypeIndex, repeatTypeIndex);
					Log.d("时间数据输出！?",remindTypeIndex+":"+repeatTypeIndex+"  " + "showDate:" + showDate );
					ScheduleVO vo=new ScheduleVO();
					ScheduleDateTag  sdt = new ScheduleDateTag();
					// The original startHour is kept because the DAO calls in this class use it as
					// the record id.
					vo.setStartHour(originalSchedule.getStartHour());
					vo.setStartMinute(scheduleTypeIndex);
					vo.setEndMinute(remindTypeIndex);
					vo.setEndHour(repeatTypeIndex);
					// Summary plus "-" plus end text rebuilds the three-part string that onCreate
					// splits on "-".
					vo.setScheduleDate(showDate+"-"+resultDateEnd);
					vo.setStatus(scheduleKind);
					// Produces "9时" for 9:00 and "9时30分" for 9:30.
					if (selectedMinute == 0) {
						vo.setNote(selectedHour+"时");
					}else {
						vo.setNote(selectedHour+"时"+selectedMinute+"分");
					}
					vo.setTitle(titleEdit.getText().toString());
					vo.setContent(contentEdit.getText().toString());
					
				   	yearText = scheduleDateArray[0];
				   	saveMonth = scheduleDateArray[1];
				   	saveDay = scheduleDateArray[2];
				   	// The stored timestamp takes its seconds from the current clock, so two saves
				   	// in the same minute can differ by up to 59 seconds.
				   	int second=Calendar.getInstance().get(Calendar.SECOND);
				    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.CHINA);
				    // Unpadded numbers such as "3" or "9" still parse against the "MM" and "HH"
				    // pattern, because SimpleDateFormat reads numeric fields by value. If parsing
				    // fails, currentTime stays 0 and that is what gets stored and scheduled.
				    String dateTime = (Integer.parseInt(yearText)+"-"+Integer.parseInt(saveMonth)+"-"+Integer.parseInt(saveDay)+" "+selectedHour+":"+selectedMinute+":"+second);
				    long currentTime = 0;
					try {
						currentTime = formatter.parse(dateTime).getTime();
					} catch (ParseException e) {
						e.printStackTrace();
					}
					Log.i("_____2",String.format("%tF %<tT", currentTime));
					
						vo.setTimestamp(currentTime);

					Log.d("修改数据",titleEdit.getText().toString()+"=="+contentEdit.getText().toString()+"=="+scheduleTypeIndex+":"+remindTypeIndex+":"+repeatTypeIndex);
					// Listeners registered for the PWP_ACTION broadcast are told to refresh once
					// the update call returns.
					int res = scheduleManager.updateSchedule(vo);
					if(!String.valueOf(res).equals("") || String.valueOf(res)!=null){
						Intent intent = new Intent("cn.solvinia.mobile.android.util.BroadcastTag.PWP_ACTION");
						sendBroadcast(intent);
					}
					
					// 删除标签
					scheduleManager.deleteScheduleTags(originalSchedule.getStartHour());					
					sdt.setMonth(Integer.parseInt(scheduleDateArray[0]));
					sdt.setDay(Integer.parseInt(scheduleDateArray[1]));
					sdt.setHour(Integer.parseInt(scheduleDateArray[2]));
					sdt.setSecond(remindTypeIndex);
					sdt.setMinute(originalSchedule.getStartHour());
					scheduleManager.insertScheduleTag(originalSchedule.getStartHour(), Integer.parseInt(scheduleDateArray[0]), Integer.parseInt(scheduleDateArray[1]), Integer.parseInt(scheduleDateArray[2]), remindTypeIndex);				
					String[] args = new String[1];
					int id = originalSchedule.getStartHour();
					args[0] = String.valueOf(id);
					// finish() only marks the activity to close; the rest of this handler still
					// runs, so the toast, the alarm call and the clearing of the fields all happen
					// afterwards.
					setResult(RESULT_OK);
					finish();
					ToastUtils.show("保存成功");
					// The alarm gets the record id, the edited content and title, both indexes and
					// the timestamp computed above.
					AlarmSchedulerHolder.scheduler.scheduleAlarm(id, contentEdit.getText().toString(), titleEdit.getText().toString(), repeatTypeIndex, remindTypeIndex, currentTime);
					titleEdit.setText("");
					contentEdit.setText("");
					startDateView.setText("");
					endDateView.setText("");
				}
				}
			
		});
        
      //删除按钮点击事件
        ScheduleVO  msv = scheduleManager.getSchedule(this, originalSchedule.getStartHour());
		// Title and content are captured from the stored record at creation, so the delete handler
		// cancels the alarm using the saved text, not the edited fields.
		final String title = msv.getTitle();
		final String location = msv.getContent();
        deleteButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				new AlertDialog.Builder(ScheduleEditView.this).setTitle("删除日程").setMessage("确认删除").
				setPositiveButton("确认", 
				new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
					    // The record is deleted, its alarm cancelled and a refresh broadcast sent
					    // before the screen closes with RESULT_OK.
					    scheduleManager.deleteSchedule(originalSchedule.getStartHour());//完全删除日程
					    AlarmSchedulerHolder.scheduler.cancelAlarm(originalSchedule.getStartHour(), location, title);
					    //更新日程提醒
					    sendBroadcast(new Intent("cn.solvinia.mobile.android.util.BroadcastTag.PWP_ACTION"));
					    setResult(RESULT_OK);
					    finish();//关闭当前Activity
						ToastUtils.show("日程已删除");
					}
				})
				.setNegativeButton("取消", null).show();
			}
		});
        
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	hideKeyboard();
    	return super.onTouchEvent(event);
    }
    
    public void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		if(imm != null){
			// The decor view's window token is used, so the keyboard is hidden whichever field has
			// focus.
			imm.hideSoftInputFromWindow(this.getWindow().getDecorView().getWindowToken(), 0);
		}
	}
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Only a successful return from the date-time screen (request 666) is handled, and the
    	// returned data must carry extras with "sv6".
    	if(requestCode == 666 && resultCode == RESULT_OK){
    		resultSchedule =(ScheduleVO) data.getExtras().getSerializable("sv6");
    		if(resultSchedule != null){
    			titleEdit.setText(resultSchedule.getTitle());
    			contentEdit.setText(resultSchedule.getContent());
    			repeatView.setText(repeatOptions[resultSchedule.getEndHour()]);
    			typeView.setText(typeOptions[resultSchedule.getStartMinute()]);
    			// The returned date is split on "-" and only its first two parts are shown, as
    			// start and end.
    			startDateView.setText(resultSchedule.getScheduleDate().split("-")[0]);
    			endDateView.setText(resultSchedule.getScheduleDate().split("-")[1]);
    			remindView.setText(remindOptions[resultSchedule.getEndMinute()]);
    			// The kind can change on the date-time screen; save then reads the start text from
    			// the view whatever the kind.
    			scheduleKind = resultSchedule.getStatus();
    		}
    	}
    }
    
    /**
     * 按照传来的数据，初始化标签池。
     */
    public void generateDateTags(int remindKind, String year, String month, String date, int intValue){
    	// If parsing fails, calendar stays at the current time and all repeats are counted from
    	// now.
    	SimpleDateFormat format = new SimpleDateFormat("yyyy-M-d");
		String value = year+"-"+month+"-"+date;
		Calendar calendar = Calendar.getInstance();
		try {
			calendar.setTime(format.parse(value));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		// Tag fields are stored shifted: setMonth takes the year, setDay the month, setHour the
		// day, and setMinute the given intValue.
		if(remindKind == 0){
			com.solvinia.oa.pwp.vo.ScheduleDateTag schduleDateTag = new com.solvinia.oa.pwp.vo.ScheduleDateTag();
			schduleDateTag.setMonth(Integer.parseInt(year));
			schduleDateTag.setDay(Integer.parseInt(month));
			schduleDateTag.setHour(Integer.parseInt(date));
			schduleDateTag.setMinute(intValue);
			dateTags.add(schduleDateTag);
		}else if(remindKind == 1){
			// Daily repeats add (2049 - year) * 336 + 1 tags; for a year 2 below 2049 that is 673.
			// A year of 2049 yields one tag and any later year yields none, because the bound
			// becomes 0 or negative.
			for(int index = 0; index <= (2049-Integer.parseInt(year))*12*4*7; index++){
				if(index == 0){
					// Adding 0 on the first pass makes the start date itself the first tag.
					calendar.add(Calendar.DAY_OF_MONTH, 0);
				}else{
					calendar.add(Calendar.DAY_OF_MONTH, 1);
				}
    			addDateTag(calendar, intValue);
    		}
		}else if(remindKind == 2){
			// Weekly repeats step one week per pass, adding (2049 - year) * 48 + 1 tags.
			for(int index = 0; index <= (2049-Integer.parseInt(year))*12*4; index++){
				if(index == 0){
					calendar.add(Calendar.WEEK_OF_MONTH, 0);
				}else{
					calendar.add(Calendar.WEEK_OF_MONTH, 1);
				}
    			addDateTag(calendar, intValue);
    		}
		}else if(remindKind == 3){
			// Two-week repeats add (2049 - year) * 24 + 1 tags.
			for(int index = 0; index <= (2049-Integer.parseInt(year))*12*2; index++){
				if(index == 0){
					calendar.add(Calendar.WEEK_OF_MONTH, 0);
				}else{
					calendar.add(Calendar.WEEK_OF_MONTH, 2);
				}
    			addDateTag(calendar, intValue);
    		}
		}else if(remindKind == 4){
			// Monthly steps use Calendar.MONTH, which clamps the day to the length of shorter
			// months, and the clamped day carries into later steps.
			for(int index = 0; index <= (2049-Integer.parseInt(year))*12; index++){
				if(index == 0){
					calendar.add(Calendar.MONTH, 0);
				}else{
					calendar.add(Calendar.MONTH, 1);
				}
    			addDateTag(calendar, intValue);
    		}
		}else if(remindKind == 5){
			// Yearly repeats add (2049 - year) + 1 tags.
			for(int index = 0; index <= 2049-Integer.parseInt(year); index++){
				if(index == 0){
					calendar.add(Calendar.YEAR, 0);
				}else{
					calendar.add(Calendar.YEAR, 1);
				}
    			addDateTag(calendar, intValue);
    		}
		}
		// Kinds outside 0 to 5 add nothing, but the accumulated list is still inserted.
		scheduleManager.insertScheduleTags(dateTags); //存到数据库		
    }
    
    /**
     * 在标签池中插入数据。
     */
    public void addDateTag(Calendar calendar,int intValue){
    	com.solvinia.oa.pwp.vo.ScheduleDateTag schduleDateTag = new com.solvinia.oa.pwp.vo.ScheduleDateTag();
		schduleDateTag.setMonth(calendar.get(Calendar.YEAR));
		// Calendar.MONTH is zero-based, so 1 is added to store months as 1 to 12.
		schduleDateTag.setDay(calendar.get(Calendar.MONTH) + 1);
		schduleDateTag.setHour(calendar.get(Calendar.DATE));
		schduleDateTag.setMinute(intValue);
		dateTags.add(schduleDateTag);
    }
    
    /**
     * 合成日程时间摘要。
     */
    public String buildSummary(int year, int month, int date, int selectedHour, int selectedMinute, String weekInfo, int remindKind, int end){
    	// Hour and minute are padded to two digits, so 9 and 5 become "09:05".
    	String showDate ="";
    	String hour = "";
    	String minute = "";
    	if (selectedHour < 10) {
    		hour = "0"+selectedHour;
		}else {
			hour = String.valueOf(selectedHour);
		}
    	if (selectedMinute < 10) {
    		minute = "0"+selectedMinute;
		}else {
			minute = String.valueOf(selectedMinute);
		}
    	if(remindKind == 0 ){
    		// The result reads "Y年M月D日 W hh:mm-SUFFIX:remindKind:end", with exactly one "-" before
    		// the suffix. For kind 2 and weekday W the suffix is "每周W", giving "...-每周W:2:e".
    		// Kinds outside 0 to 5 return "".
    		showDate = "" + year + "年" + month + "月" + date + "日" + " "+ weekInfo +" "+hour+":"+minute+"-"+weekInfo+":"+remindKind+":"+end;    		
    	}else if(remindKind == 1){
    		showDate = "" + year + "年" + month + "月" + date + "日" + " "+ weekInfo + " "+hour+":"+minute+"-" + "每天"+":"+remindKind+":"+end;    		
    	}else if(remindKind == 2){
    		showDate = "" + year + "年" + month + "月" + date + "日" + " "+ weekInfo + " "+hour+":"+minute+"-" + "每周" + weekInfo+":"+remindKind+":"+end;
    	}else if(remindKind == 3){
    		showDate = "" + year + "年" + month + "月" + date + "日" + " "+ weekInfo + " "+hour+":"+minute+"-" + "每" + "两周"+":"+remindKind+":"+end;
    	}else if(remindKind == 4){
    		showDate = "" + year + "年" + month + "月" + date + "日" +" "+ weekInfo + " "+ hour+":"+minute+"-" + "每月" + date + "号"+":"+remindKind+":"+end;
    	}else if(remindKind == 5){
    		showDate = "" + year + "年" + month + "月" + date + "日" + " "+ weekInfo + " "+hour+":"+minute+"-" + "每年" + month+"月" + date + "日"+":"+remindKind+":"+end;
    	}
    	return showDate;
    }
    

	/**
	 * 读取传入的日期数据，返回用于显示的日期文本。
	 */
	public String loadDisplayText(){
		// If "scheduleDate" is missing and "from" is not 1, scheduleDates keeps its earlier static
		// value, and a null list throws when it is read below.
		Intent intent = getIntent();
		
		if( intent.getStringArrayListExtra("scheduleDate") != null){
			scheduleDates = intent.getStringArrayListExtra("scheduleDate");
		}else if(intent.getExtras().getInt("from")==1){
			resultSchedule =(ScheduleVO) intent.getExtras().getSerializable("scheduleVO");
		}
		
		int[] indexs = intent.getIntArrayExtra("schType_remind");
		
		//获取日程类型、提醒
		if (indexs != null) {
			intentTypeIndex = indexs[0];
			intentRemindIndex = indexs[1];
			typeView.setText(typeOptions[intentTypeIndex]+"\t\t\t\t"+remindOptions[intentRemindIndex]);
		}
		
		//生成初始化显示所需的变量
		yearText = scheduleDates.get(0);
		monthText = scheduleDates.get(1);
		// saveMonth and saveDay keep the unpadded values; monthText and dayText get a leading
		// zero, so "3" becomes "03".
		saveMonth = monthText;
		if(Integer.parseInt(monthText)<10){
			monthText = "0"+monthText;
		}
		dayText = scheduleDates.get(2);
		saveDay = dayText;
		if(Integer.parseInt(dayText)<10){
			dayText = "0"+dayText;
		}
		weekInfo = scheduleDates.get(3);

		// If selectedHour or selectedMinute is still -1, it is below 10 and comes out as "0-1".
		String hour = String.valueOf(selectedHour);
		String minute = String.valueOf(selectedMinute);
		if (selectedHour < 10) {
			hour = "0" + hour;
		}
		if (selectedMinute < 10) {
			minute = "0"+minute;
		}
		
		String week = getWeekText(Integer.parseInt(yearText),Integer.parseInt(monthText), Integer.parseInt(dayText));
		//生成主显示信息字符串
		String lunar = lunarCalendar.getLunarPrefix();
		StringBuffer dateText = new StringBuffer();
		// Builds "YYYY-MM-DD hh:mm", a line break, then the lunar prefix, the lunar day text, a
		// space and the weekday from the list.
		dateText.append(yearText).append("-").append(monthText).append("-").append(dayText).append(" ").append(hour).append(":").append(minute).append("\n")
		.append(lunar).append(week).append(" ").append(weekInfo);
		return dateText.toString();
	}

	public String getWeekText(int year, int month, int date){
		String weekText = "";
		// Whenever the second character of the lunar text is 月, the text becomes "初一".
		// substring(1, 2) throws if the text is shorter than two characters.
		weekText = lunarCalendar.getLunarText(year, month, date, true);
		if(weekText.substring(1, 2).equals("月")){
			weekText = "初一";
		}
		return weekText;
	}

    
}
