/*
 * View model returning itself as both input and output, holding an icon cache whose capacity
 * depends on whether the device reports low RAM.
 */
package com.selnelor.applock.pro.ui.chooseapp.user

import android.app.ActivityManager
import android.content.Context
import android.graphics.drawable.Drawable
import android.util.LruCache
import com.core.BaseViewModel
import com.utils.SchedulerProvider
import com.selnelor.applock.pro.AppLockProApplication
import com.selnelor.applock.pro.data.DataManager

class UserViewModel(dataManager: DataManager, schedulerProvider: SchedulerProvider) : BaseViewModel<UserInput, UserOutput, DataManager>(dataManager, schedulerProvider), UserInput, UserOutput {
    override fun getInput(): UserInput {
        return this
    }

    override fun getOutput(): UserOutput {
        return this
    }

    val iconCache: LruCache<String, Drawable>

    init {
        val activityManager = AppLockProApplication.instance.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // With LruCache's default sizeOf of 1 per entry, the cap is 80 icons on a low-RAM device
        // and 300 on others.
        val cacheSize = if (activityManager.isLowRamDevice) 80 else 300
        iconCache = LruCache(cacheSize)
    }
}
