/*
 * Helpers for laying out a month grid: a leap-year test, the number of days in a 1-based month,
 * and the weekday of the first of a month. The last two also store their result in a field.
 */
package com.solvinia.oa.pwp.calendar;

import java.util.Calendar;

public class CalendarHelper {
    private int daysInMonth = 0;
    private int firstWeekday = 0;

    public boolean isLeapYear(int year) {
        // Gregorian rule: 2000 and 2024 are leap years, 1900 is not.
        if ((year % 100 == 0 && year % 400 == 0) || (year % 100 != 0 && year % 4 == 0)) {
            return true;
        } else {
            return false;
        }
    }

    public int getDaysInMonth(boolean isLeapYear, int month) {
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                this.daysInMonth = 31;
                break;
            case 2:
                if (isLeapYear) {
                    this.daysInMonth = 29;
                } else {
                    this.daysInMonth = 28;
                }
                break;
            case 4:
            case 6:
            case 9:
            case 11:
                this.daysInMonth = 30;
                break;
        }

        // A month outside 1 to 12 matches no case and returns the value stored by the previous
        // call, which is 0 on a new instance.
        return this.daysInMonth;
    }

    public int getFirstDayOfWeek(int year, int month) {

        Calendar cal = Calendar.getInstance();
        cal.set(year, month - 1, 1);
        // The month is converted to Calendar's 0-based form; DAY_OF_WEEK minus 1 gives 0 for
        // Sunday up to 6 for Saturday.
        this.firstWeekday = cal.get(Calendar.DAY_OF_WEEK) - 1;

        return this.firstWeekday;
    }

}
