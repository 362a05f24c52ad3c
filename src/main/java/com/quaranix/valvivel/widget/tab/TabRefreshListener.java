package com.quaranix.valvivel.widget.tab;

/**
 * A home tab page that can refresh the inner page it shows. Tapping its home tab again while it
 * is showing refreshes that page.
 */
public interface TabRefreshListener extends TabReselectListener {

    void refreshCurrentTab();

    @Override
    default void onTabReselected() {
        refreshCurrentTab();
    }
}
