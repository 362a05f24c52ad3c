/*
 * Decides whether a piece of content may be shown, based on a server-side switch in the start info
 * and the user's own sensitive-word setting. When the user has made no setting and content hits
 * the word list, it shows a one-time dialog leading to settings and records the filter as
 * disabled. It only blocks content once the user has a setting with filtering enabled and no
 * dialog has been shown by this instance.
 */
package com.quaranix.valvivel.common.editSensitiveWord;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.quaranix.valvivel.common.settings.XSettingsActivity;
import com.quaranix.valvivel.utils.AppPrefs;
import com.quaranix.valvivel.utils.SensitiveWordManager;

public class SensitiveWordFilter {
    private Context context;
    /**
     * Per instance: once the dialog has been shown, later isAllowed calls on this instance skip
     * the blocking branch and return true.
     */
    private boolean shownDialog = false;

    public SensitiveWordFilter(Context context) {
        this.context = context;
    }

    /**
     * Example: the switch is on, the user has no setting, and the content contains a listed word.
     * The dialog is shown, filtering is stored as disabled, and true is still returned. With a
     * setting that has filtering enabled, the same content returns false.
     */
    public boolean isAllowed(String content) {
        // 是否需要进行敏感词判断
        boolean needCheck = (AppPrefs.getStartInfo() != null && AppPrefs.getStartInfo().getFunctionSwitch().isOpenBadword());
        if (needCheck) {
            // 是否有用户设置
            boolean isUserSet = !AppPrefs.isSensitiveUnset();
            if (!isUserSet) {
                // Even when a word is found here the method falls through and returns true, so
                // this branch only prompts and records the setting.
                boolean bad = SensitiveWordManager.getInstance().containsSensitive(content);
                if (bad) {
                    showBadwordDialog();
                    // 保存用户设置
                    AppPrefs.setSensitiveEnabled(false);
                }
            }
            else if ((!shownDialog) && AppPrefs.isSensitiveEnabled()) {
                // Only here can the result be false: the user has set a preference, it is enabled,
                // and no dialog was shown by this instance.
                boolean bad = SensitiveWordManager.getInstance().containsSensitive(content);
                return (!bad);
            }
        }

        return true;
    }

    private void showBadwordDialog() {
        // A null context or a dialog already shown means nothing is displayed, so at most one
        // dialog appears per instance.
        if (context != null && (!shownDialog)) {
            shownDialog = true;
            // The dialog cannot be dismissed by back or outside touch; cancel does nothing, and
            // the positive button opens XSettingsActivity.
            new AlertDialog.Builder(context).setTitle("敏感词过滤").setMessage("去设置敏感词，过滤掉自己不喜欢的内容，定制专属阅读器！").setNegativeButton("取消", new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            })
            .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    XSettingsActivity.start(context);
                }
            })
            .setCancelable(false).show();
        }
    }
}
