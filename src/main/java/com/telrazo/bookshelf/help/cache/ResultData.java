/*
 * Wraps one response for CacheStrategy: either a result or a throwable, plus whether it came from
 * the network or the cache.
 */
package com.telrazo.bookshelf.help.cache;

/**
 * 请求数据的统一格式,主要用于配合 CacheStrategy 使用
 */
public class ResultData<T> {

    public enum ResponseFrom {
        NET, CACHE
    }

    public ResultData(ResponseFrom responseFrom, T result) {
        this.from = responseFrom;
        this.result = result;
    }

    /**
     * Leaves result null, which is how CacheStrategy's filters and unwrapping tell an error item
     * from a data item.
     */
    public ResultData(ResponseFrom responseFrom, Throwable throwable) {
        this.from = responseFrom;
        this.throwable = throwable;
    }

    public int code;

    public String desc;
    public T result;
    public Throwable throwable;
    public ResponseFrom from;

    @Override
    public String toString() {
        return "ResultData{" +
                "code=" + code +
                ", desc='" + desc + '\'' +
                ", result=" + result +
                ", throwable=" + throwable +
                ", from=" + from +
                '}';
    }
}
