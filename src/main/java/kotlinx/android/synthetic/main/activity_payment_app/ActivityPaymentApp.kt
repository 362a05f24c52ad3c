package kotlinx.android.synthetic.main.activity_payment_app

import android.app.Activity
import android.widget.TextView
import com.feijinetwork.xiaoshuo.R
import com.telrazo.bookshelf.widget.views.ATEProgressBar

// The views of layout activity_payment_app that AppPaymentActivity reads by id.

val Activity.tv_submit: TextView
    get() = findViewById(R.id.tv_submit)

val Activity.progress_horizontal: ATEProgressBar
    get() = findViewById(R.id.progress_horizontal)
