/*
 * Carries the start-up configuration as one bean with plain string tips, two maps and two nested
 * beans. Lookups by key go through getSourceTypeTips(String) and getTabPage, and both return null
 * when the map itself is absent, so callers handle one null case instead of two. FunctionSwitch
 * groups the boolean switches, and UpdateBean holds the update.
 */
package com.quaranix.valvivel.data.bean;

import java.util.Map;

/**
 * Start-up configuration from "start": tips shown on several screens, the tab to open first, a
 * pending app update and the server's feature switches. AppPrefs keeps it as JSON.
 */
public class Start {
    /**
     * Tip texts are kept as they arrive; any tip the server omits stays null.
     */
    private String searchTips;
    private String playerTips;
    private String mineContactTip;
    private String mineContactDetailTip;
    private String mineBecomeVipTip;
    private String mineWelcomeTip;
    // 书源类型 -> 提示
    private Map<String, String> sourceTypeTips;
    // Type.HomeTabTag 的 tag
    private String mainTab;
    /** A Home tab's page in place of its own, by tab name: "hot" (the hot-read list) or "ad" (the ad tabs). */
    private Map<String, String> tabPages;
    // 付费App说明 HTML
    private String intro;
    /**
     * UpdateBean is Parcelable, so this value can be handed from here straight into an Intent.
     */
    private UpdateBean update;
    /**
     * This is a nested object, so if the server omits it, getFunctionSwitch returns null and every
     * switch read needs a guard.
     */
    private FunctionSwitch functionSwitch;

    public String getSearchTips() {
        return searchTips;
    }

    public void setSearchTips(String searchTips) {
        this.searchTips = searchTips;
    }

    public String getPlayerTips() {
        return playerTips;
    }

    public void setPlayerTips(String playerTips) {
        this.playerTips = playerTips;
    }

    public String getMineContactTip() {
        return mineContactTip;
    }

    public void setMineContactTip(String mineContactTip) {
        this.mineContactTip = mineContactTip;
    }

    public String getMineContactDetailTip() {
        return mineContactDetailTip;
    }

    public void setMineContactDetailTip(String mineContactDetailTip) {
        this.mineContactDetailTip = mineContactDetailTip;
    }

    public String getMineBecomeVipTip() {
        return mineBecomeVipTip;
    }

    public void setMineBecomeVipTip(String mineBecomeVipTip) {
        this.mineBecomeVipTip = mineBecomeVipTip;
    }

    public String getMineWelcomeTip() {
        return mineWelcomeTip;
    }

    public void setMineWelcomeTip(String mineWelcomeTip) {
        this.mineWelcomeTip = mineWelcomeTip;
    }

    /**
     * This is the raw map accessor, unlike tabPages, which has only the keyed lookup.
     */
    public Map<String, String> getSourceTypeTips() {
        return sourceTypeTips;
    }

    public void setSourceTypeTips(Map<String, String> sourceTypeTips) {
        this.sourceTypeTips = sourceTypeTips;
    }

    /**
     * The tip for one book source type, or null when the server gave none.
     */
    public String getSourceTypeTips(String sourceType) {
        // Guards against the whole map being null, not only a missing key; for example, with no
        // sourceTypeTips sent, getSourceTypeTips("VIDEO") returns null instead of throwing.
        return sourceTypeTips == null ? null : sourceTypeTips.get(sourceType);
    }

    public String getMainTab() {
        return mainTab;
    }

    public void setMainTab(String mainTab) {
        this.mainTab = mainTab;
    }

    /**
     * Uses the same null guard as the tip lookup. tabPages has no setter or raw getter, so it is
     * filled only by deserialising and read only here; a tab with no entry gets null.
     */
    public String getTabPage(String tab) {
        return tabPages == null ? null : tabPages.get(tab);
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public UpdateBean getUpdate() {
        return update;
    }

    public void setUpdate(UpdateBean update) {
        this.update = update;
    }

    public FunctionSwitch getFunctionSwitch() {
        return functionSwitch;
    }

    public void setFunctionSwitch(FunctionSwitch functionSwitch) {
        this.functionSwitch = functionSwitch;
    }

    /**
     * Feature switches set by the server. The two task switches are also overwritten locally from
     * the flags of a pre-order.
     */
    public static class FunctionSwitch {
        // 控制台
        private boolean isOpenConsole;
        // 竞价
        private boolean isOpenBid;
        // 下载需要VIP
        private boolean isOpenDownloadVip;
        // 敏感词
        private boolean isOpenBadword;
        // 统计上报
        private boolean isOpenReport;
        // 邀请任务
        private boolean isOpenTaskInvite;
        // 试玩任务
        private boolean isOpenTaskInstall;
        // 付费App模式
        private boolean isOpenPaidApp;

        /**
         * Every switch is a primitive boolean, so any switch the server leaves out is off.
         */
        public boolean isOpenConsole() {
            return isOpenConsole;
        }

        public void setOpenConsole(boolean openConsole) {
            isOpenConsole = openConsole;
        }

        public boolean isOpenBid() {
            return isOpenBid;
        }

        public void setOpenBid(boolean openBid) {
            isOpenBid = openBid;
        }

        public boolean isOpenDownloadVip() {
            return isOpenDownloadVip;
        }

        public void setOpenDownloadVip(boolean openDownloadVip) {
            isOpenDownloadVip = openDownloadVip;
        }

        public boolean isOpenBadword() {
            return isOpenBadword;
        }

        public void setOpenBadword(boolean openBadword) {
            isOpenBadword = openBadword;
        }

        public boolean isOpenReport() {
            return isOpenReport;
        }

        public void setOpenReport(boolean openReport) {
            isOpenReport = openReport;
        }

        public boolean isOpenTaskInvite() {
            return isOpenTaskInvite;
        }

        public void setOpenTaskInvite(boolean openTaskInvite) {
            isOpenTaskInvite = openTaskInvite;
        }

        public boolean isOpenTaskInstall() {
            return isOpenTaskInstall;
        }

        /**
         * The two task setters are how the local pre-order flags replace the server's values, so a
         * read after a pre-order may differ from what start returned.
         */
        public void setOpenTaskInstall(boolean openTaskInstall) {
            isOpenTaskInstall = openTaskInstall;
        }

        public boolean isOpenPaidApp() {
            return isOpenPaidApp;
        }

        public void setOpenPaidApp(boolean openPaidApp) {
            isOpenPaidApp = openPaidApp;
        }
    }
}
