/*
 * Shows an offline-download permission tutorial as an expandable list of permission groups held by
 * the presenter. initViews builds a PermissionGroupAdapter over presenter.permissionList and
 * attaches a listener whose group callbacks return false and only log. When the presenter calls
 * onPermissionsLoaded, the adapter is refreshed and, on a later pass of the view's message queue,
 * the group named after the device brand is scrolled to and expanded, with the first group as the
 * fallback. The adapter must exist, that is initViews must have run, before that callback for the
 * refresh and expansion to take effect.
 */
package com.quaranix.valvivel.common.askpermission

import android.content.Context
import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import com.feijinetwork.xiaoshuo.R
import com.telrazo.bookshelf.view_valvivel.video.safestudy.SafeStudyContract
import com.telrazo.bookshelf.view_valvivel.video.safestudy.SafeStudyPresenter
import com.telrazo.bookshelf.widget.expandable.ExpandableAdapter
import com.quaranix.valvivel.base.BaseActivity
import com.quaranix.valvivel.common.askpermission.model.PermissionChild
import com.quaranix.valvivel.common.askpermission.model.PermissionGroup
import com.quaranix.valvivel.utils.DeviceUtils
import kotlinx.android.synthetic.main.activity_recycler_askpermission.*

/**
 * <pre>
 *     desc   : 离线下载 权限教程
 * </pre>
 */
class XAskPermissionActivity : BaseActivity<SafeStudyContract.Presenter>(), SafeStudyContract.View2 {
    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, XAskPermissionActivity::class.java))
        }
    }
    // Null until initViews runs, so the safe calls in onPermissionsLoaded do nothing before then.
    private var adapter: PermissionGroupAdapter? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_recycler_askpermission
    }

    override fun createPresenter(): SafeStudyContract.Presenter {
        return newPresenter()
    }

    override fun initViews() {
        super.initViews()
        supportActionBar?.title = "离线下载权限教程"
        recycler_view.layoutManager = LinearLayoutManager(this)
        // The adapter gets the same presenter.permissionList that onPermissionsLoaded later reads
        // by index.
        adapter = PermissionGroupAdapter(presenter.permissionList)
        recycler_view.adapter = adapter
        adapter?.setItemListener(GroupItemListener())
    }

    override fun bindEvents() {
        super.bindEvents()
    }

    protected fun newPresenter(): SafeStudyContract.Presenter {
        return SafeStudyPresenter()
    }

    override fun useToolbar(): Boolean {
        return true
    }

    override fun initData() {}

    override fun loadData() {}

    class GroupItemListener : ExpandableAdapter.ItemListener<PermissionGroup, PermissionChild> {
        override fun onGroupCheck(group: PermissionGroup, checked: Boolean): Boolean {
            return false
        }

        override fun onGroupSelect(group: PermissionGroup): Boolean {
            return false
        }

        override fun logItem(group: PermissionGroup) {
            println("groupItem = [$group]")
        }

        override fun onChildBound(group: PermissionGroup, child: PermissionChild) {

        }
    }

    override fun onPermissionsLoaded() {
        adapter?.notifyDataSetChanged()
        // An empty list returns here, which keeps permissionList[0] below from throwing.
        if (presenter.permissionList.size == 0) return
        // Posting defers the matching until after the notifyDataSetChanged above has been handed
        // to the view.
        recycler_view.post {
            // A brand of " Brand " becomes "brand" and matches only a group whose name is exactly
            // "brand"; lowercasing uses the default locale.
            val target = DeviceUtils.getDeviceBrand().trim().toLowerCase()
            // 展开与设备品牌匹配的分组，没有匹配时展开第一个
            var matched = false
            // There is no break, so every group whose name matches is scrolled to and expanded,
            // not just the first.
            this.presenter.permissionList.forEachIndexed { index, permissionGroup ->
                if (target == permissionGroup.name) {

                    with(recycler_view.layoutManager as LinearLayoutManager) {
                        // Puts the matching row 20 pixels below the top of the list.
                        scrollToPositionWithOffset(index, 20)
                    }

                    adapter?.expand(permissionGroup)
                    matched = true
                }
            }
            if (!matched) {
                adapter?.expand(this.presenter.permissionList[0])
            }
        }
    }

}
