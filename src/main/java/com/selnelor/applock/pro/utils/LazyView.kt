package com.selnelor.applock.pro.utils

import android.view.View

import androidx.annotation.IdRes

import kotlin.Lazy

/**
 * Lazy delegate that finds a view by id under a supplied root on first access and caches it.
 */
internal class LazyView<V : View>(
  private val getRoot: () -> View,
  @IdRes private val id: Int
) : Lazy<V> {
  private var cached: V? = null

  override val value: V
    get() {
      var v = cached
      if (v == null) {
        v = getRoot().findViewById(id)
        cached = v
      }
      // On a null lookup nothing is cached, so this throws and the next access searches again.
      return v!!
    }

  override fun isInitialized(): Boolean = cached != null
}
