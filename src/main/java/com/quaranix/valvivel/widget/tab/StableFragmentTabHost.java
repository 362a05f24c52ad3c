package com.quaranix.valvivel.widget.tab;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TabHost;

/**
 * The home tab host. It only holds the tab strip (android:id/tabs) and an empty
 * android:id/tabcontent; StableTabManager puts the tab fragments in a container of their own and
 * keeps them alive between tab switches.
 */
public class StableFragmentTabHost extends TabHost {

    public StableFragmentTabHost(Context context) {
        super(context);
    }

    public StableFragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
