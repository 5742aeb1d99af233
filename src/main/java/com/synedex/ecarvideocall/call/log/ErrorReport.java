package com.synedex.ecarvideocall.call.log;

/**
 * Logs the lines of the call flow.
 */
public class ErrorReport {

    private static final ErrorReport sInstance = new ErrorReport();

    public static ErrorReport getInstance() {
        return sInstance;
    }

    public void videoLog(String msg) {
        LogUtil.i("videoLog", msg);
    }
}
