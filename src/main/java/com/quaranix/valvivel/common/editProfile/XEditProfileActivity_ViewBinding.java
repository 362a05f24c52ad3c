/*
 * Binds nine views of XEditProfileActivity by resource id and clears them on unbind. The
 * constructor assigns each required view, cast to its declared type, into the activity's fields.
 * unbind nulls every field after marking the binding cleared, so a second unbind throws
 * IllegalStateException.
 */
package com.quaranix.valvivel.common.editProfile;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.feijinetwork.xiaoshuo.R;

public class XEditProfileActivity_ViewBinding implements Unbinder {
    private XEditProfileActivity target;

    /**
     * Each lookup fails with an error naming the field if its id is missing from source or has a
     * different view type.
     */
    public XEditProfileActivity_ViewBinding(XEditProfileActivity target, View source) {
        this.target = target;

        target.rlPhotoContainer = Utils.findRequiredViewAsType(source, R.id.rl_photo_container, "field 'rlPhotoContainer'", RelativeLayout.class);
        target.rlUsernameContainer = Utils.findRequiredViewAsType(source, R.id.rl_username_container, "field 'rlUsernameContainer'", RelativeLayout.class);
        target.tvSignOut = Utils.findRequiredViewAsType(source, R.id.tv_sign_out, "field 'tvSignOut'", TextView.class);
        target.tvUsername = Utils.findRequiredViewAsType(source, R.id.tv_username, "field 'tvUsername'", TextView.class);
        target.ivCover = Utils.findRequiredViewAsType(source, R.id.iv_cover, "field 'ivCover'", ImageView.class);
        target.rlNicknameContainer = Utils.findRequiredViewAsType(source, R.id.rl_nickname_container, "field 'rlNicknameContainer'", RelativeLayout.class);
        target.tvNickname = Utils.findRequiredViewAsType(source, R.id.tv_nickname, "field 'tvNickname'", TextView.class);
        target.rlEmailContainer = Utils.findRequiredViewAsType(source, R.id.rl_email_container, "field 'rlEmailContainer'", RelativeLayout.class);
        target.tvEmail = Utils.findRequiredViewAsType(source, R.id.tv_email, "field 'tvEmail'", TextView.class);
    }

    @Override
    public void unbind() {
        XEditProfileActivity target = this.target;
        // target is nulled below, so this check stops a repeated unbind.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing the reference first means a repeat call hits the check above instead of nulling
        // fields again.
        this.target = null;

        // The activity's view fields are nulled so it no longer holds the views once unbound.
        target.rlPhotoContainer = null;
        target.rlUsernameContainer = null;
        target.tvSignOut = null;
        target.tvUsername = null;
        target.ivCover = null;
        target.rlNicknameContainer = null;
        target.tvNickname = null;
        target.rlEmailContainer = null;
        target.tvEmail = null;
    }
}
