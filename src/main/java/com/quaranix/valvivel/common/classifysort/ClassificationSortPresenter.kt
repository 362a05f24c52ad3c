/*
 * Ties BasePresenter to the classification sort view contract; the class body declares no members
 * of its own.
 */
package com.quaranix.valvivel.common.classifysort

import com.quaranix.valvivel.base.BasePresenter
import com.quaranix.valvivel.contract.ClassificationSortContract

class ClassificationSortPresenter : BasePresenter<ClassificationSortContract.ClassificationView>(),
        ClassificationSortContract.ClassificationPresenter
