/*
 * Turns chapter text into pages of URLs and builds the cache paths where those pages are stored.
 * splitContent breaks text on newlines, then on commas. It keeps only fragments that start with
 * http once whitespace is stripped, and paginate wraps each fragment in a PageItem numbered by its
 * position. Both path builders use the same book and chapter directory names, so a page file
 * always lies inside the directory that getChapterDirPath returns.
 */
package com.telrazo.bookshelf.help

import com.telrazo.bookshelf.b.AppPaths
import com.telrazo.bookshelf.widget.page.PageItem
import java.io.File

class ContentHelper {
    companion object ContentUtils {

        fun paginate(content: String, chapterIndex: Int): ArrayList<PageItem> {
            val pages = ArrayList<PageItem>()

            splitContent(content).forEachIndexed { index, pageLine ->
                pages.add(PageItem(pageLine, index, chapterIndex))
            }

            return pages
        }

        // Splits on newlines first, then on commas; keeps whitespace-free fragments starting with "http"
        fun splitContent(content: String): List<String> {
            val result = ArrayList<String>()

            if (content.contains("\n")) {
                content.split("\n").dropLastWhile { it.isEmpty() }.forEach {
                    result.addAll(splitContent(it))
                }
            } else if (content.contains(",")) {
                content.split(",").dropLastWhile { it.isEmpty() }.forEach {
                    result.addAll(splitContent(it))
                }
            } else {
                // Whitespace is removed everywhere, not only at the ends, so a URL broken by
                // spaces is joined back together.
                val processed = content.replace("\\s".toRegex(), "")
                if (processed.startsWith("http")) {
                    result.add(processed)
                }
            }

            return result
        }

        fun getChapterFilePath(
            bookName: String,
            tag: String,
            bookChapterIndex: Int,
            chapterName: String,
            bookPageIndex: Int
        ): String {
            val bookDirName = SearchBookConverter.toBookDirName(bookName, tag)
            val chapterDirName = SearchBookConverter.toChapterDirName(bookChapterIndex, chapterName)
            // Page index 3 gives the directory path from getChapterDirPath followed by "3.nb".
            return AppPaths.CACHE_PATH + bookDirName + File.separator + chapterDirName + File.separator + bookPageIndex + ".nb"
        }

        fun getChapterDirPath(
            bookName: String,
            tag: String,
            bookChapterIndex: Int,
            chapterName: String
        ): String {
            val bookDirName = SearchBookConverter.toBookDirName(bookName, tag)
            val chapterDirName = SearchBookConverter.toChapterDirName(bookChapterIndex, chapterName)
            return AppPaths.CACHE_PATH + bookDirName + File.separator + chapterDirName + File.separator
        }
    }
}
