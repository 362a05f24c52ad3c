/*
 * Holds the text lines of one page together with its header, index and laid-out ShowLine rows.
 * text joins the lines with no separator. getLines hands out the backing list itself, so changes
 * to that list change the page.
 */
package com.telrazo.bookshelf.widget.page

class PageLines(val capacity: Int) {
    private val textLines: ArrayList<String> = ArrayList()
    var header: String?=null
    var pageIndex: Int=0
    var showLines: MutableList<ShowLine>? = null

    val text: String
        get() {
            val result = StringBuilder()
            for (item in textLines) {
                result.append(item)
            }
            return result.toString()
        }

    fun addLine(line: String) {
        textLines.add(line)
    }

    fun addLines(lines: List<String>) {
        textLines.addAll(lines)
    }

    fun getLine(index: Int): String {
        return textLines[index]
    }

    fun getLines(): MutableList<String> {
        return textLines
    }

    val lineCount: Int
        get() = textLines.size
}
