/*
 * Lists the two video kinds, native_ and webview.
 */
package com.telrazo.bookshelf.widget.video

enum class VideoType {
    native_,
    webview
}
