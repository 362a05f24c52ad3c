/*
 * Each property is an extension on View that searches the receiver's own subtree with findViewById
 * on every read, so it works on any inflated row of this layout. Nothing is cached. A view of a
 * different class under an id makes the read fail with a cast error.
 */
package kotlinx.android.synthetic.main.item_view_history.view

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.feijinetwork.xiaoshuo.R
import com.telrazo.bookshelf.widget.CoverImageView

// The views of layout item_view_history, looked up by id inside a view of that layout.

val View.iv_cover: CoverImageView get() = findViewById(R.id.iv_cover)
val View.tv_name: TextView get() = findViewById(R.id.tv_name)
val View.tv_author: TextView get() = findViewById(R.id.tv_author)
val View.tv_introduce: TextView get() = findViewById(R.id.tv_introduce)
val View.tv_time_num: TextView get() = findViewById(R.id.tv_time_num)
val View.tv_type: TextView get() = findViewById(R.id.tv_type)
val View.iv_vip: ImageView get() = findViewById(R.id.iv_vip)
val View.rl_cover: RelativeLayout get() = findViewById(R.id.rl_cover)
