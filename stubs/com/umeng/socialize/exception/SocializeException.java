package com.umeng.socialize.exception;

/**
 * Stand-in for the share SDK: a failed call, with its status code.
 */
public class SocializeException extends Exception {

    private final int code;

    public SocializeException(int code, String message) {
        super(message);
        this.code = code;
    }

    @Override
    public String toString() {
        return super.toString() + " (" + code + ")";
    }
}
