/*
 * Immutable-by-default record for one downloadable image with its upload flags.
 */
package com.quaranix.valvivel.common.dlApk

data class DlApkShowImage(val url: String, val desc: String, var isUploaded: Boolean, val isNecessary: Boolean)
