/*
 * Builds the app's settings screen from the R.xml.x_pref_settings preference resource, stored in
 * the shared preferences file named "CONFIG", and wires each entry to its behaviour in onCreate.
 * Some entries only update their summary or call the host BaseActivity. Others open another
 * activity: gesture password, sensitive-word editor, category sort, about and theme. The
 * auto-refresh switch can veto its own change and show a VIP prompt instead. The gesture-password
 * switch is not driven by its own stored value but by whether a "GesturePassword" entry exists in
 * PrefsUtils. It is re-synced in onCreate and after any activity result.
 */
package com.quaranix.valvivel.common.settings;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.SwitchPreference;

import logging.core.Logger;

import com.feijinetwork.xiaoshuo.R;
import com.quaranix.valvivel.base.BaseActivity;
import com.telrazo.bookshelf.help.AppContext;
import com.telrazo.bookshelf.help.SearchBookConverter;
import com.telrazo.bookshelf.utils.PrefsUtils;
import com.quaranix.valvivel.common.aboutUs.XAboutUsActivity;
import com.quaranix.valvivel.common.classifysort.ClassificationManager;
import com.quaranix.valvivel.common.classifysort.ClassificationSortActivity;
import com.quaranix.valvivel.common.editSensitiveWord.XEditSensitiveWordActivity;
import com.quaranix.valvivel.common.securityGesture.CreateGestureActivity;
import com.quaranix.valvivel.common.theme.XThemeActivity;
import com.quaranix.valvivel.common.vip.dialog.VipDialogHelper;
import com.quaranix.valvivel.data.bean.Classification;
import com.quaranix.valvivel.utils.AppPrefs;
import com.quaranix.valvivel.utils.ToastUtils;

/**
 * 设置页面
 */



public class XSettingFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The file name must be set before the resource is inflated, so every switch and list
        // below reads and persists its value in "CONFIG".
        getPreferenceManager().setSharedPreferencesName("CONFIG");
        addPreferencesFromResource(R.xml.x_pref_settings);


        sortPreference = (ListPreference) findPreference(getResources().getString(R.string.
                shelf_sort));
        if (sortPreference != null) {
            // Shows the label of the currently stored choice, not the raw value.
            sortPreference.setSummary(sortPreference.getEntry());
            sortPreference.setOnPreferenceChangeListener((preference, newValue) -> updateListSummary
                    (preference, newValue));
        }

        findPreference(getResources().getString(R.string.pk_show_customservice_icon)).setOnPreferenceChangeListener(new Preference
                .OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Both checks must pass before anything happens, so a host that is not a
                // BaseActivity still gets the new value saved but sees no icon change.
                if (newValue instanceof Boolean && getActivity() instanceof BaseActivity) {
                    if ((Boolean) newValue) {
                        //打开了
                        ((BaseActivity) getActivity()).showCustomServiceIcon();
                    } else {
                        ((BaseActivity) getActivity()).hideCustomServiceIcon();
                    }
                }
                return true;
            }
        });

        // Makes the switch match the saved gesture password before its listener is attached.
        refreshGuestLoginState();
        findPreference(getResources().getString(R.string.pk_guest_login)).setOnPreferenceChangeListener(new Preference
                .OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (newValue instanceof Boolean && getActivity() instanceof BaseActivity) {
                    // Turning the switch on only launches gesture creation; the switch is later
                    // corrected by refreshGuestLoginState in onActivityResult, once there is a
                    // password to find.
                    if ((Boolean) newValue) {
                        //打开了
                        ToastUtils.showToast("设置手势密码");
                        CreateGestureActivity.start(XSettingFragment.this);

                    } else {
                        //关闭了
                        PrefsUtils.get(AppContext.context).remove("GesturePassword");
                        ToastUtils.showToast("手势密码已关闭");
                    }
                }
                return true;
            }
        });

        // The sensitive-word entry is kept only when start info exists and its badword function
        // switch is open; in every other case it is removed from the pk_others group.
        if (AppPrefs.getStartInfo() != null && AppPrefs.getStartInfo().getFunctionSwitch()
                .isOpenBadword()) {
            findPreference(getResources().getString(R.string.pk_setting_sensitive_word))
                    .setDefaultValue(AppPrefs.isSensitiveEnabled());
            findPreference(getResources().getString(R.string.pk_setting_sensitive_word))
                    .setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                        @Override
                        public boolean onPreferenceChange(Preference preference , Object newValue) {
                            Logger.log("XSettingFragment:onPreferenceChange() called with: preference = " + "[" + preference + "], newValue = [" + newValue + "]");
                            if (newValue instanceof Boolean && getActivity() instanceof
                                    BaseActivity) {
                                // Mirrors the switch into AppPrefs, which holds its own flag apart
                                // from the "CONFIG" value.
                                AppPrefs.setSensitiveEnabled((Boolean) newValue);
                            }
                            return true;
                        }
                    });
            findPreference(getResources().getString(R.string.pk_setting_sensitive_word)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {


                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Logger.log("XSettingFragment:onPreferenceClick() called with: preference = [" + preference + "]");
                    // A tap opens the word editor, while the change listener above still handles
                    // the toggle itself.
                    XEditSensitiveWordActivity.start(XSettingFragment.this.getActivity());
                    return true;
                }
            });
        } else {
            //屏蔽词功能未开启移除入口
            ((PreferenceGroup) findPreference(getResources().getString(R.string.pk_others)))
                    .removePreference(findPreference(getResources().getString(R.string
                            .pk_setting_sensitive_word)));
        }


        findPreference(getResources().getString(R.string.app_cache)).setOnPreferenceClickListener
                (preference -> clearCache(preference));


        Preference sort = findPreference(getResources().getString(R.string.pk_sort));
        // The summary is built once, when the fragment is created.
        sort.setSummary(buildSortSummary());
        sort.setOnPreferenceClickListener(preference -> openSortPage(preference));


        findPreference(getString(R.string.about_us)).setOnPreferenceClickListener(preference -> openAboutUs(preference));
        findPreference(getString(R.string.pk_theme)).setOnPreferenceClickListener(preference -> openThemeSetting(preference));
        findPreference(getResources().getString(R.string.pk_auto_refresh)).setOnPreferenceChangeListener(new Preference
                .OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Read before the type checks; it only matters when the user tries to switch on.
                boolean canDowunload = AppPrefs.canDownload();
                if (newValue instanceof Boolean && getActivity() instanceof BaseActivity) {
                    if ((Boolean) newValue) {//如果想打开缓存权限
                        if (!canDowunload) {//但是没权限
                            //打开vip弹窗
                            new VipDialogHelper((AppCompatActivity) (XSettingFragment.this
                                    .getActivity())).showVipPrompt();
                            // Returning false rejects the change, so the switch stays off and
                            // nothing is persisted; switching off is always allowed.
                            return false;//不允许更改
                        }
                    }
                }
                return true;
            }
        });


    }

    /**
     * Replaces the summary with the display entry whose index matches the new value. For example,
     * if the second value is chosen, findIndexOfValue gives 1 and the summary becomes
     * getEntries()[1]. It always returns true so the change is stored.
     */
    private static boolean updateListSummary(Preference preference, Object newValue) {
        if (preference instanceof ListPreference) {
            ListPreference listPreference = (ListPreference) preference;
            int prefIndex = listPreference.findIndexOfValue((String) newValue);
            listPreference.setSummary(listPreference.getEntries()[prefIndex]);
        }
        return true;
    }

    private ListPreference sortPreference;


    private static boolean clearCache(Preference preference) {
        // Shows the "清理完成" toast right after SearchBookConverter.clearCache returns.
        SearchBookConverter.clearCache(true);
        ToastUtils.showToast("清理完成");
        return true;
    }

    private boolean openSortPage(Preference preference) {

        ClassificationSortActivity.Companion.start(getActivity());
        return true;
    }

    private boolean openAboutUs(Preference preference) {

        Intent intent = new Intent();
        // Targets the about page by an explicit component built from this app's package name and
        // the activity's class name.
        intent.setComponent(new ComponentName(getActivity().getPackageName(), XAboutUsActivity
                .class.getName()));
        startActivity(intent);
        return true;
    }

    private boolean openThemeSetting(Preference preference) {
        XThemeActivity.start(getContext());
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode , resultCode , data);
        // Runs for any request code or result, re-deriving the gesture switch from storage after
        // the user returns from gesture creation.
        refreshGuestLoginState();
    }

    private void refreshGuestLoginState() {
        String items = PrefsUtils.get(AppContext.context).getString
                ("GesturePassword");
        // The switch counts as on exactly when a non-empty gesture password is stored.
        boolean istrue = !TextUtils.isEmpty(items);
        Preference guest_login = findPreference(getResources().getString(R.string.pk_guest_login));
        guest_login.setDefaultValue(istrue);
        // setChecked is needed because setDefaultValue does not change the state already shown.
        if (guest_login instanceof SwitchPreference) {
            ((SwitchPreference) guest_login).setChecked(istrue);
        }
    }

    /**
     * Joins category names in ClassificationManager order with "、", then drops the trailing
     * separator and appends the home-page suffix. For example, names A and B give "A、B、", then
     * "A、B", and finally "A、B在首页中的顺序".
     */
    private CharSequence buildSortSummary() {
        StringBuilder builder = new StringBuilder();
        for (Classification classification : ClassificationManager.getClassifications()) {
            builder.append(classification.getName());
            builder.append("、");
        }
        builder.deleteCharAt(builder.length() - 1);
        builder.append("在首页中的顺序");
        return builder;
    }


}
