// Stand-in for the Fetch download library (com.tonyodev.fetch2), written from this app's calls,
// not the library. No registry serves the library.
package com.tonyodev.fetch2;

/**
 * Why a download failed; only the reasons this stand-in can tell apart.
 */
public enum Error {
    /** The server answered 404. */
    HTTP_NOT_FOUND,
    /** The server answered with another status that is not a success. */
    REQUEST_NOT_SUCCESSFUL,
    /** The server answered without a body. */
    EMPTY_RESPONSE_FROM_SERVER,
    /** Connecting or reading timed out. */
    CONNECTION_TIMED_OUT,
    /** The host name could not be resolved. */
    UNKNOWN_HOST,
    /** The target file or its folder could not be created. */
    FILE_NOT_CREATED,
    /** Another download already writes to the same file. */
    REQUEST_WITH_FILE_PATH_ALREADY_EXIST,
    /** Any other input or output failure. */
    UNKNOWN_IO_ERROR,
    /** Any other failure, such as a url that is not http or https. */
    UNKNOWN
}
