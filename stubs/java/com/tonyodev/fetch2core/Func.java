// Stand-in for the Fetch download library (com.tonyodev.fetch2core), written from this app's calls,
// not the library. No registry serves the library.
package com.tonyodev.fetch2core;

/**
 * A callback that receives one result.
 */
public interface Func<R> {
    void call(R result);
}
