/*
 * Adapts a Kotlin lambda to View.OnClickListener and passes each clicked view, possibly null,
 * straight to it.
 */
package com.telrazo.bookshelf.view_valvivel.live.player

import android.view.View

class ClickListenerWrapper(private val listener: (v: View?) -> Unit) : View.OnClickListener {

    override fun onClick(v: View?) {
        listener(v)
    }
}
