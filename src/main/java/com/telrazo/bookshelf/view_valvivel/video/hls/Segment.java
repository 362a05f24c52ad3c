/*
 * Holds one HLS media segment: its resolved URL, its duration and its start offset within the
 * playlist, both in microseconds. Its fields are public and can be changed after construction.
 */
package com.telrazo.bookshelf.view_valvivel.video.hls;

public class Segment {

    public String url;
    public long durationUs;
    public long relativeStartTimeUs;

    public Segment(String url, long durationUs, long relativeStartTimeUs) {
        this.url = url;
        this.durationUs = durationUs;
        this.relativeStartTimeUs = relativeStartTimeUs;
    }

    @Override
    public String toString() {
        return "SimpleSegment{" + "url='" + url + '\'' + ", durationUs="
                + durationUs + ", relativeStartTimeUs=" + relativeStartTimeUs + '}';
    }

}
