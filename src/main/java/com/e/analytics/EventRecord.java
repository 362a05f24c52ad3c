/*
 * Holds one count event for upload: an id, an optional label, a start time in seconds and a
 * duration, with Gson names set by the annotations.
 */
package com.e.analytics;

import com.google.gson.annotations.SerializedName;

public class EventRecord extends Record {

    @SerializedName("eventId")
    private String eventId;

    @SerializedName("label")
    private String label;

    @SerializedName("startTime")
    private long startTime;
    @SerializedName("duration")
    private long duration;

    /**
     * Stamps the current time as whole seconds since the epoch, dropping milliseconds, and leaves
     * duration at its default of 0.
     */
    public EventRecord(String id, String label) {
        this.eventId = id;
        this.label = label;
        startTime = System.currentTimeMillis() / 1000;
    }

    public EventRecord(String id, String label, long startTime, long duration) {
        this.eventId = id;
        this.startTime = startTime;
        this.duration = duration;
        this.label = label;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getDuration() {
        return duration;
    }

    public String getEventId() {
        return eventId;
    }

    public String getLabel() {
        return label;
    }

}
