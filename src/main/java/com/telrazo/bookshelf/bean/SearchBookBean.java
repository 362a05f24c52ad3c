package com.telrazo.bookshelf.bean;

import com.telrazo.bookshelf.help.SearchBookConverter;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 搜索结果 (database entity, table SEARCH_BOOK_BEAN, key noteUrl). One row per book found on one
 * source; tag is that source's URL, origin its name and type its book type. Results are kept so
 * that the change-source screen can list the sources of a book by name and author.
 */
public class SearchBookBean {
    private String noteUrl;
    private String coverUrl;
    private String name;
    private String author;
    private String tag;
    private String kind;
    private String origin;
    private String introduce;
    private String lastChapter;
    private String type;
    private Long bookSourceId;
    private long addTime;
    private int searchTime;
    private int weight;

    /** Not stored: marks the source the book is currently read from. */
    private transient boolean isCurrentSource;
    /** Not stored: VIP limit copied from the source when the result is shown. */
    private transient boolean limitVip;
    /** Not stored: source URLs of the results merged into this one (the search list). */
    private transient Set<String> originUrls;

    public SearchBookBean() {
    }

    /**
     * A bean naming only a source (tag, origin, type and id), for a book whose shelf entry already
     * has everything else.
     */
    public SearchBookBean(String tag, String origin, String type, Long bookSourceId) {
        this.tag = tag;
        this.origin = origin;
        this.type = type;
        this.bookSourceId = bookSourceId;
    }

    public SearchBookBean(String noteUrl, String coverUrl, String name, String author, String tag, String kind,
                          String origin, String introduce, String lastChapter, String type, Long bookSourceId,
                          long addTime, int searchTime, int weight) {
        this.noteUrl = noteUrl;
        this.coverUrl = coverUrl;
        this.name = name;
        this.author = author;
        this.tag = tag;
        this.kind = kind;
        this.origin = origin;
        this.introduce = introduce;
        this.lastChapter = lastChapter;
        this.type = type;
        this.bookSourceId = bookSourceId;
        this.addTime = addTime;
        this.searchTime = searchTime;
        this.weight = weight;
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public String getLastChapter() {
        return lastChapter;
    }

    public void setLastChapter(String lastChapter) {
        this.lastChapter = lastChapter;
    }

    /**
     * Book type of the source: TEXT, CARTOON, VIDEO, LIVE or WEB.
     */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Long getBookSourceId() {
        return bookSourceId;
    }

    public void setBookSourceId(Long bookSourceId) {
        this.bookSourceId = bookSourceId;
    }

    /**
     * When the result was found, in milliseconds.
     */
    public long getAddTime() {
        return addTime;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    /**
     * How long the source took to answer the search.
     */
    public int getSearchTime() {
        return searchTime;
    }

    public void setSearchTime(int searchTime) {
        this.searchTime = searchTime;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    /**
     * The chapter number read from the last chapter's title.
     */
    public int getLastChapterNum() {
        return SearchBookConverter.getChapterNum(lastChapter);
    }

    public boolean getIsCurrentSource() {
        return isCurrentSource;
    }

    public void setIsCurrentSource(boolean isCurrentSource) {
        this.isCurrentSource = isCurrentSource;
    }

    public void setLimitVip(boolean limitVip) {
        this.limitVip = limitVip;
    }

    /**
     * Records another source that found the same book.
     */
    public void addOriginUrl(String originUrl) {
        if (originUrls == null) {
            originUrls = new LinkedHashSet<>();
            originUrls.add(tag);
        }
        originUrls.add(originUrl);
    }

    /**
     * Number of sources that found this book, this one included.
     */
    public int getOriginNum() {
        return originUrls == null ? 1 : originUrls.size();
    }
}
