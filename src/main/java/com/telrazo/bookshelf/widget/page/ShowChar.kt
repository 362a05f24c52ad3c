/*
 * Describes one drawn character: the character, its selection state, the four corner points of its
 * box, its width and its index, plus a toString for logging.
 */
package com.telrazo.bookshelf.widget.page

import android.graphics.Point

class ShowChar {
    var charData: Char = ' '
    var selected: Boolean? = false
    var topLeft: Point? = null
    var topRight: Point? = null
    var bottomLeft: Point? = null
    var bottomRight: Point? = null
    var charWidth = 0f
    var index: Int = 0


    override fun toString(): String {
        return ("ShowChar [chardata=" + charData + ", Selected=" + selected
                + ", TopLeftPosition=" + topLeft + ", TopRightPosition="
                + topRight + ", BottomLeftPosition=" + bottomLeft
                + ", BottomRightPosition=" + bottomRight + ", charWidth"
                + "=" + charWidth + ", Index=" + index + "]")
    }
}
