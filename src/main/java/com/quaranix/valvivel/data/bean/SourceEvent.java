package com.quaranix.valvivel.data.bean;

/**
 * What a source sync did to one book source: action is "insert", "update" or "delete"; id is the
 * source id.
 */
public class SourceEvent {
    private String id;
    private String action;

    public SourceEvent(String id, String action) {
        this.id = id;
        this.action = action;
    }

    public String getId() {
        return id;
    }

    public String getAction() {
        return action;
    }
}
