/*
 * log sends an untagged debug message straight to Timber. tag returns a Tree that applies its
 * fixed tag on every call. The Tree's log and debug do the same thing: both send a tagged debug
 * message.
 */
package logging.core;

import timber.log.Timber;

/**
 * The app's one logger: a thin front over Timber.
 */
public final class Logger {

    private Logger() {
    }

    public static Tree tag(String tag) {
        return new Tree(tag);
    }

    public static void log(String fmt, Object... args) {
        Timber.d(fmt, args);
    }

    public static final class Tree {
        private final String tag;

        Tree(String tag) {
            this.tag = tag;
        }

        public void log(String fmt, Object... args) {
            Timber.tag(tag).d(fmt, args);
        }

        public void debug(String fmt, Object... args) {
            Timber.tag(tag).d(fmt, args);
        }
    }
}
