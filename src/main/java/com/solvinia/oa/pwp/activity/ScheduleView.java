/*
 * Builds one calendar entry from a form and stores it. The date comes from the launching intent's
 * "scheduleDate" list, and three single-choice dialogs set the type, remind and repeat indices.
 * Tapping the date row opens the DateTime activity with request code 999, and onActivityResult
 * copies the returned ScheduleVO back into the form. Saving checks the title and content, builds
 * the date text with buildRepeatText and parses a millisecond time. It then inserts through
 * ScheduleDao, returns a ScheduleDateTag to the caller, records the date tag and sets an alarm
 * through AlarmSchedulerHolder.scheduler. The static hour, minute, savedContent, savedTitle and
 * scheduleDates fields carry values from one instance of the screen to the next, and the static
 * notifyUpcomingSchedule sets an alarm for the nearest future entry.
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

public class ScheduleView extends ActSolviniaFragmentBase {
    //小时
    private static int hour = -1;
    //分
    private static int minute = -1;
    /**
     * Static list filled by buildDateText from the "scheduleDate" extra, read as year, month, day
     * and weekday text at indices 0 to 3. If a later intent lacks that extra, the list from an
     * earlier screen is read again.
     */
    private static ArrayList<String> scheduleDates = null;// 选中的日程日期
    //打开选择对话框时把日程名称和内容保存下来,重新显示界面时再填写上去
    private static String savedContent = "", savedTitle = "";
    /**
     * Set from the picker result ("sv2") or from the intent's "scheduleVO" when "from" is 1. It
     * supplies scheduleType, which is 1 when this field is null, and on save it decides whether
     * the start and end views are used.
     */
    private ScheduleVO editingSchedule;
    private LunarCalendar calendarHelper = null;// 日历帮助类
    private ScheduleDao scheduleManager = null;// 日程安排表对象
    private TextView scheduleTypeView = null;// 选择日程类型
    private EditText titleEdit = null;// 填写主题
    private TextView repeatView = null;// 重复
    private TextView remindView = null;// 提醒
    private LinearLayout dateLayout = null;// 选择时间
    private TextView startTimeView = null, endTimeView = null;// 开始和结束时间
    private EditText contentEdit = null;// 内容
    private Button saveButton = null;//  保存按钮
    private ImageView backButton = null;// 返回按钮
    private LinearLayout repeatLayout = null;
    private LinearLayout recallLayout = null;
    private LinearLayout remindLayout = null;
    /**
     * addScheduleDates and addDateTag append to this list, and addScheduleDates passes the whole
     * list to insertScheduleTags.
     */
    private ArrayList<ScheduleDateTag> dateTags = new ArrayList<ScheduleDateTag>();
    private String year = "", month = "", day = "", weekdayText = "";
    /**
     * recallNames holds the remind options and goes with repeatView and recallChoice. remindNames
     * holds the repeat options and goes with remindView and repeatChoice. Keep these pairings when
     * editing the dialogs or onActivityResult.
     */
    private String[] typeNames = ScheduleConstants.PRIORITY_LEVELS;// 类型名称
    private String[] recallNames = ScheduleConstants.REMIND_OPTIONS;// 提醒名称
    private String[] remindNames = ScheduleConstants.REPEAT_OPTIONS;// 重复
    /**
     * typeIndex and remindIndex come from the "schType_remind" int array in buildDateText and only
     * change the text of scheduleTypeView.
     */
    private int typeIndex = 0, remindIndex = 0, reservedIndex = 0;
    /**
     * Row indices into the three name arrays, starting at 0. A dialog changes one only when 确定 is
     * pressed.
     */
    private int typeChoice = 0, repeatChoice = 0, recallChoice = 0;// 日程类型,重
    // 复,提醒
    private String monthValue, dayValue;// 月和天
    ScheduleVO spareSchedule = null;
    int spareIndex = 0;
    /**
     * Starts at 1 and is copied from the picker's returned ScheduleVO. Save resets it to 1
     * whenever it falls back to the default date.
     */
    private int alarmType = 1;
    private ScrollView scrollView = null;
    /**
     * Counts RESULT_OK returns from the picker. While it is 0, the date click and the save build
     * their dates from buildDateText instead of editingSchedule.
     */
    private int resultCount = 0;
    private Calendar calendar = Calendar.getInstance();
    /**
     * Only used for formatDateWithWeekday when the intent's weekday entry is empty.
     */
    DateTime dateTimeHelper = new DateTime();

    public ScheduleView() {
        calendarHelper = new LunarCalendar();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, and those views must exist
        // before buildDateText runs, because it writes to scheduleTypeView.
        setContentView(R.layout.oa_act_pwp_schedule);

        // 初始化日程表对象
        scheduleManager = new ScheduleDao(ScheduleView.this,LoginInfoUtils.getLoginJid(this));
        // The save handler reads this holder field to set the alarm for the new entry.
        AlarmSchedulerHolder.scheduler = new AlarmScheduler(this);
        scheduleTypeView = (TextView) findViewById(R.id.scheduleType);
        scrollView = (ScrollView) findViewById(R.id.scrollView1);

        repeatView = (TextView) findViewById(R.id.redayType);
        repeatView.setBackgroundColor(Color.WHITE);
        // The remind options are shown in the view named for repeat, and remindView shows the
        // repeat options.
        repeatView.setText(recallNames[0]);

        remindView = (TextView) findViewById(R.id.remindType);
        remindView.setBackgroundColor(Color.WHITE);
        remindView.setText(remindNames[0]);

        saveButton = (Button) findViewById(R.id.save);
        backButton = (ImageView) findViewById(R.id.id_back);

        scheduleTypeView.setBackgroundColor(Color.WHITE);
        scheduleTypeView.setText(typeNames[0]);

        dateLayout = (LinearLayout) findViewById(R.id.scheduleDate);
        dateLayout.setBackgroundColor(Color.WHITE);
        startTimeView = (TextView) findViewById(R.id.textView1);
        endTimeView = (TextView) findViewById(R.id.textView2);

        titleEdit = (EditText) findViewById(R.id.scheduleTitle);
        titleEdit.setBackgroundColor(Color.WHITE);

        contentEdit = (EditText) findViewById(R.id.scheduleText);
        contentEdit.setBackgroundColor(Color.WHITE);

        repeatLayout = (LinearLayout) findViewById(R.id.repeatLayout);
        recallLayout = (LinearLayout) findViewById(R.id.recallLayout);
        remindLayout = (LinearLayout) findViewById(R.id.releiLayout);
        // 把保存的数据又填写上去
        if (!(savedContent == null)) {
            contentEdit.setText(savedContent);
            savedContent = "";
        }
        if (!(savedTitle == null)) {
            titleEdit.setText(savedTitle);
            savedTitle = "";
        }
        Date now = new Date();
        // 当没有选择时间时取当前的时间
        if (hour == -1 && minute == -1) {
            hour = now.getHours();
            minute = now.getMinutes();
        }

        // buildDateText returns text such as "Y年M月D日 W 09:07". Splitting on 年 and taking [1] gives
        // "M月D日 W 09:07" for the start view. The second split on spaces takes [2], "09:07", for
        // the end view, which needs a weekday text with no spaces. Each call re-reads the intent
        // and the clock.
        startTimeView.setText(buildDateText().split("年")[1]);
        endTimeView.setText(buildDateText().split("年")[1].split(" ")[2]);

        // 日程类型----
        remindLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                savedContent = contentEdit.getText().toString();
                savedTitle = titleEdit.getText().toString();
                AlertDialog.Builder ad = new AlertDialog.Builder(ScheduleView.this);
                ad.setTitle("日程类型");
                ad.setIcon(android.R.drawable.ic_dialog_alert);
                // The list opens with the current choice checked, and typeChoice takes the checked
                // row only when 确定 is pressed, so 取消 keeps the earlier choice.
                ad.setSingleChoiceItems(typeNames, typeChoice, new DialogInterface.OnClickListener() {
                    //选择日程类型
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    //确定按钮
                    public void onClick(DialogInterface dialog, int which) {
                        // getCheckedItemPosition gives the row checked in the list when the dialog
                        // closes.
                        typeChoice = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                        scheduleTypeView.setText(typeNames[typeChoice]);
                    }
                });
                ad.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    //取消按钮

                    public void onClick(DialogInterface dialog, int which) {
                        //取消什么都不做
                    }
                });
                ad.create().show();
            }

        });

        //提醒----
        recallLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                savedContent = contentEdit.getText().toString();
                savedTitle = titleEdit.getText().toString();
                AlertDialog.Builder ad = new AlertDialog.Builder(ScheduleView.this);
                ad.setTitle("提醒类型");
                ad.setIcon(android.R.drawable.ic_dialog_alert);
                ad.setSingleChoiceItems(recallNames, recallChoice, new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface dialog, int which) {
                    }
                }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The remind index goes to recallChoice and its name into repeatView,
                        // matching the pairing used in onActivityResult.
                        recallChoice = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                        repeatView.setText(recallNames[recallChoice]);
                    }
                });
                ad.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                ad.create().show();
            }
        });
        //重复
        repeatLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                savedContent = contentEdit.getText().toString();
                savedTitle = titleEdit.getText().toString();
                AlertDialog.Builder ad = new AlertDialog.Builder(ScheduleView.this);
                ad.setTitle("提醒类型");
                ad.setIcon(android.R.drawable.ic_dialog_alert);
                ad.setSingleChoiceItems(remindNames, repeatChoice, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The repeat index goes to repeatChoice and its name into remindView. The
                        // save passes repeatChoice as the repeat kind to buildRepeatText.
                        repeatChoice = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                        remindView.setText(remindNames[repeatChoice]);
                    }
                });
                ad.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                ad.create().show();
            }
        });

        // 打开日期选择界面
        dateLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setClass(ScheduleView.this, DateTime.class);//选择时间
                ScheduleVO sv = new ScheduleVO();
                sv.setRemindType(recallChoice);
                sv.setRepeatType(repeatChoice);
                // New entries get schedule type 1 unless an entry came back from the picker or the
                // intent.
                sv.setScheduleType(editingSchedule == null ? 1 : editingSchedule.getScheduleType());
                sv.setTitle(titleEdit.getText().toString());
                sv.setContent(contentEdit.getText().toString());
                // With no picker result yet, start and end both take the end view's time, e.g.
                // "09:07". The date becomes "Y年M月D日 W 09:07-Y年M月D日 W 09:07", the same start and
                // end separated by "-". Once a result has come back, the returned entry's date
                // text is sent instead.
                if (resultCount == 0) {
                    sv.setStartTime(endTimeView.getText().toString());//选择时间
                    sv.setEndTime(endTimeView.getText().toString());
                    sv.setScheduleDate(year + "年" + month + "月" + day + "日" + " " + weekdayText + " "
                            + endTimeView.getText().toString() + "-" + year + "年"
                            + month + "月" + day + "日" + " " + weekdayText + " "
                            + endTimeView.getText().toString());//确定时间

                } else {
                    sv.setScheduleDate(editingSchedule.getScheduleDate());
                }
                sv.setAlarmType(alarmType);
                Log.d("添加的时候传个初始值",day);

                i.putExtra("sv", sv);
                // Request code 999 is the one onActivityResult checks. The picker gets the form as
                // the "sv" extra.
                startActivityForResult(i, 999);
            }
        });

        // 返回到日历视图
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //显示选中日期的日程
                Intent i = new Intent();
                ScheduleDateTag sat = new ScheduleDateTag();
                // year, month and day are the strings set by buildDateText. parseInt throws if any
                // of them is not a number.
                sat.setYear(Integer.parseInt(year));
                sat.setMonth(Integer.parseInt(month));
                sat.setDay(Integer.parseInt(day));

                i.putExtra("monthAdd", sat);

                i.setClass(ScheduleView.this, CalendarActivity.class);
                // The class set on the intent does not start anything: setResult hands the intent,
                // with its "monthAdd" tag, back to the activity that opened this screen, and
                // finish closes this one.
                ScheduleView.this.setResult(RESULT_OK,i);
                ScheduleView.this.finish();

            }

        });

        saveButton.setOnClickListener(new View.OnClickListener() {

            /**
             * 保存日程安排
             */
            public void onClick(View v) {
                Log.d("时间选择xxxxx","xxxxxxxx");
                // 添加对应的数据
                if (TextUtils.isEmpty(titleEdit.getText().toString())) {
                    new AlertDialog.Builder(ScheduleView.this).setTitle("输入日程").setMessage("活动与待办主题不能为空").setPositiveButton("确认", null).show();
                } else if (TextUtils.isEmpty(contentEdit.getText().toString())) {
                    new AlertDialog.Builder(ScheduleView.this).setTitle("输入日程").setMessage("备注说明不能为空").setPositiveButton("确认", null).show();
                } else {
                    String dateString = null;
                    String timeString = null;
                    // With no returned entry or no picker result, both strings are today's text
                    // from buildDateText, which also resets hour and minute to now, and the alarm
                    // type goes back to 1.
                    if (editingSchedule == null || resultCount == 0) {
                        //没选择时间的时候,默认是今天的日期及时间
                        Log.d("不选择的时间", "这边");
                        dateString = buildDateText();
                        timeString = buildDateText();
                        alarmType = 1;
                    } else {
                        // Otherwise the start and end views hold the two halves of the returned
                        // entry's date text.
                        dateString = startTimeView.getText().toString();
                        timeString = endTimeView.getText().toString();
                    }
                    Log.d("时间选择", dateString + ":" + timeString + ":" + hour);
                    // Text with two or fewer space-separated parts has no time, so 00:00 is used.
                    // Otherwise part [2], e.g. "09:07", gives hour 9 and minute 7.
                    if (dateString.split(" ").length <= 2) {
                        hour = 0;
                        minute = 0;
                    } else {
                        String[] ts = dateString.split(" ")[2].split(":");
                        hour = Integer.parseInt(ts[0]);
                        minute = Integer.parseInt(ts[1]);
                    }
                    // Turning 年, 月 and 日 into "-" makes "Y年M月D日 W 09:07" into "Y-M-D- W 09:07".
                    // Splitting on "-" then gives year, month and day at [0], [1] and [2].
                    String[] dateInfo = dateString.replace("年", "-").replace("月", "-").replace("日", "-").split("-");
                    String wName = ScheduleDateUtil.getShortWeekday(Integer.parseInt(dateInfo[0]), Integer.parseInt(dateInfo[1]), Integer.parseInt(dateInfo[2]));
                    // repeatChoice is the repeat kind that picks the text form, and recallChoice
                    // is appended as the remind index.
                    dateString = buildRepeatText(Integer.parseInt(dateInfo[0]), Integer.parseInt(dateInfo[1]), Integer
                            .parseInt(dateInfo[2]), hour, minute, wName,
                            repeatChoice, recallChoice);
                    ScheduleVO schVO = new ScheduleVO();
                    schVO.setScheduleType(editingSchedule == null ? 1 : editingSchedule.getScheduleType());
                    // The chosen type index is stored through setStartMinute.
                    schVO.setStartMinute(typeChoice);
                    schVO.setRepeatType(repeatChoice);
                    schVO.setRemindType(recallChoice);
                    // The stored date is the repeat text, then "-", then the time string, e.g.
                    // "Y年M月D日 W 09:07-每周W:2:1-" followed by the end text.
                    schVO.setScheduleDate(dateString + "-" + timeString);//选择时间
                    schVO.setAlarmType(alarmType);
                    // Hour 9 with minute 0 gives "9时", and 9:05 gives "9时5分".
                    if (minute == 0) {
                        schVO.setTimeLabel(hour + "时");
                    } else {
                        schVO.setTimeLabel(hour + "时" + minute + "分");
                    }

                    schVO.setTitle(titleEdit.getText().toString());
                    schVO.setContent(contentEdit.getText().toString());
                    year = dateInfo[0];
                    monthValue = dateInfo[1];
                    dayValue = dateInfo[2];
                    //保存的时间
                    int second =Calendar.getInstance().get(Calendar.SECOND);
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                            Locale.CHINA);
                    // Parts are not zero-padded, e.g. "Y-5-3 9:5:12". SimpleDateFormat still reads
                    // single digits because each number is followed by a separator. If parsing
                    // fails, timeN stays 0.
                    String time = Integer.parseInt(year) + "-" + Integer.parseInt(monthValue) + "-" + Integer.parseInt(dayValue)
                            + " " + hour + ":" + minute + ":" + second   ;
                    long timeN=0;
                    try {
                        timeN = sdf.parse(time).getTime();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    Log.i("--------------timeStart",timeN+"");
                        schVO.setTimeMillis(timeN);

                    // 保存日程表
                    String[] scheduleId_dTag = scheduleManager.insertSchedule(schVO).split(":");
                    int schId = Integer.parseInt(scheduleId_dTag[0]);// 日程表ID
                    int dTag = Integer.parseInt(scheduleId_dTag[1]);// 标签ID
                    //发送广播
                    if (!String.valueOf(schId).equals("") || String.valueOf(schId) != null) {
                        sendBroadcast(new Intent("cn.solvinia.mobile.android.util.BroadcastTag.PWP_ACTION"));
                    }
                    String[] scheduleDatesS = {String.valueOf(schId)};
                    // 返回日历视图的时候传个初始值
                    Intent i = new Intent();
                    ScheduleDateTag sat = new ScheduleDateTag();
                    sat.setYear(Integer.parseInt(year));
                    // year now holds the saved date's year, set above, while month and day still
                    // hold the values from buildDateText, so the calendar returns to the month and
                    // day it opened this screen with.
                    sat.setMonth(Integer.parseInt(month));
                    sat.setDay(Integer.parseInt(day));

                    i.putExtra("monthAdd", sat);

                    i.setClass(ScheduleView.this, CalendarActivity.class);
                    ScheduleView.this.setResult(RESULT_OK,i);
                    // finish only asks for the activity to close. The tag insert, toast and alarm
                    // below still run in this click handler.
                    ScheduleView.this.finish();
                    // 保存对应的日程标签
                    scheduleManager.insertScheduleTag(schId, Integer.parseInt(year), Integer.parseInt(monthValue), Integer.parseInt(dayValue), dTag);
                    ToastUtils.show("保存成功");
                    // 设置提醒
                    AlarmSchedulerHolder.scheduler.scheduleAlarm(schId,
                            contentEdit.getText().toString(),titleEdit.getText().toString(), recallChoice, repeatChoice, timeN);
                    titleEdit.setText("");
                    contentEdit.setText("");
                    startTimeView.setText("");
                    endTimeView.setText("");
                }
            }
        });
    }

    /**
     * 键盘隐藏，不影响别的控件使用
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //收起键盘
        hideKeyboard();
        // Touches that no child view took reach here, so tapping empty space hides the keyboard
        // before normal handling.
        return super.onTouchEvent(event);
    }

    /**
     * 隐藏键盘
     */
    public void hideKeyboard() {

        // 隐藏输入法
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            // The decor view's token stands for the whole window, so whichever field has focus
            // loses the keyboard.
            imm.hideSoftInputFromWindow(getWindow().getDecorView()
                    .getWindowToken(), 0);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the picker's request code with RESULT_OK is handled, and the result intent is read
        // without a null check.
        if (requestCode == 999 && resultCode == RESULT_OK) {
            editingSchedule = (ScheduleVO) data.getExtras().getSerializable("sv2"); //在选择日期的时候获取数据
            // The count rises even when "sv2" is missing, so later saves take the start and end
            // views as they are.
            resultCount++;
            if (!(editingSchedule == null)) {
                titleEdit.setText(editingSchedule.getTitle());
                contentEdit.setText(editingSchedule.getContent());
                // The remind and repeat names come from the returned entry, but the type label
                // uses this screen's typeChoice.
                repeatView.setText(recallNames[editingSchedule.getRemindType()]);
                scheduleTypeView.setText(typeNames[typeChoice]);
                // Splitting on "-" splits "start-end" text such as "Y年M月D日 W 09:07-Y年M月D日 W 10:00"
                // into its two halves. Any other "-" in the text would shift the halves.
                startTimeView.setText(editingSchedule.getScheduleDate().split("-")[0]);
                endTimeView.setText(editingSchedule.getScheduleDate().split("-")[1]);
                remindView.setText(remindNames[editingSchedule.getRepeatType()]);

                alarmType = editingSchedule.getAlarmType();
            }
        }
    }



    /**
     * 生成本地日程重复数据(日/周/两周/月/年重复)
     *
     * @param command
     *            重复类型
     * @param repeatDateYear
     *            当前日程日期的年
     * @param repeatDateMonth
     *            当前日程日期的月
     * @param repeatDateDay
     *            当前日程日期的日
     * @param tagId
     *            日程标签ID
     */
    public void addScheduleDates(int command, String repeatDateYear, String repeatDateMonth, String repeatDateDay,
                                 int tagId) {
        // The "yyyy-M-d" pattern accepts unpadded months and days. If parsing fails, c keeps the
        // current date.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
        Log.d("第几年================", repeatDateYear);
        String repeatDate = repeatDateYear + "-" + repeatDateMonth + "-" + repeatDateDay;
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(sdf.parse(repeatDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Command 0 tags only the given day, using the strings directly.
        if (command == 0) {
            // 本日
            ScheduleDateTag sat = new ScheduleDateTag();
            sat.setYear(Integer.parseInt(repeatDateYear));
            sat.setMonth(Integer.parseInt(repeatDateMonth));
            sat.setDay(Integer.parseInt(repeatDateDay));
            sat.setTagId(tagId);
            dateTags.add(sat);
        } else if (command == 1) {
            // 每日重复
            for (int i = 0; i <= (2050 - Integer.parseInt(repeatDateYear)) * 12 * 4 * 7; i++) {
                if (i == 0) {
                    c.add(Calendar.DATE, 0);
                } else {
                    c.add(Calendar.DATE, 1);
                }
                addDateTag(c, tagId);
            }
        } else if (command == 2) {
            // 周重复
            for (int i = 0; i <= (2050 - Integer.parseInt(repeatDateYear)) * 12 * 4; i++) {
                if (i == 0) {
                    c.add(Calendar.WEEK_OF_MONTH, 0);
                } else {
                    c.add(Calendar.WEEK_OF_MONTH, 1);
                }
                addDateTag(c, tagId);
            }
        } else if (command == 3) {
            // 两周重复
            for (int i = 0; i <= (2050 - Integer.parseInt(repeatDateYear)) * 12 * 2; i++) {
                if (i == 0) {
                    c.add(Calendar.WEEK_OF_MONTH, 0);
                } else {
                    c.add(Calendar.WEEK_OF_MONTH, 2);
                }
                addDateTag(c, tagId);
            }
        } else if (command == 4) {
            // 月重复
            for (int i = 0; i <= (2050 - Integer.parseInt(repeatDateYear)) * 12; i++) {
                if (i == 0) {
                    c.add(Calendar.MONTH, 0);
                } else {
                    c.add(Calendar.MONTH, 1);
                }
                addDateTag(c, tagId);
            }
        } else if (command == 5) {
            // 年重复
            for (int i = 0; i <= 2050 - Integer.parseInt(repeatDateYear); i++) {
                if (i == 0) {
                    c.add(Calendar.YEAR, 0);
                } else {
                    c.add(Calendar.YEAR, 1);
                }
                addDateTag(c, tagId);
            }
        }
        // 将日程日期标签表数据保存到本地
        scheduleManager.insertScheduleTags(dateTags);
    }

    /**
     * 生成日程日期标签数据
     *
     * @param c
     *            当前日程日期
     * @param tagId
     *            日程标签ID
     */
    public void addDateTag(Calendar c, int tagId) {
        ScheduleDateTag sat = new ScheduleDateTag();
        sat.setYear(c.get(Calendar.YEAR));
        // Calendar.MONTH counts from 0, so 1 is added to store months 1 to 12.
        sat.setMonth((c.get(Calendar.MONTH) + 1));
        sat.setDay(c.get(Calendar.DATE));
        sat.setTagId(tagId);
        dateTags.add(sat);
    }

    /**
     * 构建日程重复日期字符串
     *
     * @param y 年, m 月, d 日, h 时, s 分
     */
    public String buildRepeatText(int y, int m, int d, int h, int s, String week, int remindReservedIndex,
                                  int remindTypeIndex) {
        String result = "", hourS = "", minuteS = "";
        // Hours and minutes below 10 get a leading zero, so 9 and 5 become "09" and "05".
        if (h < 10) {
            hourS = "0" + h;
        } else {
            hourS = String.valueOf(h);
        }
        if (s < 10) {
            minuteS = "0" + s;
        } else {
            minuteS = String.valueOf(s);
        }
        // Every form starts "Y年M月D日 W HH:MM-", followed by a repeat phrase, then ":repeat:remind".
        // Kinds 0 and 1 use just the weekday, e.g. "…09:05-W:1:0". Kind 2 gives "…09:05-每周W:2:1".
        // Any value outside 0 to 5 returns "".
        if(remindReservedIndex==0||remindReservedIndex==1){
            result = y + "年" + m + "月" + d + "日 " + week + " " + hourS + ":" + minuteS + "-" + week + ":"//结束时候:
                    + remindReservedIndex + ":" + remindTypeIndex;
        }else if (remindReservedIndex == 2) { //周
            result = y + "年" + m + "月" + d + "日 " + week + " " + hourS + ":" + minuteS + "-每周" + week + ":"//结束时候:
                    + remindReservedIndex + ":" + remindTypeIndex;
        } else if (remindReservedIndex == 3) {//两周
            result = y + "年" + m + "月" + d + "日 " + week + " " + hourS + ":" + minuteS + "-每两周" + ":"
                    + remindReservedIndex + ":" + remindTypeIndex;
        } else if (remindReservedIndex == 4) {//月
            result = y + "年" + m + "月" + d + "日 " + week + " " + hourS + ":" + minuteS + "-每月" + d + "号" + ":"
                    + remindReservedIndex + ":" + remindTypeIndex;
        } else if (remindReservedIndex == 5) {//年
            result = y + "年" + m + "月" + d + "日 " + week + " " + hourS + ":" + minuteS + "-每年" + m + "月" + d + "日"
                    + ":" + remindReservedIndex + ":" + remindTypeIndex;
        }

        return result;
    }


    /**
     * 构造日程时间文字
     */
    public String buildDateText() {
        // The intent is read on every call. The "scheduleDate" list takes priority. Without it,
        // "from" equal to 1 loads editingSchedule from "scheduleVO" and the static scheduleDates
        // is left as it was.
        Intent i = getIntent();
        if (i.getStringArrayListExtra("scheduleDate") != null) {
            scheduleDates = i.getStringArrayListExtra("scheduleDate");
            for (int j = 0; j < scheduleDates.size(); j++) {
                System.out.println("TRACE---" + j + "---" + scheduleDates.get(j));
            }
        } else if (i.getExtras().getInt("from") == 1) {
            editingSchedule = (ScheduleVO) i.getExtras().getSerializable("scheduleVO");
        }
        int[] typeRemind = i.getIntArrayExtra("schType_remind");

        if (typeRemind != null) {
            typeIndex = typeRemind[0];//选择的日程类型
            remindIndex = typeRemind[1];//选择提示类型
            // When the extra is present, this replaces the type label set in onCreate with the
            // type name, tabs and a repeat name.
            scheduleTypeView.setText(typeNames[typeIndex] + "\t\t\t\t" + remindNames[remindIndex]);
        }

        year = scheduleDates.get(0);//第一个值为年
        month = scheduleDates.get(1);//第二个值为月
        monthValue = month;
        day = scheduleDates.get(2);//第三个值为日
        dayValue = day;
        // An empty weekday entry is computed from the date, with the month passed as 0-based.
        if ("".equals(scheduleDates.get(3))) {
            weekdayText = dateTimeHelper.formatDateWithWeekday(Integer.parseInt(year), Integer.parseInt(month) - 1,
                    Integer.parseInt(day));
        } else {
            weekdayText = scheduleDates.get(3);
        }
        Date now = new Date();
        // The current clock replaces hour and minute each time, so the returned text always ends
        // in the time of the call.
        hour = now.getHours();
        minute = now.getMinutes();
        String hourS = String.valueOf(hour);
        String minuteS = String.valueOf(minute);
        if (hour < 10)
            hourS = "0" + hourS;
        if (minute < 10)
            minuteS = "0" + minuteS;
        getLunarDayName(Integer.parseInt(year), Integer.parseInt(month), Integer.parseInt(day));
        calendarHelper.refresh();
        // The result is "Y年M月D日 W HH:MM". Callers split it on 年, spaces and the date characters,
        // so that layout must stay.
        StringBuffer sb = new StringBuffer();
        sb.append(year).append("年").append(month).append("月").append(day).append("日").append(" ").append(weekdayText)
                .append(" ").append(hourS).append(":").append(minuteS);
        return sb.toString();
    }

    /**
     * 获取农历
     */
    public String getLunarDayName(int year, int month, int day) {
        // Text whose second character is 月 is replaced by 初一. Text shorter than two characters
        // throws at substring.
        String ln = calendarHelper.getLunarDate(year, month, day, true);
        if (ln.substring(1, 2).equals("月"))
            ln = "初一";
        return ln;
    }

    /**
     * Seeds from the first stored entry, and an empty list makes get(0) throw, which the catch
     * below only logs. Each later entry in the future replaces the candidate when the candidate is
     * not in the future or is later than it. With now at 100 and times 50, 300, 200: the seed is
     * 50, 300 replaces it, then 200 replaces 300. The alarm always uses id 32 and is set only when
     * the final time is after now.
     */
    public static void notifyUpcomingSchedule(Context context,String jid){
        ArrayList<ScheduleVO> sv = new ScheduleDao(context,jid).getAllSchedules();
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(System.currentTimeMillis());
        try {
            //初始化数据
            String title = sv.get(0).getTitle();
            String eventString = sv.get(0).getContent();
            long reminderTime=sv.get(0).getTimeMillis();
            int remindReservedIndexTemp=sv.get(0).getRemindType();
            int remindTypeIndexTemp=sv.get(0).getRepeatType();
            //找到比当前时间晚并且最接近当前时间的日程
            for(ScheduleVO temp:sv){
                //比当前时间早的日程
                if(temp.getTimeMillis()<=now.getTimeInMillis()){

                }else {//时间比当前时间晚
                    //设置初始值
                    if(reminderTime<now.getTimeInMillis()){
                        reminderTime=temp.getTimeMillis();
                        eventString=temp.getContent();
                        title=temp.getTitle();
                        remindReservedIndexTemp=temp.getRemindType();
                        remindTypeIndexTemp=temp.getRepeatType();
                        if(reminderTime>temp.getTimeMillis()){
                            reminderTime=temp.getTimeMillis();
                            eventString=temp.getContent();
                            title=temp.getTitle();
                            remindReservedIndexTemp=temp.getRemindType();
                            remindTypeIndexTemp=temp.getRepeatType();
                        }
                    }else {
                        if(reminderTime>temp.getTimeMillis()){
                            reminderTime=temp.getTimeMillis();
                            eventString=temp.getContent();
                            title=temp.getTitle();
                            remindReservedIndexTemp=temp.getRemindType();
                            remindTypeIndexTemp=temp.getRepeatType();
                        }
                    }
                }
            }
            if(reminderTime>now.getTimeInMillis()){
                AlarmSchedulerHolder.scheduler.scheduleAlarm(32,eventString,title,remindReservedIndexTemp,
                        remindTypeIndexTemp,reminderTime);
            }
        }catch (Exception e){
            Log.v("zzz","崩了---------------");
        }

    }
}
