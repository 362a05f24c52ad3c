/*
 * Shared view click listener that ignores every click, so a view that has it consumes taps without
 * acting on them.
 */
package com.telrazo.bookshelf.view_valvivel.video.player

import android.view.View

/**
 * 空点击监听器
 */
object NoOpClickListener : View.OnClickListener {
    override fun onClick(v: View?) {

    }
}
