/*
 * Maps a book type string to Chinese UI text: a type name, an item unit, and delete, start and
 * continue labels, plus the type's position in the classification list. Each switch matches
 * CARTOON, VIDEO, WEB and LIVE exactly and sends every other type to the novel wording.
 */
package com.telrazo.bookshelf.b;

import com.quaranix.valvivel.common.classifysort.ClassificationManager;
import com.quaranix.valvivel.data.bean.Classification;

import java.util.List;

public class BookTypeLabels {


    /**
     * 返回分类列表中与 bookType 匹配的下标，找不到时返回 0
     */
    public static int indexOfBookType(String bookType) {
        // The list is scanned in order, and the first match wins.
        List<Classification> classificationList = ClassificationManager.getClassifications();
        for (int i = 0; i < classificationList.size(); i++) {
            // A null bookType throws NullPointerException here once the list is non-empty.
            if (bookType.equals(classificationList.get(i).getBookType())) {
                return i;
            }
        }
        // 0 is returned both when nothing matches and when the first entry matches, so callers
        // cannot tell these cases apart.
        return 0;
    }

    public static String getTypeLabel(String bookType) {
        // Switching on a null string throws NullPointerException, and matching is case-sensitive,
        // so "cartoon" gets the novel label.
        switch (bookType) {
            case "CARTOON":
                return "漫画";
            case "VIDEO":
                return "视频";
            case "WEB":
                return "帖子";
            case "LIVE":
                return "直播";
            default:
                return "小说";
        }
    }

    public static String getItemUnit(String bookType) {
        // Example: getItemUnit("VIDEO") returns the episode unit, while an unrecognized type
        // returns the chapter unit.
        switch (bookType) {
            case "CARTOON":
                return "话";
            case "WEB":
                return "页";
            case "VIDEO":
                return "集";
            case "LIVE":
                return "房间";
            default:
                return "章";
        }
    }

    public static String getDeleteLabel(String bookType) {
        switch (bookType) {
            case "CARTOON":
                return "删除漫画";
            case "VIDEO":
                return "删除视频";
            case "WEB":
                return "删除内容";
            case "LIVE":
                return "删除房间";
            default:
                return "删除书籍";
        }
    }

    public static String getStartLabel(String bookType) {

        switch (bookType) {
            // CARTOON and WEB fall through to the same browse wording.
            case "CARTOON":
            case "WEB":
                return "开始浏览";

            case "VIDEO":
                return "开始播放";
            case "LIVE":
                return "开始观看";
            default:
                return "开始阅读";

        }
    }

    public static String getContinueLabel(String bookType) {

        switch (bookType) {
            // Uses the same grouping as getStartLabel, with continue wording in place of start.
            case "CARTOON":
            case "WEB":
                return "继续浏览";

            case "VIDEO":
                return "继续播放";
            case "LIVE":
                return "继续观看";
            default:
                return "继续阅读";

        }
    }
}
