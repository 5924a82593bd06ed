/*
 * A process-wide switch. Because enabled starts false, debug lines written before init are
 * dropped. The one-argument error writes under the fixed TAG.
 */
package com.utils

import android.util.Log

/** Logs only after init(true); errors are always logged. */
object LogUtil {
    private const val TAG = "AppLock"
    private var enabled = false

    @JvmStatic
    fun init(isDebug: Boolean) {
        enabled = isDebug
    }

    @JvmStatic
    fun debug(tag: String, msg: String) {
        if (enabled) Log.d(tag, msg)
    }

    @JvmStatic
    fun error(msg: String) = error(TAG, msg)

    @JvmStatic
    fun error(tag: String, msg: String) {
        Log.e(tag, msg)
    }
}
