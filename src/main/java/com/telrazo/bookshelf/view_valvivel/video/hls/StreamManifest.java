/*
 * Pairs a fixed type and name with a map from stream URI to that stream's segment list. The map is
 * null until setSegments, which stores the caller's map itself rather than a copy, and getSegments
 * hands that same map back.
 */
package com.telrazo.bookshelf.view_valvivel.video.hls;

import java.util.List;
import java.util.Map;

public class StreamManifest implements Cloneable {

    private final int type;
    private final String name;
    private Map<String, List<Segment>> segmentsByUrl;

    public StreamManifest(int type, String name) {
        this.type = type;
        this.name = name;
    }

    public int getType() {
        return type;
    }

    /**
     * The playlist's base URI (the m3u8 address): the key of this stream's segment cache.
     */
    public String getBaseUrl() {
        return name;
    }

    public Map<String, List<Segment>> getSegments() {
        return segmentsByUrl;
    }

    public void setSegments(Map<String, List<Segment>> segmentsByUrl) {
        this.segmentsByUrl = segmentsByUrl;
    }
}
