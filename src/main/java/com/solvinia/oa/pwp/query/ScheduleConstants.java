/*
 * Shared schedule settings. The REPEAT_ codes 0 to 5 match the positions in REPEAT_OPTIONS.
 * AlarmScheduler parses REMIND_OPTIONS text by position, reading indices 1 to 6 as minutes and 7
 * to 11 as hours, so that order must be kept. MAX_YEAR bounds how far ScheduleGenerator repeats an
 * entry.
 */
package com.solvinia.oa.pwp.query;

public class ScheduleConstants {

    /** 永不提醒 */
    public static final int REPEAT_NEVER = 0;
    /** 每天提醒 */
    public static final int REPEAT_DAILY = 1; 
    /** 每周提醒 */
    public static final int REPEAT_WEEKLY = 2; 
    /** 每两周提醒 */
    public static final int REPEAT_BIWEEKLY = 3;
    /** 每月提醒 */
    public static final int REPEAT_MONTHLY = 4; 
    /** 每年提醒 */
    public static final int REPEAT_YEARLY = 5;

    /** 生成重复标签的截止年份 */
    public static final int MAX_YEAR = 2050;
    /**
     * 优先级(普通 及 紧急 非常紧急)
     */
    public static final String[] PRIORITY_LEVELS = {"普通", "紧急", "非常紧急"};

    /**
     * 提醒选项(提前)
     */
    public static final String[] REMIND_OPTIONS = {"无", "事发前10分钟", "事发前15分钟", "事发前20分钟", "事发前25分钟", "事发前30分钟", "事发前45分钟", "事发前1小时", "事发前2小时", "事发前3小时",
            "事发前12小时", "事发前24小时"};

    /** 重复选项(天 周 月 年) */
    public static final String[] REPEAT_OPTIONS = {"永不", "每天", "每周", "每两周", "每月", "每年"};

}
