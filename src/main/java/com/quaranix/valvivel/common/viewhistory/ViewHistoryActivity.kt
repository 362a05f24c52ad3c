/*
 * Shows the user's book viewing history in a list, backed by a presenter that holds the entries
 * and handles clearing and removal. The adapter reads the presenter's items on every count and
 * bind, so the list reflects whatever the presenter currently holds. An options menu item clears
 * everything, and each row opens the book on tap or asks for confirmation before removal on long
 * press. The companion object starts the screen with an explicit intent.
 */
package com.quaranix.valvivel.common.viewhistory

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import butterknife.ButterKnife
import com.feijinetwork.xiaoshuo.R
import com.telrazo.bookshelf.b.BookTypeLabels
import com.telrazo.bookshelf.bean.BookShelfBean
import com.telrazo.bookshelf.model.BookSourceManager
import com.telrazo.bookshelf.utils.ReadIntentUtils
import com.telrazo.bookshelf.widget.CoverImageView
import com.quaranix.valvivel.contract.HistoryContract
import com.quaranix.valvivel.base.list.AdListFragment
import com.quaranix.valvivel.utils.ImageUtils
import kotlinx.android.synthetic.main.item_view_history.view.*
import java.util.Date

open class ViewHistoryActivity : AdListFragment<HistoryContract.HistoryPresenter<BookShelfBean>>(), HistoryContract.HistoryView {

    override fun createPresenter(): HistoryContract.HistoryPresenter<BookShelfBean>? = newPresenter()

    /**
     * createPresenter delegates here, so a subclass can override this to supply another presenter
     * with the same history contract.
     */
    protected open fun newPresenter(): HistoryContract.HistoryPresenter<BookShelfBean> {
        return BookshelfHistoryPresenter()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menu?.apply {
            // The menu item has no id, so its title string is its only key; onOptionsItemSelected
            // matches the same literal, and both must change together.
            add("清除")
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.title) {
            "清除" -> (mPresenter as HistoryContract.HistoryPresenter<BookShelfBean>).deleteAll()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onSecondaryClick() {
        super.onSecondaryClick()
        // The action bar title is set after the base class has handled the click.
        supportActionBar?.title = "浏览记录"
    }

    override fun setupToolbar(): RecyclerView.Adapter<*> {
        // The adapter is created on the first call and kept in adapter2, so later calls return the
        // same instance instead of replacing the list's adapter.
        if (adapter2 == null) {
            adapter2 = ViewHistoryAdapter()
        }
        return adapter2
    }

    override fun initEvent() {
    }

    override fun initData() {
    }

    override fun useToolbar(): Boolean = true
    /**
     * Load-more is off because the whole history comes from the presenter's items list at once.
     */
    override fun isLoadMoreEnabled(): Boolean = false
    override fun getLayoutId(): Int = R.layout.activity_view_history_list

    inner class ViewHistoryAdapter : RecyclerView.Adapter<BookViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BookViewHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.item_view_history, parent, false)
            return BookViewHolder(view)
        }

        override fun getItemCount(): Int {
            // The count is read from the presenter each time, so the presenter must update its
            // items before the list is told to refresh, or positions can fall out of range.
            return (mPresenter as HistoryContract.HistoryPresenter<BookShelfBean>).items.size
        }

        override fun onBindViewHolder(holder: BookViewHolder, position: Int) {
            // The listeners are reattached on every bind, so a recycled row always acts on the
            // bean it currently shows.
            val bean = (mPresenter as HistoryContract.HistoryPresenter<BookShelfBean>).items[position]
            holder.bind(bean)
            holder.itemView.setOnClickListener {
                ReadIntentUtils.openBookAt(context, 1, bean)
            }
            holder.itemView.setOnLongClickListener {
                // The dialog is built on the activity, and removeBook runs only from the positive
                // button; cancelling just dismisses.
                AlertDialog.Builder(this@ViewHistoryActivity)
                        .setMessage("确定删除？")
                        .setPositiveButton("确认") { _, _ ->
                            (mPresenter as HistoryContract.HistoryPresenter<BookShelfBean>).removeBook(bean)
                        }
                        .setNegativeButton("取消") { dialog, _ ->
                            dialog.dismiss()
                        }
                        .show()
                // Returning true consumes the long press.
                true
            }
        }

    }

    /**
     * Holds references to each row's child views so bind can fill them without looking them up
     * again.
     */
    class BookViewHolder(
            view: View
    ) : RecyclerView.ViewHolder(view) {
        private var coverImage: CoverImageView = itemView.iv_cover

        private var nameView: TextView = itemView.tv_name

        private var authorView: TextView = itemView.tv_author

        private var introduceView: TextView = itemView.tv_introduce

        private var timeView: TextView = itemView.tv_time_num

        private var typeView: TextView = itemView.tv_type

        private var vipView: ImageView = itemView.iv_vip

        private var coverLayout: RelativeLayout = itemView.rl_cover

        init {
            ButterKnife.bind(this, view)
        }

        fun bind(bookShelfBean: BookShelfBean) {
            val item = bookShelfBean.bookInfoBean
            // Only a null URL hides the cover; an empty string still shows the cover area and is
            // handed to loadImageOrDefault.
            if (item.coverUrl == null) {
                coverLayout.visibility = View.GONE
            } else {
                coverLayout.visibility = View.VISIBLE
                ImageUtils.loadImageOrDefault(coverImage, item.coverUrl, bookShelfBean.bookInfoBean.bookSourceType)
            }
            // Entries of type LIVE hide the name. Putting the literal on the left keeps a null
            // type from throwing.
            if ("LIVE" == bookShelfBean.bookInfoBean.bookSourceType) {
                nameView.visibility = View.GONE
            } else {
                nameView.text = item.name
                nameView.visibility = View.VISIBLE
            }
            // TextUtils.isEmpty treats both null and "" as empty, so the author row hides in
            // either case.
            if (TextUtils.isEmpty(item.author)) {
                authorView.visibility = View.GONE
            } else {
                authorView.text = item.author
                authorView.visibility = View.VISIBLE
            }
            if (TextUtils.isEmpty(item.introduce)) {
                introduceView.visibility = View.GONE
            } else {
                val intro = item.introduce
                // A whitespace-only intro passes the emptiness check, so it shows as a visible but
                // blank line after trimming.
                introduceView.text = intro.trim()
                introduceView.visibility = View.VISIBLE
            }
            // Date takes finalRefreshData as milliseconds since the epoch.
            timeView.text = FORMAT.format(Date(item.finalRefreshData))
            // The label is wrapped in brackets, so a label "X" is shown as "[X]".
            typeView.text = "[" + BookTypeLabels.getTypeLabel(item.bookSourceType) + "]"
            if (BookSourceManager.getBookSourceByUrl(item.tag) == null) {
                vipView.visibility = View.GONE
            } else {
                vipView.visibility = View.GONE
            }
        }
    }

    companion object ViewHistoryLauncher {
        /**
         * No extras are put on the intent, so the screen needs no arguments and loads its data
         * through the presenter.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, ViewHistoryActivity::class.java))
        }
    }

}
