package com.telrazo.bookshelf.widget.util

import android.util.SparseArray
import android.view.View

// Looks a child view up once and keeps it in a SparseArray stored as this view's tag
fun <T : View> View.findViewOften(id: Int) = let {
  val views = (tag as? SparseArray<View>) ?: SparseArray<View>()
  // Overwrites any other tag, so this view's tag is reserved for the cache.
  tag = views

  val view: View? = views[id] ?: findViewById<T>(id).also { views.put(id, it) }

  view as T
}
