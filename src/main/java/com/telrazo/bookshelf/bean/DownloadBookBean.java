/*
 * Plain carrier of a chapter-download request: the book's name, noteUrl and cover URL, the start
 * and end chapter indices and the request time, each with a getter and setter.
 */
package com.telrazo.bookshelf.bean;

/**
 * A chapter-download request for DownloadService: the book and the chapter range start..end.
 * finalDate is when the request was made, in milliseconds.
 */
public class DownloadBookBean {
    private String name;
    private String noteUrl;
    private String coverUrl;
    /**
     * start and end are set independently, and nothing in this bean checks that start is not
     * greater than end.
     */
    private int start;
    private int end;
    private long finalDate;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNoteUrl() {
        return noteUrl;
    }

    public void setNoteUrl(String noteUrl) {
        this.noteUrl = noteUrl;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public long getFinalDate() {
        return finalDate;
    }

    public void setFinalDate(long finalDate) {
        this.finalDate = finalDate;
    }
}
