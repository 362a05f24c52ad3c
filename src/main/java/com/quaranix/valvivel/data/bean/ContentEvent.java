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
    public static class Content {
        private String title;
        private String author;
        private String cover;
        private String intro;
        private String url;
        private String type;
        private int chapterIndex;
        private String lastChapterTitle;
        private int chapterCount;
        private Long sourceId;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getAuthor() {
            return author;
        }

        public void setAuthor(String author) {
            this.author = author;
        }

        public String getCover() {
            return cover;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public String getIntro() {
            return intro;
        }

        public void setIntro(String intro) {
            this.intro = intro;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public int getChapterIndex() {
            return chapterIndex;
        }

        public void setChapterIndex(int chapterIndex) {
            this.chapterIndex = chapterIndex;
        }

        public String getLastChapterTitle() {
            return lastChapterTitle;
        }

        public void setLastChapterTitle(String lastChapterTitle) {
            this.lastChapterTitle = lastChapterTitle;
        }

        public int getChapterCount() {
            return chapterCount;
        }

        public void setChapterCount(int chapterCount) {
            this.chapterCount = chapterCount;
        }

        public Long getSourceId() {
            return sourceId;
        }

        public void setSourceId(Long sourceId) {
            this.sourceId = sourceId;
        }
    }
}
