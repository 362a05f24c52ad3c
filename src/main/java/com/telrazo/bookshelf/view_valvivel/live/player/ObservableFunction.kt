package com.telrazo.bookshelf.view_valvivel.live.player

import io.reactivex.m
import io.reactivex.r
import io.reactivex.s

/**
 * Adapts a lambda to s; apply passes the upstream through unchanged.
 */
internal class ObservableFunction<T, R>(private val mapper: (m: m<T>) -> r<R>) : s<T, R> {

    override fun apply(upstream: m<T>): r<R> {
        return mapper(upstream)
    }
}
