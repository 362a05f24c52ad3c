/*
 * Builds and shows the paywall dialogs for the host activity: a plain VIP prompt, an HTML message
 * box, and a repurchase dialog whose wording and button action depend on what the server says is
 * required (an app trial, VIP, a member level or coin balance). For an app trial, the positive
 * button drives a multi-step flow across clicks: download, install, get usage-stats permission,
 * open the app, and finally dismiss once the trial is reported as opened. The dialogShowing flag
 * mirrors whether the repurchase dialog is up, and dismissAndRelease resets it along with the
 * pending handler work and the subscriptions.
 */
package com.quaranix.valvivel.common.vip.dialog;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Process;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.text.HtmlCompat;

import com.telrazo.bookshelf.InstallReceiver;
import com.telrazo.bookshelf.service.ApkDownloadService2;
import com.telrazo.bookshelf.service.PayAppOpenService;
import com.telrazo.bookshelf.view.activity.ReadBookActivity;
import com.telrazo.bookshelf.view_valvivel.cartoon.player.CartoonPlayerActivity;
import com.quaranix.valvivel.common.vip.app.AppInstallChecker;
import com.quaranix.valvivel.common.vip.balance.XBalanceActivity;
import com.quaranix.valvivel.common.vip.vip.XVipActivity;
import com.quaranix.valvivel.data.bean.ContentRepurchase;
import com.quaranix.valvivel.utils.AppPrefs;
import com.quaranix.valvivel.utils.DebugUtils;
import com.quaranix.valvivel.utils.PriceFormat;
import com.quaranix.valvivel.utils.ToastUtils;

import java.util.Locale;

public class VipDialogHelper {
    private final AppCompatActivity activity;
    /**
     * Set to true only after the repurchase dialog is shown, and back to false by its dismiss
     * listener or by dismissAndRelease.
     */
    private boolean dialogShowing;

    private io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();
    private Handler handler = new Handler();

    public VipDialogHelper(AppCompatActivity activity) {
        this.activity = activity;
    }

    public boolean isDialogShowing() {
        return dialogShowing;
    }

    public void showVipPrompt() {
        new AlertDialog.Builder(activity)
                .setTitle("会员专享")
                .setMessage("开通vip即可全场免费下载")
                .setPositiveButton("去开通", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The 9 is the request code, so the host activity receives the VIP
                        // screen's result in onActivityResult.
                        XVipActivity.startForResult(activity, 9);
                    }
                }).show();
    }

    public void showMessageDialog(String message) {
        CharSequence formatMessage = message;
        // If HTML parsing throws, the raw message string is shown unchanged.
        try {
            formatMessage = HtmlCompat.fromHtml(message, HtmlCompat.FROM_HTML_MODE_LEGACY);
        } catch (Exception e) {
            e.printStackTrace();
        }
        new AlertDialog.Builder(activity)
                .setMessage(formatMessage)
                .setCancelable(false)
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Server-supplied title, memo and button labels win; each branch fills in only the values
     * still null. An unrecognised "required" value, an installed app without an open scheme, or an
     * app not yet downloaded all return without showing anything.
     */
    public void showRepurchaseDialog(final ContentRepurchase content, boolean showCancel) {
        timber.log.Timber.d("EncryptHttp:showVipDialog() called with: o = [" + content + "], showCancel = [" + showCancel + "]");
        String title = null, submit = null, cancel = null;
        SpannableStringBuilder message = null;
        if (!TextUtils.isEmpty(content.getTitle())) {
            title = content.getTitle();
        }
        if (!TextUtils.isEmpty(content.getMemo())) {
            message = new SpannableStringBuilder(HtmlCompat.fromHtml(content.getMemo(), HtmlCompat.FROM_HTML_MODE_LEGACY));
        }
        if (content.getButton() != null && !TextUtils.isEmpty(content.getButton().getSubmit())) {
            submit = content.getButton().getSubmit();
        }
        if (content.getButton() != null && !TextUtils.isEmpty(content.getButton().getCancel())) {
            cancel = content.getButton().getCancel();
        }
        final boolean useVip;
        if ("app".equals(content.getRequired())) {
            if (AppInstallChecker.isInstalled(content.getApp())) {
                if (TextUtils.isEmpty(content.getApp().getOpenSchema())) {
                    // !! 没有scheme没法跳起来
                    return;
                }
                if (title == null) {
                    title = "应用试玩";
                }
                if (message == null) {
                    // With an openMinDuration of 30, this reads "打开应用试玩30秒即可继续使用". Locale.CHINA
                    // fixes how %d is formatted.
                    message = new SpannableStringBuilder(String.format(Locale.CHINA, "打开应用试玩%d秒即可继续使用", content.getApp().getOpenMinDuration()));
                }
                if (submit == null) {
                    submit = "打开";
                }
            } else {
                if (!AppInstallChecker.hasDownloadedApk(content.getApp())) {
                    // Starts the APK download and stops here; no dialog is shown on this call.
                    ApkDownloadService2.start(activity, content.getApp().getDownloadUrl(), content.getApp());
                    return;
                }
                if (title == null) {
                    title = "应用试玩";
                }
                if (message == null) {
                    message = new SpannableStringBuilder("安装应用试玩即可继续使用");
                }
                if (submit == null) {
                    submit = "安装";
                }
            }
            // The click handler checks the "app" case before it looks at useVip, so this value
            // does not change what the button does for app trials.
            useVip = true;
        } else if ("vip".equals(content.getRequired())) {
            if (title == null) {
                title = "会员专享";
            }
            if (message == null) {
                message = new SpannableStringBuilder("开通VIP即可全场免费任意看");
            }
            if (submit == null) {
                submit = "去看看";
            }
            useVip = true;
        } else if ("level".equals(content.getRequired())) {
            if (title == null) {
                title = "高级会员专享";
            }
            if (message == null) {
                // With limit 3 and user 1, the text ends in "当前用户等级：", followed by an orange
                // "LV1".
                message = new SpannableStringBuilder("LV" + content.getLimit() + "级会员专享，请开通高级会员，解锁更多精彩内容\n当前用户等级：");
                SpannableString lv = new SpannableString("LV" + content.getUser());
                lv.setSpan(new ForegroundColorSpan(Color.parseColor("#fc7c32")), 0, lv.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                message.append(lv);
            }
            if (submit == null) {
                submit = "去升级";
            }
            useVip = true;
        } else if ("balance".equals(content.getRequired())) {
            if (title == null) {
                title = "账户金币不足";
            }
            if (message == null) {
                // Both the price and the balance are rendered through PriceFormat.formatCents, and
                // the balance is appended in orange followed by "元".
                message = new SpannableStringBuilder("您的金币不足，购买本章节需要" + PriceFormat.formatCents(content.getPrice(), false) + "元\n当前账户金币：");
                SpannableString balance = new SpannableString(PriceFormat.formatCents(content.getBalance(), false));
                balance.setSpan(new ForegroundColorSpan(Color.parseColor("#fc7c32")), 0, balance.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                message.append(balance).append("元");
            }
            if (submit == null) {
                submit = "去充值";
            }
            // false sends the positive button to the balance top-up screen instead of the VIP
            // screen.
            useVip = false;
        } else {
            return;
        }
        if (cancel == null) {
            cancel = "取消";
        }
        // Every branch that reaches this point has assigned a title, so the title is non-null
        // here.
        SpannableString realTitle = new SpannableString(title);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(realTitle)
                .setMessage(message)
                .setPositiveButton(submit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        dialogShowing = false;
                    }
                })
                .setCancelable(false);
        if (showCancel) {
            // Cancelling closes the host screen as well. CartoonPlayerActivity and
            // ReadBookActivity use their own finishActivity, and any other activity uses plain
            // finish.
            builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    ToastUtils.showToast("用户取消");
                    if (activity instanceof CartoonPlayerActivity) {
                        ((CartoonPlayerActivity) activity).finishActivity();
                    } else if (activity instanceof ReadBookActivity) {
                        ((ReadBookActivity) activity).finishActivity();
                    } else {
                        activity.finish();
                    }
                }
            });
        }
        final AlertDialog dialog = builder.create();
        dialog.show();
        // the positive button is rebound so the dialog stays open unless dismissed explicitly
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is read again on every click, so each press advances the trial flow
                // from wherever it now stands.
                if ("app".equals(content.getRequired())) {
                    if (AppInstallChecker.isInstalled(content.getApp())) {
                        // The static flag is reset after it is read, so one completed open
                        // dismisses only this one dialog.
                        if (PayAppOpenService.appOpened) {
                            // has opened.
                            dialog.dismiss();
                            PayAppOpenService.appOpened = false;
                        } else {
                            // Without usage-stats access, it shows a toast naming this app, opens
                            // the usage access settings and returns with the dialog still open, so
                            // the user has to press again afterwards.
                            if (!hasUsageAccess()) {
                                String appName = DebugUtils.getAppName(activity);
                                if (appName == null) {
                                    appName = "当前应用";
                                }
                                Toast.makeText(activity, String.format("请允许我们统计你的试玩时间，在列表中找到 %s 并打开权限", appName), Toast.LENGTH_LONG).show();
                                activity.startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
                                return;
                            }
                            // has not opened. open it.
                            try {
                                // Opens the app through its scheme with a VIEW intent, then starts
                                // PayAppOpenService with the package name. If either call throws,
                                // for example because no activity handles the scheme, the error is
                                // only logged and the dialog stays up.
                                activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(content.getApp().getOpenSchema())));
                                PayAppOpenService.start(activity, content.getApp().getApk().getPackageName(), content.getApp());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // Asks InstallReceiver rather than AppInstallChecker, whose cached set is
                        // not refreshed here, whether the package has been installed since the
                        // dialog opened.
                        if (InstallReceiver.Companion.getInstance().isInstalled(content.getApp().getApk().getPackageName())) {
                            // has installed
                            dialog.dismiss();
                        } else {
                            // The pay-app is registered as pending under its package name before
                            // the install starts. installDownloadedApk does nothing if the APK
                            // file is gone.
                            InstallReceiver.Companion.getInstance().putPendingPayApp(content.getApp().getApk().getPackageName(), content.getApp());
                            AppInstallChecker.installDownloadedApk(content.getApp());
                        }
                    }
                } else if (useVip) {
                    dialog.dismiss();
                    XVipActivity.start(activity);
                } else {
                    dialog.dismiss();
                    XBalanceActivity.start(activity);
                }
            }
        });
        Window window = dialog.getWindow();
        if (window != null) {
            // A dim amount of 1 fully darkens the content behind the dialog.
            window.setDimAmount(1f);
        }
        dialogShowing = true;
    }

    public void dismissAndRelease() {
        // Passing null removes every pending callback and message on this handler.
        handler.removeCallbacksAndMessages(null);
        disposables.clear();
        dialogShowing = false;
    }

    /**
     * Returns true when the app-ops check for GET_USAGE_STATS on this uid and package gives
     * MODE_ALLOWED. If the service is missing, the fallback mode is compared in the same way. An
     * exception counts as access granted, so the trial app is opened anyway.
     */
    private boolean hasUsageAccess() {
        int mode;
        try {
            AppOpsManager appOps = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
            mode = appOps != null
                    ? appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), activity.getPackageName())
                    : 1;
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    /**
     * Returns true only when the action is a download and the user is not VIP; missing user info
     * counts as not VIP. For example, (true, no user info) gives true, and (false, any user) gives
     * false.
     */
    public static boolean shouldPromptVip(boolean isDownloadAction) {
        boolean vip = AppPrefs.getUserInfo() != null && AppPrefs.getUserInfo().isVip();
        return isDownloadAction && !vip;
    }
}
