/*
 * Holds one book source: its identity (URL, id, name, type, groups), a selection weight, a VIP
 * flag, the server update time, and the rule strings for search, book info, chapter list and
 * content. Groups are stored as one delimited string. Each read parses that string into an ordered
 * set, and each add rejoins the set with ';'. The pin state is not a column of this row:
 * getSourceBeanState loads it lazily through the DAO session by bookSourceUrl and caches it
 * together with the key it was loaded for. Parceling writes every field in a fixed order and then
 * the pin state, and the Parcel constructor reads them back in that same order.
 */
package com.telrazo.bookshelf.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.telrazo.bookshelf.dao.BookSourceBeanStateDao;
import com.telrazo.bookshelf.dao.DaoSession;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 书源 (database entity, table BOOK_SOURCE_BEAN, key bookSourceUrl). Sources come from the server
 * (SourceUpdate.source, parsed by Gson, so the field names are the JSON keys) and are stored as
 * they arrive. The local pin state lives in its own table (BookSourceBeanState) so that a server
 * update, which replaces the whole row, keeps it. Screens pass a source in an Intent as a
 * Parcelable; the pin state travels with it.
 */
public class BookSourceBean implements Parcelable {
    /**
     * Primary key of the row; equals, hashCode and the pin-state lookup all go by this value, so
     * changing it on a cached bean makes getSourceBeanState look up the state again.
     */
    private String bookSourceUrl;
    /**
     * Numeric id kept apart from the URL key; toString shows it first.
     */
    private long bookSourceId;
    private String bookSourceName;
    private String bookSourceGroup;
    private String bookSourceType;
    private int weight;
    private boolean isLimitVip;
    private long lastUpdateTime;
    private String ruleSearchUrl;
    private String ruleFindUrl;
    /** Rules that the rule engine applies to the source's pages (syntax: model.analyzeRule.AnalyzeRule). */
    private String ruleSearchList;
    private String ruleSearchName;
    private String ruleSearchAuthor;
    private String ruleSearchKind;
    private String ruleSearchLastChapter;
    private String ruleSearchIntroduce;
    private String ruleSearchCoverUrl;
    private String ruleSearchNoteUrl;
    private String ruleBookName;
    private String ruleBookAuthor;
    private String ruleCoverUrl;
    private String ruleIntroduce;
    private String ruleChapterUrl;
    private String ruleChapterList;
    private String ruleChapterName;
    private String ruleContentUrl;
    private String ruleBookContent;

    /** Used to resolve the pin state; set when the entity is attached to a session. */
    private transient DaoSession daoSession;
    /**
     * Cached pin state. A null here means either that no state is stored or that it was not
     * resolved yet, and sourceBeanState__resolvedKey tells the two apart.
     */
    private transient BookSourceBeanState sourceBeanState;
    /**
     * The bookSourceUrl the cached state belongs to; null means not resolved, so the next
     * getSourceBeanState reads the database if a session is set.
     */
    private transient String sourceBeanState__resolvedKey;

    public BookSourceBean() {
    }

    /**
     * Sets only the source's identity, weight, flags and its search and find URLs; every other
     * rule string stays null until its setter is called.
     */
    public BookSourceBean(String bookSourceUrl, long bookSourceId, String bookSourceName, String bookSourceGroup,
                          String bookSourceType, int weight, boolean isLimitVip, long lastUpdateTime,
                          String ruleSearchUrl, String ruleFindUrl) {
        this.bookSourceUrl = bookSourceUrl;
        this.bookSourceId = bookSourceId;
        this.bookSourceName = bookSourceName;
        this.bookSourceGroup = bookSourceGroup;
        this.bookSourceType = bookSourceType;
        this.weight = weight;
        this.isLimitVip = isLimitVip;
        this.lastUpdateTime = lastUpdateTime;
        this.ruleSearchUrl = ruleSearchUrl;
        this.ruleFindUrl = ruleFindUrl;
    }

    public String getBookSourceUrl() {
        return bookSourceUrl;
    }

    public void setBookSourceUrl(String bookSourceUrl) {
        this.bookSourceUrl = bookSourceUrl;
    }

    public long getBookSourceId() {
        return bookSourceId;
    }

    public void setBookSourceId(long bookSourceId) {
        this.bookSourceId = bookSourceId;
    }

    public String getBookSourceName() {
        return bookSourceName;
    }

    public void setBookSourceName(String bookSourceName) {
        this.bookSourceName = bookSourceName;
    }

    public String getBookSourceGroup() {
        return bookSourceGroup;
    }

    public void setBookSourceGroup(String bookSourceGroup) {
        this.bookSourceGroup = bookSourceGroup;
    }

    /**
     * TEXT, CARTOON, VIDEO, LIVE or WEB.
     */
    public String getBookSourceType() {
        return bookSourceType;
    }

    public void setBookSourceType(String bookSourceType) {
        this.bookSourceType = bookSourceType;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public boolean getIsLimitVip() {
        return isLimitVip;
    }

    public void setIsLimitVip(boolean isLimitVip) {
        this.isLimitVip = isLimitVip;
    }

    /**
     * Server update time in seconds.
     */
    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public String getRuleSearchUrl() {
        return ruleSearchUrl;
    }

    public void setRuleSearchUrl(String ruleSearchUrl) {
        this.ruleSearchUrl = ruleSearchUrl;
    }

    public String getRuleFindUrl() {
        return ruleFindUrl;
    }

    public void setRuleFindUrl(String ruleFindUrl) {
        this.ruleFindUrl = ruleFindUrl;
    }

    public String getRuleSearchList() {
        return ruleSearchList;
    }

    public void setRuleSearchList(String ruleSearchList) {
        this.ruleSearchList = ruleSearchList;
    }

    public String getRuleSearchName() {
        return ruleSearchName;
    }

    public void setRuleSearchName(String ruleSearchName) {
        this.ruleSearchName = ruleSearchName;
    }

    public String getRuleSearchAuthor() {
        return ruleSearchAuthor;
    }

    public void setRuleSearchAuthor(String ruleSearchAuthor) {
        this.ruleSearchAuthor = ruleSearchAuthor;
    }

    public String getRuleSearchKind() {
        return ruleSearchKind;
    }

    public void setRuleSearchKind(String ruleSearchKind) {
        this.ruleSearchKind = ruleSearchKind;
    }

    public String getRuleSearchLastChapter() {
        return ruleSearchLastChapter;
    }

    public void setRuleSearchLastChapter(String ruleSearchLastChapter) {
        this.ruleSearchLastChapter = ruleSearchLastChapter;
    }

    public String getRuleSearchIntroduce() {
        return ruleSearchIntroduce;
    }

    public void setRuleSearchIntroduce(String ruleSearchIntroduce) {
        this.ruleSearchIntroduce = ruleSearchIntroduce;
    }

    public String getRuleSearchCoverUrl() {
        return ruleSearchCoverUrl;
    }

    public void setRuleSearchCoverUrl(String ruleSearchCoverUrl) {
        this.ruleSearchCoverUrl = ruleSearchCoverUrl;
    }

    public String getRuleSearchNoteUrl() {
        return ruleSearchNoteUrl;
    }

    public void setRuleSearchNoteUrl(String ruleSearchNoteUrl) {
        this.ruleSearchNoteUrl = ruleSearchNoteUrl;
    }

    public String getRuleBookName() {
        return ruleBookName;
    }

    public void setRuleBookName(String ruleBookName) {
        this.ruleBookName = ruleBookName;
    }

    public String getRuleBookAuthor() {
        return ruleBookAuthor;
    }

    public void setRuleBookAuthor(String ruleBookAuthor) {
        this.ruleBookAuthor = ruleBookAuthor;
    }

    public String getRuleCoverUrl() {
        return ruleCoverUrl;
    }

    public void setRuleCoverUrl(String ruleCoverUrl) {
        this.ruleCoverUrl = ruleCoverUrl;
    }

    public String getRuleIntroduce() {
        return ruleIntroduce;
    }

    public void setRuleIntroduce(String ruleIntroduce) {
        this.ruleIntroduce = ruleIntroduce;
    }

    public String getRuleChapterUrl() {
        return ruleChapterUrl;
    }

    public void setRuleChapterUrl(String ruleChapterUrl) {
        this.ruleChapterUrl = ruleChapterUrl;
    }

    public String getRuleChapterList() {
        return ruleChapterList;
    }

    public void setRuleChapterList(String ruleChapterList) {
        this.ruleChapterList = ruleChapterList;
    }

    public String getRuleChapterName() {
        return ruleChapterName;
    }

    public void setRuleChapterName(String ruleChapterName) {
        this.ruleChapterName = ruleChapterName;
    }

    public String getRuleContentUrl() {
        return ruleContentUrl;
    }

    public void setRuleContentUrl(String ruleContentUrl) {
        this.ruleContentUrl = ruleContentUrl;
    }

    public String getRuleBookContent() {
        return ruleBookContent;
    }

    public void setRuleBookContent(String ruleBookContent) {
        this.ruleBookContent = ruleBookContent;
    }

    /**
     * Plain int addition, so a negative amount lowers the weight.
     */
    public void increaseWeight(int increase) {
        weight = weight + increase;
    }

    /**
     * A source the user switched to gains 500; switching away again within a minute costs 450
     * (see the change-source screens), so a kept choice still ends up ahead.
     */
    public void increaseWeightBySelection() {
        increaseWeight(500);
    }

    /**
     * Groups are kept in bookSourceGroup, separated by ';'. A group already present is not added
     * twice.
     */
    public void addGroup(String group) {
        // Returns early on a null or empty group and on one already present, so in those cases the
        // stored string, separators included, is left exactly as it was.
        if (TextUtils.isEmpty(group) || containsGroup(group)) {
            return;
        }
        // Rebuilding from the parsed set rewrites the separators: "A, B" plus "C" becomes "A;B;C",
        // with groups in first-seen order.
        Set<String> groups = splitGroups();
        groups.add(group);
        bookSourceGroup = TextUtils.join(";", groups);
    }

    /**
     * Exact, case-sensitive match against the parsed groups, so "A" is not found in "AB" but is
     * found in "B ; A".
     */
    public boolean containsGroup(String group) {
        return splitGroups().contains(group);
    }

    private Set<String> splitGroups() {
        // LinkedHashSet drops repeated names and keeps first-seen order; "A,B；A" gives the set A,
        // B.
        Set<String> groups = new LinkedHashSet<>();
        if (!TextUtils.isEmpty(bookSourceGroup)) {
            // Splits on ';', ',', full-width '，' and '；', each with any whitespace around it;
            // empty pieces from leading or doubled separators are skipped below.
            for (String g : Arrays.asList(bookSourceGroup.split("\\s*[;,，；]\\s*"))) {
                if (!TextUtils.isEmpty(g)) {
                    groups.add(g);
                }
            }
        }
        return groups;
    }

    /**
     * The local pin state of this source (by bookSourceUrl), or null when it has none or the
     * entity was never loaded from or saved to the database.
     */
    public BookSourceBeanState getSourceBeanState() {
        // Reads again when nothing was resolved yet or bookSourceUrl changed since the last
        // resolve. A null loaded state still counts as resolved for this key, so a source with no
        // pin state does not query on every call.
        String key = this.bookSourceUrl;
        if (sourceBeanState__resolvedKey == null || !sourceBeanState__resolvedKey.equals(key)) {
            // Without a session (a bean built by hand or read from a Parcel) or without a key, no
            // lookup is possible, and whatever was cached or set is returned.
            if (daoSession == null || key == null) {
                return sourceBeanState;
            }
            BookSourceBeanStateDao targetDao = daoSession.getBookSourceBeanStateDao();
            // load gives null when no state row has this key; that null is cached below like any
            // other result.
            BookSourceBeanState stateNew = targetDao.load(key);
            // Field and key are written together under the bean's lock, so setSourceBeanState
            // cannot slip in between the two writes.
            synchronized (this) {
                sourceBeanState = stateNew;
                sourceBeanState__resolvedKey = key;
            }
        }
        return sourceBeanState;
    }

    public void setSourceBeanState(BookSourceBeanState sourceBeanState) {
        synchronized (this) {
            this.sourceBeanState = sourceBeanState;
            // Setting null clears the key, so the next getSourceBeanState with a session reads the
            // database again. A non-null state is bound to the current bookSourceUrl and is
            // returned without a query until that URL changes.
            sourceBeanState__resolvedKey = sourceBeanState == null ? null : bookSourceUrl;
        }
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    /**
     * Two beans are the same source when their bookSourceUrl is the same.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof BookSourceBean)) {
            return false;
        }
        BookSourceBean other = (BookSourceBean) o;
        // A null URL equals nothing but the same instance, so two beans without a URL are distinct
        // even though both hash to 0.
        return bookSourceUrl != null && bookSourceUrl.equals(other.bookSourceUrl);
    }

    @Override
    public int hashCode() {
        // Uses the same key as equals, so beans agree in hash sets and maps as long as their URL
        // is not changed while stored there.
        return bookSourceUrl != null ? bookSourceUrl.hashCode() : 0;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the bean writes no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the wire format: the Parcel constructor reads the same fields in the
        // same order, so a field added, removed or moved here must be changed there too.
        dest.writeString(this.bookSourceUrl);
        dest.writeLong(this.bookSourceId);
        dest.writeString(this.bookSourceName);
        dest.writeString(this.bookSourceGroup);
        dest.writeString(this.bookSourceType);
        dest.writeInt(this.weight);
        // The flag travels as a byte, 1 or 0, and is read back as true for any non-zero byte.
        dest.writeByte(this.isLimitVip ? (byte) 1 : (byte) 0);
        dest.writeLong(this.lastUpdateTime);
        dest.writeString(this.ruleSearchUrl);
        dest.writeString(this.ruleFindUrl);
        dest.writeString(this.ruleSearchList);
        dest.writeString(this.ruleSearchName);
        dest.writeString(this.ruleSearchAuthor);
        dest.writeString(this.ruleSearchKind);
        dest.writeString(this.ruleSearchLastChapter);
        dest.writeString(this.ruleSearchIntroduce);
        dest.writeString(this.ruleSearchCoverUrl);
        dest.writeString(this.ruleSearchNoteUrl);
        dest.writeString(this.ruleBookName);
        dest.writeString(this.ruleBookAuthor);
        dest.writeString(this.ruleCoverUrl);
        dest.writeString(this.ruleIntroduce);
        dest.writeString(this.ruleChapterUrl);
        dest.writeString(this.ruleChapterList);
        dest.writeString(this.ruleChapterName);
        dest.writeString(this.ruleContentUrl);
        dest.writeString(this.ruleBookContent);
        // May query the database through getSourceBeanState when the state is not resolved yet. A
        // null is written when there is no state, and the DAO session itself is never written.
        dest.writeParcelable(getSourceBeanState(), flags);
    }

    /**
     * Reads in the order writeToParcel writes.
     */
    protected BookSourceBean(Parcel in) {
        // The rebuilt bean has no DAO session, so its pin state comes only from the Parcel.
        this.bookSourceUrl = in.readString();
        this.bookSourceId = in.readLong();
        this.bookSourceName = in.readString();
        this.bookSourceGroup = in.readString();
        this.bookSourceType = in.readString();
        this.weight = in.readInt();
        this.isLimitVip = in.readByte() != 0;
        this.lastUpdateTime = in.readLong();
        this.ruleSearchUrl = in.readString();
        this.ruleFindUrl = in.readString();
        this.ruleSearchList = in.readString();
        this.ruleSearchName = in.readString();
        this.ruleSearchAuthor = in.readString();
        this.ruleSearchKind = in.readString();
        this.ruleSearchLastChapter = in.readString();
        this.ruleSearchIntroduce = in.readString();
        this.ruleSearchCoverUrl = in.readString();
        this.ruleSearchNoteUrl = in.readString();
        this.ruleBookName = in.readString();
        this.ruleBookAuthor = in.readString();
        this.ruleCoverUrl = in.readString();
        this.ruleIntroduce = in.readString();
        this.ruleChapterUrl = in.readString();
        this.ruleChapterList = in.readString();
        this.ruleChapterName = in.readString();
        this.ruleContentUrl = in.readString();
        this.ruleBookContent = in.readString();
        // BookSourceBeanState's class loader is passed so that its own creator can be found.
        BookSourceBeanState state = in.readParcelable(BookSourceBeanState.class.getClassLoader());
        // Only a non-null state is set. For null the key stays unresolved, and with no session
        // getSourceBeanState just returns null.
        if (state != null) {
            setSourceBeanState(state);
        }
    }

    /**
     * Used by Parcel and Intent extras to rebuild beans; newArray backs typed arrays of them.
     */
    public static final Parcelable.Creator<BookSourceBean> CREATOR = new Parcelable.Creator<BookSourceBean>() {
        @Override
        public BookSourceBean createFromParcel(Parcel source) {
            return new BookSourceBean(source);
        }

        @Override
        public BookSourceBean[] newArray(int size) {
            return new BookSourceBean[size];
        }
    };

    @Override
    public String toString() {
        // Shows only id, name, URL and type, leaving out the long rule strings.
        return "BookSourceBean{" + bookSourceId + ", " + bookSourceName + ", " + bookSourceUrl + ", " + bookSourceType + "}";
    }
}
