/*
 * Lets the user edit a schedule's start and end, either as whole days or as date-plus-time ranges,
 * and hands the edited schedule object back as the activity result. onCreate takes the schedule
 * from the "sv" or "sv6" extra and parses its date text into the four buttons and into
 * year/month/day, which seed the date pickers. The picker callbacks keep the end in step with the
 * start: picking a start date copies it to the end, and picking a start time moves the end one
 * hour later. An end date or end time that falls before the start is adjusted. The confirm button
 * joins the button texts back into one range string.
 */
package com.solvinia.oa.pwp.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.solvinia.android.ui.ActSolviniaFragmentBase;
import com.solvinia.oa.pwp.query.ScheduleDateUtil;
import com.solvinia.oa.pwp.vo.ScheduleVO;
import com.huhoochat.R;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * 日期选择界面
 * **/
public class DateTime extends ActSolviniaFragmentBase {
	/**
	 * Schedule passed in under "sv". It is handed back, updated, under "sv2".
	 */
	ScheduleVO schedule;
	/**
	 * Schedule passed in under "sv6". It is returned under the same key.
	 */
	ScheduleVO scheduleSix;
	private static final int DIALOG_START_DATE = 0;
	private static final int DIALOG_START_TIME = 1;
	private static final int DIALOG_END_DATE = 2;
	private static final int DIALOG_END_TIME = 3;
	private Button startDateBtn = null, endDateBtn = null, startTimeBtn = null,
			endTimeBtn = null, sureBtn = null;
	private ImageView backBtn = null;
	private Calendar calendar = null;
	String monthText = "";
	String dayText = "";
	private CheckBox allDayBox = null;
	private int scheduleType=-1;/** 日程类型(0 整天、1 具体某个时间段) ***/
	private String rangeText=""; /** 整天或者某个时间段 的文本描述 ***/
	/**
	 * Records which extra supplied the schedule: 0 for "sv", 1 for "sv6", -1 if neither. At -1 the
	 * confirm button does nothing.
	 */
	private int sourceMode=-1;
	/**
	 * These fields hold the date that seeds the date pickers, with a 1-based month (1-12).
	 * onCreateDialog subtracts one for Calendar, and picking a start date rewrites all three.
	 */
	private int year=0;
	private int month=0;
	private int day=0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.oa_act_pwp_datetime);
		allDayBox = (CheckBox) this.findViewById(R.id.checkBox1);
		// The box is unchecked before the listener is attached, so this call fires no callback.
		// The setChecked(true) calls below do fire allDayListener, which hides the time buttons.
		allDayBox.setChecked(false);
		allDayBox.setOnCheckedChangeListener(allDayListener);

		startDateBtn = (Button) findViewById(R.id.dateBtn);
		endDateBtn = (Button) findViewById(R.id.dateBtn2);
		startTimeBtn = (Button) findViewById(R.id.timeBtn);
		endTimeBtn = (Button) findViewById(R.id.timeBtn2);

		sureBtn = (Button) findViewById(R.id.sureBtn);
		sureBtn.setOnClickListener(sureListener);

		backBtn = (ImageView) findViewById(R.id.id_back);
		((TextView) findViewById(R.id.id_title)).setText("开始与结束");
		backBtn.setOnClickListener(finishListener);

		// getExtras() must be non-null, since both this read and the "sv6" read dereference it
		// directly.
		schedule = (ScheduleVO) getIntent().getExtras().getSerializable("sv");
		if (schedule != null) {
			Log.d("传入DateTime的初始时间", schedule.getDateText());
			
			// Only the first three fields are used. After 年, 月 and 日 become '-', a text starting
			// "2013年1月1日" splits into "2013", "1", "1", so year/month/day come from the start
			// date.
			String[] splitStr = schedule.getDateText().replace("年", "-").replace("月", "-").replace("日", "-").split("-");
			year=Integer.parseInt(splitStr[0]);
			month=Integer.parseInt(splitStr[1]);
			day=Integer.parseInt(splitStr[2]);
			
			// Both time buttons start from getTimeText(); the timed branch below overwrites them
			// with times parsed from the date text.
			startTimeBtn.setText(schedule.getTimeText());
			endTimeBtn.setText(schedule.getTimeText());
			sourceMode=0;
			if (schedule.getScheduleType() == 0) { // 设置标志为全天
				allDayBox.setChecked(true);
				// 隐藏开始和结束时间
				
				startTimeBtn.setVisibility(View.GONE);
				endTimeBtn.setVisibility(View.GONE);
				
				// An all-day date text is "start-end", the form sureListener writes. The date
				// texts hold no '-' themselves, so index 0 is the start and index 1 the end.
				startDateBtn.setText(schedule.getDateText().split("-")[0]);
				endDateBtn.setText(schedule.getDateText().split("-")[1]);
				
			
			} else if (schedule.getScheduleType() == 1) { // 设置标志为非全天
				allDayBox.setChecked(false);
				
				// A timed text is "date weekday time-date weekday time". Each half splits on
				// spaces into date, weekday and time, the same form sureListener builds.
				String[] dateTimeStr  = schedule.getDateText().split("-");
				String[] startDateTimeStr = dateTimeStr[0].split(" ");
				String[] endDateTimeStr = dateTimeStr[1].split(" ");
				 
				startDateBtn.setText(startDateTimeStr[0]+" "+startDateTimeStr[1]);
				endDateBtn.setText(endDateTimeStr[0]+" "+endDateTimeStr[1]);
				
				startTimeBtn.setText(startDateTimeStr[2]);
				endTimeBtn.setText(endDateTimeStr[2]);
			}
		}
		// Read after "sv", so when both extras are present this one sets sourceMode and overwrites
		// year/month/day.
		this.scheduleSix = (ScheduleVO) this.getIntent().getExtras().getSerializable("sv6");
		if(scheduleSix!=null){
			
			sourceMode=1;
			
			/** 保存初始日期 ***/
			String[] splitStr = scheduleSix.getDateText().replace("年", "-").replace("月", "-").replace("日", "-").split("-");
			
			year=Integer.parseInt(splitStr[0]);
			month=Integer.parseInt(splitStr[1]);
			day=Integer.parseInt(splitStr[2]);
			
			
			
			// This text needs at least three '-'-separated segments. The first is the start and
			// the third the end, each starting with "date weekday".
			String[] dateTimeStr  = scheduleSix.getDateText().split("-");
			
			startDateBtn.setText(dateTimeStr[0].split(" ")[0] +" "+dateTimeStr[0].split(" ")[1]);
			endDateBtn.setText(dateTimeStr[2].split(" ")[0] +" "+dateTimeStr[2].split(" ")[1]);
			
			if (scheduleSix.getScheduleType() == 0) { // 设置标志为全天
				allDayBox.setChecked(true);
				// 隐藏开始和结束时间
				startTimeBtn.setVisibility(View.GONE);
				endTimeBtn.setVisibility(View.GONE);
			} else if (scheduleSix.getScheduleType() == 1) { // 设置标志为非全天
				allDayBox.setChecked(false);
				
				// The third space-separated token of each segment is its time.
				startTimeBtn.setText(dateTimeStr[0].split(" ")[2]);
				endTimeBtn.setText(dateTimeStr[2].split(" ")[2]);		
			}
		}
		// Listeners are attached only after every button has its initial text.
		setClickListeners();
	}

	/*** allDayBox的check状态改变监听器 ***/
	private CompoundButton.OnCheckedChangeListener allDayListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Runs only on an actual state change, so setChecked(false) on an already unchecked
			// box does nothing.
			if (allDayBox.isChecked())
				hideTimeFields();
			else
				showTimeFields();
		}

	};
	
	private View.OnClickListener finishListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}

	};
	
	//set status
	private View.OnClickListener sureListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			
			//schedule的日程类型: 0:全天, 1:不是全天
			if(sourceMode==0){
				if (allDayBox.isChecked()) {
				
					scheduleType=0;  //设置 日程类型, 0 全天, 1 具体时间
					// The all-day range is the two date texts joined by '-', which onCreate's
					// all-day branch splits back apart.
					rangeText = startDateBtn.getText().toString()+"-"+ endDateBtn.getText().toString();
					schedule.setScheduleType(scheduleType);
					schedule.setRangeText(rangeText);
					Intent intent = new Intent();
		    		// The "sv" schedule goes back under "sv2", not under the key it arrived with.
		    		intent.putExtra("sv2", schedule);
		    		setResult(RESULT_OK, intent);
					finish();
					
				}else {		
					scheduleType=1;  //设置 日程类型, 0 全天, 1 具体时间
					// The timed range is each date text (ending in its weekday) plus a space and
					// the time, with the halves joined by '-'.
					rangeText = startDateBtn.getText().toString()+ " "+startTimeBtn.getText().toString()+"-"+ endDateBtn.getText().toString()+" "+endTimeBtn.getText().toString();
				
					schedule.setScheduleType(scheduleType);
					schedule.setRangeText(rangeText);
					
					Intent intent = new Intent();
		    		intent.putExtra("sv2", schedule);
		    		setResult(RESULT_OK, intent);
					finish();
				}
			}
			
			// sourceMode holds one value, so at most one of these two blocks runs.
			if(sourceMode==1){
				if (allDayBox.isChecked()) {
				
					scheduleType=0;  //设置 日程类型, 0 全天, 1 具体时间
					rangeText = startDateBtn.getText().toString()+"-"+ endDateBtn.getText().toString();
					scheduleSix.setScheduleType(scheduleType);
					scheduleSix.setRangeText(rangeText);
					Intent intent = new Intent();
		    		intent.putExtra("sv6", scheduleSix);
		    		setResult(RESULT_OK, intent);
					finish();
					
				}else {		
					scheduleType=1;  //设置 日程类型, 0 全天, 1 具体时间
					rangeText = startDateBtn.getText().toString()+ " "+startTimeBtn.getText().toString()+"-"+ endDateBtn.getText().toString()+" "+endTimeBtn.getText().toString();
				
					scheduleSix.setScheduleType(scheduleType);
					scheduleSix.setRangeText(rangeText);
					
					Intent intent = new Intent();
		    		intent.putExtra("sv6", scheduleSix);
		    		setResult(RESULT_OK, intent);
					finish();
				}
			}
		}
			
	};
	

	/***
	 * 显示时间区域 ***/
	private void showTimeFields() {
		startDateBtn.setVisibility(View.VISIBLE);
		endDateBtn.setVisibility(View.VISIBLE);
		
		startTimeBtn.setVisibility(View.VISIBLE);
		endTimeBtn.setVisibility(View.VISIBLE);
		
		// Both times are filled with the current time only while the start time is empty. A time
		// already set survives when the box is unchecked again.
		if ("".equals(startTimeBtn.getText().toString()) || startTimeBtn.getText().toString()==null) {
			Calendar cal = Calendar.getInstance();
			int hourOfDay = cal.get(Calendar.HOUR_OF_DAY);
			int minute = cal.get(Calendar.MINUTE);
			// The minute is written unpadded, e.g. hour 9 and minute 5 give "9:5".
			startTimeBtn.setText(hourOfDay+":"+minute);
			endTimeBtn.setText(hourOfDay+":"+minute);
		}

	}

	/*** 隐藏时间区域 ***/
	private void hideTimeFields() {
		// The date buttons stay visible in both modes; only the time buttons toggle.
		startDateBtn.setVisibility(View.VISIBLE);
		endDateBtn.setVisibility(View.VISIBLE);
		
		startTimeBtn.setVisibility(View.GONE);
		endTimeBtn.setVisibility(View.GONE);
		
	}

	/***
	 * 设置默认日期时间 ***/
	private void setDefaultDateTime() {
		startDateBtn.setText("2013年1月1日");
		endDateBtn.setText("2013年1月1日");
		
		startTimeBtn.setText("0:00");
		endTimeBtn.setText("1:00");
		
	}

	/*** 为Button设置事件监听 ***/
	private void setClickListeners() {
		startDateBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(DIALOG_START_DATE);
			}
		});

		endDateBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(DIALOG_END_DATE);
			}
		});
		
		startTimeBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(DIALOG_START_TIME);
			}
		});

		endTimeBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(DIALOG_END_TIME);
			}
		});
		
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// For managed dialogs, Activity calls this method only the first time an id is shown and
		// reuses that dialog afterwards, because onPrepareDialog is not overridden. Each picker's
		// initial value is therefore fixed at its first opening.
		AlertDialog dialog = null;
		switch (id) {
		case DIALOG_START_DATE:
			// 显示日期对话框时，还要指定要显示哪一天
			calendar = Calendar.getInstance();
			// Seeds the picker from year/month/day. Calendar months are 0-based, so a stored month
			// of 5 becomes index 4.
			calendar.set(Calendar.YEAR, this.year);
			calendar.set(Calendar.MONTH, this.month-1);
			calendar.set(Calendar.DATE, this.day);
			dialog = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker picker, int selectedYear, int selectedMonth, int selectedDay) {
						String weekday = formatDateWithWeekday(selectedYear, selectedMonth, selectedDay);
						// Picking a start date resets the end date to the same day. The month is
						// shown 1-based.
						startDateBtn.setText( selectedYear + "年" + (selectedMonth +1) + "月" + selectedDay + "日 "+weekday);
						endDateBtn.setText(selectedYear + "年" + (selectedMonth +1) + "月" + selectedDay + "日 "+weekday);
						
						// Stored with a 1-based month, so an end-date picker that has not yet been
						// created opens on this day.
						year=selectedYear;
						month=selectedMonth+1;
						day=selectedDay;
					}
				},calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DATE));
			break;
			
		case DIALOG_START_TIME:
			// 设置开始时间
			calendar=Calendar.getInstance();
			// Opens on the current time in 12-hour view, not on the button's time.
			dialog=new TimePickerDialog(this,new TimePickerDialog.OnTimeSetListener(){
				public void onTimeSet(TimePicker view,int hourOfDay,int minute){
					String min = minute < 10 ? "0" + minute : String.valueOf(minute);
					startTimeBtn.setText(hourOfDay + ":" + min);
					// The end time is then pushed to one hour after the new start, replacing any
					// end time chosen earlier.
					updateEndTime(hourOfDay, minute);
				}
			},calendar.get(Calendar.HOUR_OF_DAY),calendar.get(Calendar.MINUTE),false); //是否按照24小时视图
			break;
			
		case DIALOG_END_DATE:
			// 显示日期对话框时，还要指定要显示哪一天
			calendar = Calendar.getInstance();
			calendar.set(Calendar.YEAR, year);
			calendar.set(Calendar.MONTH,month-1);
			calendar.set(Calendar.DATE,day);
			dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker picker, int selectedYear, int selectedMonth, int selectedDay) {
					Log.d("rizhi", day+"");
					String weekday = formatDateWithWeekday(selectedYear, selectedMonth, selectedDay);
					String selectDate = selectedYear + "年" + (selectedMonth +1) + "月" + selectedDay + "日 "+weekday;
					// isLaterDate is strict, so an end date on the same day as the start counts as
					// not later and takes the else branch.
					if (isLaterDate(startDateBtn.getText().toString(),selectDate))
					{
						endDateBtn.setText(selectedYear + "年" + (selectedMonth +1) + "月" + selectedDay + "日 "+weekday);
					} 
					else
					{
						// An equal or earlier end date is replaced by the start date, and the end
						// time is set to the start time.
						endDateBtn.setText(startDateBtn.getText().toString());
						// 结束时间也跟着开始时间变化
						endTimeBtn.setText(startTimeBtn.getText().toString());
					}
				}
			},calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DATE));
			break;
			
		case DIALOG_END_TIME:
			// 设置结束时间
			calendar = Calendar.getInstance();
			dialog = new TimePickerDialog(this,new TimePickerDialog.OnTimeSetListener(){
				public void onTimeSet(TimePicker view,int hourOfDay,int minute){
					// Hour and minute are both zero-padded here, e.g. 7 and 5 give "07:05".
					endTimeBtn.setText((hourOfDay < 10 ? "0" + hourOfDay: hourOfDay) + ":" + (minute < 10 ? "0" + minute: minute));
					// The check receives an unpadded "h:m" string, which parseInt reads the same
					// way. checkTimeRange may move the end date.
					checkTimeRange(startTimeBtn.getText().toString(),hourOfDay+":"+minute);
					
				}
			},calendar.get(Calendar.HOUR_OF_DAY),calendar.get(Calendar.MINUTE),false);
			break;
			
		default:
			break;
		}
		return dialog;
	}
	

	
	/**判断闰年
	 * @param year 判断的年份
	 * **/
	   public boolean isLeapYear(int year)
	    {
	         // && binds tighter than ||, so this tests divisible by 400, or divisible by 4 but not
	         // by 100. For example, 2000 gives true, 1900 false and 2024 true.
	         if ((year % 100 == 0) && (year % 400 == 0) || (year % 100 != 0)&& year % 4 == 0)
	            return true;
	        else
	            return false;
	    }
	    
	    /**
	     * Holds the last result of getDaysInMonth. A month outside 1-12 matches no case and
	     * returns whatever the previous call left, which is 0 before any call.
	     */
	    int daysInMonthCache=0;
	    
	   /**月份的天数
	    * @param isLeapyear 是否是闰年
	    * @param month 判断的第几个月份(1-12月)
	    * **/
	    public int getDaysInMonth(boolean isLeapyear, int month)
	    {
	        // The month here is 1-based, unlike the month argument of formatDateWithWeekday.
	        switch (month)
	        {
	                case 1:
	                case 3:
	                case 5:
	                case 7:
	                case 8:
	                case 10:
	                case 12:
	                	daysInMonthCache = 31;
	                    break;
	                case 2:
	                    if (isLeapyear)
	                    {
	                    	daysInMonthCache = 29;
	                    }
	                    else
	                    {
	                    	daysInMonthCache = 28;
	                    }
	                    break;
	                case 4:
	                case 6:
	                case 9:
	                case 11:
	                	daysInMonthCache = 30;
	                    break;
	        }
	        return daysInMonthCache;
	    }
	    
	    /**将时间日期跟星期对应
	     * **/
	    public String formatDateWithWeekday(int year,int monthIndex,int day)
	    {
	    	// Takes the 0-based month that DatePicker reports. For example, (2013, 0, 1) is
	    	// formatted as "2013-01-01 00:00:00" for the lookup. This also overwrites the
	    	// monthText and dayText fields.
	    	monthIndex=monthIndex+1; //月份从0开始
	    	
	    	if(monthIndex<10)
	    	{
	    		monthText="0"+monthIndex;
	    	}
	    	else
	    	{
	    		monthText=monthIndex+"";
	    	}
	    	
	    	if(day<10)
	    	{
	    		dayText="0"+day;
	    	}
	    	else
	    	{
	    		dayText=day+"";
	    	}
	    	
	    	Log.d("**************", year+"-"+monthText+"-"+dayText);
	    	// The name returned must be one of the seven 星期 keys in translateWeekday. Any other
	    	// value maps to null, and the replace call below would then throw.
	    	String weekday=ScheduleDateUtil.getWeekdayName(year+"-"+monthText+"-"+dayText+" 00:00:00");
	    	
	    	weekday=translateWeekday(weekday);
	    	Log.d("nininininninini", weekday.replace(" ", "*"));
	    	return weekday;
	    }
	    
	   /***将"星期X"转换为"周X"**/ 
	    private String translateWeekday(String weekday)
	    {
	    	// The map is rebuilt on every call, and HashMap.get returns null for a name it does
	    	// not hold.
	    	Map<String,String> map=new HashMap<String, String>();
	    	map.put("星期一", "周一");
	    	map.put("星期二", "周二");
	    	map.put("星期三", "周三");
	    	map.put("星期四", "周四");
	    	map.put("星期五", "周五");
	    	map.put("星期六", "周六");
	    	map.put("星期日", "周日");
	    	return map.get(weekday);
	    }
	    
		/**
		 * 判断结束日期是否晚于开始日期
		 * @param startDate 开始的日期
		 * @param endDate 结束的日期
		 * **/
		public static boolean isLaterDate(String startDate,String endDate)
		{
			boolean isLaterData=false;
			// Only the first three numbers are compared, so trailing weekday text is ignored. Both
			// strings must begin with a 年/月/日 date, or parseInt throws.
			String[] splitStr1=startDate.replace("年", "-").replace("月", "-").replace("日", "-").split("-");
			String[] splitStr2=endDate.replace("年", "-").replace("月", "-").replace("日", "-").split("-");
			
			int y1=Integer.parseInt(splitStr1[0]);
			int y2=Integer.parseInt(splitStr2[0]);
			
			int m1=Integer.parseInt(splitStr1[1]);
			int m2=Integer.parseInt(splitStr2[1]);
			
			int d1=Integer.parseInt(splitStr1[2]);
			int d2=Integer.parseInt(splitStr2[2]);
			
			// Compares the year, then the month, then the day. The result is true only when the
			// end is strictly later, so equal dates return false.
			if(y2>=y1)
			{
				if(y2>y1)
				{
					isLaterData=true;
				}
				else if(y2==y1)   //年份一致的时候
				{
					if(m2>=m1)
					{
						if(m2>m1)
						{
							isLaterData=true;
						}
						else if(m2==m1)   //月份一致的时候
						{
							if(d2>=d1)
							{
								if(d2>d1)
								{
									isLaterData=true;
								}
								else if(d2==d1) //日也一致的时候
								{
									isLaterData=false;
								}
							}
							else
							{
								isLaterData=false;
							}
						}
					}
					else  //m2小于m1
					{
						isLaterData=false;
					}
				}
			}
			else  //y2<y1
			{
				isLaterData=false;
			}
			return isLaterData;
		}
		
		
		
		/**根据开始时间将结束时间设为一小时之后,跨天时结束日期顺延一天
		 * @param hour 开始的小时数
		 * @param minute 开始的分钟数
		 * ***/
		private boolean updateEndTime(int hour,int minute)
		{
			// pre is the minute padded to two digits and reused for the end time.
			String pre = "";
			if (minute < 10)
				pre = "0" + minute;
			else
				pre = String.valueOf(minute);
			//update the hour of the endTime
			int endH=0;
			// Before 23:00 the end is one hour later on the same date, e.g. 9:30 gives 10:30, and
			// the end date is left unchanged.
			if(hour<23)
			{
				endH=hour+1;
				endTimeBtn.setText( endH+ ":" + pre);
			}
			else
			{
				// From 23:xx the end wraps to 0:xx, so the end date is rebuilt as the start date
				// plus one day.
				endTimeBtn.setText("0" + ":" + pre);
				String[] splitStr=startDateBtn.getText().toString().replace("年", "-").replace("月", "-").replace("日", "-").split("-");
				int y1=Integer.parseInt(splitStr[0]);
				int m1=Integer.parseInt(splitStr[1]);
				//获取当月天数
				int daysCountInMonth=getDaysInMonth(isLeapYear(y1), m1);
				int d1=Integer.parseInt(splitStr[2])+1;
				
				// When the next day passes the month length, the end rolls to day 1 of the next
				// month. m1/12 is 1 only for December, so 12月31日 becomes 1月1日 of the following
				// year.
				if(d1<=daysCountInMonth)
				{
					// formatDateWithWeekday takes a 0-based month, hence m1 - 1 for this month and
					// m1 % 12 for the next.
					endDateBtn.setText(y1+"年"+m1+"月"+d1+"日 "+formatDateWithWeekday(y1, m1-1, d1));
				}
				else
				{
					//跨月
					endDateBtn.setText((y1+m1/12)+"年"+(m1%12+1)+"月"+1+"日 "+formatDateWithWeekday(y1+m1/12, m1%12, 1));
				}
			}
			
			return true;
		}
		
		/**
		 * 如果开始的时间和结束的时间不合理进行调整
		 * 
		 * ***/
		private boolean checkTimeRange(String startTime,String endTime)
		{
			// b becomes false only when the end date is moved to the day after the start.
			boolean b=true;
			String[] splitStr1=startTime.split(":");
			String[] splitStr2=endTime.split(":");
			
			int h1=Integer.parseInt(splitStr1[0]);
			int h2=Integer.parseInt(splitStr2[0]);
			
		   int m1=Integer.parseInt(splitStr1[1]);
		   int m2=Integer.parseInt(splitStr2[1]);
			
		   // When the end date is already strictly after the start date, any end time is accepted
		   // and nothing changes.
		   if(isLaterDate(startDateBtn.getText().toString(), endDateBtn.getText().toString()))
		   {
			  //开始时间不需要变化
			   Log.d("**************", "开始1");
		   }
		   else
		   {
			   Log.d("**************", "开始2");
			   // On the same or an earlier day, an end hour before the start hour means the range
			   // crosses midnight. For example, start 22:00 and end 21:00 move the end to the next
			   // day.
			   if(h2<h1)
			   {
				   //需要将结束日期加1
				   String[] splitStr=startDateBtn.getText().toString().replace("年", "-").replace("月", "-").replace("日", "-").split("-");
				   int y1=Integer.parseInt(splitStr[0]);
				   int m3=Integer.parseInt(splitStr[1]);
				   //获取当月天数
				   int daysCountInMonth=getDaysInMonth(isLeapYear(y1),m3);
				   int d1=Integer.parseInt(splitStr[2])+1;
			
				   if(d1<=daysCountInMonth)
				   {
					   // m3-- is a post-decrement: the label shows the 1-based month, then
					   // formatDateWithWeekday receives the 0-based index. For example, 3 shows
					   // "3月" and passes 2.
					   endDateBtn.setText(y1+"年"+m3--+"月"+d1+"日 "+formatDateWithWeekday(y1,m3,d1));
				   }
				   else
				   {
					   // Here m3 is still 1-based, so passing m3 % 12 names the following
					   // month in 0-based form; e.g. 1月31日 gives 2月1日 via index 1.
					   endDateBtn.setText((y1+m3/12)+"年"+(m3%12+1)+"月"+1+"日 "+formatDateWithWeekday(y1+m3/12, m3%12, 1));
				   }
				   b=false;
			   }
			   else if(h2==h1)
			   {
				   // Within the same hour, an earlier end minute rolls the end to the next day as
				   // above. An equal or later minute keeps the end on the start date.
				   if(m2<m1)
				   {
					   String[] splitStr=startDateBtn.getText().toString().replace("年", "-").replace("月", "-").replace("日", "-").split("-");
					   int y1=Integer.parseInt(splitStr[0]);
					   int m3=Integer.parseInt(splitStr[1]);
					   //获取当月天数
					   int daysCountInMonth=getDaysInMonth(isLeapYear(y1), m3);
					   int d1=Integer.parseInt(splitStr[2])+1;
				
					   if(d1<=daysCountInMonth)
					   {
						   endDateBtn.setText(y1+"年"+m3--+"月"+d1+"日 "+formatDateWithWeekday(y1, m3, d1));
					   }
					   else
					   {
						   endDateBtn.setText((y1+m3/12)+"年"+(m3%12+1)+"月"+1+"日 "+formatDateWithWeekday(y1+m3/12,m3%12,1));
					   }
					   b=false;
				   }
				   
				   // Runs only when the block above did not, since m1 and m2 are unchanged. An end
				   // time equal to the start stays on the same day.
				   if(m2>=m1)
				   {
					   //不用改变开始日期
					   endDateBtn.setText(startDateBtn.getText().toString());
				   }
			   }
			   else if(h2>h1)
			   {
			      //不用改变开始日期
				   endDateBtn.setText(startDateBtn.getText().toString());
			   }
		   }
		   
		   return b;
		}
}
