/*
 * Receives list-loading progress events from the presenter, set through setLoadCallback.
 */
package com.quaranix.valvivel.base.list;

public interface LoadCallback {
    void onLoadComplete();
    void onLoadMoreEnd();
    void onLoadMoreStart();
    void onLoadError(String msg);
}
