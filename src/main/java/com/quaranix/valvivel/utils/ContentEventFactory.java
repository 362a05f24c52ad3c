/*
 * Builds a ContentEvent from a bookshelf entry. The event carries the event name, either a reason
 * or a reading duration, and a Content block. That block holds the book details, the reading
 * progress and the current source id.
 */
package com.quaranix.valvivel.utils;

import android.text.TextUtils;

import com.telrazo.bookshelf.bean.BookInfoBean;
import com.telrazo.bookshelf.bean.BookShelfBean;
import com.quaranix.valvivel.data.bean.ContentEvent;

public class ContentEventFactory {

    /**
     * @param bookShelf 阅读数据
     * @param sourceId 当前书源
     * @param duration reason为空时记录的阅读时长
     */
    public static ContentEvent buildEvent(BookShelfBean bookShelf, Long sourceId, String event, String reason, Long duration) {
        ContentEvent data = new ContentEvent();
        // Duration is recorded only when reason is null or empty; with a reason, the event carries
        // the reason and no duration.
        if(TextUtils.isEmpty(reason)){
            data.setDuration(duration);
        }
        data.setReason(reason);
        data.setEvent(event);
        BookInfoBean bookInfoBean = bookShelf.getBookInfoBean();
        ContentEvent.Content contentEvent = new ContentEvent.Content();
        // Without book info, author, cover, intro, title, url and type stay unset. Chapter
        // progress and source id are still filled from bookShelf, which must be non-null.
        if(bookInfoBean != null) {
            contentEvent.setAuthor(bookInfoBean.getAuthor());
            contentEvent.setCover(bookInfoBean.getCoverUrl());
            contentEvent.setIntro(truncateIntro(bookInfoBean));
            contentEvent.setTitle(bookInfoBean.getName());
            contentEvent.setUrl(bookInfoBean.getNoteUrl());
            contentEvent.setType(bookInfoBean.getBookSourceType());
        }
        contentEvent.setChapterIndex(bookShelf.getDurChapter());
        contentEvent.setLastChapterTitle(bookShelf.getLastChapterName());
        contentEvent.setChapterCount(bookShelf.getChapterListSize());
        //保存当前的书源
        contentEvent.setSourceId(sourceId);
        data.setContent(contentEvent);
        return data;
    }

    private static String truncateIntro(BookInfoBean bookInfoBean) {
        String intro = bookInfoBean.getIntroduce();
        if(intro == null){
            return null;
        }
        // Keeps only the first 200 chars, so a 350-char intro becomes 200 chars; a shorter intro
        // is returned as is.
        if (intro.length() > 200) {
            intro = intro.substring(0, 200);
        }
        return intro;
    }

}
