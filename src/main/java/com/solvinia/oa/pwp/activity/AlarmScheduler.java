package com.solvinia.oa.pwp.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.solvinia.oa.pwp.query.ScheduleConstants;

import java.util.Calendar;

/**
 * 负责日程提醒机制
 */
public class AlarmScheduler {

    private Context context;

    private String[] reminderOptions = ScheduleConstants.REMIND_OPTIONS;

    private String[] repeatOptions = ScheduleConstants.REPEAT_OPTIONS;

    private AlarmManager alarmManager;

    /**
     * The context is kept because every PendingIntent built here is created against it and targets
     * CallAlarm in the same package.
     */
    public AlarmScheduler(Context context) {
        super();
        this.context = context;
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * set alarm.
     * 
     * @param id
     *            id of the alarm.
     * @param content
     *            content of the alarm.
     * @param title
     *            title of the alarm.
     * @param reminder
     *            what time before starting from now do you need to be reminded.
     * @param repeat_type
     *            types of the repetition.
     * @param startDate
     *            the date when your first alarm goes off.
     */
    public void scheduleAlarm(int id, String content, String title, int reminder, int repeat_type, long startDate) {
        // 通过广播方法调用闹钟并传递相关参数
        Intent intent = new Intent();
        // The id travels as a String extra here. Extras play no part in PendingIntent matching, so
        // cancelAlarm still finds this alarm by request code and target class.
        intent.putExtra("id", String.valueOf(id));
        intent.putExtra("content", content);
        intent.putExtra("title", title);

        long tip_time = 0;
        // Index 0 of REMIND_OPTIONS means no advance notice. Indexes 1 to 6 are minute texts and 7
        // to 11 are hour texts. Any other index also leaves tip_time at 0.
        if (reminder == 0) {
            tip_time = 0;
        } else if (reminder > 0 && reminder <= 6) {
            // 选项文本形如"事发前10分钟"，去掉前缀后取出数字
            tip_time = Integer.parseInt(reminderOptions[reminder].split("分")[0].replace("事发前", "")) * 60 * 1000;
        } else if (reminder > 6 && reminder < 12) {
            // For example, "事发前2小时" split at "小" gives "事发前2", and removing the prefix leaves "2",
            // so 2 * 3,600,000 = 7,200,000 ms. Likewise, "事发前10分钟" above gives 600,000 ms.
            tip_time = Integer.parseInt(reminderOptions[reminder].split("小")[0].replace("事发前", "")) * 60 * 60 * 1000;
        }

        // 提前提醒的时间
        long firstTime = startDate - tip_time;
        // 传入闹钟第一次响起的时间
        intent.putExtra("time", firstTime);

        intent.setClass(context, CallAlarm.class);
        // The request code is the schedule id, so each id owns one PendingIntent. Scheduling the
        // same id again replaces its extras through FLAG_UPDATE_CURRENT.
        PendingIntent sender = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        long interval = computeNextTriggerTime(repeat_type) - System.currentTimeMillis();
        // firstTime为首次提醒时间
        if (interval > 0) {
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, firstTime, interval, sender);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, firstTime, sender);
        }
    }

    /**
     * Get the next trigger time
     * 
     * @param repeatType
     * @return trigger time will be next set
     */
    public long computeNextTriggerTime(int repeatType) {
        // 传入重复的间隔
        Calendar currentDate = Calendar.getInstance();
        // This returns the current moment moved forward by one repeat period, in epoch
        // milliseconds. REPEAT_NEVER and unknown types return the current moment unchanged.
        switch (repeatType) {
            case ScheduleConstants.REPEAT_NEVER:
                currentDate.add(Calendar.SECOND, 0);
                break;
            case ScheduleConstants.REPEAT_DAILY:
                currentDate.add(Calendar.DATE, 1);
                break;
            case ScheduleConstants.REPEAT_WEEKLY:
                currentDate.add(Calendar.WEEK_OF_MONTH, 1);
                break;
            case ScheduleConstants.REPEAT_BIWEEKLY:
                currentDate.add(Calendar.WEEK_OF_MONTH, 2);
                break;
            case ScheduleConstants.REPEAT_MONTHLY:
                currentDate.add(Calendar.MONTH, 1);
                break;
            case ScheduleConstants.REPEAT_YEARLY:
                currentDate.add(Calendar.YEAR, 1);
                break;
            default:
                break;
        }
        return currentDate.getTimeInMillis();
    }

    /**
     * delete alarm.
     * 
     * @param id
     *            id of the alarm.
     * @param content
     *            content of the alarm.
     * @param title
     *            title of the alarm.
     */
    public void cancelAlarm(int id, String content, String title) {
        Intent intent = new Intent();
        intent.putExtra("id", id);
        intent.putExtra("title", title);
        intent.putExtra("content", content);
        intent.setClass(context, CallAlarm.class);
        // This matches the PendingIntent created in scheduleAlarm by request code id and the
        // CallAlarm component, since extras are not compared.
        PendingIntent sender = PendingIntent.getBroadcast(context, id, intent, 0);
        alarmManager.cancel(sender);
    }

}
