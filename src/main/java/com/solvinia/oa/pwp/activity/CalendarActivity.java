/*
 * Shows a month calendar grid and, below it, the list of schedules that fall on one chosen day for
 * the logged-in user. Month changes come from flings, the arrow buttons, the today button and the
 * date pickers. Each of these builds a fresh GridView through rebuildGrid, gives it a new
 * CalendarAdapter, adds it to the ViewFlipper beside the old grid, animates the swap and then
 * removes the old grid. The current, display and today date fields are shared state that each path
 * updates, and the highlighted cell position is written to the MyApplication singleton after
 * resetting it. loadSchedules expands every stored schedule tag for the requested date and fills
 * the list. Tapping an entry or the add button opens an edit or add screen, and the result comes
 * back through onActivityResult, which reloads the list.
 */
package com.solvinia.oa.pwp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.solvinia.android.ui.ActSolviniaFragmentBase;
import com.solvinia.common.ActivityStack;
import com.solvinia.oa.pwp.adapter.CalendarAdapter;
import com.solvinia.oa.pwp.adapter.ScheduleListAdapter;
import com.solvinia.oa.pwp.calendar.CalendarHelper;
import com.solvinia.oa.pwp.data.ScheduleDao;
import com.solvinia.oa.pwp.data.ScheduleSorter;
import com.solvinia.oa.pwp.query.RequestCodes;
import com.solvinia.oa.pwp.query.ScheduleGenerator;
import com.solvinia.oa.pwp.session.LoginInfoUtils;
import com.solvinia.oa.pwp.vo.MyApplication;
import com.solvinia.oa.pwp.vo.ScheduleDateTag;
import com.solvinia.oa.pwp.vo.ScheduleVO;
import com.huhoochat.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Acts as its own OnGestureListener, so the GestureDetector built in onCreate calls onFling here.
 * Its onClick and onLongClick expect views whose tag is a ScheduleVO.
 */
public class CalendarActivity extends ActSolviniaFragmentBase implements OnGestureListener, OnClickListener,
		OnLongClickListener {
	/**
	 * Static, so both values are shared by every instance and outlive a recreated activity. They
	 * go to CalendarAdapter as offsets and are added to displayYear and displayMonth when stepping
	 * months. The today, date-picker and restart paths save the old values, which choose an
	 * animation direction, and then reset both to zero.
	 */
	private static int pendingYearShift = 0;

	private static int pendingMonthShift = 0;

	private ViewFlipper flipper = null;
	private GestureDetector gestureDetector = null;
	private CalendarAdapter calendarAdapter = null;
	private GridView gridView = null;
	private TextView titleView = null;
	private Drawable backgroundDrawable = null;
	// 定义日期的变量
	private int currentYear = 0;
	/**
	 * currentYear, currentMonth and currentDay hold the date in focus. Month stepping, the date
	 * picker, grid taps and returned results all overwrite them.
	 */
	private int currentMonth = 0;
	private int currentDay = 0;
	/**
	 * Fixed at construction to the device date and used to decide whether a date is today, which
	 * stores the highlight index -1.
	 */
	private int todayYear = 0;
	private int todayMonth = 0;
	private int todayDay = 0;

	/**
	 * Text of the form year-month-day without leading zeros. rebuildGrid and onRestart split it on
	 * '-' and read three parts, so every assignment must keep all three.
	 */
	private String currentDateText = "";
	private Date now = null;

	private ScheduleDao scheduleRepository = null;
	private Button todayButton = null;
	private Button dayButton = null;
	private Button monthButton = null;
	private Button addButton = null;
	private ListView scheduleList = null;
	private ScheduleVO selectedSchedule;
	private ScheduleVO longPressedSchedule;
	/**
	 * Four strings, in the order year, month, day and weekday label. It is rebuilt by
	 * loadSchedules and by grid taps and handed to the add and edit screens as the "scheduleDate"
	 * extra.
	 */
	private ArrayList<String> selectedDateParts;
	private Dialog dialog;
	// 获取点击的时间

	private ScheduleDateTag pickedDate = new ScheduleDateTag();

	/**
	 * Shared instance whose generateScheduleWithDay expands each stored tag into its occurrences
	 * for the date that loadSchedules queries.
	 */
	ScheduleGenerator scheduleFinder = ScheduleGenerator.getInstance();

	// 返回点击的日期
	private ScheduleDateTag returnedDate = null;

	private ImageButton prevMonthButton = null;

	private ImageButton nextMonthButton = null;
	/**
	 * Grid position highlighted last. The grid click handler resets that cell to white before
	 * highlighting the new one.
	 */
	int selectedPosition = 0;

	/** 日历辅助类 **/
	private CalendarHelper lunarCalendar = null;

	// 获得的显示的日期
	private int displayYear = 0;
	/**
	 * displayYear and displayMonth name the month whose grid is on screen. Month stepping derives
	 * the next or previous month from them together with currentYear, and grid taps use them to
	 * find where the month's days start and end.
	 */
	private int displayMonth = 0;
	/**
	 * Read from the "sdtback" extra, whose month, day and hour fields carry the year, month and
	 * day. backYear, backMonth and backDay copy them; they stay 0 when the extra is absent.
	 */
	private ScheduleDateTag backDate = null;
	/**
	 * Sent back to the caller by the day button, using the same layout: month holds the year, day
	 * holds the month, and hour holds the day.
	 */
	private ScheduleDateTag resultDate = null;
	private int backYear = 0;
	private int backMonth = 0;
	private int backDay = 0;
	private MyApplication app = null;
	/**
	 * loadSchedules repaints this container white on every call.
	 */
	public LinearLayout monthContainer = null;

	/**
	 * Splits the formatted date into three parts, so text such as Y-3-5 gives month 3 and day 5.
	 * The same numbers seed the current, today and display fields.
	 */
	public CalendarActivity() {
		now = new Date();
		// 获得年月日的时间
		currentDateText = new SimpleDateFormat("yyyy-M-d", Locale.CHINA).format(now);
		currentYear = Integer.parseInt(currentDateText.split("-")[0]);
		currentMonth = Integer.parseInt(currentDateText.split("-")[1]);
		currentDay = Integer.parseInt(currentDateText.split("-")[2]);

		todayYear = Integer.parseInt(currentDateText.split("-")[0]);
		todayMonth = Integer.parseInt(currentDateText.split("-")[1]);
		todayDay = Integer.parseInt(currentDateText.split("-")[2]);

		displayYear = Integer.parseInt(currentDateText.split("-")[0]);
		displayMonth = Integer.parseInt(currentDateText.split("-")[1]);

		// The tag stores the year in its month field, the month in its day field and the day in
		// its hour field, the same layout used for "sdtback".
		pickedDate.setMonth(currentYear);
		pickedDate.setDay(currentMonth);
		pickedDate.setHour(currentDay);

		// 初始化日历辅助类
		lunarCalendar = new CalendarHelper();
	}

	/** 直接显示日历的显示 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.oa_view_pwp_rili);
		// Registering here lets the title back button close this screen through
		// ActivityStack.popActivity.
		ActivityStack.getInstance().addActivity(this);
		// 加载数据库
		scheduleRepository = new ScheduleDao(this, LoginInfoUtils.getLoginJid(this));
		monthContainer = (LinearLayout) findViewById(R.id.laybackmonth);
		prevMonthButton = (ImageButton) findViewById(R.id.leftmonth);
		// One listener dispatches on view id for the arrows, today, add and day buttons. The month
		// button gets no listener and is only kept looking pressed here and in onResume.
		prevMonthButton.setOnClickListener(buttonClickListener);

		nextMonthButton = (ImageButton) findViewById(R.id.rightmonth);
		nextMonthButton.setOnClickListener(buttonClickListener);

		scheduleList = (ListView) findViewById(R.id.lVCalendar);

		// 加载按钮
		todayButton = (Button) findViewById(R.id.nowday);
		todayButton.setOnClickListener(buttonClickListener);

		dayButton = (Button) findViewById(R.id.dayri);
		dayButton.setOnClickListener(buttonClickListener);

		monthButton = (Button) findViewById(R.id.monthri);
		monthButton.setPressed(true);
		monthButton.setTextColor(getResources().getColor(R.color.white));
		addButton = (Button) findViewById(R.id.add);
		addButton.setOnClickListener(buttonClickListener);

		// title返回按钮的监听
		findViewById(R.id.id_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityStack.getInstance().popActivity();
			}
		});

		// 获得一个手势监听器
		gestureDetector = new GestureDetector(this);
		flipper = (ViewFlipper) this.findViewById(R.id.flipper);

		// Starts the flipper empty so that it holds only the grid added below. Later swaps rely on
		// that old grid sitting at index 0.
		flipper.removeAllViews();

		resultDate = new ScheduleDateTag();

		// 获得返回的时间
		backDate = (ScheduleDateTag) getIntent().getExtras().getSerializable("sdtback");

		// getExtras must be non-null here. When "sdtback" is present, the focus moves to its date
		// and currentDateText is rewritten, so rebuildGrid lists that day's schedules.
		if (backDate != null) {
			backYear = backDate.getMonth();
			backMonth = backDate.getDay();
			backDay = backDate.getHour();
			currentYear = backYear;
			currentMonth = backMonth;
			currentDateText = backYear + "-" + backMonth + "-" + backDay;
		}

		// Built before displayYear, displayMonth and currentDay are copied from the back date,
		// using the static shifts together with that date.
		calendarAdapter = new CalendarAdapter(this, this, getResources(), pendingYearShift, pendingMonthShift,
				backYear, backMonth, backDay);
		// 当前的日期

		displayYear = backYear;
		displayMonth = backMonth;
		currentDay = backDay;
		// Returning to today stores index -1. Any other date stores its cell position from
		// getDayPosition.
		if (displayYear == todayYear && displayMonth == todayMonth && currentDay == todayDay) {
			MyApplication.resetInstance();
			app = MyApplication.getInstance();
			app.setIndex(-1);

		} else {
			int position = getDayPosition(backYear, backMonth, backDay);
			MyApplication.resetInstance();
			app = MyApplication.getInstance();
			app.setIndex(position);
		}

		// Must run before setAdapter and addView, because it replaces the gridView field with a
		// new instance. It also fills the list for currentDateText.
		rebuildGrid();
		gridView.setAdapter(calendarAdapter);

		flipper.addView(gridView);

		titleView = (TextView) this.findViewById(R.id.toptext);
		// 更新到标题中
		updateTitle(titleView);
	}

	@Override
	public void onResume() {
		super.onResume();
		// 月份背景设置
		monthButton.setPressed(true);

	}


	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// A horizontal drag of more than 50 pixels changes the month. For example, a drag from x
		// 300 to x 200 gives 100, which is more than 50, so the next month is shown. A drag from
		// 200 to 300 gives -100, so the previous month is shown. Anything smaller returns false
		// and is left unhandled.
		boolean temp = true;
		if (e1.getX() - e2.getX() > 50) {
			showNextMonth();
		} else if (e1.getX() - e2.getX() < -50) {
			showPreviousMonth();
		} else {
			temp = false;
		}
		return temp;
	}

	// 获取点击位置的坐标
	public int getDayPosition(int year, int month, int day) {
		// Maps a day to its grid position. The first weekday of the month plus 7 gives the cell of
		// day 1, and later days follow in order. For example, a first weekday of 3 puts day 1 at
		// cell 10 and day 15 at cell 24.
		int jumpYear = year;
		int jumpMonth = month;
		boolean leapYear = lunarCalendar.isLeapYear(jumpYear); // 是否为闰年
		lunarCalendar.getDaysInMonth(leapYear, jumpMonth);

		int weekDay = lunarCalendar.getFirstDayOfWeek(jumpYear, jumpMonth);

		int start = weekDay + 7;

		Log.d("涂色的开始", "" + start);

		return start + day - 1;
	}

	// 显示前一个月
	public void showPreviousMonth() {
		// The new adapter receives the month still shown plus an offset of -1. displayYear and
		// displayMonth are moved back only after the swap, so this order must be kept.
		rebuildGrid();
		calendarAdapter = new CalendarAdapter(this, this, getResources(), -1, 0, displayYear, displayMonth, currentDay);

		gridView.setAdapter(calendarAdapter);
		updateTitle(titleView);
		// With two children, showPrevious wraps from index 0 to index 1 just as showNext does, so
		// the new grid is shown either way. Only the animation direction differs, and removing
		// index 0 leaves one child.
		flipper.addView(gridView, 1);
		flipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_in));
		flipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_out));
		flipper.showPrevious();
		flipper.removeViewAt(0);

		// Month arithmetic on a 1 to 12 scale, based on currentYear, which equals displayYear
		// before the call. For example, month 5 of year Y becomes 4, so the year stays Y.
		displayYear = displayYear + pendingYearShift;
		displayMonth = displayMonth + pendingMonthShift - 1;
		if (displayMonth > 0) {
			if (displayMonth % 12 == 0) {
				displayYear = currentYear + displayMonth / 12 - 1;
				displayMonth = 12;
			} else {
				displayYear = currentYear + displayMonth / 12;
				displayMonth = displayMonth % 12;
			}
		} else {
			// Reached only when the month drops to 0, coming from January. The year becomes
			// currentYear - 1 + 0 and the month becomes 12 + 0 = 12, so January of year Y goes to
			// December of year Y-1.
			displayYear = currentYear - 1 + displayMonth / 12;
			displayMonth = 12 + displayMonth % 12;
			if (displayMonth % 12 == 0) {

			}

		}

		// Copying back keeps currentYear equal to displayYear, which the next step's arithmetic
		// depends on.
		currentYear = displayYear;
		currentMonth = displayMonth;
		currentDay = currentDay;
		Log.d("原始日期", "**" + currentMonth + "**" + todayMonth);

		Log.d("跳转后的年份1", displayYear + "-" + displayMonth + ":-1");
		// After a month step, the highlight and the list both move to day 1 of the new month.
		int position = getDayPosition(currentYear, currentMonth, 1);

		MyApplication.resetInstance();
		app = MyApplication.getInstance();
		app.setIndex(position);
		loadSchedules(String.valueOf(currentYear), String.valueOf(currentMonth), "1", "");
	}

	// 显示后一个月
	public void showNextMonth() {
		rebuildGrid();
		// Mirrors showPreviousMonth with an offset of +1 and animations that push left.
		calendarAdapter = new CalendarAdapter(this, this, getResources(), 1, 0, displayYear, displayMonth, currentDay);
		gridView.setAdapter(calendarAdapter);
		updateTitle(titleView);
		flipper.addView(gridView, 1);
		flipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));
		flipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_out));
		flipper.showNext();
		flipper.removeViewAt(0);

		displayYear = displayYear + pendingYearShift;
		// For example, month 12 of year Y becomes 13. Since 13 % 12 is 1, the year becomes
		// currentYear + 13 / 12 = Y+1 and the month becomes 1. A result of exactly 12 takes the
		// first branch: month 12 with no year change.
		displayMonth = displayMonth + pendingMonthShift + 1;
		if (displayMonth > 0) {
			if (displayMonth % 12 == 0) {
				displayYear = currentYear + displayMonth / 12 - 1;
				displayMonth = 12;
			} else {
				displayYear = currentYear + displayMonth / 12;
				displayMonth = displayMonth % 12;
			}
		} else {
			displayYear = currentYear - 1 + displayMonth / 12;
			displayMonth = 12 + displayMonth % 12;
			if (displayMonth % 12 == 0) {

			}
		}
		currentYear = displayYear;
		currentMonth = displayMonth;
		currentDay = currentDay;
		Log.d("跳转后的年份2", displayYear + "-" + displayMonth + ":1");

		int position = getDayPosition(currentYear, currentMonth, 1);
		MyApplication.resetInstance();
		app = MyApplication.getInstance();
		app.setIndex(position);
		loadSchedules(String.valueOf(currentYear), String.valueOf(currentMonth), "1", "");
	}

	private OnClickListener buttonClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.nowday:
				// The old shifts are saved before the reset so that they can choose the slide
				// direction: a positive month shift, or a positive year shift with no month shift,
				// slides left, and other nonzero cases slide right.
				int currentyear = pendingYearShift;
				int currentmonth = pendingMonthShift;
				pendingYearShift = 0;
				pendingMonthShift = 0;
				rebuildGrid();

				currentYear = todayYear;
				currentMonth = todayMonth;
				currentDay = todayDay;
				calendarAdapter = new CalendarAdapter(CalendarActivity.this, CalendarActivity.this, getResources(),
						pendingYearShift, pendingMonthShift, currentYear, currentMonth, currentDay);

				gridView.setAdapter(calendarAdapter);
				updateTitle(titleView);
				flipper.addView(gridView, 1);

				// When both saved shifts are zero, the flipper only drops the old grid, so the new
				// one appears without animation.
				if (currentyear == 0 && currentmonth == 0) {
				} else {
					if (currentmonth == 0 && currentyear > 0) {
						flipper.setInAnimation(AnimationUtils.loadAnimation(CalendarActivity.this, R.anim.push_left_in));
						flipper.setOutAnimation(AnimationUtils.loadAnimation(CalendarActivity.this, R.anim.push_left_out));
						flipper.showNext();
					} else if (currentmonth > 0) {
						flipper.setInAnimation(AnimationUtils.loadAnimation(CalendarActivity.this, R.anim.push_left_in));
						flipper.setOutAnimation(AnimationUtils.loadAnimation(CalendarActivity.this, R.anim.push_left_out));
						flipper.showNext();
					} else {
						flipper.setInAnimation(AnimationUtils.loadAnimation(CalendarActivity.this, R.anim.push_right_in));
						flipper.setOutAnimation(AnimationUtils.loadAnimation(CalendarActivity.this, R.anim.push_right_out));
						flipper.showPrevious();
					}
				}
				flipper.removeViewAt(0);
				displayYear = todayYear;
				displayMonth = todayMonth;
				Log.d("今天", displayYear + "-" + displayMonth);
				// Unlike month stepping, this lists today's own schedules rather than those of day
				// 1.
				loadSchedules(String.valueOf(todayYear), String.valueOf(todayMonth), String.valueOf(todayDay), "");
				break;

			case R.id.add:
				Intent intent = new Intent();
				// The result comes back in onActivityResult under REQUEST_ADD_SCHEDULE.
				intent.putStringArrayListExtra("scheduleDate", selectedDateParts);
				intent.setClass(CalendarActivity.this, ScheduleView.class);
				startActivityForResult(intent, RequestCodes.REQUEST_ADD_SCHEDULE);
				break;

			// 完成日历的控制
			case R.id.leftmonth:
				showPreviousMonth();
				break;
			case R.id.rightmonth:

				showNextMonth();
				break;
			case R.id.dayri:
				Intent dayIntent = new Intent();
				// The year and month are compared. When they match, the current day is
				// returned; otherwise day 1 of the shown month is returned.
				if (backYear == displayYear && backMonth == displayMonth) {
					resultDate.setMonth(backYear);
					resultDate.setDay(backMonth);
					resultDate.setHour(currentDay);
				} else {
					resultDate.setMonth(displayYear);
					resultDate.setDay(displayMonth);
					resultDate.setHour(1);
				}
				// If the month on screen is the month that arrived in "sdtback", the focused day
				// is returned. For any other month, day 1 of the month on screen is returned.
				dayIntent.putExtra("sdtbackMonth", resultDate);
				setResult(Activity.RESULT_OK, dayIntent);
				finish();
				break;
			case R.id.id_back:
				finish();
				break;
			}
		}
	};

	// 选择日历的跳转
	public void dateChoice(View view) {
		// Opens a date picker seeded with the focused date; the month is passed zero-based, so
		// currentMonth - 1. The View parameter is not used.
		new DatePickerDialog(this, new OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// Years outside 1901 to 2049 only show an error dialog and leave the grid and the
				// fields unchanged.
				if ((year >= 1901) && (year <= 2049)) {
					rebuildGrid();

					// This adapter constructor takes the chosen year, month and day directly
					// instead of shifts. monthOfYear from the picker is zero-based, hence the + 1.
					calendarAdapter = new CalendarAdapter(CalendarActivity.this, CalendarActivity.this, getResources(),
							year, monthOfYear + 1, dayOfMonth);
					gridView.setAdapter(calendarAdapter);
					updateTitle(titleView);
					flipper.addView(gridView, 1);

					if (year == currentYear && monthOfYear + 1 == currentMonth) {
					}
					// Compared before currentYear and currentMonth are overwritten. A later year,
					// or a later month in the same year, slides left; an earlier or equal month
					// slides right.
					if ((year == currentYear && monthOfYear + 1 > currentMonth) || year > currentYear) {
						flipper.setInAnimation(AnimationUtils.loadAnimation(CalendarActivity.this, R.anim.push_left_in));
						flipper.setOutAnimation(AnimationUtils.loadAnimation(CalendarActivity.this, R.anim.push_left_out));
						flipper.showNext();
					} else {
						flipper.setInAnimation(AnimationUtils.loadAnimation(CalendarActivity.this, R.anim.push_right_in));
						flipper.setOutAnimation(AnimationUtils.loadAnimation(CalendarActivity.this, R.anim.push_right_out));
						flipper.showPrevious();
					}
					flipper.removeViewAt(0);
					currentYear = year;
					currentMonth = monthOfYear + 1;
					currentDay = dayOfMonth;
					Log.d("选择跳转的日期", currentYear + "-" + currentMonth + "-" + currentDay);
					displayYear = currentYear;
					displayMonth = currentMonth;
					pendingYearShift = 0;
					pendingMonthShift = 0;
					// Highlights and lists the picked day itself rather than day 1.
					int position = getDayPosition(currentYear, currentMonth, currentDay);
					MyApplication.resetInstance();
					app = MyApplication.getInstance();
					app.setIndex(position);

					loadSchedules(String.valueOf(currentYear), String.valueOf(currentMonth), String.valueOf(currentDay), "");
				} else {
					new AlertDialog.Builder(CalendarActivity.this).setTitle("错误日期").setMessage("跳转日期范围(1901/1/1-2049/12/31)")
							.setPositiveButton("确认", null).show();
				}
			}
		}, currentYear, currentMonth - 1, currentDay).show();
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Menu item 1 jumps to today and item 2 opens a date picker. Unlike the today button and
		// dateChoice, these paths leave displayYear, displayMonth, the highlight index and the
		// list as they were.
		switch (item.getItemId()) {
		case 1:
			int currentyear = pendingYearShift;
			int currentmonth = pendingMonthShift;
			pendingYearShift = 0;
			pendingMonthShift = 0;
			rebuildGrid();
			currentYear = todayYear;
			currentMonth = todayMonth;
			currentDay = todayDay;
			calendarAdapter = new CalendarAdapter(this, this, getResources(), pendingYearShift, pendingMonthShift,
					currentYear, currentMonth, currentDay);
			gridView.setAdapter(calendarAdapter);
			updateTitle(titleView);
			flipper.addView(gridView, 1);
			if (currentyear == 0 && currentmonth == 0) {
			} else {
				if (currentmonth == 0 && currentyear > 0) {
					flipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));
					flipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_out));
					flipper.showNext();
				} else if (currentmonth > 0) {
					flipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));
					flipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_out));
					flipper.showNext();
				} else {
					flipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_in));
					flipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_out));
					flipper.showPrevious();
				}
			}
			flipper.removeViewAt(0);
			break;
		case 2:
			new DatePickerDialog(this, new OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					if ((year >= 1901) && (year <= 2049)) {
						rebuildGrid();
						calendarAdapter = new CalendarAdapter(CalendarActivity.this, CalendarActivity.this,
								getResources(), year, monthOfYear + 1, dayOfMonth);
						gridView.setAdapter(calendarAdapter);
						updateTitle(titleView);
						flipper.addView(gridView, 1);
						if (year == currentYear && monthOfYear + 1 == currentMonth) {
						}
						if ((year == currentYear && monthOfYear + 1 > currentMonth) || year > currentYear) {
							flipper.setInAnimation(AnimationUtils.loadAnimation(CalendarActivity.this,
									R.anim.push_left_in));
							flipper.setOutAnimation(AnimationUtils.loadAnimation(CalendarActivity.this,
									R.anim.push_left_out));
							flipper.showNext();
						} else {
							flipper.setInAnimation(AnimationUtils.loadAnimation(CalendarActivity.this,
									R.anim.push_right_in));
							flipper.setOutAnimation(AnimationUtils.loadAnimation(CalendarActivity.this,
									R.anim.push_right_out));
							flipper.showPrevious();
						}
						flipper.removeViewAt(0);
						currentYear = year;
						currentMonth = monthOfYear + 1;
						currentDay = dayOfMonth;
						System.out.println(currentYear + "-" + currentMonth + "-" + currentDay);

						pendingYearShift = 0;
						pendingMonthShift = 0;
					} else {
						new AlertDialog.Builder(CalendarActivity.this).setTitle("错误日期").setMessage("跳转日期范围(1901/1/1-2049/12/31)")
								.setPositiveButton("确认", null).show();
					}
				}
			}, currentYear, currentMonth - 1, currentDay).show();
			break;
		}
		return super.onMenuItemSelected(featureId, item);
	}

	// 获得返回的数据,并将数据转化为时间并更新日历
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For this request code, only currentDateText takes the returned "sdtback" date, with
		// month, day and hour read as year, month and day. onRestart redraws the grid from that
		// text.
		if (requestCode == 111 && resultCode == RESULT_OK) {
			returnedDate = (ScheduleDateTag) data.getExtras().getSerializable("sdtback");
			if (returnedDate != null) {
				currentDateText =
					returnedDate.getMonth() + "-" +
							returnedDate.getDay() + "-" +
								returnedDate.getHour();
			}
		}
		// 123 is the request code used when a list entry opens ScheduleEditView. On return, the
		// highlight is recomputed and the focused day's list is reloaded.
		if (requestCode == 123 && resultCode == RESULT_OK) {
			Log.d("修改页面时间", currentDay + "");
			if (currentYear == todayYear && currentMonth == todayMonth && currentDay == todayDay) {
				MyApplication.resetInstance();
				app = MyApplication.getInstance();
				app.setIndex(-1);
			} else {
				int position = getDayPosition(currentYear, currentMonth, currentDay);
				MyApplication.resetInstance();
				app = MyApplication.getInstance();
				app.setIndex(position);
			}
			loadSchedules(String.valueOf(currentYear), String.valueOf(currentMonth), String.valueOf(currentDay), "");

		}
		// On return from ScheduleView, the "monthAdd" tag (year, month and day in their own
		// fields) becomes the current date text and its schedules are shown. data must carry this
		// extra on RESULT_OK.
		if (requestCode == RequestCodes.REQUEST_ADD_SCHEDULE && resultCode == RESULT_OK) {

			ScheduleDateTag sdtback = (ScheduleDateTag) data.getExtras().getSerializable("monthAdd");
			int backYears = sdtback.getYear();
			int backMoths = sdtback.getMonth();
			int backDays = sdtback.getDay();
			currentDateText = backYears + "-" + backMoths + "-" + backDays;
			// The same rule as in onCreate: a returned date equal to today stores index -1, and
			// any other date stores its cell position.
			if (backYears == todayYear && backMoths == todayMonth && backDays == todayDay) {
				MyApplication.resetInstance();
				app = MyApplication.getInstance();
				app.setIndex(-1);
			} else {
				int position = getDayPosition(backYears, backMoths, backDays);
				MyApplication.resetInstance();
				app = MyApplication.getInstance();
				app.setIndex(position);
			}
			loadSchedules(String.valueOf(backYears), String.valueOf(backMoths), String.valueOf(backDays), "");
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that reach the activity itself also go to the detector, so a fling outside the
		// grid changes the month too.
		return this.gestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	public void updateTitle(TextView view) {
		// The first part of the title is built from the adapter's year and month. When
		// getSolarTerm is non-empty, it is added between a leading 闰 and a trailing 月. The lunar
		// date and festival values follow, so updateTitle must run after calendarAdapter is
		// replaced.
		StringBuffer textDate = new StringBuffer();
		textDate.append(calendarAdapter.getYear()).append("年").append(calendarAdapter.getMonth()).append("月")
				.append("\t");

		if (!calendarAdapter.getSolarTerm().equals("") && calendarAdapter.getSolarTerm() != null) {
			textDate.append("闰").append(calendarAdapter.getSolarTerm()).append("月").append("\t");
		}

		textDate.append(calendarAdapter.getLunarDate()).append("年").append("(").append(calendarAdapter.getFestival())
				.append("年)");

		view.setText(textDate);
		view.setTextColor(Color.rgb(102, 102, 102));

		view.setTypeface(Typeface.DEFAULT_BOLD);
	}

	private void rebuildGrid() {

		// Each call makes a new GridView, so callers must set the adapter and add it to the
		// flipper afterward.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();

		display.getHeight();
		gridView = new GridView(this);
		gridView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,
				AbsListView.LayoutParams.FILL_PARENT));
		gridView.setNumColumns(7);
		// Seven columns, each one seventh of the screen width plus one pixel. For example, a width
		// of 1080 gives 1080 / 7 + 1 = 155.
		gridView.setColumnWidth(width / 7 + 1);
		gridView.setGravity(Gravity.CENTER_VERTICAL);
		// A transparent selector leaves the highlighting to the click handler, which paints the
		// backgrounds itself.
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

		// Load schedules.
		loadSchedules(currentDateText.split("-")[0], currentDateText.split("-")[1], currentDateText.split("-")[2], "");

		// 触摸开始滑动

		gridView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Forwarding grid touches to the detector lets a fling over the grid trigger
				// onFling, since the grid otherwise handles the touches itself.
				return CalendarActivity.this.gestureDetector.onTouchEvent(event);
			}
		});

		gridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// 点击任何一条，都会令之前选中的日期高亮背景失效。
				Log.d("数量是多少", parent.getCount() + "");
				Log.d("改变背景颜色", position + "-" + selectedPosition);
				// getChildAt counts visible children. Each pass paints the tapped cell, stores its
				// position as the highlight index and whitens the old one; every other child is
				// set to white.
				for (int i = 0; i < parent.getCount(); i++) {
					View clickedView = parent.getChildAt(position);
					View childView = parent.getChildAt(i);
					View previousView = parent.getChildAt(selectedPosition);
					if (position == i) {

						// 选中的日期设置背景
						selectedPosition = position;
						if (clickedView != null) {
							clickedView.setBackgroundColor(getResources().getColor(R.color.back_title));
						}
						app = MyApplication.getInstance();
						app.setIndex(position);

						if (previousView != null) {
							previousView.setBackgroundColor(Color.rgb(255, 255, 255));
						}

					} else {
						if (childView != null) {
							childView.setBackgroundColor(Color.rgb(255, 255, 255));
						}
					}
				}
				calendarAdapter.notifyDataSetChanged();
				// start is day 1's cell and blur is the last day's cell. For example, a 30-day
				// month starting on weekday 3 gives start 10 and blur 30 + 3 + 7 - 1 = 39. A tap
				// before 10 steps back one month, and a tap after 39 steps forward one.
				boolean isLeaps = lunarCalendar.isLeapYear(displayYear); // 是否为闰年
				int daysOfMonths = lunarCalendar.getDaysInMonth(isLeaps, displayMonth);
				int weeks = lunarCalendar.getFirstDayOfWeek(displayYear, displayMonth);
				// 起始点
				int start = weeks + 7;
				// 当月最后一天的位置
				int blur = daysOfMonths + weeks + 7 - 1;
				Log.d("点击事件的日期", displayYear + "-" + displayMonth);
				Log.d("点击事件的position", start + "-" + blur);
				if (position < start) {
					showPreviousMonth();
				}
				if (position > blur) {
					showNextMonth();
				}
				// 计算日期。

				int startPosition = calendarAdapter.getFirstDayIndex();
				int endPosition = calendarAdapter.getLastDayIndex();
				// Only cells the adapter reports as inside the month's own day range update the
				// focus and the list.
				if ((startPosition <= position) && (position <= endPosition)) {
					// A cell's text holds the day number before the first '.', so a text like 15.x
					// yields day 15.
					String scheduleDay = calendarAdapter.getCell(position);
					// 日(天)
					String day = scheduleDay.split("\\.")[0];
					// 年
					String year = calendarAdapter.getYear();
					// 月
					String month = calendarAdapter.getMonth();

					// The same field layout as elsewhere: month holds the year, day holds the
					// month, and hour holds the day.
					pickedDate.setMonth(Integer.parseInt(year));
					pickedDate.setDay(Integer.parseInt(month));
					pickedDate.setHour(Integer.parseInt(day));

					currentYear = Integer.parseInt(year);
					currentMonth = Integer.parseInt(month);
					currentDay = Integer.parseInt(day);

					String weekDay = "";
					// Each row has seven cells and the day rows start at multiples of seven, so
					// the column gives the weekday, with 0 for Sunday through 6 for Saturday. For
					// example, position 10 gives 3, Wednesday.
					switch (position % 7) {
					case 0:
						weekDay = "周日";
						break;
					case 1:
						weekDay = "周一";
						break;
					case 2:
						weekDay = "周二";
						break;
					case 3:
						weekDay = "周三";
						break;
					case 4:
						weekDay = "周四";
						break;
					case 5:
						weekDay = "周五";
						break;
					case 6:
						weekDay = "周六";
						break;
					default:
						break;
					}

					// Load schedules of the selected day.
					loadSchedules(year, month, day, weekDay);
					selectedDateParts = new ArrayList<String>();
					selectedDateParts.add(year);
					selectedDateParts.add(month);
					selectedDateParts.add(day);
					selectedDateParts.add(weekDay);
				}
			}
		});

		gridView.setLayoutParams(params);
	}

	// Load data from db, accoding to date.
	public void loadSchedules(String yearParameter, String monthParameter, String dayParameter, String weekDayParameter) {

		// Rebuilds the day list from scratch on each call: all stored tags are expanded for the
		// requested date, those whose hour field equals the requested day are kept, and the minute
		// field of each kept tag is used as the schedule id for lookup.
		monthContainer.setBackgroundColor(Color.WHITE);
		Log.d("查询日志", yearParameter + " " + monthParameter + " " + dayParameter);
		List<Integer> scheduleIds = new ArrayList<Integer>();
		ArrayList<ScheduleDateTag> scheduleTags = new ArrayList<ScheduleDateTag>();
		ArrayList<ScheduleDateTag> ScheduleTag = new ArrayList<ScheduleDateTag>();
		// When the store returns null, the id list becomes null and the branch further down shows
		// an empty list.
		ArrayList<ScheduleDateTag> allTags = scheduleRepository.getAllScheduleTags();
		// 循环所有的每个月的时间

		if (allTags == null) {
			scheduleTags = null;
		} else {
			for (ScheduleDateTag tag : allTags) {

				Log.d("数据查询数据", tag.getSecond() + "-" + tag.getMonth() + "-" + tag.getDay() + tag.getHour() + tag.getMinute());
				// 调用算法的接口
				ScheduleTag = scheduleFinder.generateScheduleWithDay(tag.getSecond(), "" + tag.getMonth(), "" + tag.getDay(), "" + tag.getHour(), tag.getMinute(), Integer.parseInt(yearParameter),
						Integer.parseInt(monthParameter), Integer.parseInt(dayParameter));
				// Every occurrence produced for a stored tag is appended to one list, so a tag can
				// add several entries.
				for (ScheduleDateTag actionTag : ScheduleTag) {
					scheduleTags.add(actionTag);
					Log.d("day天数", "" + actionTag.getHour());
				}
			}
		}

		if (scheduleTags != null) {
			for (ScheduleDateTag tag : scheduleTags) {

				// The day is compared as a number, so "05" and "5" both match day 5. A non-numeric
				// dayParameter throws a NumberFormatException.
				if (tag.getHour() == Integer.parseInt(dayParameter)) {
					scheduleIds.add(tag.getMinute());
					Log.d("IDshi", "" + tag.getMinute());
				}
			}
		} else {
			scheduleIds = null;
		}

		// The date parts are recorded even when the day has no schedules, so the add button still
		// receives the date queried last.
		selectedDateParts = new ArrayList<String>();
		selectedDateParts.add(yearParameter);
		selectedDateParts.add(monthParameter);
		selectedDateParts.add(dayParameter);
		selectedDateParts.add(weekDayParameter);

		List<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
		List<ScheduleVO> schedules = new ArrayList<ScheduleVO>();
		if (scheduleIds != null && scheduleIds.size() > 0) {
			for (int scheduleId : scheduleIds) {
				selectedSchedule = scheduleRepository.getSchedule(this, scheduleId);
				schedules.add(selectedSchedule);
			}
			// Sorting by type happens before the rows are built, so the list order follows
			// groupByType rather than the order of the ids.
			schedules = ScheduleSorter.groupByType(schedules);
			// 获取系统当前时间
			Date nowDate = new Date();

			String now_minute = nowDate.getMinutes() + "";
			String now_hour = nowDate.getHours() + "";
			// Milliseconds since midnight, compared against each schedule's time. For example,
			// 09:30:15 gives 15000 + 30 × 60000 + 9 × 3600000 = 34215000.
			long time_now = (nowDate.getSeconds() * 1000) + (Integer.parseInt(now_minute) * 60 * 1000)
					+ (Integer.parseInt(now_hour) * 60 * 60 * 1000);
			if (schedules != null) {
				for (ScheduleVO daySchedule : schedules) {

					HashMap<String, Object> item = new HashMap<String, Object>();
					item.put("id", String.valueOf(daySchedule.getStartHour()));
					int status = daySchedule.getStatus();
					long time_schedule = 0;
					// 判断全天显示红色
					if (status == 0) {
						// Status 0 marks an all-day entry: the label shows 全天, the clock is red
						// and the timeFlag is "2", with no time comparison.
						item.put("time", "全天");
						Log.d("红色", "红色");
						item.put("clock", BitmapFactory.decodeResource(getResources(), R.drawable.pwp_timered));
						item.put("timeFlag", "2");
					}
					// 从数据库中时间值
					else {
						item.put("time", daySchedule.getNote());
						Log.d("日程时间", daySchedule.getNote());
						// The note's 时 and 分 marks are turned into '-' before splitting. For
						// example, 9时30分 becomes 9-30-, the trailing empty part is dropped, and
						// the result is 9 × 3600000 + 30 × 60000 = 34200000. Any other number of
						// parts leaves 0, which always counts as past.
						String[] num = daySchedule.getNote().replace("时", "-").replace("分", "-").split("-");
						int len = num.length;
						if (len == 1) {
							time_schedule = Integer.parseInt(num[0]) * 60 * 60 * 1000;
						}
						if (len == 2) {
							time_schedule = Integer.parseInt(num[0]) * 60 * 60 * 1000 + Integer.parseInt(num[1]) * 60 * 1000;
						}
						// 判断为过时的时间
						if (time_schedule > time_now) {
							// A later time than now gets the green clock and the flag "0"; an
							// equal or earlier time gets the orange clock and the flag "1".
							item.put("clock", BitmapFactory.decodeResource(getResources(), R.drawable.pwp_timegreen));

							item.put("timeFlag", "0");
						} else {
							item.put("clock", BitmapFactory.decodeResource(getResources(), R.drawable.pwp_timeorange));

							item.put("timeFlag", "1");
						}

					}

					// The "id" key holds getStartHour, which the row click handler and the delete
					// path both use as the schedule's key.
					item.put("flag", status + "");
					item.put("title", daySchedule.getTitle());

					items.add(item);
				}
			}
		} else {
			monthContainer.setBackgroundColor(Color.WHITE);
			items.clear();
		}

		// Render list with various display types.
		ScheduleListAdapter adapter = new ScheduleListAdapter(this, items);
		// A new adapter and a new click listener are installed on every call; the listener
		// captures this call's items list.
		scheduleList.setAdapter(adapter);

		Log.d("lv的高度是", scheduleList.getHeight() + "");
		scheduleList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row position indexes directly into items, and the id read from that entry
				// fetches the full schedule.
				HashMap<String, Object> clickItem = items.get(position);
				Log.d("item", position + "");
				int scheduleId = Integer.parseInt(clickItem.get("id").toString());
				Log.d("点中的ID是", scheduleId + "");
				selectedSchedule = scheduleRepository.getSchedule(CalendarActivity.this, scheduleId);

				Intent intent = new Intent();
				if (selectedDateParts != null) {
					intent.putStringArrayListExtra("scheduleDate", selectedDateParts);
				}
				intent.setClass(CalendarActivity.this, ScheduleEditView.class);

				intent.putExtra("scheduleVO", selectedSchedule);

				// Request code 123 makes onActivityResult reload the focused day once the edit
				// screen returns RESULT_OK.
				startActivityForResult(intent, 123);

			}
		});

	}

	@Override
	protected void onRestart() {
		// Redraws the grid for currentDateText, which the 111 or add results may have changed
		// while another screen was in front. There is no animation, only an add followed by
		// removal of the old grid.
		int currentyear = pendingYearShift;
		int currentmonth = pendingMonthShift;
		pendingYearShift = 0;
		pendingMonthShift = 0;
		rebuildGrid();

		// These fields are assigned after rebuildGrid, which reads only the text; the adapter
		// below needs them.
		currentYear = Integer.parseInt(currentDateText.split("-")[0]);
		currentMonth = Integer.parseInt(currentDateText.split("-")[1]);
		currentDay = Integer.parseInt(currentDateText.split("-")[2]);
		displayYear = currentYear;
		displayMonth = currentMonth;
		calendarAdapter = new CalendarAdapter(this, this, getResources(), pendingYearShift, pendingMonthShift,
				currentYear, currentMonth, currentDay);

		gridView.setAdapter(calendarAdapter);
		updateTitle(titleView);
		flipper.addView(gridView, 1);
		flipper.removeViewAt(0);
		// The framework's onRestart is called last, after the grid has been swapped.
		super.onRestart();
	}

	@Override
	public void onClick(View v) {
		if ((dialog != null) && (dialog.isShowing())) {
			dialog.dismiss();
		}

		// The tapped view's tag must be a ScheduleVO. The edit screen is started without a request
		// code, so no result comes back.
		ScheduleVO scheduleVO = (ScheduleVO) v.getTag();
		Intent intent = new Intent();
		if (selectedDateParts != null) {
			intent.putStringArrayListExtra("scheduleDate", selectedDateParts);
		}
		intent.setClass(this, ScheduleEditView.class);
		intent.putExtra("scheduleVO", scheduleVO);
		startActivity(intent);
	}

	@Override
	public boolean onLongClick(View v) {
		// The tagged schedule is kept in a field so that the dialog's confirm callback can still
		// reach it.
		longPressedSchedule = (ScheduleVO) v.getTag();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		AlertDialog alert = builder.setMessage("删除日程信息？").setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int paramInt) {
				// After the delete, notifyUpcomingSchedule runs for the logged-in user. The list
				// is not reloaded here.
				scheduleRepository.deleteSchedule(longPressedSchedule.getStartHour());
				ScheduleView.notifyUpcomingSchedule(CalendarActivity.this, LoginInfoUtils.getLoginJid(CalendarActivity.this));
				if ((CalendarActivity.this.dialog != null) && (CalendarActivity.this.dialog.isShowing())) {
					CalendarActivity.this.dialog.dismiss();
				}
			}
		}).setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int paramInt) {
			}
		}).create();
		alert.show();
		// Returns false, so the long press is not reported as consumed.
		return false;
	}

}
