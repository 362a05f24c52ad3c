package com.quaranix.valvivel.common.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.preference.PreferenceViewHolder;
import androidx.preference.SwitchPreferenceCompat;

import com.feijinetwork.xiaoshuo.R;

/**
 * A switch row whose two parts do different things: the switch turns the setting on and off, and
 * a tap on the rest of the row only reaches the click listener (the sensitive-word entry opens the
 * word list there).
 */
public class SwitchEntryPreference extends SwitchPreferenceCompat {

    public SwitchEntryPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // The switch is not clickable in the library layout; made clickable, its change goes
        // through the change listener the library has already set on it.
        View switchView = holder.findViewById(R.id.switchWidget);
        if (switchView != null) {
            switchView.setClickable(true);
        }
    }

    @Override
    protected void onClick() {
        // A tap on the row leaves the value alone.
    }
}
