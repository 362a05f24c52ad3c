// Stand-in for the Fetch download library (com.tonyodev.fetch2), written from this app's calls,
// not the library. No registry serves the library.
package com.tonyodev.fetch2;

/**
 * The state of one download as listeners see it: a snapshot taken when the callback was posted.
 */
public interface Download {
    String getUrl();

    /** Absolute path of the file the download writes. */
    String getFile();

    /** Percent done, 0 to 100, or -1 while the total size is not known. */
    int getProgress();

    /** Size in bytes: 0 before the server has answered, -1 if the server did not say. */
    long getTotal();
}
