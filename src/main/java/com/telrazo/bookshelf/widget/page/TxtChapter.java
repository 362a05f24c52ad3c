package com.telrazo.bookshelf.widget.page;

import java.util.ArrayList;

/**
 * One chapter cut into pages: the chapter index and its pages in order.
 */
public class TxtChapter {
    private final int position;
    private ArrayList<PageItem> pageItems = new ArrayList<>();

    public TxtChapter(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    public ArrayList<PageItem> getPageItems() {
        return pageItems;
    }

    public void setPageItems(ArrayList<PageItem> pageItems) {
        this.pageItems = pageItems == null ? new ArrayList<>() : pageItems;
    }
}
