/*
 * AdView is a FrameLayout that reads an ad id from XML attributes, loads the matching AdBean
 * through AdLoader and shows its items as a flipping BulletinView. Items the user has already
 * clicked are recorded in the "adClickData" preferences and removed from the bean's apk list
 * before display. When an item image finishes loading, the view's height is set from the image's
 * aspect ratio across the screen width, with extra status-bar padding when the view sits at the
 * top of the window. A click records the item, then either installs an already-downloaded APK or
 * starts a download, removes the item from the same list and rebuilds the view.
 */
package com.telrazo.bookshelf.widget

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Toast
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.e.analytics.Statistics
import com.quaranix.valvivel.data.bean.DlTask
import com.telrazo.bookshelf.ForegroundTracker
import com.telrazo.bookshelf.R
import com.telrazo.bookshelf.base.rx.BaseObserver
import com.telrazo.bookshelf.bean.AdBean
import com.telrazo.bookshelf.bean.AdItem
import com.telrazo.bookshelf.help.AppContext
import com.telrazo.bookshelf.help.UpdateChecker
import com.telrazo.bookshelf.help.ads.AdLoader
import com.telrazo.bookshelf.service.ApkDownloadService2
import com.telrazo.bookshelf.utils.FileUtils
import com.telrazo.bookshelf.utils.PackageUtils
import com.telrazo.bookshelf.utils.RxSchedulers
import com.telrazo.bookshelf.utils.bar.ImmersionBar
import me.bakumon.library.adapter.BulletinAdapter
import me.bakumon.library.view.BulletinView
import java.io.File

class AdView(context: Context, attributeSet: AttributeSet) :
    FrameLayout(context, attributeSet) {

    private val bulletinView: BulletinView
    private val adId: String
    /**
     * Keys come from makeAdKey; only the presence of a key matters, and each click stores true.
     */
    private val prefs: SharedPreferences

    /**
     * prefs and adId must be set before loadAd runs, because its map step and the loader call read
     * them; a missing or empty ad_id attribute hides the view without loading.
     */
    init {
        prefs = context.getSharedPreferences("adClickData", Context.MODE_PRIVATE)
        val ta = context.obtainStyledAttributes(attributeSet, R.styleable.AdView)
        adId = ta.getString(R.styleable.AdView_ad_id) ?: ""
        ta.recycle()
        val inflater = LayoutInflater.from(getContext())
        bulletinView = inflater.inflate(com.feijinetwork.xiaoshuo.R.layout.add_view_layout, this, false) as BulletinView
        addView(bulletinView)
        if (TextUtils.isEmpty(adId)) {
            hideAd()
        } else {
            loadAd()
        }
    }

    /**
     * Reloads the ad each time a visibility change reaching this view reports VISIBLE, so clicked
     * items and the foreground-time rule are checked again.
     */
    override fun dispatchVisibilityChanged(changedView: View, visibility: Int) {
        super.dispatchVisibilityChanged(changedView, visibility)
        if (visibility == View.VISIBLE) {
            loadAd()
        }
    }

    /**
     * Runs inside post so the rect is read after layout; when getGlobalVisibleRect returns false
     * the view is not on screen yet and the method posts itself again. A top of 0 with a known
     * status bar height means the view lies under the status bar. For example, layoutHeight 300
     * and status bar 72 give height 372 and top padding 72. A later call then returns early
     * because 372 is already at least 372, so the padding is not added twice.
     */
    private fun adjustLayoutHeight(layoutHeight: Int) {
        var retryCount = 0
        post {
            val rect = Rect()
            var statusBarHeight = 0
            if (context is Activity) {
                statusBarHeight = ImmersionBar.getStatusBarHeight(context as Activity)
            }
            val get = this@AdView.getGlobalVisibleRect(rect)
            if (!get) {
                retryCount++
                post { adjustLayoutHeight(layoutHeight) }
                return@post
            }
            if (get && statusBarHeight > 0) {
                if (rect.top == 0) {
                    if (layoutParams.height >= layoutHeight + statusBarHeight) {
                        return@post
                    }
                    this@AdView.setBackgroundColor(0xff000000.toInt())
                    this@AdView.layoutParams.height = layoutHeight + statusBarHeight
                    this@AdView.setPadding(0, statusBarHeight, 0, 0)
                } else {
                    this@AdView.layoutParams.height = layoutHeight
                }
                this@AdView.requestLayout()
            }
            println(
                "AdView: statusBarHeight{" + statusBarHeight
                        + "} padding bottom " + paddingTop
            )
            println(
                "AdView: globalVisibleRect-" + rect.top + "-" + rect.height() + "|get|" + get
                        + " layoutHeight|" + layoutParams.height
            )
        }
    }

    /**
     * The map step removes clicked items from adBean.apk itself, and it skips that work when no
     * click has ever been stored; any error from the chain hides the view.
     */
    private fun loadAd() {
        AdLoader.loadAd(adId)
            .map { adBean ->
                if (prefs.all.isEmpty()) {
                    return@map adBean
                }
                val adItemIterator = adBean.apk.iterator()
                while (adItemIterator.hasNext()) {
                    val adItem = adItemIterator.next()
                    val key = makeAdKey(adBean, adItem)
                    if (prefs.contains(key)) {
                        adItemIterator.remove()
                    }
                }
                adBean
            }
            .compose { RxSchedulers.applyObservableSchedulers(it) }
            .subscribe(object : BaseObserver<AdBean>() {
                override fun onNext(bean: AdBean) {
                    setUpAd(bean)
                }

                override fun onError(e: Throwable) {
                    e.printStackTrace()
                    hideAd()
                }
            })
    }

    /**
     * Built from the bean id and the image URL's hash, e.g. "{{5-" + hash + "}}" for bean 5, so
     * two items in one bean with the same image URL share a key and are removed together.
     */
    private fun makeAdKey(bean: AdBean, adItem: AdItem): String {
        return "{{" + bean.id + "-" + adItem.imageUrl.hashCode() + "}}"
    }

    private fun hideAd() {
        visibility = View.GONE
        bulletinView.stopFlipping()
    }

    /**
     * canShowAd is checked on every call, including the rebuild after a click, so removing the
     * last item leaves a count of 0 and hides the view.
     */
    private fun setUpAd(bean: AdBean) {
        if (!canShowAd(bean)) {
            hideAd()
            return
        }
        visibility = View.VISIBLE
        val apkList = bean.apk
        println("AdView: adsize:" + apkList.size)
        bulletinView.setAdapter(object : BulletinAdapter<AdItem>(context, bean.apk) {
            override fun getView(position: Int): View {
                val view = LayoutInflater.from(this@AdView.context)
                    .inflate(com.feijinetwork.xiaoshuo.R.layout.item_ad, bulletinView, false)
                val adImageView = view.findViewById<View>(com.feijinetwork.xiaoshuo.R.id.imageView) as ImageView
                val adItem = apkList[position]
                // The image is read from the cache path that FileUtils derives from the image URL.
                val url = FileUtils.getCachePath(adItem.imageUrl)
                Glide.with(this@AdView.context).asDrawable()
                    .load(url)
                    .override(Target.SIZE_ORIGINAL)
                    .listener(object : RequestListener<Drawable> {
                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<Drawable>,
                            isFirstResource: Boolean
                        ): Boolean {
                            return false
                        }

                        override fun onResourceReady(
                            resource: Drawable,
                            model: Any,
                            target: Target<Drawable>,
                            dataSource: DataSource,
                            isFirstResource: Boolean
                        ): Boolean {
                            // Intrinsic sizes can be -1 for drawables without a fixed size, so
                            // only positive values feed the ratio; returning false lets Glide
                            // still set the image.
                            val height = resource.intrinsicHeight
                            val width = resource.intrinsicWidth
                            if (height > 0 && width > 0) {
                                println("AdView: image height:" + height + " widht")
                                updateHeightByRatio(width, height)
                            }
                            return false
                        }
                    })
                    .into(adImageView)
                return view

            }
        })
        // The click key is stored before any download starts, so the item is filtered out on later
        // loads whether or not the download completes.
        bulletinView.setOnBulletinItemClickListener(object : BulletinView.OnBulletinItemClickListener {
            override fun onBulletinItemClick(position: Int) {
                Toast.makeText(context, "已开始下载，下载完成之后请点击安装", Toast.LENGTH_LONG).show()
                val adItem = apkList[position]
                prefs.edit().putBoolean(makeAdKey(bean, adItem), true).apply()
                Statistics.recordEvent(AppContext.context,"ad")

                val downloadUrl = apkList[position].downloadUrl
                installDownloadedApk(downloadUrl)
                apkList.remove(adItem)
                bulletinView.removeAllViews()
                println("AdView: canShowAd-onClickAd")
                setUpAd(bean)
            }
        })
        // With one item there is nothing to flip to.
        if (apkList.size == 1) {
            bulletinView.stopFlipping()
        }
    }

    /**
     * Example: a 1080-pixel-wide screen and a 720×240 image give 1080 * 240 / 720 = 360. The
     * height is only changed when the bulletin view is unmeasured or currently shorter, so it
     * never shrinks.
     */
    private fun updateHeightByRatio(width: Int, height: Int) {
        val windowWidth = resources.displayMetrics.widthPixels
        val layoutHeight = windowWidth * height / width
        if (bulletinView.height == 0 || bulletinView.layoutParams.height < layoutHeight) {
            // 如果小于开始设置的高度，取消更改
            bulletinView.layoutParams.height = layoutHeight
            adjustLayoutHeight(layoutHeight)
        }
    }

    /**
     * Scales miniShowAdTime by 60,000, so 3 becomes 180000, and compares that directly with the
     * tracker's total foreground time. The !! throws if apk is null. The ad shows only when enable
     * is 1, at least one item remains and the time threshold is met.
     */
    private fun canShowAd(adBean: AdBean): Boolean {
        val adMiniShowTime: Long = adBean.miniShowAdTime * 1000 * 60
        val adItemCount: Int = adBean.apk?.size!!
        val foregroundTime: Long = ForegroundTracker.getInstance().getTotalForegroundTime()

        println("AdView: canShowAd=" + foregroundTime + "," + adItemCount + "," + adMiniShowTime)

        return adBean.enable == 1 && adItemCount > 0 && foregroundTime >= adMiniShowTime
    }

    /**
     * The APK file name is the URL's hash plus ".apk" under UpdateChecker's APK path. A file that
     * exists is installed unless its package is already present, in which case a thanks toast is
     * shown and the view is hidden. Without the file, a download is started through
     * ApkDownloadService2.
     */
    private fun installDownloadedApk(url: String) {
        val fileName = url.hashCode()
        FileUtils.getCachePath(url)
        val destinationFile = File(UpdateChecker.getApkPath("$fileName.apk"))
        if (destinationFile.exists()) {
            val packageName = PackageUtils.getPackageNameFromApk(destinationFile.absolutePath)
            if (packageName != null) {
                val isPackageInstalled =
                    PackageUtils.isPackageInstalled(AppContext.context, packageName)
                if (isPackageInstalled) {
                    Toast.makeText(getContext(), "感谢安装！", Toast.LENGTH_LONG).show()
                    hideAd()
                    return
                }
            }
            UpdateChecker.installApk(destinationFile)
        } else {
            Statistics.recordEvent(AppContext.context,"ad_download")
            ApkDownloadService2.start(context, url, DlTask.ApkBean())
        }
    }

}
