/*
 * Provides stream transformers meant to be used with compose. The two scheduler helpers move
 * upstream work to the IO scheduler and deliver results on the Android main thread. mapResultData
 * unwraps each ResultData into a plain result or an error through unwrapResult.
 */
package com.telrazo.bookshelf.utils;

import com.telrazo.bookshelf.help.cache.ResultData;

import java.net.UnknownHostException;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class RxSchedulers {
    public static <T> SingleSource<T> applySingleSchedulers(Single<T> upStream) {
        return upStream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public static <T> ObservableSource<T> applyObservableSchedulers(Observable<T> upstream) {
        return upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public static <T> ObservableSource<T> mapResultData(Observable<ResultData<T>> upstream) {
        // RxJava 2's map does not accept a null return, so a ResultData with neither a result nor
        // an error ends the stream with a NullPointerException instead of emitting a value.
        return upstream.map(resultData -> unwrapResult(resultData));
    }

    // 取出结果；无数据且有异常时抛出其异常
    private static <T> T unwrapResult(ResultData<T> resultData) throws Exception {
        // Data wins even if an error is also set. Null data with an error throws that error;
        // null data with no error yields null.
        if (resultData.result != null) {
            return resultData.result;
        }
        if (resultData.throwable != null && resultData.throwable instanceof UnknownHostException) {
            throw (Exception) resultData.throwable;
        }
        if (resultData.throwable != null) {
            // Throwables that are not Exceptions, such as Errors, are wrapped because the mapping
            // function may only throw Exception.
            throw resultData.throwable instanceof Exception
                    ? (Exception) resultData.throwable : new Exception(resultData.throwable);
        }
        return null;
    }
}
