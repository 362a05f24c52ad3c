package com.quaranix.valvivel.widget.tab;

/**
 * A home tab page that reacts when the user taps its tab while it is already showing.
 */
public interface TabReselectListener {

    void onTabReselected();
}
