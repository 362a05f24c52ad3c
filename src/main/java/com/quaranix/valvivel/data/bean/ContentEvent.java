package com.quaranix.valvivel.data.bean;

/**
 * Read or watch report sent whole as the param of "content::submit". duration is in seconds and
 * is left null when a reason is given.
 */
public class ContentEvent {
    private String event;
    private String reason;
    private Long duration;
    private Content content;

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public Long getDuration() {
        return duration;
    }

    public void setDuration(Long duration) {
        this.duration = duration;
    }

    public Content getContent() {
        return content;
    }

    public void setContent(Content content) {
        this.content = content;
    }

    /**
     * The book or video the event is about, with the reader's chapter position and the id of the
     * book source in use.
     */
    public static class Content extends HotRead {
        private int chapterIndex;

        public int getChapterIndex() {
            return chapterIndex;
        }

        public void setChapterIndex(int chapterIndex) {
            this.chapterIndex = chapterIndex;
        }
    }
}
