/*
 * Builds the data and cell views for a 49-cell, 7-column month grid: a row of weekday headers,
 * then six weeks covering the end of the previous month, the whole shown month and the start of
 * the next. A constructor resolves the target year and month and calls loadMonth. loadMonth asks
 * CalendarHelper for the leap flag, the month length and the first-weekday offset, then hands over
 * to buildDays. buildDays writes each cell as "day.lunar" text, finds today's cell and collects
 * the cells of days that have schedule occurrences. getView later splits that text and colours
 * each cell from the offsets, the marked cells, today and the index held by MyApplication.
 */
package com.solvinia.oa.pwp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solvinia.android.util.AppContextHolder;
import com.solvinia.common.util.ToastUtils;
import com.solvinia.oa.pwp.activity.CalendarActivity;
import com.solvinia.oa.pwp.activity.CalendarDayActivity;
import com.solvinia.oa.pwp.calendar.CalendarHelper;
import com.solvinia.oa.pwp.calendar.LunarCalendar;
import com.solvinia.oa.pwp.data.ScheduleDao;
import com.solvinia.oa.pwp.query.ScheduleGenerator;
import com.solvinia.oa.pwp.session.LoginInfoUtils;
import com.solvinia.oa.pwp.vo.MyApplication;
import com.solvinia.oa.pwp.vo.ScheduleDateTag;
import com.huhoochat.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 日历的月视图适配器
 */
public class CalendarAdapter extends BaseAdapter {
	/**
	 * Header labels for cells 0 to 6, starting with Sunday, so columns 0 and 6 are the weekend
	 * columns that getView colours differently.
	 */
	private static String[] weekNames = new String[] { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };

	private boolean leapYear = false;
	private int daysInMonth = 0;
	/**
	 * Number of slots before day 1 in the first week row, as returned by getFirstDayOfWeek; the
	 * shown month starts at cell firstDayOffset + 7.
	 */
	private int firstDayOffset = 0;
	/**
	 * Length of the month before the shown one, used to number the leading cells of the grid.
	 */
	private int prevMonthDays = 0;
	/**
	 * Seven header cells plus six weeks of seven days; each entry is "day.lunar" text that getView
	 * splits on the dot.
	 */
	private String cells[] = new String[49];
	private CalendarHelper calendarCalculator = null;
	private LunarCalendar lunarCalendar = null;
	private Resources resources = null;
	private Drawable background = null;
	
	private String yearText = "";
	private String monthText = "";
	private String dayText = "";
	/**
	 * Unpadded pattern, so today's month and day compare equal to String.valueOf of plain ints in
	 * buildDays, e.g. "3" rather than "03".
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-M-d");
	/**
	 * Grid cell holding today's date, or -1 while the shown month does not contain today.
	 */
	private int todayPosition = -1;
	/**
	 * Grid cells of shown-month days that have at least one schedule occurrence; filled by
	 * buildDays and read by getView.
	 */
	private int[] markedPositions = null;
	private String year = "";	// 年
	private String month = "";	// 月
	private String lunarDate = ""; // 农历日
	private String solarTerm = "";	// 节气
	private String festival = "";	// 节日

	private String todayText = "";
	private String todayYear = "";
	private String todayMonth = "";
	private String todayDay = "";
	private String extraText1 = "";
	private String extraText2 = "";
	private String extraText3 = "";
	/**
	 * Stored by setSelectedPosition and returned by getSelectedPosition; getView does not read it
	 * and takes the highlighted cell from MyApplication instead.
	 */
	private int selectedPosition = -1;
	CalendarActivity activity = null;
	private MyApplication app = null;
	CalendarDayActivity dayActivity = new CalendarDayActivity();
	ScheduleGenerator scheduleManager = ScheduleGenerator.getInstance();

	private int spareIndex = 0;

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}

	private static CalendarAdapter sInstance = null;

	/**
	 * Lazily creates one shared adapter through the no-arg constructor, which only records today's
	 * date and sets no context, helpers or month.
	 */
	public static CalendarAdapter getInstance() {
		if (sInstance == null) {
			sInstance = new CalendarAdapter();
		}

		return sInstance;
	}

	public CalendarAdapter() {
		// Splits today's date into year, month and day strings once, for the today check in
		// buildDays.
		todayText = dateFormat.format(new Date());
		todayYear = todayText.split("-")[0];
		todayMonth = todayText.split("-")[1];
		todayDay = todayText.split("-")[2];
	}

	public CalendarAdapter(CalendarActivity activity) {
		this.activity = activity;
	}
	public CalendarAdapter(CalendarActivity activity,MyApplication app) {
		this.activity = activity;
		this.app = app;
	}
	/**
	 * 按相对于给定年月的偏移量构造
	 * @param activity
	 * @param context
	 * @param resources
	 * @param jumpMonth 偏移的月数
	 * @param jumpYear 偏移的年数
	 * @param year_c
	 * @param month_c
	 * @param day_c
	 */
	public CalendarAdapter(Activity activity, Context context, Resources resources, int jumpMonth,
			int jumpYear, int year_c, int month_c, int day_c) {
		// Chains to the no-arg constructor so the today fields are set before loadMonth looks for
		// today's cell.
		this();
		this.activity = (CalendarActivity) activity;

		this.context = context;
		this.calendarCalculator = new CalendarHelper();
		this.lunarCalendar = new LunarCalendar();
		this.resources = resources;

		// Resolves a month relative to year_c and month_c. Example: month_c 11 and jumpMonth 3
		// give 14, so the year goes up by one and the month is 2. A stepMonth of 24 is a whole
		// number of years and maps to month 12 of the following year, not month 0.
		int stepYear = year_c + jumpYear;
		int stepMonth = month_c + jumpMonth;

		if (stepMonth > 0) {
			// 目标月份在当年或之后
			if (stepMonth % 12 == 0) {
				stepYear = year_c + jumpYear + stepMonth / 12 - 1;
				stepMonth = 12;
			} else {
				stepYear = year_c + jumpYear + stepMonth / 12;
				stepMonth = stepMonth % 12;
			}
		} else {
			// 目标月份在上一年或更早
			stepYear = year_c + jumpYear - 1 + stepMonth / 12;
			// Zero or negative stepMonth: Java's % keeps the sign, so adding 12 maps 0 to 12 and
			// -13 to 11, while the year was already stepped back one extra. Example: month_c 1 and
			// jumpMonth -14 give -13, so the year drops by two and the month is 11.
			stepMonth = stepMonth % 12 + 12;
			if (stepMonth % 12 == 0) {
			}
		}
		// Kept as strings and parsed back for loadMonth; day_c is only stored.
		this.yearText = String.valueOf(stepYear);
		this.monthText = String.valueOf(stepMonth);
		this.dayText = String.valueOf(day_c);

		// 初始化日历数据
		loadMonth(Integer.parseInt(yearText), Integer.parseInt(monthText));
	}

	/**
	 * 构造函数
	 * 
	 * @param activity
	 * @param context 上下文
	 * @param resources  
	 * @param year_c   传入进来的年份
	 * @param month_c	传入进来的月
	 * @param day_c	传入进来的日
	 */
	public CalendarAdapter(Activity activity, Context context, Resources resources, int year_c,
			int month_c, int day_c) {
		this();
		this.activity = (CalendarActivity) activity;

		this.context = context;
		this.calendarCalculator = new CalendarHelper();
		this.lunarCalendar = new LunarCalendar();
		this.resources = resources;

		// 得到当前的年份
		this.yearText = String.valueOf(year_c);
		// 得到本月
		this.monthText = String.valueOf(month_c);
		//得到当前日期是哪天
		this.dayText = String.valueOf(day_c);

		// 初始化日历数据
		loadMonth(Integer.parseInt(yearText), Integer.parseInt(monthText));

		
	}

	public int getCount() {
		// Always 49, because the header row is part of the adapter's data, not a separate view.
		return cells.length;
	}

	/**
	 * Returns the position itself, not the cell text; getCell returns the text.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * 生成日历格子的视图
	 * 
	 * */
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a new cell view on every call; convertView is not reused.
		LayoutInflater inflater = LayoutInflater.from(context);
		View currentView = inflater.inflate(R.layout.oa_view_pwp_calendar, null);

		TextView tv = (TextView) currentView.findViewById(R.id.tvtext);
		// Header cells hold "周日. ", so the part after the dot is a single space; day cells hold
		// text such as "28." followed by the lunar text.
		String days = cells[position].split("\\.")[0];
		String lunar = cells[position].split("\\.")[1];
		if (position < 7) {
			// 日历标头(星期几)--不添加标注
			tv.setText(days);
		} else {
			// 日历数字设置--添加标注
			SpannableString mSpannableString = new SpannableString(days + "\n"
					+ lunar);
			// Bold, enlarged day number on the first line, with the lunar text after the newline
			// shrunk to 0.8. The end offset cells[position].length() matches the spannable's
			// length because the newline takes the place of the one dot.
			mSpannableString.setSpan(new StyleSpan(Typeface.BOLD), 0,
					days.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			mSpannableString.setSpan(new RelativeSizeSpan(1.2f), 0, days
					.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			if (lunar != null || lunar != "") {
				mSpannableString.setSpan(new RelativeSizeSpan(0.8f), days
						.length() + 1, cells[position].length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			tv.setText(mSpannableString);
		}
		tv.setBackgroundColor(0);
		// Default look is light grey text on a transparent background. Later steps override it for
		// headers, shown-month days, marked days, today and the selected cell, in that order, so
		// the last matching step wins.
		tv.setTextColor(Color.rgb(222, 222, 222));

		/**
		 * 用变量index记录所选择的日期位置
		 * */
		app = MyApplication.getInstance();
		// Index of the selected cell, kept by MyApplication rather than by this adapter.
		int index = app.getIndex();
		
		// Header row: Sunday and Saturday labels use back_title and the other weekdays dark grey,
		// all on the title_bg background.
		if (position < 7) {
			// 日历标头(星期几)
			if (position == 0 || position == 6) {
				tv.setTextColor(context.getResources().getColor(R.color.back_title));
			} else {
				tv.setTextColor(Color.rgb(102, 102, 102));
			}
			currentView.setBackgroundColor(context.getResources().getColor(R.color.title_bg));
		} else if(position>=daysInMonth){
			
			tv.setBackgroundColor(-1);
		}
		// Shown-month cells; for example, offset 3 and 31 days cover cells 10 to 40. Cells in the
		// first or last column (position % 7 of 0 or 6) get the weekend colour.
		if (position < daysInMonth + firstDayOffset + 7
				&& position >= firstDayOffset + 7) {
			// 日历背景
			if (position % 7 == 0 || (position + 1) % 7 == 0) {
				tv.setTextColor(context.getResources().getColor(R.color.back_title));
			} else {
				tv.setTextColor(Color.rgb(165, 165, 165));
			}
		}
		// 标注
		if(markedPositions != null && markedPositions.length > 0 && position < 49) {
			for (int i = 0; i < markedPositions.length; i++) {
				if(markedPositions[i] == position) {
					if(position >= firstDayOffset + 7 && position >= daysInMonth+
							firstDayOffset + 7) {
					}
					if (position < daysInMonth + firstDayOffset + 7
							&& position >= firstDayOffset + 7) {
						tv.setBackgroundResource(R.drawable.pwp_mark);
					     Log.d("要标记的背景",""+position);
					}
				}
			}
		}

		// 当前日期背景
		if (todayPosition == position) {

			// Today gets the green circle and white text whether or not it is also marked.
			tv.setBackgroundResource(R.drawable.circle_green);

			tv.setTextColor(Color.WHITE);
		}
		//点击注解的外观+日期的选中外观
		if (index == position && index != todayPosition) {
			// The selected cell gets the same look as today unless it is today; after it is drawn,
			// MyApplication.resetInstance() is called.
			Log.d("選中的位置", ""+index);
			tv.setBackgroundResource(R.drawable.circle_green);
			tv.setTextColor(Color.WHITE);
			
			MyApplication.resetInstance();
		}
		

		// Square cells one seventh of the screen width, so seven columns fill the width.
		currentView.setLayoutParams(new AbsListView.LayoutParams(ToastUtils
				.getScreenWidth(activity) / 7, ToastUtils.getScreenWidth(activity) / 7));
		return currentView;
	}

	/**
	 * Recomputes the month figures and rebuilds every cell; calendarCalculator and lunarCalendar
	 * must already be set, as the full constructors do.
	 */
	public void loadMonth(int year, int month) {
		this.leapYear = calendarCalculator.isLeapYear(year);
		this.daysInMonth = calendarCalculator.getDaysInMonth(leapYear, month);
		this.firstDayOffset = calendarCalculator.getFirstDayOfWeek(year, month);
		// prevMonthDays is computed from month - 1 with the leap flag of the shown year.
		this.prevMonthDays = calendarCalculator.getDaysInMonth(leapYear,
				month - 1);

		Log.d("DAY", leapYear + " ======  " + daysInMonth + "  ============  "
				+ firstDayOffset + "  =========   " + prevMonthDays);

		// 日历数据
		this.buildDays(year, month);
	}

	/**
	 * Build calendar days.
	 */

	private void buildDays(int year, int month) {
		int dayTemp = 1;
		// Opens the schedule store for the logged-in user's JID; context must be set before this
		// point.
		scheduleDao = new ScheduleDao(context,LoginInfoUtils.getLoginJid(AppContextHolder.getContext()));
		//所有注解数据的集合
		ArrayList<ScheduleDateTag> allscheduleList = new ArrayList<ScheduleDateTag>();
		//保存某月中的注解数据的集合
		ArrayList<ScheduleDateTag> neworder = new ArrayList<ScheduleDateTag>();
		// generateSchedule expands each stored tag into its occurrences for year and month, and
		// all of them are gathered in neworder. A null list leaves allscheduleList null, so
		// nothing is marked.
		ArrayList<ScheduleDateTag> list = scheduleDao.getAllScheduleTags();
		ScheduleDateTag tag;
		if(list == null) {
			allscheduleList = null;
		} else {
			for(int i = 0;i < list.size();i++) {
				tag = list.get(i);
				Log.d("数据查询数据", tag.getSecond()+"-"+tag.getMonth()+"-"+tag.getDay()+tag.getHour()+tag.getMinute());
				ArrayList<ScheduleDateTag> tempList = scheduleManager.generateSchedule(tag.getSecond(),""+tag.getMonth(), ""+tag.getDay(), ""+tag.getHour(), tag.getMinute(), year, month);
				for(int k = 0;k < tempList.size();k++) {
					tag = tempList.get(k);
					neworder.add(tag);
					Log.d("day天数", ""+tag.getHour());
				}
			}
			allscheduleList = neworder;
		}
		if(allscheduleList != null && allscheduleList.size() > 0) {
			// One slot per occurrence, the most cells that can be marked. Unused slots stay 0,
			// which never falls in the shown-month range because that range starts at cell 7 or
			// later.
			markedPositions = new int[allscheduleList.size()];
		}
		int spareIndex = 0;

		for (int i = 0; i < cells.length; i++) {
			if (i < 7) {
				// 标题数据
				cells[i] = weekNames[i] + ". ";
			} else if (i < firstDayOffset + 7) {
				// 上个月[本个月第一天前的有效日的数据]
				int prevDay = prevMonthDays - firstDayOffset + 1 - 7;
				// Leading cells count up to prevMonthDays at the cell just before day 1. Example:
				// prevMonthDays 30 and offset 3 give prevDay 21, so cells 7, 8 and 9 read 28, 29
				// and 30.
				String lunarCalendarString = lunarCalendar.getLunarDate(year, month - 1, prevDay + i, false);
				cells[i] = (prevDay + i) + "." + lunarCalendarString;
			} else if (i < daysInMonth + firstDayOffset + 7) {
				// 本月
				String dayNumString=String.valueOf((i - firstDayOffset + 1 - 7));
				// The day number is i - firstDayOffset - 6, so with offset 3, cell 10 is day 1.
				String lunarCalendarString = lunarCalendar.getLunarDate(year, month, i - firstDayOffset + 1 - 7, false);
				cells[i] = (i - firstDayOffset + 1 - 7) + "." + lunarCalendarString;
				if(todayYear.equals(String.valueOf(year))  && todayMonth.equals(String.valueOf(month)) && todayDay.equals(dayNumString)) {
					//正在遍历的日期与今天的日期相等  
					this.todayPosition = i;
				}
				
				// An occurrence matches this day when getMonth equals year, getDay equals month
				// and getHour equals the day number. Each match appends this cell, so a day with
				// several occurrences is listed more than once.
				if(allscheduleList != null && allscheduleList.size() > 0) {
					for(int k = 0;k < allscheduleList.size();k++) {
						tag = allscheduleList.get(k);
						int scheMonth = tag.getMonth();
						int scheDay = tag.getDay();
						int hour = tag.getHour();
						if(scheMonth == year && scheDay == month && hour == Integer.parseInt(dayNumString)) {
							markedPositions[spareIndex] = i;
							spareIndex++;
						}
					}
				}

				// Runs for every shown-month cell, so the kept values are those from the month's
				// last day. solarTerm reads solarTermIndex right after that day's getLunarDate
				// call and is empty when the index is 0.
				this.setYear(String.valueOf(year));
				this.setMonth(String.valueOf(month));
				this.setLunarDate(lunarCalendar.getLunarYearText(year));
				this.setSolarTerm(lunarCalendar.solarTermIndex == 0 ? "" : String.valueOf(lunarCalendar.solarTermIndex));
				this.setFestival(lunarCalendar.getFestival(year));

			} else {
				// Trailing cells count from 1 again using dayTemp and take their lunar text from
				// month + 1.
				String lunarCalendarString = lunarCalendar.getLunarDate(year, month + 1, dayTemp, false);
				cells[i] = dayTemp + "." + lunarCalendarString;
				dayTemp++;
			}
		}
		String daysStr = "";
		// Builds a ":"-joined dump of all cells, used only for the log.
		for (int i = 0; i < cells.length; i++) {
			daysStr += cells[i] + ":";
		}
		Log.d("DAYNUMBER", daysStr);
	}


	/**
	 * Has no body, so calling it changes nothing.
	 */
	public void onDaySelected(int index, int flag, int year) {
	}

	public String getCell(int position) {
		return this.cells[position];
	}

	/**
	 * 获得本月第一天的位置
	 * 
	 * @return
	 */
	public int getFirstDayIndex() {
		// Cell of day 1: the 7 header cells plus the offset, so offset 3 gives 10.
		return this.firstDayOffset + 7;
	}

	/**
	 * 获得本月最后一天的位置
	 * 
	 * @return
	 */
	public int getLastDayIndex() {
		// Cell of the month's last day; offset 3 with 31 days gives 40.
		return this.firstDayOffset + daysInMonth + 7 - 1;
	}

	/**
	 * 获得当前应显示的年份
	 * 
	 * @return
	 */
	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	/**
	 * 获得当前月份显示数字
	 * 
	 * @return
	 */
	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	/**
	 * 获得当月农历显示
	 * 
	 * @return
	 */
	public String getLunarDate() {
		// Holds getLunarYearText for the shown year, not the lunar date of a single day.
		return lunarDate;
	}

	public void setLunarDate(String lunarDate) {
		this.lunarDate = lunarDate;
	}

	/**
	 * 获得当月节气显示
	 * 
	 * @return
	 */
	public String getSolarTerm() {
		return solarTerm;
	}

	public void setSolarTerm(String solarTerm) {
		this.solarTerm = solarTerm;
	}

	/**
	 * 获得当月节日显示
	 * 
	 * @return
	 */
	public String getFestival() {
		return festival;
	}

	public void setFestival(String festival) {
		this.festival = festival;
	}

	/**
	 * 获得当前选择项
	 * 
	 * @return
	 */
	public int getSelectedPosition() {
		return selectedPosition;
	}

	/**
	 * Set only by the two full constructors and used by getView and buildDays; the other
	 * constructors leave it null.
	 */
	private Context context;
	private ScheduleDao scheduleDao;
}
