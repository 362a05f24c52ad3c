package com.telrazo.bookshelf.view_valvivel.cartoon.player

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer

/**
 * Adapts a lambda to ObservableTransformer; apply hands the upstream straight to it.
 */
internal class RxMapFunction<T, R>(private val function: (m: Observable<T>) -> ObservableSource<R>) : ObservableTransformer<T, R> {

    override fun apply(upstream: Observable<T>): ObservableSource<R> {
        return function(upstream)
    }
}
