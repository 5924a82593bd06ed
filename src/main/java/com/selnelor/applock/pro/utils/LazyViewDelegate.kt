/*
 * Delegate factories: a view searches itself, an activity searches its decor view, fetched only on
 * first access.
 */
package com.selnelor.applock.pro.utils

import android.app.Activity
import android.view.View

import androidx.annotation.IdRes

import kotlin.Lazy

fun <V : View> View.lazyView(@IdRes id: Int): Lazy<V> = LazyView({ this }, id)

fun <V : View> Activity.lazyView(@IdRes id: Int): Lazy<V> = LazyView({
  window.decorView
}, id)
