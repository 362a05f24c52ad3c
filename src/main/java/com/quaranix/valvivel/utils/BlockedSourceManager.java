package com.quaranix.valvivel.utils;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * URLs of book sources that failed while analysing, so that lists skip them. Kept in memory for
 * the life of the process.
 */
public class BlockedSourceManager {

    private static final BlockedSourceManager instance = new BlockedSourceManager();

    private final Set<String> blockedUrls = Collections.newSetFromMap(new ConcurrentHashMap<>());

    public static BlockedSourceManager getInstance() {
        return instance;
    }

    private BlockedSourceManager() {
    }

    /**
     * A null URL is ignored.
     */
    public void add(String url) {
        if (url != null) {
            blockedUrls.add(url);
        }
    }

    /**
     * A read-only live view; safe to read from any thread.
     */
    public Set<String> getBlockedUrls() {
        return Collections.unmodifiableSet(blockedUrls);
    }
}
