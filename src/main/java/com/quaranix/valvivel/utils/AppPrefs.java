/*
 * Keeps the app's login session, server start-up switches and small per-user records in the
 * private "CONFIG" SharedPreferences, storing objects and collections as Gson JSON strings. User
 * info, start info, the sensitive switch, the watched lists and live times are also held in static
 * fields. Each of these is filled from storage on first read and then served from memory, so
 * writes must go through the methods here to keep memory and storage in step. login and logout tie
 * the stored token to NetConfig's session and then reset the chat and source caches. Feature
 * checks such as isBidOpen and canDownload read switches from the stored start info.
 */
package com.quaranix.valvivel.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hwangjr.rxbus.RxBus;
import com.telrazo.bookshelf.MApplication;
import com.quaranix.valvivel.data.bean.LoginToken;
import com.quaranix.valvivel.data.bean.SensitiveWord;
import com.quaranix.valvivel.data.bean.Start;
import com.quaranix.valvivel.data.bean.UserInfo;
import com.quaranix.valvivel.data.chat.ChatRepository;
import com.quaranix.valvivel.data.prefs.SourceRepository;
import com.valvivel.encryptnet.net.data.NetConfig;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class AppPrefs {

    /**
     * One shared Gson instance serializes every stored object and collection below.
     */
    private static Gson gson = new Gson();

    /**
     * Fetches the "CONFIG" file from the application on each call; every key below lives there
     * except the clickTwenty flag read in isConsoleUnlocked.
     */
    private static SharedPreferences getPrefs() {
        return MApplication.getInstance().getSharedPreferences("CONFIG", Context.MODE_PRIVATE);
    }

    /**
     * 用户信息存储
     */
    public static UserInfo userInfo;

    /**
     * Returns the cached user, or else parses the stored JSON and caches it. When nothing is
     * stored it returns a new, uncached UserInfo, so callers never get null but may get an empty
     * object.
     */
    public static UserInfo getUserInfo() {
        if (userInfo != null) {
            return userInfo;
        } else {
            String userInfoStr = getPrefs().getString("user_info", "");
            if (TextUtils.isEmpty(userInfoStr)) {
                return new UserInfo();
            } else {
                userInfo = gson.fromJson(userInfoStr, UserInfo.class);
                return userInfo;
            }
        }
    }

    /**
     * The token is written before the network session is set, so getLoginToken and isLoggedIn
     * already see the new login when the source and chat caches are reset.
     */
    public static void login(LoginToken loginToken) {
        saveLoginToken(loginToken);
        NetConfig.setSession(loginToken.getUserId(), loginToken.getSessionId());
        SourceRepository.getInstance().clearCacheAndSync();
        ChatRepository.getInstance().clearConversionCache();
    }

    /**
     * The stored token and user are removed first, so isLoggedIn already reads false during the
     * notify, cache-clear and resync calls that follow.
     */
    public static void logout() {
        clearLoginToken();
        clearUserInfo();
        NetConfig.clearSession();
        ChatRepository.getInstance().notifyUnread();
        ChatRepository.getInstance().clearConversionCache();
        SourceRepository.getInstance().resyncSources();
    }

    /**
     * Posts on RxBus under a fixed tag; only subscribers registered for exactly this tag string
     * receive it, and the same holds for the sign-in tag below.
     */
    public static void postSignOutSuccess() {
        RxBus.get().post("sign_out_success_refresh_view", "退出成功");
    }

    public static void postSignInSuccess() {
        RxBus.get().post("sign_in_success_refresh_view", "登录成功");
    }

    /**
     * Passing null only clears the memory cache and leaves the stored JSON, so the next
     * getUserInfo reloads the old user; only logout removes it from storage.
     */
    public static void setUserInfo(UserInfo userInfo) {
        AppPrefs.userInfo = userInfo;
        if (userInfo == null) return;
        // Passes the user id as a string, or null when it is missing, to Statistics before saving.
        com.e.analytics.Statistics.setAccountInfo(new com.e.analytics.upload.AccountInfo(userInfo.getId() == null ? null : String.valueOf(userInfo.getId()), null));

        String userInfoStr = gson.toJson(userInfo);
        getPrefs().edit().putString("user_info", userInfoStr).apply();
    }

    /**
     * Not cached: each call reads and parses the stored JSON, and returns null when none is
     * stored, which is what isLoggedIn relies on.
     */
    public static LoginToken getLoginToken() {
        String loginTokenStr = getPrefs().getString("login_token", "");
        if (TextUtils.isEmpty(loginTokenStr)) return null;

        return gson.fromJson(loginTokenStr, LoginToken.class);
    }

    public static void saveLoginToken(LoginToken loginToken) {
        // A null token is ignored and leaves any stored token in place.
        if (loginToken == null) return;

        String loginTokenStr = gson.toJson(loginToken);
        getPrefs().edit().putString("login_token", loginTokenStr).apply();
    }

    private static void clearLoginToken() {
        getPrefs().edit().remove("login_token").apply();
    }

    private static void clearUserInfo() {
        userInfo = null;
        getPrefs().edit().remove("user_info").apply();
    }

    /**
     * Uses the first eight characters of the stored session id plus a suffix; without a token a
     * fixed label is returned.
     */
    public static String getUserTag() {
        LoginToken loginToken = AppPrefs.getLoginToken();
        if (loginToken != null) {
            return loginToken.getSessionId().substring(0, 8) + "_用户";
        } else {
            return "非法用户";
        }
    }

    /**
     * 启动信息
     */
    public static Start startInfo;

    /**
     * Uses the same lazy cache as getUserInfo, but returns null rather than an empty object when
     * nothing is stored.
     */
    public static Start getStartInfo() {
        if (startInfo != null) {
            return startInfo;
        } else {
            String startInfoStr = getPrefs().getString("start_info", "");
            if (TextUtils.isEmpty(startInfoStr)) {
                return null;
            } else {
                startInfo = gson.fromJson(startInfoStr, Start.class);
                return startInfo;
            }
        }
    }

    public static void setStartInfo(Start startInfo) {
        AppPrefs.startInfo = startInfo;
        if (startInfo == null) return;

        String startInfoStr = gson.toJson(startInfo);
        getPrefs().edit().putString("start_info", startInfoStr).apply();
    }

    /**
     * Non-release builds always unlock. In release builds, both the server's console switch and
     * the clickTwenty flag from MApplication's separate config preferences must be true.
     */
    public static boolean isConsoleUnlocked() {
        if (!DebugUtils.isReleaseBuild()) {
            return true;
        }

        if (getStartInfo() == null || getStartInfo().getFunctionSwitch() == null) {
            return false;
        }
        boolean isOpenConsole = getStartInfo().getFunctionSwitch().isOpenConsole();
        boolean clickedTwenty = MApplication.getConfigPreferences().getBoolean("clickTwenty", false);

        return isOpenConsole && clickedTwenty;
    }

    public static boolean isBidOpen() {
        return getStartInfo() != null &&
                getStartInfo().getFunctionSwitch() != null &&
                getStartInfo().getFunctionSwitch().isOpenBid();
    }

    /**
     * A tri-state value read from storage once, then kept: -1 means not yet chosen, 1 enabled, 0
     * disabled.
     */
    private static Integer sensitiveSwitch;

    public static boolean isSensitiveUnset() {
        if (sensitiveSwitch == null) {
            sensitiveSwitch = getPrefs().getInt("switch_sensitive", -1);
        }
        return sensitiveSwitch == -1;
    }

    public static boolean isSensitiveEnabled() {
        if (sensitiveSwitch == null) {
            sensitiveSwitch = getPrefs().getInt("switch_sensitive", -1);
        }
        return sensitiveSwitch == 1;
    }

    public static void setSensitiveEnabled(boolean enabled) {
        sensitiveSwitch = enabled ? 1 : 0;
        getPrefs().edit().putInt("switch_sensitive", sensitiveSwitch).apply();
    }

    /**
     * First raises the stored update time to the newest updateAt in the snapshot and then merges
     * the snapshot into the stored list. For example, a stored time of 100 and snapshot times of
     * 90 and 150 store 150.
     */
    public static void saveSensitiveWords(List<SensitiveWord> snapshot) {
        long currTime = getSensitiveUpdateTime();
        for (SensitiveWord target : snapshot) {
            if (target.getUpdateAt().getTime() > currTime) {
                currTime = target.getUpdateAt().getTime();
            }
        }

        getPrefs().edit().putLong("sensitive_list_update_time", currTime).apply();

        List<SensitiveWord> sensitiveWords = getSensitiveWords();
        // Public entries are appended and the others removed with List.remove, which drops the
        // first equal element; an empty snapshot rewrites the list unchanged.
        for (SensitiveWord target : snapshot) {
            if (target.getPublic()) {
                sensitiveWords.add(target);

            } else {
                sensitiveWords.remove(target);
            }
        }

        getPrefs().edit().putString("sensitive_list", gson.toJson(sensitiveWords)).apply();
    }

    public static List<SensitiveWord> getSensitiveWords() {
        // Defaults to "[]", so with nothing stored the result is an empty list; each call returns
        // a newly parsed list, so changing it does not touch storage.
        String sensitiveWordsStr = getPrefs().getString("sensitive_list", "[]");
        return gson.fromJson(sensitiveWordsStr, new TypeToken<List<SensitiveWord>>() {
        }.getType());
    }

    public static void saveUserSensitiveWords(List<String> snapshot) {
        getPrefs().edit().putString("user_sensitive_list", gson.toJson(snapshot)).apply();
    }

    public static List<String> getUserSensitiveWords() {
        String sensitiveWordsStr = getPrefs().getString("user_sensitive_list", "[]");
        return gson.fromJson(sensitiveWordsStr, new TypeToken<List<String>>() {
        }.getType());
    }

    public static long getSensitiveUpdateTime() {
        return getPrefs().getLong("sensitive_list_update_time", 0L);
    }

    /**
     * The counter starts at 0, so this returns true on the first three calls (counts 0, 1 and 2,
     * each stored plus one) and false from then on.
     */
    public static boolean shouldShowSourceDisabledTip() {
        int times = getDisableSourceShowTimes();
        if (times > 2) {
            return false;
        } else {
            //返回true之后顺便增加记录
            getPrefs().edit().putInt("disable_source_show_times", times + 1).apply();
            return true;
        }
    }

    private static int getDisableSourceShowTimes() {
        return getPrefs().getInt("disable_source_show_times", 0);
    }

    /**
     * Because getUserInfo never returns null, this depends only on the cached or stored user's
     * isVip flag.
     */
    public static boolean isVip2() {
        return getUserInfo() != null && getUserInfo().isVip();
    }

    public static boolean isLoggedIn() {
        return getLoginToken() != null;
    }

    /**
     * Paid-app mode: the server's start info says the whole app must be bought before use.
     */
    public static boolean isPaidAppMode() {
        return getStartInfo() != null &&
                getStartInfo().getFunctionSwitch() != null &&
                getStartInfo().getFunctionSwitch().isOpenPaidApp();
    }

    public static boolean isDownloadVipOpen() {
        return getStartInfo() != null && getStartInfo().getFunctionSwitch().isOpenDownloadVip();
    }

    /**
     * True when the start info's download-VIP switch is off or the user is VIP.
     */
    public static boolean canDownload() {
        return !isDownloadVipOpen() || isVip2();
    }

    /**
     * Nulls the update field on the cached Start object itself and saves it, so both memory and
     * storage lose it.
     */
    public static void clearOldUpdateInfo() {
        Start startInfo = AppPrefs.getStartInfo();
        if (startInfo != null && startInfo.getUpdate() != null) {
            Timber.tag("ClearOldUpdateInfo").d(String.valueOf(startInfo.getUpdate()));
            startInfo.setUpdate(null);
            setStartInfo(startInfo);
        }
    }

    /**
     * Loaded from storage by whichever of addWatchedPost and isPostWatched runs first, then kept
     * in memory; the oldest entry sits at the head.
     */
    private static LinkedList<String> watchedPostList;

    public static void addWatchedPost(String id) {
        if (watchedPostList == null) {
            String listStr = getPrefs().getString("watched_post_list_200", "[]");
            watchedPostList = gson.fromJson(listStr, new TypeToken<LinkedList<String>>() {
            }.getType());
        }

        // Duplicate ids are ignored without a write. At 200 entries the head is polled before
        // appending, so the list stays at 200, and each change rewrites the whole JSON list.
        if (!watchedPostList.contains(id)) {
            if (watchedPostList.size() >= 200) {
                watchedPostList.poll();
            }
            watchedPostList.add(id);
            getPrefs().edit().putString("watched_post_list_200", gson.toJson(watchedPostList)).apply();
        }
    }

    public static Boolean isPostWatched(String id) {
        if (watchedPostList == null) {
            String listStr = getPrefs().getString("watched_post_list_200", "[]");
            watchedPostList = gson.fromJson(listStr, new TypeToken<LinkedList<String>>() {
            }.getType());
        }

        return watchedPostList.contains(id);
    }

    /**
     * Uses the same lazy loading as watchedPostList, but has no size cap.
     */
    private static ArrayList<String> watchedLiveList;

    public static void addWatchedLive(String id) {
        if (watchedLiveList == null) {
            String listStr = getPrefs().getString("watched_live_list", "[]");
            watchedLiveList = gson.fromJson(listStr, new TypeToken<ArrayList<String>>() {
            }.getType());
        }

        if (!watchedLiveList.contains(id)) {
            watchedLiveList.add(id);
            getPrefs().edit().putString("watched_live_list", gson.toJson(watchedLiveList)).apply();
        }
    }

    public static Boolean isLiveWatched(String id) {
        if (watchedLiveList == null) {
            String listStr = getPrefs().getString("watched_live_list", "[]");
            watchedLiveList = gson.fromJson(listStr, new TypeToken<ArrayList<String>>() {
            }.getType());
        }
        return watchedLiveList.contains(id);
    }

    /**
     * Maps a live id to a saved time in milliseconds and is loaded lazily; getLiveRecordTime reads
     * a missing id as 0.
     */
    private static Map<String, Long> liveRecordMap;

    public static long getLiveRecordTime(String id) {
        if (liveRecordMap == null) {
            String mapStr = getPrefs().getString("live_record", "{}");
            liveRecordMap = gson.fromJson(mapStr, new TypeToken<Map<String, Long>>() {
            }.getType());
        }
        Long res = liveRecordMap.get(id);
        return res == null ? 0 : res;
    }

    public static void saveLiveRecord(String id, long timeMs) {
        if (liveRecordMap == null) {
            String mapStr = getPrefs().getString("live_record", "{}");
            liveRecordMap = gson.fromJson(mapStr, new TypeToken<Map<String, Long>>() {
            }.getType());
        }
        // Overwrites any earlier time for the id and rewrites the whole map.
        liveRecordMap.put(id, timeMs);
        getPrefs().edit().putString("live_record", gson.toJson(liveRecordMap)).apply();
    }

    /**
     * Returns true only on the first call and stores false, so every later call returns false.
     */
    public static boolean consumeFirstEnterBookshelf() {
        boolean first = getPrefs().getBoolean("first_enter_bookshelf", true);
        if (first) {
            getPrefs().edit().putBoolean("first_enter_bookshelf", false).apply();
            return true;
        } else {
            return false;
        }
    }
}
