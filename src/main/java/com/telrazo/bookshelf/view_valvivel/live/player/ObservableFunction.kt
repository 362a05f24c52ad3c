package com.telrazo.bookshelf.view_valvivel.live.player

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer

/**
 * Adapts a lambda to ObservableTransformer; apply passes the upstream through unchanged.
 */
internal class ObservableFunction<T, R>(private val mapper: (m: Observable<T>) -> ObservableSource<R>) : ObservableTransformer<T, R> {

    override fun apply(upstream: Observable<T>): ObservableSource<R> {
        return mapper(upstream)
    }
}
