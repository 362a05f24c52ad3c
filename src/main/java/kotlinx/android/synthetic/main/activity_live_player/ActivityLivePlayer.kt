/*
 * Each property is an extension on Activity that calls findViewById every time it is read, so the
 * lookup repeats on each access and nothing is kept between reads. The view type comes from the
 * declared property type. If the layout holds a different class under an id, the read fails with a
 * ClassCastException where it is made, not when the layout is inflated. findViewById searches the
 * activity's window, so these reads find views only after a content view holding this layout has
 * been set.
 */
package kotlinx.android.synthetic.main.activity_live_player

import android.app.Activity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.feijinetwork.xiaoshuo.R
import com.telrazo.bookshelf.view_valvivel.live.faker.HeartLayout
import com.telrazo.bookshelf.widget.video.MainGSYVideoPlayer2

/**
 * The views of layout activity_live_player that LivePlayerActivity reads by id.
 */
val Activity.crvheadimage: ImageView
    get() = findViewById(R.id.crvheadimage)

val Activity.giftPic: ImageView
    get() = findViewById(R.id.giftPic)

val Activity.gift_layout: LinearLayout
    get() = findViewById(R.id.gift_layout)

val Activity.giftcontent: TextView
    get() = findViewById(R.id.giftcontent)

/**
 * Typed as the app's MainGSYVideoPlayer2, so callers can use that class's own methods without a
 * cast.
 */
val Activity.gsy_player: MainGSYVideoPlayer2
    get() = findViewById(R.id.gsy_player)

val Activity.id_cv_headimg: ImageView
    get() = findViewById(R.id.id_cv_headimg)

val Activity.id_gv_gift1: RecyclerView
    get() = findViewById(R.id.id_gv_gift1)

val Activity.id_gv_gift2: RecyclerView
    get() = findViewById(R.id.id_gv_gift2)

/**
 * HeartLayout is the app's own view class, and the layout must inflate that class (or a subclass)
 * under this id for the read to succeed.
 */
val Activity.id_heart_layout: HeartLayout
    get() = findViewById(R.id.id_heart_layout)

val Activity.id_iv_chat: ImageView
    get() = findViewById(R.id.id_iv_chat)

val Activity.id_iv_close: ImageView
    get() = findViewById(R.id.id_iv_close)

val Activity.id_iv_gift: ImageView
    get() = findViewById(R.id.id_iv_gift)

val Activity.id_iv_love: ImageView
    get() = findViewById(R.id.id_iv_love)

val Activity.id_rv_audience: RecyclerView
    get() = findViewById(R.id.id_rv_audience)

val Activity.id_tv_audience_num: TextView
    get() = findViewById(R.id.id_tv_audience_num)

val Activity.id_tv_charm_num: TextView
    get() = findViewById(R.id.id_tv_charm_num)

val Activity.id_tv_coin: TextView
    get() = findViewById(R.id.id_tv_coin)

val Activity.id_tv_live_name: TextView
    get() = findViewById(R.id.id_tv_live_name)

val Activity.id_tv_present: TextView
    get() = findViewById(R.id.id_tv_present)

val Activity.id_tv_recharge: TextView
    get() = findViewById(R.id.id_tv_recharge)

val Activity.id_tv_record_tips: TextView
    get() = findViewById(R.id.id_tv_record_tips)

val Activity.id_tv_speed: TextView
    get() = findViewById(R.id.id_tv_speed)

val Activity.id_tv_speed_txt: TextView
    get() = findViewById(R.id.id_tv_speed_txt)

/**
 * This is the androidx ViewPager, not ViewPager2, so its adapter and paging calls are those of
 * ViewPager.
 */
val Activity.id_vp_data: ViewPager
    get() = findViewById(R.id.id_vp_data)

/**
 * Declared as a TextView, so whatever the layout inflates under ivgift must be a TextView or a
 * subclass of it.
 */
val Activity.ivgift: TextView
    get() = findViewById(R.id.ivgift)

val Activity.layout_vip: LinearLayout
    get() = findViewById(R.id.layout_vip)

val Activity.lvmessage: RecyclerView
    get() = findViewById(R.id.lvmessage)

val Activity.richer: LinearLayout
    get() = findViewById(R.id.richer)

/**
 * The declared type is FrameLayout, so the layout's view with this id must be a FrameLayout or a
 * subclass.
 */
val Activity.states_root: FrameLayout
    get() = findViewById(R.id.states_root)

val Activity.tv_screenshot: TextView
    get() = findViewById(R.id.tv_screenshot)

val Activity.tv_vip_cancel: TextView
    get() = findViewById(R.id.tv_vip_cancel)

val Activity.tv_vip_message: TextView
    get() = findViewById(R.id.tv_vip_message)

val Activity.tv_vip_submit: TextView
    get() = findViewById(R.id.tv_vip_submit)

val Activity.tv_vip_title: TextView
    get() = findViewById(R.id.tv_vip_title)

val Activity.username: TextView
    get() = findViewById(R.id.username)
