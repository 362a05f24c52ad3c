/*
 * Shared dialog button listener whose onClick does nothing, so the button only closes the dialog.
 */
package com.telrazo.bookshelf.view_valvivel.video.player

import android.content.DialogInterface

/**
 * 确认点击监听器
 */
object ConfirmClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {

    }
}
