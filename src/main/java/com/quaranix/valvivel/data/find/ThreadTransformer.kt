/*
 * Delegates to RxSchedulers.applyObservableSchedulers so FindKindCache.cacheAllKinds can attach
 * that scheduling with compose.
 */
package com.quaranix.valvivel.data.find

import com.telrazo.bookshelf.utils.RxSchedulers
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer

object ThreadTransformer : ObservableTransformer<Any, Any> {
    override fun apply(upstream: Observable<Any>): ObservableSource<Any> {
        return RxSchedulers.applyObservableSchedulers(upstream)
    }
}
