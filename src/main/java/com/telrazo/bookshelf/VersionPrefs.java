/*
 * Stores the installed version code in preferences to detect first runs and upgrades, and keeps a
 * flag about clearing search books. Writes go through one lazily created editor that commit
 * applies and then discards, so the steps of saveVersion or upgrade land in a single apply.
 */
package com.telrazo.bookshelf;

import android.content.Context;
import android.content.SharedPreferences;

import com.quaranix.valvivel.utils.AppPrefs;

public class VersionPrefs {

    private SharedPreferences prefs;

    private SharedPreferences.Editor editor;

    public VersionPrefs(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public void saveVersion(Context context) {
        putVersionCode(context);
        commit();
    }

    private void commit() {
        getEditor().apply();
        // Dropping the editor makes the next write start a fresh edit.
        editor = null;
    }

    private void putVersionCode(Context context) {
        int versionCode = MApplication.getVersionCode();
        getEditor().putInt("SF_VERSION_CODE", versionCode);
    }

    public void upgrade(Context context) {
        putVersionCode(context);
        migrate(context);
        commit();

        // Runs after the new version code has already been applied.
        AppPrefs.clearOldUpdateInfo();
    }

    private SharedPreferences.Editor getEditor() {
        if (editor == null) editor = prefs.edit();
        return editor;
    }

    public boolean isFirstRun() {
        // -1 is the default returned when no version code has been saved yet.
        return getSavedVersion() == -1;
    }

    private int getSavedVersion() {
        return prefs.getInt("SF_VERSION_CODE", -1);
    }

    public boolean hasNewVersion() {
        // With nothing saved the value read is -1, so any non-negative version code counts as new.
        return MApplication.getVersionCode() > getSavedVersion();
    }

    public boolean shouldClearSearchBook() {
        return !prefs.getBoolean("SF_DONT_CLEAR_SEARCHBOOK", false);
    }

    public void setDontClearSearchBook() {
        // Applies at once but leaves the cached editor in place for later writes.
        getEditor().putBoolean("SF_DONT_CLEAR_SEARCHBOOK", true).apply();
    }

    // 目前没有需要迁移的数据
    private void migrate(Context context) {

    }
}
