/*
 * Splits the schedules into all-day (type 0) and the rest, and sorts each group by minute of day
 * in the default time zone, ignoring the date. It returns a new list with the all-day group first,
 * and leaves the input list unchanged.
 */
package com.solvinia.oa.pwp.data;

import com.solvinia.oa.pwp.vo.ScheduleVO;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Orders a day's schedules: all-day ones (type 0) first, then the timed ones, each group by the
 * time of day it starts.
 */
public class ScheduleSorter {

    public static List<ScheduleVO> groupByType(List<ScheduleVO> schedules) {
        List<ScheduleVO> allDay = new ArrayList<ScheduleVO>();
        List<ScheduleVO> timed = new ArrayList<ScheduleVO>();
        for (ScheduleVO vo : schedules) {
            if (vo.getType() == 0) {
                allDay.add(vo);
            } else {
                timed.add(vo);
            }
        }
        Comparator<ScheduleVO> byTimeOfDay = new Comparator<ScheduleVO>() {
            @Override
            public int compare(ScheduleVO a, ScheduleVO b) {
                int ma = minuteOfDay(a.getTimeMillis());
                int mb = minuteOfDay(b.getTimeMillis());
                // A tie gives 0, and Collections.sort is stable, so schedules that start in the
                // same minute keep their input order.
                return ma < mb ? -1 : (ma == mb ? 0 : 1);
            }
        };
        Collections.sort(allDay, byTimeOfDay);
        Collections.sort(timed, byTimeOfDay);
        allDay.addAll(timed);
        return allDay;
    }

    private static int minuteOfDay(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        // Example: 14:05 local time gives 14*60+5 = 845; the date is dropped, so 14:05 on two
        // different days compares equal.
        return c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
    }
}
