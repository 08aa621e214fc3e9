/*
 * Keeps one AlarmScheduler in a static field that any class may set and read; it is null until
 * something assigns it.
 */
package com.solvinia.oa.pwp.activity;

public class AlarmSchedulerHolder {

    public static AlarmScheduler scheduler;
}
