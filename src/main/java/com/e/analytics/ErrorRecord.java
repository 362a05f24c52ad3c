/*
 * Holds one crash for upload, with its time in whole seconds since the epoch and its stack trace
 * as text; the annotations fix the Gson field names.
 */
package com.e.analytics;

import com.google.gson.annotations.SerializedName;

public class ErrorRecord extends Record {

    @SerializedName("startTime")
    private long startTime;
    @SerializedName("stackTrace")
    private String stackTrace;

    public ErrorRecord() {
    }

    public ErrorRecord(long startTime, String stack) {
        this.startTime = startTime;
        this.stackTrace = stack;
    }

    public ErrorRecord(Throwable e) {
        this.startTime = System.currentTimeMillis() / 1000;
        stackTrace = StackTraceUtil.getStackTraceString(e);
    }

    public long getStartTime() {
        return startTime;
    }

    public String getStackTrace() {
        return stackTrace;
    }
}
