package com.telrazo.bookshelf.utils;

import com.telrazo.bookshelf.help.cache.ResultData;

import java.net.UnknownHostException;

public class RxSchedulers {
    /**
     * Used through compose in ReadIntentUtils.openSearchBook.
     */
    public static <T> io.reactivex.z<T> applySingleSchedulers(io.reactivex.v<T> upStream) {
        return upStream.b(io.reactivex.e.a_2.b()).a(io.reactivex.a.b.a_2.a());
    }

    /**
     * Subscribes on the first scheduler getter and observes on the second.
     */
    public static <T> io.reactivex.r<T> applyObservableSchedulers(io.reactivex.m<T> upstream) {
        return upstream.subscribeOn(io.reactivex.e.a_2.b()).observeOn(io.reactivex.a.b.a_2.a());
    }

    public static <T> io.reactivex.r<T> mapResultData(io.reactivex.m<ResultData<T>> upstream) {
        return upstream.map(resultData -> unwrapResult(resultData));
    }

    // 取出结果；仅在无法解析主机时抛出其异常
    private static <T> T unwrapResult(ResultData<T> resultData) throws Exception {
        // Data wins even if an error is also set. Null data with no error, or with any other
        // error, yields null.
        if (resultData.data != null) {
            return resultData.data;
        }
        if (resultData.error != null && resultData.error instanceof UnknownHostException) {
            throw (Exception) resultData.error;
        }
        return null;
    }
}
