/*
 * Shows one calendar day's schedules in two forms: a horizontal strip where each timed schedule is
 * a coloured block placed on a 24-hour scale, and a list whose clock icon tells whether each
 * item's start time has passed. The shown date lives in the year, month and day fields. Each way
 * of changing it (previous and next buttons, today button, date picker dialog, return from the
 * month view) updates those fields and the header texts, then calls drawTimeBlocks on the output
 * of buildTimeBlocks, then loadSchedules. loadSchedules also rebuilds scheduleDate, which is
 * passed to the add and edit screens, and an OK result from those screens triggers the same
 * redraw.
 */
package com.solvinia.oa.pwp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solvinia.android.ui.ActSolviniaFragmentBase;
import com.solvinia.common.ActivityStack;
import com.solvinia.oa.pwp.adapter.ScheduleListAdapter;
import com.solvinia.oa.pwp.data.ScheduleDao;
import com.solvinia.oa.pwp.data.ScheduleSorter;
import com.solvinia.oa.pwp.query.RequestCodes;
import com.solvinia.oa.pwp.query.ScheduleDateUtil;
import com.solvinia.oa.pwp.query.ScheduleGenerator;
import com.solvinia.oa.pwp.session.LoginInfoUtils;
import com.solvinia.oa.pwp.vo.ScheduleDateTag;
import com.solvinia.oa.pwp.vo.ScheduleVO;
import com.huhoochat.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/***
 * 显示某天的日程
 * */
public class CalendarDayActivity extends ActSolviniaFragmentBase implements View.OnClickListener {
	/**添加日程按钮*/
	private ImageView plusButton = null;
	/**前一天、后一天*/
	private ImageButton leftDayButton = null,rightDayButton = null;
	/**显示月份、日期*/
	private TextView monthText = null,dayText = null,weekText = null;
	/**返回今天按钮*/
	private Button nowButton = null;
	/**按月、按日显示*/
	private Button monthButton = null,dayButton = null;
	/**
	 * List of the day's schedules; loadSchedules gives it a fresh ScheduleListAdapter on every
	 * call.
	 */
	ListView scheduleList = null;
	/**一日数据*/
	private ScheduleVO currentSchedule;
	/**从日历图中选择的日期*/
	ScheduleDateTag selectedDate = null;
	/**当前时间*/
	private int year = 0,month = 0,day = 0;
	/**当前时间字符串*/
	private String dateString = "";
	/**当前日期下所有日程id*/
	private String[] dayScheduleIds;
	/**日程数据访问*/
	private ScheduleDao scheduleManager = null;
	/**
	 * Shared generator that loadSchedules uses to turn each stored tag into a list of tags for the
	 * shown year and month.
	 */
	ScheduleGenerator scheduleQuery = ScheduleGenerator.getInstance();
	/**给日历列表返回的数据*/
	private ScheduleDateTag backDateTag = null;
	/**从月份表中传回的数据*/
	private ScheduleDateTag monthBackTag = null;
	/**当前日期*/
	private ArrayList<String> scheduleDate;
	/**当前日期滚动条*/
	private HorizontalScrollView dayScroll = null;
	/**图图层，外层*/
	private AbsoluteLayout contentLayout = null;
	/**日程背景图*/
	private LinearLayout backgroundLayout = null,dateChoiceLayout = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.oa_act_pwp_schedule_day_item);

		ActivityStack.getInstance().add(this);
		// Every schedule lookup in this screen goes through this DAO, built with the current login
		// id, so it must exist before buildTimeBlocks and loadSchedules run below.
		scheduleManager = new ScheduleDao(this, LoginInfoUtils.getLoginJid(this));
		backgroundLayout = (LinearLayout) findViewById(R.id.laybackday);
		dateChoiceLayout = (LinearLayout) findViewById(R.id.dateChoice);
		dateChoiceLayout.setOnClickListener(dateChoiceListener);
		
		setBackButton(findViewById(R.id.id_back));
		TextView title_textview = (TextView) findViewById(R.id.id_title);
		title_textview.setText("我的日程");

		plusButton = (ImageView) findViewById(R.id.id_plus);
		plusButton.setOnClickListener(navClickListener);
		leftDayButton = (ImageButton) findViewById(R.id.leftday);
		rightDayButton = (ImageButton) findViewById(R.id.rightday);
		monthText = (TextView) findViewById(R.id.midmonth);
		dayText = (TextView) findViewById(R.id.midday);
		weekText = (TextView) findViewById(R.id.tvweek);
		scheduleList = (ListView) findViewById(R.id.ylist);
		nowButton = (Button) findViewById(R.id.nowday);

		monthButton = (Button) findViewById(R.id.monthbtn);
		dayButton = (Button) findViewById(R.id.daybtn);
		// The screen starts in day mode, so the day toggle is shown pressed with white text;
		// onResume applies the pressed state again.
		dayButton.setPressed(true);
		dayButton.setTextColor(getResources().getColor(R.color.white));

		dayScroll = (HorizontalScrollView) findViewById(R.id.hscll);

		contentLayout = (AbsoluteLayout) findViewById(R.id.alcontent);

		// Reusable tag that carries the shown date to the month view; see the monthbtn case for
		// which slot holds which part.
		backDateTag = new ScheduleDateTag();

		// selectedDate keeps year, month and day in its month, day and hour slots, the same layout
		// as backDateTag; without it, today's date is shown.
		if(selectedDate == null){
			/**显示当前日期*/
			Date nowDate = new Date();
			
			// Date.getYear counts from 1900 and getMonth from 0, hence the offsets; a getMonth of
			// 0 becomes month 1.
			year = nowDate.getYear()+1900;
			month = nowDate.getMonth()+1;
			day = nowDate.getDate();
			Log.d("day是",year+"-"+month+"-"+day);
			dateString = ScheduleDateUtil.formatWeekday(nowDate);
			Log.d("为空","111111");
		}else{
			/**显示从日程月份选择的日期*/
			year = selectedDate.getMonth();
			month = selectedDate.getDay();
			day = selectedDate.getHour();
			dateString = ScheduleDateUtil.getWeekdayName(year+"-"+month+"-"+day+" 00:00:00");
			Log.d("不空",month+"="+day);
		}
		// The header always shows two digits: month 3 becomes "03" while 11 stays "11"; the same
		// padding is repeated wherever the date changes.
		if(month<10){
			monthText.setText("0"+month);
		}else{
			monthText.setText(month+"");
		}
		if(day<10){
			dayText.setText("0"+day);
		}else{
			dayText.setText(day+"");
		}
		weekText.setText(dateString);

		// The strip is drawn first, then the list; both query the DAO for the same day, and
		// loadSchedules also sets scheduleDate for the add button.
		drawTimeBlocks(buildTimeBlocks(year+"", month+"",day+""));
		loadSchedules(year+"", month+"",day+"");

		// The navigation listeners are bound only after year, month and day, which they read, have
		// been set.
		bindNavButtons();
	}

	@Override
	public void onResume(){
		super.onResume();
	
		// Re-applies the day toggle's pressed look each time the screen returns to the foreground.
		dayButton.setPressed(true);
		
	}
	
	/**
	 * 点击弹出日期选择对话框
	 * */
	private View.OnClickListener dateChoiceListener = new View.OnClickListener() {

		public void onClick(View view) {
			// The layout is passed only as the View argument; the dialog opens on the current
			// year, month and day fields.
			dateChoice(dateChoiceLayout);
		}
	};

	/**
	 * 取得选择日程时间的list 例： { { start, end },...{start, end} }
	 */
	private List<Map<String, Object>> buildTimeBlocks(String year,
			String month, String day) {

		// Ids stored for this exact date are kept in dayScheduleIds; the strings are parsed to int
		// here, so non-numeric input throws NumberFormatException.
		dayScheduleIds = scheduleManager.getScheduleIdsByDate(
				Integer.parseInt(year), Integer.parseInt(month),
				Integer.parseInt(day));

		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		List<ScheduleVO> listScheduleVO = new ArrayList<ScheduleVO>();
		List<ScheduleVO> sortedSchedules = null;

		float wholeDayTag = 0.0f;

		if(dayScheduleIds!=null && dayScheduleIds.length>0){
			// Each id is loaded into a ScheduleVO; currentSchedule ends up holding the last one
			// loaded.
			for (String dayScheduleId : dayScheduleIds) {
				currentSchedule = scheduleManager.getSchedule(this,
						Integer.parseInt(dayScheduleId));
				listScheduleVO.add(currentSchedule);
			}
			// 按照长短日程排序
			sortedSchedules = ScheduleSorter.groupByType(listScheduleVO);
		}

		// 创建日程对象
		Map<String, Object> singleScheduleMap = null;
		/**
		 * 设置日程开始和结束时间
		 */
		if (sortedSchedules != null) {
			// Only schedules with a non-zero type become blocks; type 0 items, which loadSchedules
			// labels as all-day, get no block in the strip.
			for (ScheduleVO schedule : sortedSchedules) {
				if (schedule.getType() != 0) {
					singleScheduleMap = new HashMap<String, Object>();
					// The time range is split on "-"; more than two pieces, with the first
					// space-separated token equal in pieces 0 and 2, is handled as a range that
					// starts and ends on the same day.
					String[] array = schedule.getTimeRange().split("-");

					Log.d("每年数据出错的地方", schedule.getTimeRange());

					if (array.length > 2 && array[0].split(" ")[0].equals(array[2].split(" ")[0])) {
						// The third space-separated token of piece 0 is read as colon-separated
						// fields; dividing field i by 60^i turns them into decimal hours, so
						// fields 9 and 30 give 9 + 30/60 = 9.5.
						String[] startHHMM = array[0].split(" ")[2].split(":");
						float singleDouStartTime = wholeDayTag;
						for (int i = 0; i < startHHMM.length; i++) {
							singleDouStartTime += Integer.parseInt(startHHMM[i])
									/ Math.pow(60, i);
						}
						Log.d("************", ""+singleDouStartTime);
						singleScheduleMap.put("start", singleDouStartTime);
						
						// The end is derived the same way from piece 2, so fields 11, 15 and 0
						// give 11.25.
						String[] endHHMMSS = array[2].split(" ")[2].split(":");
						float singleDouEndTime = wholeDayTag;
						for (int i = 0; i < endHHMMSS.length; i++) {
							singleDouEndTime += Integer.parseInt(endHHMMSS[i])
									/ Math.pow(60, i);
						}
						Log.d("-------------", ""+singleDouEndTime);
						singleScheduleMap.put("end", singleDouEndTime);
						singleScheduleMap.put("color", schedule.getColorType());
					} else {
						// Otherwise only a start is read and the block runs to 24.0, the end of
						// the day: with one piece the start comes from piece 0, with two from
						// piece 1, with three from piece 0.
						float singleDouStartTime = wholeDayTag;
						String[] startHHMM = null;
						if (array.length == 1) {
							startHHMM = array[0].split(" ")[2].split(":");
						} else if (array.length == 2) {
							startHHMM = array[1].split(" ")[2].split(":");
						} else if (array.length == 3) {
							startHHMM = array[0].split(" ")[2].split(":");
						}
						if (startHHMM != null) {
							for (int i = 0; i < startHHMM.length; i++) {
								singleDouStartTime += Integer
										.parseInt(startHHMM[i]) / Math.pow(60, i);
							}
							singleScheduleMap.put("start", singleDouStartTime);
							singleDouStartTime = wholeDayTag;
							singleScheduleMap.put("end", 24.0f);
							singleScheduleMap.put("color", schedule.getColorType());
						}
					}
					// start and end go in as Float and the colour type as an Integer, the types
					// drawTimeBlocks casts them back to.
					list.add(singleScheduleMap);
				}
			}
		}
		return list;
	}

	/**
	 * openRawResource fills value with the density recorded for the resource, which is copied into
	 * inTargetDensity before decoding.
	 */
	private Bitmap decodeDensityBitmap(Resources res, int resourceId) {
		// 根据密度把位图缩放到对应大小
		TypedValue value = new TypedValue();
		res.openRawResource(resourceId, value);

		BitmapFactory.Options opts = new BitmapFactory.Options();
		// 根据当前密度进行缩放
		opts.inTargetDensity = value.density;
		return BitmapFactory.decodeResource(res, resourceId, opts);
	}

	@SuppressLint("SimpleDateFormat")
	private boolean isToday() {
		// Compares the three date fields with today's yyyy-MM-dd parts; parsing drops leading
		// zeros, so "07" matches month 7.
		SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd");
		String currentDate = dataFormat.format(new Date(System.currentTimeMillis()));
		String[] temp = currentDate.split("-");
		return (Integer.parseInt(temp[2]) == day && Integer.parseInt(temp[1]) == month && Integer.parseInt(temp[0]) == year);
	}

	@SuppressLint("SimpleDateFormat")
	private void drawTimeBlocks(List<Map<String, Object>> list) {

		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		int characterWidth = windowManager.getDefaultDisplay().getWidth();
		windowManager.getDefaultDisplay().getHeight();

		// The strip is twice the screen width, and 24 hours are spread across it; a 720-px screen
		// gives 1440 px, 60 px per hour.
		characterWidth = characterWidth * 2;
		Log.d("flo",
				characterWidth
						+ "||"
						+ (int) ((characterWidth / 960f) * 200f));

		// Old blocks and the now marker are removed first, so each redraw for another date starts
		// empty.
		contentLayout.removeAllViewsInLayout();

		if (list != null && list.size() > 0) {
			for (Map<String, Object> map : list) {
				LinearLayout linearlayout = new LinearLayout(this);

				float start = (Float) map.get("start");
				float end = (Float) map.get("end");
				int color = (Integer) map.get("color");

				// Width and x come from decimal hours, with +0.5 for rounding: on a 1440-px strip,
				// 9.5 to 11.25 gives width (1.75/24)·1440 = 105 and x = (9.5/24)·1440 = 570.
				int width = (int) (((end - start) / 24) * characterWidth + 0.5f);
				int x = (int) ((start / 24) * characterWidth + 0.5f);

				Log.v("date", "" + start + " " + end + " " + width + " " + x);

				// Each block fills the layout's height at y 1; its x is set after the params are
				// built.
				AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
						width,
						AbsoluteLayout.LayoutParams.MATCH_PARENT,
						0, 1);
				params.x = x;
				linearlayout.setLayoutParams(params);
				Log.d("flo","color:"+color);
				// Colour types 0, 1 and 2 give green, orange and red; any other value leaves the
				// block without a background colour.
				switch(color){
				case 0:
					linearlayout.setBackgroundColor(Color.rgb(80, 186, 136));
					break;
				case 1:
					linearlayout.setBackgroundColor(Color.rgb(255, 133, 0));
					break;
				case 2:
					linearlayout.setBackgroundColor(Color.RED);
					break;
				}
				contentLayout.addView(linearlayout);
			}
		}
		// Only when the shown date is today, a 2-px blue line marks the current time as hour plus
		// minute/60, ignoring seconds; 14:45 gives 14.75 and x = 885 on a 1440-px strip.
		if(isToday()){
			SimpleDateFormat dataFormat = new SimpleDateFormat("HH-mm-ss");
			String currentDate = dataFormat.format(new Date(System.currentTimeMillis()));
			String[] temp = currentDate.split("-");
			float start = 0.0f;
			start = Integer.parseInt(temp[0]);
			start+=((float)Integer.parseInt(temp[1]))/60;
			int x = (int) ((start / 24) * characterWidth + 0.5f);
			LinearLayout linearlayout = new LinearLayout(this);
			AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
					2, AbsoluteLayout.LayoutParams.MATCH_PARENT, 0, 0);
			params.x = x;
			linearlayout.setLayoutParams(params);
			//设置浅蓝色
			linearlayout.setBackgroundColor(Color.rgb(18, 136, 235));
			contentLayout.addView(linearlayout);
		}
	}

	/*
	 * 将位图缩放到指定大小
	 */
	private Drawable scaleBitmap(Bitmap bitmap, int newWidth, int newHeight) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Log.d("flo", "info:" + width + "||" + height);
		Matrix matrix = new Matrix();

		// Each axis gets its own ratio, so the aspect ratio is not kept: 100×50 scaled to 200×200
		// uses factors 2 and 4.
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, width, height,
				matrix, true);

		return new BitmapDrawable(resizeBmp);
	}

	/**
	 * 绑定导航按钮事件
	 */
	private void bindNavButtons() {
		// plusButton was already given navClickListener in onCreate; that listener tells the
		// buttons apart by view id.
		leftDayButton.setOnClickListener(navClickListener);
		rightDayButton.setOnClickListener(navClickListener);
		nowButton.setOnClickListener(navClickListener);
		monthButton.setOnClickListener(navClickListener);
	}
	
	/**弹出日期选择对话框，选择后刷新当日日程*/
	public void dateChoice(View v){
		Calendar c = Calendar.getInstance();
		c.set(Calendar.YEAR, year);
		// Calendar months start at 0, so the stored 1-based month is lowered by one; onDateSet
		// adds one back to the picker's 0-based month.
		c.set(Calendar.MONTH, month - 1);
		c.set(Calendar.DAY_OF_MONTH, day);
		new DatePickerDialog(CalendarDayActivity.this, new DatePickerDialog.OnDateSetListener() {
			
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// The year parameter hides the field, so the field is written through the outer
				// instance; month and day below read the fields just set.
				CalendarDayActivity.this.year = year;
				CalendarDayActivity.this.month = monthOfYear + 1;
				CalendarDayActivity.this.day = dayOfMonth;
				Log.d("日式图中选择的时间", year+"-"+month+"-"+day);
				if(month<10){
					monthText.setText("0"+month);
				}else{
					monthText.setText(month+"");
				}
				if(day<10){
					dayText.setText("0"+day);
				}else{
					dayText.setText(day+"");
				}
				dateString = ScheduleDateUtil.getWeekdayName(year+"-"+month+"-"+day+" 00:00:00");
				weekText.setText(dateString);

				// Same redraw order as in onCreate, for the picked date.
				drawTimeBlocks(buildTimeBlocks(year+"", month+"",day+""));
				loadSchedules(year+"", month+"",day+"");
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
	}

	/**
	 * 各按钮点击事件
	 */
	private View.OnClickListener navClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.id_plus:
				Intent intent = new Intent();
				// scheduleDate holds the shown year, month, day and an empty fourth entry, rebuilt
				// by each loadSchedules call; an OK result from the add screen redraws this day in
				// onActivityResult.
				intent.putStringArrayListExtra("scheduleDate", scheduleDate);
				intent.setClass(CalendarDayActivity.this,
						ScheduleView.class);
				startActivityForResult(intent, RequestCodes.REQUEST_ADD_SCHEDULE);
				break;
			case R.id.leftday:// 前一天
				// shiftDate is called with 0 for the previous day; its "-"-separated result is
				// split, and the month and day pieces are shown exactly as returned, without the
				// padding code used on other paths.
				String lastDay = ScheduleDateUtil.shiftDate(year
						+ "-" + month + "-" + day, 0);
				dateString = ScheduleDateUtil
						.getWeekdayName(lastDay + " 00:00:00");

				String[] lastDayParts = lastDay.split("-");
				monthText.setText(lastDayParts[1]);
				dayText.setText(lastDayParts[2]);
				weekText.setText(dateString);

				// The fields take the shifted date so the next tap shifts from it; the redraw
				// below uses the same string pieces.
				year = Integer.parseInt(lastDayParts[0]);
				month = Integer.parseInt(lastDayParts[1]);
				day = Integer.parseInt(lastDayParts[2]);

				drawTimeBlocks(buildTimeBlocks(lastDayParts[0],
						lastDayParts[1], lastDayParts[2]));
				loadSchedules(lastDayParts[0], lastDayParts[1],
						lastDayParts[2]);
				break;
			case R.id.rightday:// 后一天
				// Same steps as the previous-day case, with 1 passed for the following day.
				String nextDay = ScheduleDateUtil.shiftDate(year
						+ "-" + month + "-" + day, 1);
				dateString = ScheduleDateUtil
						.getWeekdayName(nextDay + " 00:00:00");

				String[] nextDayParts = nextDay.split("-");
				monthText.setText(nextDayParts[1]);
				dayText.setText(nextDayParts[2]);
				weekText.setText(dateString);

				year = Integer.parseInt(nextDayParts[0]);
				month = Integer.parseInt(nextDayParts[1]);
				day = Integer.parseInt(nextDayParts[2]);

				drawTimeBlocks(buildTimeBlocks(nextDayParts[0],
						nextDayParts[1], nextDayParts[2]));
				loadSchedules(nextDayParts[0], nextDayParts[1],
						nextDayParts[2]);
				break;
			case R.id.nowday:
				// Resets to today with the same offsets as in onCreate.
				Date nowDate = new Date();
				int currentYear = nowDate.getYear() + 1900;
				int currentMonth = nowDate.getMonth() + 1;
				int currentDay = nowDate.getDate();

				if(currentMonth<10){
					monthText.setText("0"+currentMonth);
				}else{
					monthText.setText(currentMonth+"");
				}
				if(currentDay<10){
					dayText.setText("0"+currentDay);
				}else{
					dayText.setText(currentDay+"");
				}
				dateString = ScheduleDateUtil.getWeekdayName(currentYear+"-"+currentMonth+"-"+currentDay+" 00:00:00");
				weekText.setText(dateString);
				Log.d("不空","222222");
				year = currentYear;
				month = currentMonth;
				day = currentDay;
				Log.d("day是",currentYear+"-"+currentMonth+"-"+currentDay);

				drawTimeBlocks(buildTimeBlocks(year+"", month+"",day+""));
				loadSchedules(year+"", month+"",day+"");
				break;
			case R.id.monthbtn:
				// The date goes into the tag's month, day and hour slots as year, month and day;
				// onActivityResult reads the month view's reply back with the same layout under
				// request code 456.
				backDateTag.setMonth(year);
				backDateTag.setDay(month);
				backDateTag.setHour(day);
				Intent intent1 = new Intent();
				intent1.putExtra("sdtback", backDateTag);
				intent1.setClass(CalendarDayActivity.this,
						CalendarActivity.class);
				startActivityForResult(intent1, 456);
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// REQUEST_ADD_SCHEDULE is the add screen and REQUEST_EDIT_SCHEDULE the edit screen. On
		// RESULT_OK both redraw the currently shown day.
		if (requestCode == RequestCodes.REQUEST_ADD_SCHEDULE) {
			if (Activity.RESULT_OK == resultCode) {
				drawTimeBlocks(buildTimeBlocks(year+"", month+"",day+""));
				loadSchedules(year+"", month+"",day+"");
			}
		}
		if (requestCode == RequestCodes.REQUEST_EDIT_SCHEDULE) {
			if (Activity.RESULT_OK == resultCode) {
				drawTimeBlocks(buildTimeBlocks(year+"", month+"",day+""));
				loadSchedules(year+"", month+"",day+"");
			}
		}
		// Request code 456 is the month view, which returns the picked date under "sdtbackMonth".
		if (requestCode == 456) {
			if (Activity.RESULT_OK == resultCode) {
				// Back in day mode, the day button stays pressed and stops taking clicks.
				dayButton.setPressed(true);
				dayButton.setClickable(false);
				monthBackTag = (ScheduleDateTag) data.getExtras()
						.getSerializable("sdtbackMonth");
				if (backDateTag != null) {
					year = monthBackTag.getMonth();
					month = monthBackTag.getDay();
					day = monthBackTag.getHour();
					if(month<10){
						monthText.setText("0"+month);
					}else{
						monthText.setText(month+"");
					}
					if(day<10){
						dayText.setText("0"+day);
					}else{
						dayText.setText(day+"");
					}
					// Same header and redraw steps as after the date picker.
					dateString = ScheduleDateUtil.getWeekdayName(year+"-"+month+"-"+day+" 00:00:00");
					weekText.setText(dateString);

					drawTimeBlocks(buildTimeBlocks(year+"", month+"",day+""));
					loadSchedules(year+"", month+"",day+"");
				}
			}
		}
	}

	public void loadSchedules(String year, String month, String day) {
		backgroundLayout.setBackgroundColor(Color.WHITE);//在颜色刷新时回复原来颜色
		Log.d("查询日志",year+" "+month+" "+day);	
		//查询所有数据
		List<Integer> scheduleIdsListHour = new ArrayList<Integer>();
		ArrayList<ScheduleDateTag> scheduleTags = new ArrayList<ScheduleDateTag>();
		ArrayList<ScheduleDateTag> finalScheduleTags = new ArrayList<ScheduleDateTag>();
		
		ArrayList<ScheduleDateTag> tempScheduleTags = null;
		// Every stored tag is fetched, not only this day's; each is expanded for the shown year
		// and month, and the day is filtered afterwards.
		tempScheduleTags = scheduleManager.getAllScheduleTags();
		
		// With no stored tags, scheduleTags becomes null, which makes the id list null further
		// down and leads to the empty-list branch.
		if(tempScheduleTags == null){
			scheduleTags = null;
		}else{
			for(ScheduleDateTag dt : tempScheduleTags){
				Log.d("数据查询数据",dt.getSecond()+"-"+dt.getMonth()+"-"+dt.getDay()+dt.getHour()+dt.getMinute());
				// In the tags the generator returns, the hour slot is compared with the day of the
				// month and the minute slot is used as a schedule id, as the filter below shows.
				finalScheduleTags = scheduleQuery.generateSchedule(dt.getSecond(),dt.getMonth()+"",dt.getDay()+"",dt.getHour()+"",dt.getMinute(),Integer.parseInt(year),Integer.parseInt(month));
				for(ScheduleDateTag tdt : finalScheduleTags){
					scheduleTags.add(tdt);
					Log.d("day天数",tdt.getHour()+"");
				}
			}
		}
		if(scheduleTags != null){
			for(ScheduleDateTag dt : scheduleTags){
				// Keeps only tags whose hour slot equals the shown day; day "5" keeps tags with
				// hour 5, and their minute values are the ids loaded below.
				if(dt.getHour() == Integer.parseInt(day)){
					scheduleIdsListHour.add(dt.getMinute());
					Log.d("IDshi",dt.getMinute()+"");
				}
			}
		}else{
			scheduleIdsListHour = null;
		}

		// Year, month and day are stored as passed in, zero-padded when they come from the shift
		// buttons, followed by an empty string; the add and edit screens receive this list.
		scheduleDate = new ArrayList<String>();
		scheduleDate.add(year);
		scheduleDate.add(month);
		scheduleDate.add(day);
		scheduleDate.add("");
		//查询所有数据结束

		final List<HashMap<String, Object>> adapterData = new ArrayList<HashMap<String, Object>>();
		List<ScheduleVO> scheduleVOList = new ArrayList<ScheduleVO>();
		List<ScheduleVO> sortedScheList = null;
		if (scheduleIdsListHour != null && scheduleIdsListHour.size() > 0) {
			for (Integer id : scheduleIdsListHour) {
				currentSchedule = scheduleManager.getSchedule(this,
						id);
				
				scheduleVOList.add(currentSchedule);
			}
			// 按照长短日程排序
			sortedScheList = ScheduleSorter.groupByType(scheduleVOList);
			
			Date nowTime = new Date();		 
	        int minute = nowTime.getMinutes();
	         int hour = nowTime.getHours();
	         int second = nowTime.getSeconds();
	         //当前时间毫秒数
	        long longnowTime = hour*60*60*1000+minute*60*1000+second*1000;
			if(sortedScheList != null ){				
				for (ScheduleVO scheduleVO : sortedScheList) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					// The value stored under "id" is parsed back and loaded with getSchedule when
					// the row is tapped.
					map.put("id", scheduleVO.getStartHour()+"");
					int flag = scheduleVO.getType();
					long scheduleIdHour = 0L;
					// Type 0 rows show "全天" with the red clock and timeFlag "2"; other types
					// compare their start time with now.
					if(flag == 0){
						map.put("time", "全天");
						Log.d("红色","红色");
						map.put("clock", BitmapFactory.decodeResource(getResources(),
								R.drawable.pwp_timered));
						map.put("timeFlag", "2");
					}else{
						map.put("time", scheduleVO.getTimeText());
						Log.d("日程时间", scheduleVO.getTimeText());
						// 时 and 分 become "-" before the split, and trailing empty pieces are
						// dropped, so "14时30分" gives 14 and 30, that is 52,200,000 ms, while "9时"
						// gives only 9 hours.
						String[] t = scheduleVO.getTimeText().replace("时", "-").replace("分", "-").split("-");
						if(t.length==1){
							scheduleIdHour = (Integer.parseInt(t[0]) * 60 * 60 * 1000);
						} 
						if(t.length==2){
							scheduleIdHour = (Integer.parseInt(t[0]) * 60 * 60 * 1000) + (Integer.parseInt(t[1]) * 60 * 1000);
						}
						// A start later than now gets the green clock and timeFlag "0", otherwise
						// orange and "1"; text with three or more pieces leaves the value at 0,
						// which is never later than now.
						if(scheduleIdHour>longnowTime){
							map.put("clock", BitmapFactory.decodeResource(getResources(),
									R.drawable.pwp_timegreen));
							map.put("timeFlag", "0");
						}else{
							map.put("clock", BitmapFactory.decodeResource(getResources(),
									R.drawable.pwp_timeorange));
							map.put("timeFlag", "1");
						}
						
					}
					
					Log.d("flag的标签", flag+"");
					map.put("flag", ""+flag);
					map.put("title", scheduleVO.getTitle());
					adapterData.add(map);
				}
			}
			
			final ScheduleListAdapter adapter = new ScheduleListAdapter(this,
					adapterData);
			scheduleList.setAdapter(adapter);

			// The handler reads the adapterData built in this call, so positions match the adapter
			// just set; the tapped schedule is reloaded and sent with scheduleDate to the edit
			// screen, whose OK result redraws the day.
			scheduleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View itemView,
								int position, long rowId) {
							HashMap<String, Object> item = adapterData.get(position);
							Log.d("item",position+"");
							int id = Integer.parseInt(item.get("id").toString());
							Log.d("点中的ID是", "" + id);
							currentSchedule = scheduleManager.getSchedule(CalendarDayActivity.this, id);
							Intent intent = new Intent();
							if (scheduleDate != null) {
								intent.putStringArrayListExtra("scheduleDate",
										scheduleDate);
							}

							intent.setClass(CalendarDayActivity.this,
									ScheduleEditView.class);
							intent.putExtra("scheduleVO", currentSchedule);
							startActivityForResult(intent, RequestCodes.REQUEST_EDIT_SCHEDULE);
						}
					});
		} else {
			// An empty adapter replaces the previous day's rows.
			backgroundLayout.setBackgroundColor(Color.WHITE);//需要用颜色刷新
			adapterData.clear();
			final ScheduleListAdapter adapter = new ScheduleListAdapter(this,
					adapterData);
			scheduleList.setAdapter(adapter);
		}
	}

	/**
	 * The buttons here are wired to navClickListener and dateChoiceListener, so this handler has
	 * no work of its own.
	 */
	@Override
	public void onClick(View onclick) {
	}
}
