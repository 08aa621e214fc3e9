package com.solvinia.oa.pwp.query;

/**
 * These values must stay distinct so onActivityResult can tell which request has returned.
 */
public class RequestCodes {
    public static final int REQUEST_CODE_FIRST = 101;

    public static final int REQUEST_CODE_SECOND = 102;

}
