package com.telrazo.bookshelf.widget.page;

/**
 * One page of a chapter as the comic reader shows it: its content (the page image URL), its
 * position in the chapter and the chapter's index.
 */
public class PageItem {
    private final String content;
    private final int pageIndex;
    private final int chapterIndex;

    public PageItem(String content, int pageIndex, int chapterIndex) {
        this.content = content;
        this.pageIndex = pageIndex;
        this.chapterIndex = chapterIndex;
    }

    public String getContent() {
        return content;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }
}
