/*
 * Reads pixel sizes from the context's current display metrics on each call.
 */
package com.utils

import android.content.Context

object UIHelper {
    @JvmStatic
    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    @JvmStatic
    fun getScreenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels
}
