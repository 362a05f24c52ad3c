package com.telrazo.bookshelf.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.telrazo.bookshelf.help.AppContext;

public class NetworkUtils {

    /**
     * Whether the application context sees a connected network.
     */
    public static boolean isNetworkAvailable() {
        return isNetworkAvailable(AppContext.context);
    }

    /**
     * True when some network is connected (or connecting). This says nothing about whether a
     * given server can be reached.
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnectedOrConnecting();
    }
}
