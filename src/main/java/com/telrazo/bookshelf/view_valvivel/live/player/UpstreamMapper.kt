package com.telrazo.bookshelf.view_valvivel.live.player

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer

/**
 * Adapts a lambda to ObservableTransformer; apply just calls the mapper with the upstream.
 */
internal class UpstreamMapper<T, R>(private val mapper: (m: Observable<T>) -> ObservableSource<R>) : ObservableTransformer<T, R> {

    override fun apply(upstream: Observable<T>): ObservableSource<R> {
        return mapper(upstream)
    }
}
