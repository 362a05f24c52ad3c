/*
 * Connects WelcomeActivity's three view fields to views found by id under the given root, failing
 * at once if any is missing or has the wrong type. unbind nulls them again, and it can be called
 * only once.
 */
package com.quaranix.valvivel.common.welcome;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.feijinetwork.xiaoshuo.R;

public class WelcomeActivity_ViewBinding implements Unbinder {
    private WelcomeActivity activity;

    public WelcomeActivity_ViewBinding(WelcomeActivity welcome, View view) {
        this.activity = welcome;
        // The quoted field description becomes part of the error message when the view is missing
        // or has another type.
        welcome.mProgressBar = Utils.findRequiredViewAsType(view, R.id.progress_horizontal, "field 'mProgressBar'", ProgressBar.class);
        welcome.mCustomCover = Utils.findRequiredViewAsType(view, R.id.cover, "field 'mCustomCover'", ImageView.class);
        welcome.mBottomBg = Utils.findRequiredView(view, R.id.states_root, "field 'mBottomBg'");
    }

    @Override
    public void unbind() {
        WelcomeActivity welcome = this.activity;
        if (welcome == null) {
            // The first unbind clears the activity reference, so a second call reaches this branch
            // and throws.
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.activity = null;
            welcome.mProgressBar = null;
            welcome.mCustomCover = null;
            welcome.mBottomBg = null;
        }
    }
}
