/*
 * Three compile-time integer constants, named for native ad reload, click and preload settings.
 */
package com.selnelor.applock.pro.utils

object AppConstant{
  const val INTERVAL_RELOAD_NATIVE_ADS = 1
  const val INTERVAL_CLICK_ITEM_TO_SHOW_ADS = 6
  const val COUNT_NATIVE_PRELOAD = 3
}
