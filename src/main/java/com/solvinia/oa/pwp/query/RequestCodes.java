/*
 * Two distinct int codes, 101 for adding and 102 for editing a schedule, so the two requests can
 * be told apart.
 */
package com.solvinia.oa.pwp.query;

public class RequestCodes {
    public static final int REQUEST_ADD_SCHEDULE = 101;

    public static final int REQUEST_EDIT_SCHEDULE = 102;

}
