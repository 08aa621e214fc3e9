/*
 * Lets the user pick a date and a time on two buttons, then returns them to the caller as text and
 * as epoch milliseconds. onCreate seeds the year, month, day, hour and minute fields and the
 * button labels from an optional "times" extra. Each button opens a managed dialog built in
 * onCreateDialog, and the dialog writes the picked value back onto its label. The confirm listener
 * reads only the two labels, parses them with parseToMillis, rejects times before today and
 * finishes with RESULT_OK.
 */
package com.solvinia.oa.task.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.solvinia.android.ui.ActSolviniaFragmentBase;
import com.solvinia.common.util.DateUtil;
import com.solvinia.common.util.ToastUtils;
import com.huhoochat.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class PickDate extends ActSolviniaFragmentBase
{
	
	private static final int STATE_ZERO = 0;
	private static final int STATE_ONE = 1;

	// 日期
	private Button dateButton = null;
	// 时间
	private Button timeButton = null;
	//确定
	private Button sureButton = null;
	//返回
	private ImageView backButton = null;
	// 获取日历对象
	private Calendar calendar = null;
	String pendingDate = "";
	String pendingTime = "";

	/**
	 * Date label, a space and time label joined on confirm; parseToMillis reads it and the caller
	 * gets it as "timeTotal".
	 */
	private String dateTime = "";
	
	private int year = 0;
	
	private int month = 0;
	
	private int day = 0;
	
	// 时
	private int hour = 0;
	// 分
	private int minute = 0;
	
	private long timeMillis = 0;
	
	private static final int DIALOG_DATE = 2;
	private static final int DIALOG_TIME = 3;
	
	
	private View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	private View.OnClickListener sureClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dateTime = dateButton.getText().toString() + " " + timeButton.getText().toString();
			// Labels shorter than five characters count as not yet picked; a picked time is always
			// padded, so 9:05 becomes "09:05", exactly five characters, and passes.
			if(dateButton.getText().toString().length() < 5) {
			    ToastUtils.show("请选择日期");
			} else if(timeButton.getText().toString().length() < 5) {
			    ToastUtils.show("请选择时间");
			} else {
			    timeMillis = parseToMillis(dateTime);
                // A result of 0 blocks the return with a toast; any other value lets the screen
                // finish.
                int compareWithToday = DateUtil.compareWithToday(String.valueOf(timeMillis));//对比是否是今天之前的时间
                if(compareWithToday == 0) {
                    ToastUtils.show("不可以选择今天之前的日期时间");
                } else {
                    Intent intent = new Intent(PickDate.this, TaskNewActivity.class);
                    // The caller gets the label text under "timeTotal" and the parsed milliseconds
                    // under "times", the same key this screen reads when it opens.
                    intent.putExtra("timeTotal", dateTime);
                    intent.putExtra("times", timeMillis);
                    Log.d("789789789", dateTime + "::" + timeMillis);
                    setResult(RESULT_OK, intent);
                    finish();
                }
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.oa_act_pwp_datetime2);
		// init all
		dateButton = (Button) findViewById(R.id.dateBtn2);
		timeButton = (Button) findViewById(R.id.timeBtn2);
		sureButton = (Button) findViewById(R.id.sureBtn);
		sureButton.setOnClickListener(sureClickListener);
		
		backButton = (ImageView) findViewById(R.id.id_back);
		((TextView) findViewById(R.id.id_title)).setText("时间选择");
		backButton.setOnClickListener(backClickListener);
		
		// A missing or zero "times" extra leaves every field at 0 and the labels as laid out,
		// which onCreateDialog treats as nothing chosen.
		timeMillis = getIntent().getLongExtra("times", 0);
		if (timeMillis != 0) {
		    String formatDate = DateUtil.formatDateTime(Long.valueOf(timeMillis));
        	// The formatted text is split on a space into date and time, the date on "-" into
        	// year, month and day, and the time on ":" into hour and minute; the whole time part
        	// becomes the time label.
        	String[] split = formatDate.split(" ");
        	if(split != null && split.length > 1) {
        		String[] split2 = split[0].split("-");
        		String dateText = split2[0] + "年" + split2[1] + "月" + split2[2] + "日";
        		
        		year = Integer.valueOf(split2[0]);
        		month = Integer.valueOf(split2[1]);
        		day = Integer.valueOf(split2[2]);
        		
        		dateButton.setText(dateText);
        		
        		String[] split3 = split[1].split(":");
        		hour = Integer.valueOf(split3[0]);
        		minute = Integer.valueOf(split3[1]);
        		
        		timeButton.setText(split[1]);
        		
        	}
        }
		
		
		// add listener
		setupListeners();
	}

	/**
	 * 添加监听事件
	 */
	private void setupListeners()
	{
		// 设置日期
		dateButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showDialog(DIALOG_DATE);
			}
		});

		// 设置时间
		timeButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// 显示已经定义好的时间，此处只负责更改ui
				showDialog(DIALOG_TIME);
			}
		});
	}
	
	
	/**
     * 将String类型的时间yyyy年MM月dd日 HH:mm 转化为Long类型的时间戳  
     * @param strTime String类型的时间
     * @return
     */
    public static long parseToMillis(String strTime) {
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.CHINA);
    	Date date = null;
		try {
			date = sdf.parse(strTime);
			System.out.println(sdf.format(date));
    		System.out.println(date.getTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}
    	return date.getTime();
    }

	@Override
	protected Dialog onCreateDialog(int id)
	{

		AlertDialog dialog = null;
		// Android creates a managed dialog once per id and reuses it on later showDialog calls, so
		// the seeding below applies only on first opening.
		switch (id)
		{
		case DIALOG_DATE:
			calendar = Calendar.getInstance(Locale.CHINA);
			// With year, month and day all nonzero the picker opens on that date; otherwise it
			// opens on today.
			if(year != 0 && month != 0 && day != 0) {
				calendar.set(Calendar.YEAR, year);
				// Calendar months run from 0, so a stored month of 3 is set as 2.
				calendar.set(Calendar.MONTH, (month-1));
				calendar.set(Calendar.DAY_OF_MONTH, day);
			}
			dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener()
			{
				// 参数 year,monthOfYear,dayOfMonth 获取到用户选择的年月日
				@Override
				public void onDateSet(DatePicker dp, int year, int monthOfYear, int dayOfMonth)
				{
					// 更新日期
					dateButton.setText(year + "年" +(1 + monthOfYear) + "月" + dayOfMonth + "日 ");
					PickDate.this.year = year;
					// The picker reports months from 0, so 1 is added to keep the field 1-based.
					PickDate.this.month = (1 + monthOfYear);
					PickDate.this.day = dayOfMonth;

				}

			}, calendar.get(Calendar.YEAR),// 传入年份
					calendar.get(Calendar.MONTH),// 传入月份
					calendar.get(Calendar.DAY_OF_MONTH)// 传入天数
			);
			break;
		case DIALOG_TIME:
			calendar = Calendar.getInstance();
			// The picker starts at the stored time only when both values are nonzero; a stored
			// hour 9 with minute 0 opens at the current time.
			if (hour != 0 && minute != 0) {
				calendar.set(Calendar.HOUR_OF_DAY, hour);
				calendar.set(Calendar.MINUTE, minute);
			}
			dialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener()
			{
				// 参数hourOfDay:小时 minute:分钟
				@Override
				public void onTimeSet(TimePicker view, int hourOfDay, int minute)
				{
					// 更新时间
					String hh = hourOfDay < 10 ? "0" + hourOfDay : String.valueOf(hourOfDay);
					String mm = minute < 10 ? "0" + minute : String.valueOf(minute);
 					// Only the label changes; the hour and minute fields keep the values read in
 					// onCreate.
 					timeButton.setText(hh + ":" + mm);
				}

			},
					// 传入小时
					calendar.get(Calendar.HOUR_OF_DAY),
					// 传入分钟
					calendar.get(Calendar.MINUTE),
					// 是否为二十四小时格式
					false);

		}
		return dialog;

	}

	int maxDay = 0;

	/**
	 * 判断是否为闰年，如果是闰年就是true
	 * 
	 * @param year
	 * @return
	 */
	public boolean isLeapYear(int year)
	{
		// Century years are leap only when divisible by 400, others when divisible by 4: 1900
		// gives false, 2000 true.
		return (year % 100 == 0 && year % 400 == 0) || (year % 100 != 0 && year % 4 == 0);
	}

	/**
	 * 通过年月获取改月份总天数
	 * 
	 * @param isLeapYear
	 *            是否为闰年
	 * @param month
	 *            月份（日历中的月份需要加1才是我们平时讲的月份）
	 * @return
	 */

	public int getDaysInMonth(boolean isLeapYear, int month)
	{
		// Months are 1-based; a value outside 1 to 12 matches no case and returns whatever maxDay
		// last held, 0 before any call.
		switch (month)
		{
		case 1:
		case 3:
		case 5:
		case 7:
		case 8:
		case 10:
		case 12:
			maxDay = 31;
			break;
		case 2:
			if (isLeapYear == true)
				maxDay = 29;
			else
				maxDay = 28;
			break;
		case 4:
		case 6:
		case 9:
		case 11:
			maxDay = 30;
			break;
		}
		return maxDay;

	}
}
