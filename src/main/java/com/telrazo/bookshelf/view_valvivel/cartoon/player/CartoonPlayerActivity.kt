/*
 * Hosts the comic chapter viewer and acts both as the MVP view for CartoonPlayerHost and as the
 * presenter handed to the CartoonPop widget, so page and navigation calls from CartoonPop come
 * back here and are forwarded to the presenter. In loadData it wires CartoonPop before asking the
 * presenter to read the launching intent, and loaded chapters return through showChapter into
 * CartoonPop. A top and bottom control menu and a settings panel share four animations, whose
 * listeners toggle visibility and then call updateSystemBars; that method reads its flags from the
 * shared ReadBookControl singleton, which every settings dialog and switch writes. finish may show
 * a popup offering to add the book to the shelf, and the real close then goes through
 * finishActivity. Saved state keeps the shelf flag and puts cache keys into the intent so a
 * recreated screen can restore the book and chapter list.
 */
package com.telrazo.bookshelf.view_valvivel.cartoon.player

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.feijinetwork.xiaoshuo.R
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.hwangjr.rxbus.RxBus
import com.telrazo.mvp.CacheManager
import com.telrazo.mvp.base.BasePresenter
import com.telrazo.bookshelf.MApplication
import com.telrazo.bookshelf.bean.BookShelfBean
import com.telrazo.bookshelf.bean.BookmarkBean
import com.telrazo.bookshelf.bean.SearchBookBean
import com.telrazo.bookshelf.help.ContentHelper
import com.telrazo.bookshelf.help.ReadBookControl
import com.telrazo.bookshelf.presenter.contract.ReadContract
import com.telrazo.bookshelf.utils.theme.DialogUtils
import com.telrazo.bookshelf.utils.DisplayUtils
import com.telrazo.bookshelf.utils.NetworkUtils
import com.telrazo.bookshelf.utils.ScreenUtils
import com.telrazo.bookshelf.utils.bar.BarHide
import com.telrazo.bookshelf.utils.bar.ImmersionBar
import com.telrazo.bookshelf.view.activity.ChapterListActivity
import com.telrazo.bookshelf.view.popupwindow.BookPopupWindow
import com.telrazo.bookshelf.view.popupwindow.CartoonPop
import com.telrazo.bookshelf.widget.dialog.BookmarkDialog
import com.telrazo.bookshelf.widget.dialog.ChangeSourceDialog
import com.telrazo.bookshelf.widget.dialog.DownloadDialog
import com.telrazo.bookshelf.widget.page.TxtChapter
import com.telrazo.bookshelf.widget.views.ATESwitch
import com.quaranix.valvivel.base.BaseActivity
import com.quaranix.valvivel.common.vip.dialog.VipDialogHelper
import com.quaranix.valvivel.data.bean.ContentRepurchase
import com.quaranix.valvivel.utils.AppPrefs
import com.quaranix.valvivel.utils.PermissionRequester
import com.quaranix.valvivel.utils.statusbar.StatusBarHelper

/**
 * Implements ReadContract.ContractPresenter so CartoonPop can drive navigation through this
 * activity, which turns those calls into CartoonPlayerHost chapter selections.
 */
class CartoonPlayerActivity : BaseActivity<CartoonPlayerContract.CartoonPlayerPresenter>(), View.OnClickListener,
        ReadContract.ContractPresenter, CartoonPlayerContract.CartoonPlayerView {

    /**
     * Holds the report dialog so the reason click listener can dismiss it before passing the
     * reason on.
     */
    private var dialog: androidx.appcompat.app.AlertDialog? = null
    /**
     * Created lazily on the first exit attempt that needs it and reused on later attempts.
     */
    private var popupWindow: BookPopupWindow? = null
    /**
     * Captured in onPrepareOptionsMenu; it is null until the menu is prepared, which is why
     * showLoading uses safe calls.
     */
    private var bookCollectItem: MenuItem? = null

    /**
     * Re-entrancy guard for showProgress; true only while selectChapter runs inside that method.
     */
    private var seeking = false
    /**
     * Created lazily by showPurchase or the download menu action and released in onDestroy.
     */
    private var vipHelper: VipDialogHelper? = null

    /**
     * Main-thread handler shared by the screen-timeout runnable and the delayed chapter-list
     * launch; onDestroy removes only the timeout runnable.
     */
    private val handler = Handler()
    /**
     * Shared settings singleton that all dialogs and switches here write and updateSystemBars,
     * initData and syncSettingsUi read.
     */
    private val readBookControl = ReadBookControl.getInstance()
    /**
     * Runs clearKeepScreen when the keep-screen-on period ends; created in setupToolbar, so
     * scheduleKeepScreen must not run before that.
     */
    private var keepScreenRunnable: Runnable? = null
    /**
     * Seconds taken from screen_time_out_value at the saved index; scheduleKeepScreen treats a
     * negative value as keep the screen on with no timeout.
     */
    private var screenTimeOut: Int = 0
    /**
     * Restored from the "noteUrl" key of saved state in initData.
     */
    private var noteUrl: String? = null

    //控制栏
    private var menuTopInAnim: Animation? = null
    /**
     * Its duration also sets the delay before the chapter list opens in onClick.
     */
    private var menuTopOutAnim: Animation? = null
    /**
     * Shared by the bottom control bar and the settings panel; its listener arms the background
     * tap that hides the menu.
     */
    private var menuBottomInAnim: Animation? = null
    /**
     * Shared by the bottom control bar and the settings panel; its end listener uses fl_menu
     * visibility to decide which of the two to hide.
     */
    private var menuBottomOutAnim: Animation? = null

    /**
     * Whether the book is on the shelf; it picks the collect menu icon and decides whether finish
     * closes at once, and it survives recreation as "isAdd".
     */
    private var inBookshelf = false

    override fun getBasePresenter(): BasePresenter {
        return presenter
    }

    /**
     * Points CartoonPop's cache folder at the directory built from book name, tag, current index
     * and that chapter's name before handing it the chapter; presenter.currentIndex must index
     * into presenter.chapters. The folder step is skipped when no book info is loaded.
     */
    override fun showChapter(txtChapter: TxtChapter) {
        if (getBookShelf() != null && getBookShelf()!!.bookInfoBean != null) {
            findViewById<CartoonPop>(R.id.cartoonPop).setCacheFolderPath(ContentHelper.getChapterDirPath(getBookShelf()!!.bookInfoBean!!.name, getBookShelf()!!.tag, presenter.currentIndex, presenter.chapters[presenter.currentIndex].durChapterName))
        }
        findViewById<CartoonPop>(R.id.cartoonPop)?.onChapterLoaded(presenter.currentIndex, txtChapter)
    }

    /**
     * With no content to show, only the toolbar title is set, to the book name if one is known.
     */
    override fun showEmpty() {
        toolbar.title = presenter.bookShelf?.bookInfoBean?.name
    }

    override fun getBookShelf(): BookShelfBean? {
        return presenter.bookShelf
    }

    override fun hasNextChapter(): Boolean {
        return presenter.isLoading
    }

    override fun hasPreviousChapter(): Boolean {
        return presenter.isBookmarked
    }

    /**
     * At index 0 a message is shown instead of selecting index -1.
     */
    override fun toPreviousChapter() {
        if (presenter.currentIndex == 0) {
            showMessage("没有上一话了")
        } else {
            presenter.selectChapter(presenter.currentIndex - 1)
        }
    }

    /**
     * For a list of 10 chapters, index 9 shows a message instead of selecting index 10.
     */
    override fun toNextChapter() {
        if (presenter.currentIndex == presenter.chapters.size - 1) {
            showMessage("没有下一话了")
        } else {
            presenter.selectChapter(presenter.currentIndex + 1)
        }
    }

    /**
     * The first argument is used as a chapter index and selected; the seeking flag drops any
     * nested call made while selectChapter is still running.
     */
    override fun showProgress(page: Int, sumPage: Int) {
        if (!seeking) {
            seeking = true
            presenter.selectChapter(page)
            seeking = false
        }
    }

    /**
     * Forwards chapterIndex as the first argument, so it becomes the selected chapter; pageIndex
     * is not used for selection.
     */
    override fun loadChapter(chapterIndex: Int, pageIndex: Int) {
        showProgress(chapterIndex, pageIndex)
    }

    override fun getCurrentChapterIndex(): Int {
        return presenter.currentIndex
    }

    override fun onContentClick() {
        showMenu()
    }

    /**
     * Not on the shelf shows the add icon and title; on the shelf shows the remove icon and title.
     * onPrepareOptionsMenu calls this again, so the item stays in sync once the menu exists.
     */
    override fun showLoading(inBookshelf: Boolean) {
        this.inBookshelf = inBookshelf
        if (!this.inBookshelf) {
            bookCollectItem?.setIcon(R.drawable.ic_add)
            bookCollectItem?.setTitle(R.string.add_bookshelf)
        } else {
            bookCollectItem?.setIcon(R.drawable.ic_clear_all)
            bookCollectItem?.setTitle(R.string.remove_from_bookshelf)
        }
    }

    override fun createPresenter(): CartoonPlayerContract.CartoonPlayerPresenter {
        return CartoonPlayerHost()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_cartoon_player
    }

    /**
     * Wires the click targets, sets the night icon, configures the settings panel, loads the four
     * menu animations and their listeners, and pads the app bar.
     */
    override fun initViews() {
        findViewById<LinearLayout>(R.id.ll_catalog).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_previous).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_next).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_setting).setOnClickListener(this)

        findViewById<FrameLayout>(R.id.more_setting_layout).setOnClickListener(this)

        findViewById<FloatingActionButton>(R.id.fabNightTheme).setOnClickListener(this)
        setNightThemeIcon(isNightTheme())

        setupToolbar()

        menuTopInAnim = AnimationUtils.loadAnimation(this, R.anim.anim_readbook_top_in)
        menuBottomInAnim = AnimationUtils.loadAnimation(this, R.anim.anim_readbook_bottom_in)
        // Bars are refreshed at start and end because updateSystemBars branches on whether
        // ll_menu_bottom is visible; only after the slide-in ends does tapping the background
        // start hiding.
        menuBottomInAnim?.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
                updateSystemBars()
            }

            override fun onAnimationEnd(animation: Animation) {
                findViewById<View>(R.id.v_menu_bg).setOnClickListener { v -> startMenuHideAnimation() }
                updateSystemBars()
            }

            override fun onAnimationRepeat(animation: Animation) {

            }
        })

        menuTopOutAnim = AnimationUtils.loadAnimation(this, R.anim.anim_readbook_top_out)
        menuBottomOutAnim = AnimationUtils.loadAnimation(this, R.anim.anim_readbook_bottom_out)
        // The background listener is removed at start so taps during the slide-out do nothing. At
        // the end, a visible fl_menu means the control menu was hiding, so its three containers go
        // invisible; otherwise the animation belonged to the settings panel, which is hidden
        // instead.
        menuBottomOutAnim?.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
                findViewById<View>(R.id.v_menu_bg).setOnClickListener(null)
                updateSystemBars()
            }

            override fun onAnimationEnd(animation: Animation) {
                if (findViewById<FrameLayout>(R.id.fl_menu).visibility == View.VISIBLE) {
                    findViewById<FrameLayout>(R.id.fl_menu).visibility = View.INVISIBLE
                    findViewById<LinearLayout>(R.id.ll_menu_top).visibility = View.INVISIBLE
                    findViewById<LinearLayout>(R.id.ll_menu_bottom).visibility = View.INVISIBLE
                    updateSystemBars()
                } else {
                    findViewById<FrameLayout>(R.id.more_setting_layout).visibility = View.INVISIBLE
                }
            }

            override fun onAnimationRepeat(animation: Animation) {

            }
        })

        // Pads the app bar by the status bar height so the toolbar sits below the status bar when
        // bars are drawn over content.
        findViewById<AppBarLayout>(R.id.appBar).setPadding(0, DisplayUtils.getStatusBarHeight(), 0, 0)
    }

    /**
     * Night theme shows the daytime icon, day theme shows the brightness icon.
     */
    private fun setNightThemeIcon(isNightTheme: Boolean) {
        if (isNightTheme) {
            findViewById<FloatingActionButton>(R.id.fabNightTheme).setImageResource(R.drawable.ic_daytime)
        } else {
            findViewById<FloatingActionButton>(R.id.fabNightTheme).setImageResource(R.drawable.ic_brightness)
        }
    }

    /**
     * 屏幕与状态栏设置
     */
    private fun setupToolbar() {
        // The timeout index from ReadBookControl must be a valid index into screen_time_out_value.
        val times = resources.getIntArray(R.array.screen_time_out_value)
        screenTimeOut = times[readBookControl.screenTimeOutIndex]
        keepScreenRunnable = Runnable { clearKeepScreen() }
        // The chosen direction is saved, the settings panel hidden and the activity recreated so
        // initData applies it through setOrientation.
        findViewById<LinearLayout>(R.id.ll_screen_direction).setOnClickListener {
            val selectedIndex = readBookControl.screenDirection
            val builder = androidx.appcompat.app.AlertDialog.Builder(context)
                    .setTitle(context.getString(R.string.screen_direction))
                    .setSingleChoiceItems(context.resources.getStringArray(R.array.screen_direction_list_title),
                            selectedIndex) { dialog, which ->
                        readBookControl.screenDirection = which
                        setScreenDirectionText(which)
                        dialog.dismiss()
                        findViewById<FrameLayout>(R.id.more_setting_layout).visibility = View.INVISIBLE
                        recreate()
                    }
            val dialogInstance = builder.create()
            dialogInstance.show()
            DialogUtils.applyTheme(dialogInstance)
        }

        // Picking a timeout stores the index, recomputes the seconds from the same position and
        // reschedules the keep-screen timer at once.
        findViewById<LinearLayout>(R.id.ll_screen_timeout).setOnClickListener {
            val selectedIndex = readBookControl.screenTimeOutIndex
            val builder = androidx.appcompat.app.AlertDialog.Builder(context)
                    .setTitle(context.getString(R.string.keep_light))
                    .setSingleChoiceItems(context.resources.getStringArray(R.array.screen_time_out),
                            selectedIndex) { dialog, which ->
                        readBookControl.screenTimeOutIndex = which
                        screenTimeOut = resources.getIntArray(R.array.screen_time_out_value)[which]
                        setScreenTimeOutText(which)
                        scheduleKeepScreen()
                        dialog.dismiss()
                    }
            val dialogInstance = builder.create()
            dialogInstance.show()
            DialogUtils.applyTheme(dialogInstance)
        }

        // The row is hidden, but its switch is still wired below.
        findViewById<LinearLayout>(R.id.ll_immersionStatusBar).visibility = View.GONE
        // The isPressed check keeps the programmatic isChecked writes in syncSettingsUi from being
        // saved; only user taps change settings.
        findViewById<ATESwitch>(R.id.sbImmersionStatusBar).setOnCheckedChangeListener { it1, isChecked ->
            if (it1.isPressed) {
                readBookControl.isImmersionStatusBar = isChecked
                updateSystemBars()
            }
        }

        // syncSettingsUi runs again because the enabled state of sb_to_lh depends on this flag.
        findViewById<ATESwitch>(R.id.sb_hideStatusBar).setOnCheckedChangeListener { it1, isChecked ->
            if (it1.isPressed) {
                readBookControl.isHideStatusBar = isChecked
                syncSettingsUi()
                updateSystemBars()
            }
        }
        // Recreates so initData evaluates the dark status bar setting again.
        findViewById<ATESwitch>(R.id.sb_to_lh).setOnCheckedChangeListener { it1, isChecked ->
            if (it1.isPressed) {
                readBookControl.isToLh = isChecked
                recreate()
            }
        }
        findViewById<ATESwitch>(R.id.sb_hideNavigationBar).setOnCheckedChangeListener { it1, isChecked ->
            if (it1.isPressed) {
                readBookControl.isHideNavigationBar = isChecked
                updateSystemBars()
            }
        }

        // The row is hidden, yet its dialog listener stays set.
        findViewById<LinearLayout>(R.id.ll_navigationBarColor).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_navigationBarColor).setOnClickListener {
            val selectedIndex = readBookControl.navBarColorIndex
            val builder = androidx.appcompat.app.AlertDialog.Builder(context)
                    .setTitle(context.getString(R.string.re_navigation_bar_color))
                    .setSingleChoiceItems(context.resources.getStringArray(R.array.NavBarColors),
                            selectedIndex) { dialog, which ->
                        readBookControl.navBarColorIndex = which
                        setNavBarColorText(which)
                        dialog.dismiss()
                        updateSystemBars()
                    }
            val dialogInstance = builder.create()
            dialogInstance.show()
            DialogUtils.applyTheme(dialogInstance)
        }
        // Fills every label and switch from the stored settings once the listeners are in place.
        syncSettingsUi()
    }

    /**
     * Mirrors ReadBookControl into the labels and switches; the isChecked writes reach the
     * listeners, but the isPressed checks there ignore them, so no loop occurs.
     */
    private fun syncSettingsUi() {
        setScreenDirectionText(readBookControl.screenDirection)
        setScreenTimeOutText(readBookControl.screenTimeOutIndex)
        setNavBarColorText(readBookControl.navBarColorIndex)
        findViewById<ATESwitch>(R.id.sbImmersionStatusBar).isChecked = readBookControl.isImmersionStatusBar
        findViewById<ATESwitch>(R.id.sb_hideStatusBar).isChecked = readBookControl.isHideStatusBar
        // sb_to_lh can only be changed while the status bar is set to hidden.
        findViewById<ATESwitch>(R.id.sb_to_lh).isEnabled = readBookControl.isHideStatusBar
        findViewById<ATESwitch>(R.id.sb_to_lh).isChecked = readBookControl.isToLh
        findViewById<ATESwitch>(R.id.sb_hideNavigationBar).isChecked = readBookControl.isHideNavigationBar
        // The navigation bar color row and its value are disabled while the navigation bar is
        // hidden.
        if (readBookControl.isHideNavigationBar) {
            findViewById<LinearLayout>(R.id.ll_navigationBarColor).isEnabled = false
            findViewById<TextView>(R.id.reNavBarColor_val).isEnabled = false
        } else {
            findViewById<LinearLayout>(R.id.ll_navigationBarColor).isEnabled = true
            findViewById<TextView>(R.id.reNavBarColor_val).isEnabled = true
        }
    }

    /**
     * The index is used without a range check, so it must be valid for screen_time_out.
     */
    private fun setScreenTimeOutText(index: Int) {
        findViewById<TextView>(R.id.tv_screen_time_out).text = context.resources.getStringArray(R.array.screen_time_out)[index]
    }

    /**
     * Out-of-range values fall back to the first title; for example, 5 with four titles shows
     * titles[0].
     */
    private fun setScreenDirectionText(value: Int) {
        val titles = context.resources.getStringArray(R.array.screen_direction_list_title)
        if (value >= titles.size) {
            findViewById<TextView>(R.id.tv_screen_direction).text = titles[0]
        } else {
            findViewById<TextView>(R.id.tv_screen_direction).text = titles[value]
        }
    }

    private fun setNavBarColorText(index: Int) {
        findViewById<TextView>(R.id.reNavBarColor_val).text = context.resources.getStringArray(R.array.NavBarColors)[index]
    }

    /**
     * Run by the handler when the keep-screen period ends.
     */
    private fun clearKeepScreen() {
        setKeepScreenOn(false)
    }

    private fun setKeepScreenOn(keep: Boolean) {
        if (keep)
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        else
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    /**
     * Example: screenTimeOut 60 and a screen offset of 15000 give a delay of 45000 ms, so the flag
     * is set now and cleared after 45 s. A zero or negative delay clears the flag at once. A
     * negative timeout keeps the flag on with nothing scheduled.
     */
    private fun scheduleKeepScreen() {
        if (screenTimeOut < 0) {
            setKeepScreenOn(true)
            return
        }
        val delay = screenTimeOut * 1000 - ScreenUtils.getScreenOffset(this)
        if (delay > 0) {
            // The pending runnable is removed before reposting so only one clear is queued.
            handler.removeCallbacks(keepScreenRunnable!!)
            setKeepScreenOn(true)
            handler.postDelayed(keepScreenRunnable!!, delay.toLong())
        } else {
            setKeepScreenOn(false)
        }
    }

    /**
     * Containers are made visible before the slide-in starts, and the bottom-in listener then
     * refreshes the system bars.
     */
    private fun showMenu() {
        findViewById<FrameLayout>(R.id.fl_menu).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_menu_top).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_menu_bottom).visibility = View.VISIBLE

        findViewById<LinearLayout>(R.id.ll_menu_top).startAnimation(menuTopInAnim)
        findViewById<LinearLayout>(R.id.ll_menu_bottom).startAnimation(menuBottomInAnim)
    }

    /**
     * 隐藏操作栏
     */
    private fun startMenuHideAnimation() {
        // Does nothing when fl_menu is already hidden, so the many actions that call this are
        // harmless when the menu is closed. Visibility changes only when the out-animation ends.
        if (findViewById<FrameLayout>(R.id.fl_menu).visibility == View.VISIBLE) {
            if (findViewById<LinearLayout>(R.id.ll_menu_top).visibility == View.VISIBLE) {
                findViewById<LinearLayout>(R.id.ll_menu_top).startAnimation(menuTopOutAnim)
            }

            if (findViewById<LinearLayout>(R.id.ll_menu_bottom).visibility == View.VISIBLE) {
                findViewById<LinearLayout>(R.id.ll_menu_bottom).startAnimation(menuBottomOutAnim)
            }
        }
    }

    /**
     * CartoonPop receives this activity before handleIntent starts loading, so chapter callbacks
     * have a target.
     */
    override fun loadData() {
        super.loadData()
        findViewById<CartoonPop>(R.id.cartoonPop)?.setPresenter(this)
        presenter.handleIntent(intent)
    }

    /**
     * System bars are reapplied first because another screen was in front.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        updateSystemBars()
        when (requestCode) {
            1101 -> {
                if (resultCode == Activity.RESULT_OK) {
                    presenter.pausePlayback()
                }
            }
            // Result code OK retries through the presenter; any other result reopens the purchase
            // dialog with loginForNext set to true.
            1 -> {
                if (Activity.RESULT_OK == resultCode) {
                    presenter.onRetry()
                } else {
                    showPurchase(presenter.repurchase, true)
                }
            }
            9 -> {
                if (resultCode == Activity.RESULT_OK) {
                    showDownloadDialog()
                }
            }
        }
    }

    /**
     * Returns early while a VIP dialog is showing so repeated calls do not stack dialogs. Only
     * when required is "none", memo is non-empty and this is not a login follow-up is the memo
     * shown as a plain message; otherwise the repurchase dialog opens.
     */
    override fun showPurchase(repurchase: ContentRepurchase, loginForNext: Boolean) {
        if (vipHelper == null) {
            vipHelper = VipDialogHelper(this)
        }
        if (vipHelper!!.isDialogShowing) {
            return
        }
        if (repurchase.required == "none" && !TextUtils.isEmpty(repurchase.memo) && !loginForNext) {
            vipHelper?.showMessageDialog(repurchase.memo)
            return
        }
        vipHelper?.showRepurchaseDialog(repurchase, loginForNext)
    }

    /**
     * Restores noteUrl and the shelf flag from saved state, then applies the stored orientation.
     */
    override fun initData() {
        if (savedState != null) {
            val extras = savedState
            noteUrl = extras!!.getString("noteUrl")
            inBookshelf = extras.getBoolean("isAdd")
        }
        setOrientation(readBookControl.screenDirection)

        // With isToLh set and a light status bar currently in use, the status bar is switched to
        // dark.
        if (readBookControl.isToLh && StatusBarHelper.getInstance().isLightStatusBar(window)) {
            StatusBarHelper.getInstance().setDarkStatusBar(this)
        }
    }

    /**
     * Saves only when a book is loaded. The book clone and chapter list go into CacheManager under
     * timestamp keys, for example "book123" and "chapterList123", and the keys are written into
     * the activity intent that loadData later passes to presenter.handleIntent.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (presenter.bookShelf != null) {
            outState.putString("noteUrl", presenter.bookShelf?.noteUrl)
            outState.putBoolean("isAdd", inBookshelf)
            //恢复进度
            val key = System.currentTimeMillis().toString()
            intent.putExtra("bookKey", "book$key")
            if (presenter.bookShelf != null) {
                CacheManager.getInstance().put("book$key", presenter.bookShelf!!.clone())
            }
            intent.putExtra("chapterListKey", "chapterList$key")
            CacheManager.getInstance().put("chapterList$key", presenter.chapters)
        }
    }

    /**
     * Index of screen_direction_list_title: follow the system, portrait, landscape, sensor.
     */
    private fun setOrientation(direction: Int) {
        // Index 0 and any value outside 1..3 leave the orientation unspecified.
        requestedOrientation = when (direction) {
            1 -> android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            2 -> android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            3 -> android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR
            else -> android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        }
    }

    /**
     * Bars are reapplied whenever focus returns, since the window may have shown them again.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) updateSystemBars()
    }

    /**
     * Builds the full ImmersionBar state from the settings and the menu visibility, then applies
     * it with init.
     */
    private fun updateSystemBars() {
        // Full screen is used when the user hides the navigation bar or the device reports none;
        // the vwNavigationBar placeholder then takes the navigation bar height if ImmersionBar
        // finds one.
        val shouldHideNavigation = readBookControl.isHideNavigationBar || !DisplayUtils.hasNavigationBar()
        if (shouldHideNavigation) {
            immersionBar.fullScreen(true)
            if (ImmersionBar.hasNavigationBar(this)) {
                findViewById<View>(R.id.vwNavigationBar).layoutParams.height = ImmersionBar.getNavigationBarHeight(this)
            }
        }

        // With the control menu open, both bars are shown, dark status font is used only in
        // immersive day mode, and the navigation divider is shown.
        if (findViewById<LinearLayout>(R.id.ll_menu_bottom).visibility == View.VISIBLE) {
            if (readBookControl.isImmersionStatusBar && !isNightTheme()) {
                immersionBar.statusBarDarkFont(true, 0.2f)
            } else {
                immersionBar.statusBarDarkFont(false)
            }
            immersionBar.hideBar(BarHide.FLAG_SHOW_BAR)
            updateNavigationBar(false)
        } else {
            // With the menu closed, dark status font needs both immersive mode and isDarkFont.
            if (!readBookControl.isImmersionStatusBar) {
                immersionBar.statusBarDarkFont(false)
            } else if (readBookControl.isDarkFont) {
                immersionBar.statusBarDarkFont(true, 0.2f)
            } else {
                immersionBar.statusBarDarkFont(false)
            }

            //设置隐藏
            if (readBookControl.isHideStatusBar && readBookControl.isHideNavigationBar) {
                immersionBar.hideBar(BarHide.FLAG_HIDE_BAR)
            } else if (readBookControl.isHideStatusBar) {
                immersionBar.hideBar(BarHide.FLAG_HIDE_STATUS_BAR)
                updateNavigationBar(true)
            } else if (readBookControl.isHideNavigationBar) {
                immersionBar.hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR)
            } else {
                immersionBar.hideBar(BarHide.FLAG_SHOW_BAR)
                updateNavigationBar(true)
            }

            immersionBar.transparentStatusBar()
        }

        // Applies all the settings above, so it must stay the last call.
        immersionBar.init()
    }

    /**
     * 设置亮色或暗色导航栏
     */
    private fun updateNavigationBar(hideNa_Bar: Boolean) {
        // true hides the navigation bar divider and false shows it.
        if (hideNa_Bar) {
            immersionBar.hideBarDivider()
        } else {
            immersionBar.showBarDivider()
        }
        var navBarColor = readBookControl.navBarColorIndex
        // With the control menu open the color index becomes 0, which matches no branch, so the
        // navigation color is left unchanged.
        if (findViewById<LinearLayout>(R.id.ll_menu_bottom).visibility == View.VISIBLE) {
            navBarColor = 0
        }
        when (navBarColor) {
            1-> {
                immersionBar.navigationBarDarkFont(false, 0.2f)
                immersionBar.navigationBarColor(R.color.black)
            }
            2-> {
                immersionBar.navigationBarDarkFont(true, 0.2f)
                immersionBar.navigationBarColor(R.color.white)
            }
            // Index 3 uses the custom color int and the shared dark-font flag.
            3-> {
                immersionBar.navigationBarDarkFont(readBookControl.isDarkFont, 0.2f)
                immersionBar.navigationBarColorInt(readBookControl.navBarColorInt)
            }
        }
    }

    override fun useToolbar(): Boolean {
        return true
    }

    override fun isToolbarColored(): Boolean {
        return false
    }

    override fun isSwipeEnabled(): Boolean {
        return false
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_cartoon_player_activity, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Captures the collect item and calls showLoading so its icon matches inBookshelf each time
     * the menu is prepared.
     */
    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        bookCollectItem = menu?.findItem(R.id.action_book_collect)
        showLoading(inBookshelf)
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.action_change_source -> showChangeSourceDialog()
            R.id.action_refresh -> refreshChapter()
            // Acts only when a book source is loaded; AppPrefs.canDownload decides between the
            // download dialog and the VIP prompt.
            R.id.action_download -> if (presenter.bookSource != null) {
                if (AppPrefs.canDownload()) {
                    showDownloadDialog()
                } else {
                    if (vipHelper == null) {
                        vipHelper = VipDialogHelper(this)
                    }
                    vipHelper?.showVipPrompt()
                }
            }
            R.id.action_book_collect -> if (inBookshelf) presenter.startPlayback() else presenter.setCallback(null)
            R.id.report_book_source -> {
                showReportDialog()
            }
            R.id.add_bookmark -> showBookmarkDialog(null)
            R.id.update_chapter_list -> presenter.pausePlayback()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Each of the four options maps to a fixed reason string, and any other id falls back to the
     * "其它" reason. The dialog is dismissed before the reason goes to presenter.loadChapterUrl.
     */
    private fun showReportDialog() {
        val dialogView = layoutInflater.inflate(R.layout.dialog_report, null)
        val tvVulgar: View = dialogView.findViewById(R.id.tv_vulgar)
        val tvPolitics: View = dialogView.findViewById(R.id.tv_politics)
        val tvNoRight: View = dialogView.findViewById(R.id.tv_no_right)
        val tvAd: View = dialogView.findViewById(R.id.tv_ad)
        val clickListener = View.OnClickListener { v ->
            val reason = when (v.id) {
                R.id.tv_ad -> "广告骚扰"
                R.id.tv_no_right -> "侵权抄袭投诉"
                R.id.tv_politics -> "违规或敏感政治内容"
                R.id.tv_vulgar -> "色情低俗"
                else -> "其它"
            }
            if (dialog != null && dialog!!.isShowing) {
                dialog!!.dismiss()
            }
            presenter.loadChapterUrl(reason)
        }
        tvVulgar.setOnClickListener(clickListener)
        tvPolitics.setOnClickListener(clickListener)
        tvNoRight.setOnClickListener(clickListener)
        tvAd.setOnClickListener(clickListener)
        dialog = androidx.appcompat.app.AlertDialog.Builder(this).setView(dialogView).show()
    }

    /**
     * Needs network; hides the menu and has CartoonPop reload the current chapter.
     */
    private fun refreshChapter() {
        if (!NetworkUtils.isNetworkAvailable()) {
            showMessage("网络不可用，无法刷新当前章节!")
            return
        }
        startMenuHideAnimation()

        findViewById<CartoonPop>(R.id.cartoonPop).reloadCurrentChapter()
    }

    /**
     * 下载
     */
    private fun showDownloadDialog() {
        // Needs network. The default range runs from the current chapter to the last one; for
        // example, chapterListSize 50 and durChapter 12 give 12..49. The range the user picks goes
        // to presenter.seekTo.
        if (!NetworkUtils.isNetworkAvailable()) {
            showMessage(getString(R.string.network_connection_unavailable))
            return
        }
        startMenuHideAnimation()
        if (presenter.bookShelf != null) {
            val end: Int = presenter.bookShelf!!.chapterListSize - 1
            val downloadDialog = DownloadDialog.newInstance(this, presenter.bookShelf!!.durChapter,
                    end, presenter.bookShelf!!.chapterListSize)
            downloadDialog.setOnDownloadListener(object : DownloadDialog.Listener {
                override fun download(start: Int, end: Int) {
                    presenter.seekTo(start, end)
                }
            })
            downloadDialog.show()
        }
    }

    /**
     * A null bookmark means a new one is built from the current chapter, page, name and tag, with
     * isNew true. Dialog add, delete and progress callbacks go to the presenter and showProgress.
     */
    private fun showBookmarkDialog(bookmark: BookmarkBean?) {
        var newBookmarkBean = bookmark
        var isNew = false
        startMenuHideAnimation()
        if (presenter.bookShelf != null) {
            if (newBookmarkBean == null) {
                newBookmarkBean = BookmarkBean()
                newBookmarkBean.noteUrl = presenter.bookShelf!!.noteUrl
                newBookmarkBean.bookName = presenter.bookShelf!!.bookInfoBean.name
                newBookmarkBean.chapterIndex = presenter.bookShelf!!.durChapter
                newBookmarkBean.pageIndex = presenter.bookShelf!!.durChapterPage
                newBookmarkBean.chapterName = presenter.bookShelf!!.durChapterName
                newBookmarkBean.tag = presenter.bookShelf!!.tag
                isNew = true
            }
            val bookmarkQueryDialog = BookmarkDialog.newInstance(this, newBookmarkBean, isNew)
            bookmarkQueryDialog.setListener(object : BookmarkDialog.Listener {
                override fun onAddBookmark(bookmarkBean: BookmarkBean) {
                    presenter.addBookmark(bookmarkBean)
                }

                override fun onDeleteBookmark(bookmarkBean: BookmarkBean) {
                    presenter.removeBookmark(bookmarkBean)
                }

                override fun onProgress(page: Int, pageSize: Int) {
                    showProgress(page, pageSize)
                }
            })
            bookmarkQueryDialog.show()
        }
    }

    /**
     * Needs network. A source is switched only when the chosen result's noteUrl differs from the
     * current one, and CartoonPop is cleared before the new result opens so the old pages are
     * dropped first.
     */
    private fun showChangeSourceDialog() {
        if (!NetworkUtils.isNetworkAvailable()) {
            showMessage(getString(R.string.network_connection_unavailable))
            return
        }

        startMenuHideAnimation()
        if (presenter.bookShelf != null) {
            val dialogChangeSource = ChangeSourceDialog.newInstance(this, presenter.bookShelf, presenter.bookSource?.bookSourceType)
            dialogChangeSource.setListener(object : ChangeSourceDialog.Listener {
                override fun changeSource(bookShelf: SearchBookBean) {
                    if (presenter.bookShelf != null && bookShelf.noteUrl != presenter.bookShelf!!.noteUrl) {
                        findViewById<CartoonPop>(R.id.cartoonPop).clearData()
                        presenter.openSearchResult(bookShelf)
                    }
                }
            })
            dialogChangeSource.show()
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            // The chapter list opens after the top menu's out-animation duration so the menu has
            // finished hiding. Nothing opens when the chapter list is empty.
            R.id.ll_catalog -> {
                startMenuHideAnimation()
                if (presenter.chapters.isNotEmpty()) {
                    handler.postDelayed({
                        ChapterListActivity.start(this,
                                presenter.bookShelf,
                                presenter.chapters)
                    }, menuTopOutAnim!!.duration)
                }
            }
            R.id.ll_previous -> {
                startMenuHideAnimation()
                toPreviousChapter()
            }
            R.id.ll_next -> {
                startMenuHideAnimation()
                toNextChapter()
            }
            R.id.ll_setting -> {
                startMenuHideAnimation()
                openMoreSetting(true)
            }
            R.id.more_setting_layout -> openMoreSetting(false)
            R.id.fabNightTheme -> {
                // Only toggles the theme through the application; this handler does not update the
                // icon.
                MApplication.getInstance().setNightTheme(!isNightTheme())
            }
        }
    }

    /**
     * 设置菜单
     * @param show true显示，false隐藏
     */
    private fun openMoreSetting(show: Boolean) {
        // Hiding only starts the out-animation; the shared bottom-out listener sets the panel
        // invisible when it ends.
        if (show) {
            findViewById<FrameLayout>(R.id.more_setting_layout).visibility = View.VISIBLE
            findViewById<FrameLayout>(R.id.more_setting_layout).startAnimation(menuBottomInAnim)
        } else {
            findViewById<FrameLayout>(R.id.more_setting_layout).startAnimation(menuBottomOutAnim)
        }
    }

    /**
     * Returns true when the screen may close at once: the book is on the shelf, no book is loaded,
     * the name is empty, or there are no chapters. Otherwise it shows the shelf popup and returns
     * false.
     */
    private fun showBookPopupIfNeeded(): Boolean {
        return if (inBookshelf || presenter.bookShelf == null || TextUtils.isEmpty(presenter.bookShelf!!.bookInfoBean!!.name)) {
            true
        } else if (presenter.chapters.isEmpty()) {
            true
        } else {
            if (popupWindow == null) {
                popupWindow = BookPopupWindow(this, presenter.bookShelf!!.bookInfoBean!!.name,
                        object : BookPopupWindow.Callback {
                            // Saving registers a callback whose onAdded dismisses the popup and
                            // finishes; exiting finishes without saving.
                            override fun onSaveAndExit() {
                                presenter.setCallback(object : CartoonPlayerHost.Callback {
                                    override fun onAdded() {
                                        popupWindow?.dismiss()
                                        finishActivity()
                                    }
                                })
                            }

                            override fun onExit() {
                                popupWindow?.dismiss()
                                finishActivity()
                            }
                        })
            }
            if (!popupWindow!!.isShowing) {
                popupWindow!!.showAtLocation(findViewById<LinearLayout>(R.id.cartoonLayout), Gravity.CENTER, 0, 0)
            }
            false
        }
    }

    /**
     * When the popup is shown, the screen does not close here; storage permissions are requested
     * and, once granted, "autoBackup" is posted on RxBus. Closing then waits for a popup choice
     * through finishActivity.
     */
    override fun finish() {
        if (showBookPopupIfNeeded()) {
            super.finish()
        } else {
            PermissionRequester.create(this).requestPermissions({
                        RxBus.get().post("autoBackup", true)
                    }, android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
    }

    /**
     * Closes directly, skipping the popup check in finish.
     */
    fun finishActivity() {
        super.finish()
    }

    /**
     * The presenter is told first, and the pending keep-screen runnable is removed so it does not
     * fire after the window is gone. The VIP helper is released after super.onDestroy.
     */
    override fun onDestroy() {
        presenter.onViewDestroyed()
        keepScreenRunnable?.let { handler.removeCallbacks(it) }
        super.onDestroy()
        vipHelper?.dismissAndRelease()
    }

}
