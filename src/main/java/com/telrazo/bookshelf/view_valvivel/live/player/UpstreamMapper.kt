package com.telrazo.bookshelf.view_valvivel.live.player

import io.reactivex.m
import io.reactivex.r
import io.reactivex.s

/**
 * Adapts a lambda to s; apply just calls the mapper with the upstream.
 */
internal class UpstreamMapper<T, R>(private val mapper: (m: m<T>) -> r<R>) : s<T, R> {

    override fun apply(upstream: m<T>): r<R> {
        return mapper(upstream)
    }
}
