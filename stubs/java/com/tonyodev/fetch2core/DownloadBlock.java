// Stand-in for the Fetch download library (com.tonyodev.fetch2core), written from this app's calls,
// not the library. No registry serves the library.
package com.tonyodev.fetch2core;

/**
 * A part of a download. The app only receives blocks in listener callbacks and reads nothing from
 * them; this stand-in downloads each file in one piece and keeps no block records.
 */
public interface DownloadBlock {
}
