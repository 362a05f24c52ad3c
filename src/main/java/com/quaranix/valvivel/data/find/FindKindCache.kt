/*
 * Parses each book source's find rule into kind entries (a name and a url) and caches them in two
 * ways. One cache holds the list for each source, under an int key made from the source id and
 * url. The other groups entries by source type and then by the second colon-separated part of the
 * kind name. A "VIP" bucket also collects kinds from VIP-limited sources. parseKinds is the single
 * path that fills both caches, and the lookup and Observable methods all go through it.
 * cacheAllKinds runs it over every source and sets isLoaded, while script rules are evaluated and
 * their output kept in preferences by source url.
 */
package com.quaranix.valvivel.data.find

import androidx.collection.SparseArrayCompat
import com.telrazo.bookshelf.MApplication
import com.telrazo.bookshelf.b.AppPaths
import com.telrazo.bookshelf.bean.BookSourceBean
import com.telrazo.bookshelf.bean.FindKindBean
import com.telrazo.bookshelf.model.BookSourceManager
import com.telrazo.bookshelf.model.analyzeRule.AnalyzeRule
import com.telrazo.bookshelf.utils.PrefsUtils
import com.telrazo.bookshelf.utils.RuleTextUtils
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import javax.script.SimpleBindings

class FindKindCache {

    /**
     * Outer key is a bookSourceType or "VIP", inner key is a second kind-name part, and a list may
     * mix kinds from many sources.
     */
    private val kindCache = HashMap<String, HashMap<String, MutableList<FindKindBean>>>()
    /**
     * Holds the text produced by script rules, keyed by source url, so later parses skip
     * evaluation.
     */
    private var kindStore: PrefsUtils? = PrefsUtils.get(MApplication.getInstance(), "findCache")
    /**
     * Per-source parsed lists, used for cache hits and to find a source's old entries when it is
     * parsed again.
     */
    private val kindsLiveData = SparseArrayCompat<List<FindKindBean>>()

    var isLoaded = false
        private set

    private var loading = false

    /**
     * Returns null while an earlier run is still in progress; otherwise emits one placeholder item
     * and completes. The VIP bucket is created first because parseKinds only files VIP-limited
     * kinds into an existing bucket.
     */
    fun cacheAllKinds(): Observable<Any>? {
        return if (!loading) {
            Observable.create(ObservableOnSubscribe<Any> {
                loading = true
                if (kindCache["VIP"] == null) {
                    kindCache["VIP"] = HashMap()
                }
                BookSourceManager.getAllBookSource().forEach { bookSource ->
                    parseKinds(bookSource)
                }
                isLoaded = true
                loading = false
                it.onNext(Any())
                it.onComplete()
            }).compose(ThreadTransformer)
        } else {
            null
        }
    }

    fun getKindPairs(sourceBean: BookSourceBean): List<Pair<String, String?>>? {
        return parseKinds(sourceBean)?.map {
            Pair(sourceBean.bookSourceUrl, it.kindUrl)
        }
    }

    /**
     * Returns null when parsing fails, the index is null or the index is past the end; with 3
     * kinds, index 3 gives null.
     */
    fun getKindName(sourceBean: BookSourceBean, index: Int?): String? {
        val fKinds = parseKinds(sourceBean)
        return if (fKinds != null && index != null && index < fKinds.size) {
            fKinds[index].kindName
        } else {
            null
        }
    }

    /**
     * Gives -1 both when no kind has this url and when parsing fails.
     */
    fun indexOfKindUrl(sourceBean: BookSourceBean, url: String): Int {
        return parseKinds(sourceBean)?.indexOfFirst {
            url == it.kindUrl
        } ?: -1
    }

    /**
     * An empty list is still emitted, and only a null parse result becomes the "empty" error;
     * refresh skips the per-source cache.
     */
    fun findKinds(sourceBean: BookSourceBean, refresh: Boolean): Observable<List<FindKindBean>> {
        return Observable.create(ObservableOnSubscribe<List<FindKindBean>> {
            parseKinds(sourceBean, refresh)?.let { kinds ->
                it.onNext(kinds)
                it.onComplete()
            } ?: it.onError(Throwable("empty"))
        })
    }

    /**
     * Null until some source of this type has been parsed.
     */
    fun getKindKeys(type: String): Set<String>? {
        return kindCache[type]?.keys
    }

    /**
     * Maps entries to (source url, kind url) pairs, and distinct drops repeated pairs.
     */
    fun getKindsByKey(type: String, key: String): List<Pair<String, String?>>? {
        return kindCache[type]?.get(key)?.map { bean ->
            Pair<String, String?>(bean.tag, bean.kindUrl)
        }?.distinct()
    }

    fun parseKinds(sourceBean: BookSourceBean, refresh: Boolean = false): List<FindKindBean>? {
        try {
            // Names and urls alternate here: name0, url0, name1, url1, and so on.
            var kindPairs = listOf<String>()
            // Cache key built from the source id and the source url
            val key = sourceBean.bookSourceId.toInt() + sourceBean.bookSourceUrl.hashCode()
            if (!refresh && kindsLiveData.containsKey(key)) {
                return kindsLiveData.get(key)
            }
            var findUrl = sourceBean.ruleFindUrl
            try {
                // If the transform throws, the raw rule is used.
                findUrl = RuleTextUtils.transform(findUrl, RuleTextUtils.getConfig())
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // Sources with no rule or in that group return null and are not cached.
            if (findUrl.isNullOrEmpty() || sourceBean.containsGroup("发现规则语法错误")) {
                return null
            }

            // A rule wrapped in <js> is evaluated as script; the result is stored per source url
            var noRuleFind = findUrl.startsWith("<js>")
            if (noRuleFind) {
                // Stored script output replaces the script, and noRuleFind is cleared so it is not
                // stored again.
                val ruleStr = kindStore!!.getString(sourceBean.bookSourceUrl)
                if (!ruleStr.isNullOrEmpty()) {
                    findUrl = ruleStr
                    noRuleFind = false
                } else {
                    // Drops the leading "<js>" and everything from the last "<"; "<js>a</js>"
                    // gives "a".
                    findUrl = findUrl.substring(4, findUrl.lastIndexOf("<"))
                    findUrl = evalJs(findUrl, sourceBean.bookSourceUrl).toString()
                }
            }
            // Splits on runs of "&&" or newlines, so "A::u1&&B::u2\nC::u3" gives three entries.
            // Each entry must split on "::" into exactly two parts after trailing empties are
            // dropped: "A::u1::" is kept, but "A::" is not.
            findUrl.split("(&&|\n)+".toRegex()).dropLastWhile { it.isEmpty() }.forEach { kindA ->
                if (kindA.isNotEmpty()) {
                    kindA.split("::".toRegex()).dropLastWhile { it.isEmpty() }.let {
                        if (it.size == 2) {
                            // Script output is saved only once it yields at least one valid pair.
                            if (noRuleFind) kindStore!!.putString(sourceBean.bookSourceUrl, findUrl)

                            kindPairs += it
                        }
                    }
                }
            }
            val fKinds = ArrayList<FindKindBean>()
            // Only even indices start a bean, which takes the name there and the url after it.
            kindPairs.indices.forEach { i ->
                if (i % 2 == 0) {
                    FindKindBean().apply {
                        kindName = kindPairs[i]
                        kindUrl = kindPairs[i + 1]
                        group = sourceBean.bookSourceName
                        tag = sourceBean.bookSourceUrl
                        fKinds += this
                    }
                }
            }
            // Creates the type bucket so the !! in the grouping step below finds it.
            if (kindCache[sourceBean.bookSourceType] == null) {
                kindCache[sourceBean.bookSourceType] = HashMap()
            }
            // On a reparse, removes entries matching this source's previous list from every
            // bucket, then drops emptied buckets so a refresh does not duplicate kinds.
            kindsLiveData.get(key)?.let { old ->
                kindCache.values.forEach { map ->
                    map.values.forEach { it.removeAll(old) }
                    map.values.removeAll { it.isEmpty() }
                }
            }
            // A kind named "Fantasy:Male" is grouped under "Male". Names with no non-empty second
            // part stay in the per-source list but are not grouped.
            fKinds.forEach { kindBean ->
                KindNameParser.getSecondKindName(kindBean.kindName)?.let { secondKindName ->
                    kindCache[sourceBean.bookSourceType]?.get(secondKindName)?.let {
                        it += kindBean
                    } ?: run {
                        kindCache[sourceBean.bookSourceType]!![secondKindName] = mutableListOf(kindBean)
                    }
                    if (sourceBean.isLimitVip) {
                        kindCache["VIP"]?.get(secondKindName)?.let {
                            it += kindBean
                        } ?: run {
                            kindCache["VIP"]!![secondKindName] = mutableListOf(kindBean)
                        }
                    }
                }
            }
            // Cached even when empty, so later calls return the empty list without reparsing.
            kindsLiveData.put(key, fKinds)
            return fKinds
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    @Throws(Exception::class)
    private fun evalJs(jsStr: String, baseUrl: String): Any {
        val bindings = SimpleBindings().apply {
            put("java", getAnalyzeRule())
            put("baseUrl", baseUrl)
        }
        return AppPaths.SCRIPT_ENGINE.eval(jsStr, bindings)
    }

    private var analyzeRule: AnalyzeRule? = null
    /**
     * Created on first use and reused for every later script evaluation.
     */
    private fun getAnalyzeRule() = analyzeRule ?: AnalyzeRule(null).also {
        analyzeRule = it
    }

    companion object KindNameParser {
        private var instance: FindKindCache? = null

        /**
         * Creates the shared instance on the first call and returns it afterwards.
         */
        fun getInstance(): FindKindCache {
            if (instance == null) {
                instance = FindKindCache()
            }
            return instance!!
        }

        /**
         * "A:B:C" gives "A", and an empty first part such as ":B" gives the fixed fallback name.
         */
        fun getFirstKindName(kindName: String): String {
            val kinds = kindName.split(":")
            return if (kinds.isNotEmpty() && kinds[0].isNotEmpty()) {
                kinds[0]
            } else {
                "无名"
            }
        }

        /**
         * "A:B:C" gives "B", while "A" or "A::C" gives null.
         */
        fun getSecondKindName(kindName: String): String? {
            val kinds = kindName.split(":")
            return if (kinds.size > 1 && kinds[1].isNotEmpty()) {
                kinds[1]
            } else {
                null
            }
        }

        /**
         * "A:B:C" gives "C", while "A:B" gives null.
         */
        fun getThirdKindName(kindName: String): String? {
            val kinds = kindName.split(":")
            return if (kinds.size > 2 && kinds[2].isNotEmpty()) {
                kinds[2]
            } else {
                null
            }
        }
    }

}
