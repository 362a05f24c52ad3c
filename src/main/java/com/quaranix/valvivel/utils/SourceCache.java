package com.quaranix.valvivel.utils;

import com.telrazo.bookshelf.bean.BookSourceBean;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The book sources of the last analysis run, looked up by source URL (the tag that search
 * results carry).
 */
public class SourceCache {

    private static final SourceCache instance = new SourceCache();

    private volatile Map<String, BookSourceBean> sourceMap = Collections.emptyMap();

    public static SourceCache getInstance() {
        return instance;
    }

    private SourceCache() {
    }

    /**
     * Replaces the cached sources. With two sources of the same URL, the later one is kept.
     */
    public void setSources(List<BookSourceBean> sources) {
        Map<String, BookSourceBean> map = new LinkedHashMap<>();
        if (sources != null) {
            for (BookSourceBean source : sources) {
                map.put(source.getBookSourceUrl(), source);
            }
        }
        sourceMap = Collections.unmodifiableMap(map);
    }

    public Map<String, BookSourceBean> getSourceMap() {
        return sourceMap;
    }
}
