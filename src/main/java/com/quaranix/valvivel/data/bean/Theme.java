/*
 * Holds a fixed name and colour plus one mutable selected flag, so the picker can move the
 * selection between items without rebuilding them.
 */
package com.quaranix.valvivel.data.bean;

/**
 * A selectable theme colour on the theme screen.
 */
public class Theme {
    private String name;
    private int color;
    private boolean selected;

    public Theme(String name, int color, boolean selected) {
        this.name = name;
        this.color = color;
        this.selected = selected;
    }

    public String getName() {
        return name;
    }

    public int getColorInt() {
        return color;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
