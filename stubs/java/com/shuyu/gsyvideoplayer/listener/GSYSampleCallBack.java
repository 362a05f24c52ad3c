// Stand-in for GSYVideoPlayer's com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack, not the library
// (no registry serves it), written from the app's calls: the player events a screen can override,
// each given the url and, as objects, the title and the player.
package com.shuyu.gsyvideoplayer.listener;

public class GSYSampleCallBack {

    /**
     * Loading of the url starts.
     */
    public void onStartPrepared(String url, Object... objects) {
    }

    /**
     * The stream is loaded and plays.
     */
    public void onPrepared(String url, Object... objects) {
    }

    /**
     * The user pressed the start button of a player that was not playing.
     */
    public void onClickStartIcon(String url, Object... objects) {
    }

    /**
     * The stream played to its end.
     */
    public void onAutoComplete(String url, Object... objects) {
    }

    /**
     * Loading or playing failed.
     */
    public void onPlayError(String url, Object... objects) {
    }
}
