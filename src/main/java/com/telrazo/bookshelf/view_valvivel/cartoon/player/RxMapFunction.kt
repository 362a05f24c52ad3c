package com.telrazo.bookshelf.view_valvivel.cartoon.player

import io.reactivex.m
import io.reactivex.r
import io.reactivex.s

/**
 * Adapts a lambda to s; apply hands the upstream straight to it.
 */
internal class RxMapFunction<T, R>(private val function: (m: m<T>) -> r<R>) : s<T, R> {

    override fun apply(upstream: m<T>): r<R> {
        return function(upstream)
    }
}
