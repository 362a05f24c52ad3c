/*
 * Lets the user reorder classifications by dragging and saves the new order when the screen
 * pauses. initData loads the list from ClassificationManager into mData, then sets up SortAdapter,
 * a spacing decoration and an ItemTouchHelper built with SortItemTouchCallback. Moves and removals
 * edit mData and set dataChanged, and onPause then saves mData and posts "classification_change"
 * on RxBus. Binding and the item count read ClassificationManager.getClassification(), while moves
 * and removals edit mData.
 */
package com.quaranix.valvivel.common.classifysort

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.feijinetwork.xiaoshuo.R
import com.hwangjr.rxbus.RxBus
import com.quaranix.valvivel.base.BaseActivity
import com.quaranix.valvivel.contract.ClassificationSortContract
import com.quaranix.valvivel.data.bean.Classification
import com.quaranix.valvivel.utils.ResourceUtils
import kotlinx.android.synthetic.main.activity_classification_sort.*
import java.util.Collections

class ClassificationSortActivity : BaseActivity<ClassificationSortContract.ClassificationPresenter>(),
        ClassificationSortContract.ClassificationView {
    companion object {
        fun start(context: Context) = context.startActivity(Intent(context, ClassificationSortActivity::class.java))
    }
    /**
     * Filled in initData, edited by the adapter's move and remove methods, and saved in onPause.
     */
    lateinit var mData: MutableList<Classification>
    private lateinit var itemTouchHelper: ItemTouchHelper
    /**
     * Nothing resets this once a move or removal sets it, so every later onPause saves and posts
     * again.
     */
    private var dataChanged: Boolean = false

    override fun getLayoutId(): Int {
        return R.layout.activity_classification_sort
    }

    override fun createPresenter(): ClassificationSortContract.ClassificationPresenter {
        return newPresenter()
    }

    protected fun newPresenter(): ClassificationSortContract.ClassificationPresenter {
        return ClassificationSortPresenter()
    }

    override fun useToolbar(): Boolean {
        return true
    }

    override fun initData() {
        mData = ClassificationManager.getClassification()

        rv_list.layoutManager = LinearLayoutManager(this)
        rv_list.adapter = SortAdapter()
        initItemDecoration()

        val adapter = rv_list.adapter as SortAdapter
        // itemTouchHelper is lateinit and is read by each bound row's touch listener, so it has to
        // be set here in initData.
        itemTouchHelper = ItemTouchHelper(SortItemTouchCallback(adapter))
        itemTouchHelper.attachToRecyclerView(rv_list)
    }

    override fun initViews() {
        super.initViews()
        supportActionBar?.title = "设置顺序"
    }

    override fun loadData() {}

    private fun initItemDecoration() {
        this.rv_list.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, position: Int, parent: RecyclerView) {
                // Each row gets 10dp above it and, while an adapter is set, 10dp below it, so
                // neighbouring rows are 20dp apart; at density 2 that is 20px per side and 40px
                // between rows.
                outRect.top = ResourceUtils.dpToPx(context, 10f)
                if (parent.adapter != null) {
                    outRect.bottom = outRect.top
                }
            }
        })
    }

    override fun onPause() {
        super.onPause()
        // Saving and posting happen only after a move or removal, so just opening and leaving the
        // screen writes nothing.
        if (dataChanged) {
            ClassificationManager.saveClassification(mData)
            // Subscribers react to the "classification_change" tag; the Any() payload carries no
            // data.
            RxBus.get().post("classification_change", Any())
        }
    }

    fun setDataChanged(dataChanged: Boolean) {
        this.dataChanged = dataChanged
    }

    inner class SortAdapter : RecyclerView.Adapter<SortViewHolder>() {

        fun onItemMove(fromPosition: Int, toPosition: Int): Boolean {
            // Swaps the two entries; moving from 2 to 3 turns [A,B,C,D] into [A,B,D,C]. It always
            // returns true.
            Collections.swap(mData, fromPosition, toPosition)
            notifyItemMoved(fromPosition, toPosition)
            setDataChanged(true)
            return true
        }

        fun onItemRemove(position: Int) {
            // removeAt throws if the position is outside mData.
            mData.removeAt(position)
            notifyItemRemoved(position)
            setDataChanged(true)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SortViewHolder {
            val itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_classification, parent, false)
            return SortViewHolder(itemView)
        }

        override fun onBindViewHolder(holder: SortViewHolder, position: Int) {
            // The name comes from ClassificationManager's list at this position, not from mData.
            val name = ClassificationManager.getClassification()[position].name
            holder.bindName(name)
            // Touching the sort icon starts a drag at once; returning false leaves the touch event
            // unconsumed. Each bind sets a new listener on the icon, which replaces the old one.
            holder.getSortIcon().setOnTouchListener { v, event ->
                itemTouchHelper.startDrag(holder)
                false
            }
        }

        override fun getItemCount(): Int {
            return ClassificationManager.getClassification().size
        }
    }

    inner class SortViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val nameView: TextView = itemView.findViewById(R.id.tv_classification)
        private val sortIcon: ImageView = itemView.findViewById(R.id.iv_sort)

        fun getSortIcon(): ImageView {
            return sortIcon
        }

        fun bindName(classificationName: String) {
            nameView.text = classificationName
        }

        fun onItemSelected() {

        }

        fun onItemClear() {

        }
    }

}
