/*
 * Mutable holder for a kind name with selection and edit flags.
 */
package com.quaranix.valvivel.data.bean

data class RecommendKindBean(
    var name: String,
    var isSelect: Boolean,
    var isEditEnable: Boolean
)
