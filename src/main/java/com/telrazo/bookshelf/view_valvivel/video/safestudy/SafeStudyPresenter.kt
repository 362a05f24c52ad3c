/*
 * Fetches permission-guide groups from the network when a view attaches and again on retry. Each
 * server entry becomes a PermissionGroup with numbered text and image children. The group matching
 * the device brand is moved to the front. On success the shared permissions list is replaced and
 * the view is notified. Loading, content and error states are shown through the view's
 * StatefulView calls.
 */
package com.telrazo.bookshelf.view_valvivel.video.safestudy

import com.telrazo.mvp.base.BaseView
import com.telrazo.bookshelf.utils.RxSchedulers
import com.quaranix.valvivel.base.BasePresenter
import com.quaranix.valvivel.base.error.BaseSubscriber
import com.quaranix.valvivel.common.askpermission.model.PermissionChild
import com.quaranix.valvivel.common.askpermission.model.PermissionGroup
import com.quaranix.valvivel.data.net.ApiRequests
import com.quaranix.valvivel.utils.DeviceUtils
import io.reactivex.disposables.Disposable

class SafeStudyPresenter : BasePresenter<SafeStudyContract.View2>(), SafeStudyContract.Presenter {
    /**
     * This mutable list is the same instance that permissionList returns as a read-only List, so
     * the view sees each reload through it.
     */
    val permissions = arrayListOf<PermissionGroup>()

    override val permissionList: List<PermissionGroup> get() = permissions

    /**
     * super.attachView runs before loading starts because the subscriber's callbacks use view.
     */
    override fun attachView(iView: BaseView) {
        super.attachView(iView)

        //初始化
        loadPermissions()
    }

    private fun loadPermissions() {
        ApiRequests.queryAskPermissions()
                .map {
                    val d = arrayListOf<PermissionGroup>()
                    // Each server entry becomes one group in d, in server order.
                    it.map { permissionBean ->
                        d.add(PermissionGroup().apply {
                            title = permissionBean.title
                            name = permissionBean.name
                            // Memo strings become type-1 children and image strings become type-2
                            // children, each numbered from 1 within its kind. A memo of 2 and an
                            // image of 1 give (1,1), (1,2), (2,1). A null askPermission adds no
                            // children.
                            children = arrayListOf<PermissionChild>().also { children ->
                                permissionBean.askPermission?.memo?.forEachIndexed { index, s ->
                                    children.add(PermissionChild(1).apply {
                                        content = s
                                        this.index = index + 1
                                    })
                                }
                                permissionBean.askPermission?.image?.forEachIndexed { index, s ->
                                    children.add(PermissionChild(2).apply {
                                        content = s
                                        this.index = index + 1
                                    })
                                }
                            }
                        })
                    }

                    // Move the group matching the device brand to the top
                    val deviceBrand = DeviceUtils.getDeviceBrand()
                            .trim().toLowerCase()

                    var permissionGroup: PermissionGroup? = null
                    // Only the first group whose name exactly equals the trimmed, lowercased brand
                    // is moved. The break right after remove stops the loop from continuing over
                    // the changed list. For example, brand " B " becomes "b", and [a, b, c]
                    // becomes [b, a, c].
                    loop@ for (group in d) {
                        if (deviceBrand == group.name) {
                            permissionGroup = group
                            d.remove(group)
                            break@loop
                        }
                    }

                    // When nothing matches, the server order is kept.
                    if (permissionGroup != null) {
                        d.add(0, permissionGroup)
                    }

                    d
                }.compose(RxSchedulers::applyObservableSchedulers)
                .subscribe(object : BaseSubscriber<List<PermissionGroup>>() {
                    override fun onSubscribe(d: Disposable) {
                        super.onSubscribe(d)
                        view.showLoading()
                    }

                    // Clearing before addAll replaces the list, so a retry doesn't duplicate
                    // groups. The list is filled before onPermissionsLoaded, so the view reads
                    // complete data.
                    override fun onNext(t: List<PermissionGroup>) {
                        permissions.clear()
                        permissions.addAll(t)
                        view.showContent()
                        view.onPermissionsLoaded()
                    }

                    // On failure permissions is left as it was, and the view shows a fixed failure
                    // message.
                    override fun showError(e: Throwable) {
                        super.showError(e)
                        view.showError("加载失败")
                    }
                })


    }


    /**
     * A retry reruns the whole request, including the brand reordering.
     */
    override fun onRetry() {
        super.onRetry()

        loadPermissions()
    }
}
