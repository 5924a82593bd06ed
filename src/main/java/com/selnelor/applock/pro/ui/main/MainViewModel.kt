/*
 * Holds a least-recently-used cache of Drawable icons keyed by String, sized once at construction
 * from the device's memory class. The view model is its own input and output, so both getters hand
 * back the same instance.
 */
package com.selnelor.applock.pro.ui.main

import android.app.ActivityManager
import android.content.Context
import android.graphics.drawable.Drawable
import android.util.LruCache
import com.core.BaseViewModel
import com.utils.SchedulerProvider
import com.selnelor.applock.pro.AppLockProApplication
import com.selnelor.applock.pro.data.DataManager

class MainViewModel(
    dataManager: DataManager, schedulerProvider: SchedulerProvider
) :
    BaseViewModel<MainInput, MainOutput, DataManager>(dataManager, schedulerProvider), MainInput,
    MainOutput {
    /**
     * Bounded by entry count, not bytes, since no sizeOf override is given.
     */
    val iconCache: LruCache<String, Drawable>

    init {
        // Reads the application singleton's ActivityManager, so AppLockProApplication.instance
        // must be set before this view model is built.
        val activityManager = AppLockProApplication.instance.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Smaller icon cache on low-RAM devices
        val largeIconCacheSize = if (activityManager.isLowRamDevice) {
            80
        } else {
            300
        }
        // For example, a low-RAM device gets 80 entries, and the 81st put evicts the least
        // recently used icon.
        iconCache = LruCache(largeIconCacheSize)
    }

    override fun getInput(): MainInput {
        return this
    }

    override fun getOutput(): MainOutput {
        return this
    }
}
