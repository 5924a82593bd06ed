package com.utils

import android.content.Context

object CommonUtils {
    /** The whole asset file as UTF-8 text. */
    @JvmStatic
    fun loadJSONFromAsset(context: Context?, name: String): String =
        context!!.assets.open(name).bufferedReader().use { it.readText() }
}
