/*
 * A row of ShowChar items; lineData rebuilds the row's text from their characters and is empty
 * when the list is null or empty.
 */
package com.telrazo.bookshelf.widget.page

class ShowLine {
    var chars: List<ShowChar>? = null

    val lineData: String
        get() {
            val chars = this.chars
            if (chars == null || chars.isEmpty()) {
                return ""
            } else {
                var result = ""
                for (item in chars) {
                    result += item.charData
                }
                return result
            }
        }

    override fun toString(): String {
        return "ShowLine [Linedata=" + lineData + "]"
    }
}
