package com.quaranix.valvivel.widget.tab;

/**
 * A home tab whose page holds inner tabs that can be switched from outside.
 */
public interface TabListener {

    void setCurrentTab(int index);
}
