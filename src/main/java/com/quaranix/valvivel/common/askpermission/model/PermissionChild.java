package com.quaranix.valvivel.common.askpermission.model;

/**
 * One step of a brand's permission tutorial: a text (content is the text) or an image (content is
 * the image address), numbered from 1 within its kind.
 */
public class PermissionChild {
    public static final int TYPE_TEXT = 1;
    public static final int TYPE_IMAGE = 2;

    private final int type;
    private String content;
    private int index;

    public PermissionChild(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
