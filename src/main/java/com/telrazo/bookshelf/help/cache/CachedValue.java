package com.telrazo.bookshelf.help.cache;

/**
 * Holds a cached value, which may be null, so that it can travel through an RxJava stream (RxJava
 * 2 does not allow null items).
 */
public final class CachedValue<T> {
    private final T value;

    private CachedValue(T value) {
        this.value = value;
    }

    public static <T> CachedValue<T> of(T value) {
        return new CachedValue<>(value);
    }

    public boolean isPresent() {
        return value != null;
    }

    public T get() {
        return value;
    }
}
