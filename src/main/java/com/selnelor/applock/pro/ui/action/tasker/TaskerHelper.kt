package com.selnelor.applock.pro.ui.action.tasker

import android.content.Context
import android.content.Intent
import android.os.Bundle

/**
 * Tells Tasker, through the Locale plug-in query broadcast, that an unlock attempt for a package
 * succeeded or failed; the result rides in the plug-in bundle.
 */
object TaskerHelper {
    const val ACTION_REQUEST_QUERY = "com.twofortyfouram.locale.intent.action.REQUEST_QUERY"
    const val EXTRA_ACTIVITY = "com.twofortyfouram.locale.intent.extra.ACTIVITY"
    const val EXTRA_BUNDLE = "com.twofortyfouram.locale.intent.extra.BUNDLE"
    const val KEY_SUCCESS = "success"
    const val KEY_PACKAGE = "package_name"

    fun sendQueryRequest(context: Context, success: Boolean, packageName: String) {
        val result = Bundle()
        result.putBoolean(KEY_SUCCESS, success)
        result.putString(KEY_PACKAGE, packageName)
        context.sendBroadcast(Intent(ACTION_REQUEST_QUERY)
            .putExtra(EXTRA_ACTIVITY, TaskerHelper::class.java.name)
            .putExtra(EXTRA_BUNDLE, result))
    }
}
