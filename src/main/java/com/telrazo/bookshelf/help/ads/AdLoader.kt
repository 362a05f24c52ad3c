/*
 * Looks up one ad by id in the ad stream from ValviVelModel. The filter lets through only the
 * first emission with a non-null result, and the mapper picks the ad whose id matches.
 */
package com.telrazo.bookshelf.help.ads

import com.telrazo.bookshelf.bean.AdBean
import com.telrazo.bookshelf.help.cache.ResultData
import com.telrazo.bookshelf.model.ValviVelModel

import io.reactivex.Observable
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate

object AdLoader {

    fun loadAd(adId: String): Observable<AdBean> {
        return ValviVelModel.getInstance()
                .observeAds()
                .filter(NonEmptyResultFilter())
                .map(AdIdMapper(adId))
    }

    private class AdIdMapper(private val adId: String) : Function<ResultData<List<AdBean>>, AdBean> {

        override fun apply(listResultData: ResultData<List<AdBean>>): AdBean {
            return findAdById(listResultData)
        }

        private fun findAdById(listResultData: ResultData<List<AdBean>>): AdBean {
            for (ac in listResultData.result) {
                if (ac.id == adId) {
                    return ac
                }
            }
            // Thrown inside map, this ends the returned Observable with onError when no ad has the
            // requested id.
            throw RuntimeException("未能获取该广告ID")
        }
    }

    private class NonEmptyResultFilter : Predicate<ResultData<List<AdBean>>> {

        /**
         * Set on the first emission that passes, after which every later emission is rejected.
         * Each loadAd call builds a new filter, so this state is kept per call.
         */
        private var matchedResult: ResultData<List<AdBean>>? = null

        @Throws(Exception::class)
        override fun test(listResultData: ResultData<List<AdBean>>): Boolean {
            return matches(listResultData)
        }

        private fun matches(listResultData: ResultData<List<AdBean>>): Boolean {
            return if (matchedResult == null && listResultData.result != null) {
                matchedResult = listResultData
                true
            } else {
                false
            }
        }
    }
}
