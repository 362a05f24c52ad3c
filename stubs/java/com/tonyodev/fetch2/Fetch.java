// Stand-in for the Fetch download library (com.tonyodev.fetch2), written from this app's calls,
// not the library. No registry serves the library.
package com.tonyodev.fetch2;

import com.tonyodev.fetch2core.Func;

/**
 * Downloads requests in the background and tells its listeners how they go, on the main thread.
 */
public interface Fetch {

    Fetch addListener(FetchListener listener);

    Fetch removeListener(FetchListener listener);

    /**
     * Queues request. func gets the request once it is queued (or at once if the same url and
     * file are already being downloaded, which then goes on); func2 gets an error if it cannot be
     * queued. Either may be null.
     */
    Fetch enqueue(Request request, Func<Request> func, Func<Error> func2);

    Fetch enqueue(Request request);

    final class Impl {
        private Impl() {
        }

        /**
         * A new instance with its own queue and listeners.
         */
        public static Fetch getInstance(FetchConfiguration configuration) {
            return new FetchImpl(configuration);
        }
    }
}
