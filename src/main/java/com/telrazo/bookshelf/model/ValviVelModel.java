package com.telrazo.bookshelf.model;

import com.google.gson.reflect.TypeToken;
import com.quaranix.valvivel.data.net.ApiRequests;
import com.telrazo.bookshelf.bean.AdBean;
import com.telrazo.bookshelf.help.cache.CacheStrategy;
import com.telrazo.bookshelf.help.cache.ResultData;

import java.util.List;

import io.reactivex.Observable;

/**
 * The ad slots of AdView from the app server (ApiRequests.queryAdApks: each slot's id, its apps,
 * whether it is on and the foreground minutes before it shows): the cached copy first, then the
 * server's, which is cached for the next time.
 */
public class ValviVelModel {
    private static ValviVelModel instance;

    public static synchronized ValviVelModel getInstance() {
        if (instance == null) {
            instance = new ValviVelModel();
        }
        return instance;
    }

    public Observable<ResultData<List<AdBean>>> observeAds() {
        return CacheStrategy.cacheAndNet.execute("ad::apk:query", ApiRequests.queryAdApks(),
                new TypeToken<List<AdBean>>() {
                }.getType());
    }
}
