package com.telrazo.bookshelf.view_valvivel.video.safestudy

import com.telrazo.mvp.base.BasePresenter
import com.telrazo.mvp.base.BaseView
import com.quaranix.valvivel.base.PresenterLifecycle
import com.quaranix.valvivel.base.StatefulView
import com.quaranix.valvivel.common.askpermission.model.PermissionGroup

interface SafeStudyContract {
    interface Presenter : BasePresenter, PresenterLifecycle {
        val permissionList: List<PermissionGroup>
    }

    interface View2 : StatefulView, BaseView {
        /**
         * Called once the presenter's permission list has been filled; read it through
         * permissionList.
         */
        fun onPermissionsLoaded()
    }
}
