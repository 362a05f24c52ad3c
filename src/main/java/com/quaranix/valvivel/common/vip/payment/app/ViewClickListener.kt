/*
 * Adapts a Kotlin lambda into a View.OnClickListener, passing each clicked view through.
 */
package com.quaranix.valvivel.common.vip.payment.app

import android.view.View

class ViewClickListener(
    private val action: (View) -> Unit
) : View.OnClickListener {

    override fun onClick(v: View) {
        action(v)
    }
}
