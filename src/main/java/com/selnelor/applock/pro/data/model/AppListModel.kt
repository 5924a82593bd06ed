package com.selnelor.applock.pro.data.model

import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable

class AppListModel {
    /** An installed app; id is its index in the installed-apps list, stable across reloads. */
    class AppInfo(index: Int, private val applicationInfo: ApplicationInfo, private val packageManager: PackageManager) {
        val id: Long = index.toLong()
        val name: String = applicationInfo.loadLabel(packageManager).toString()
        val packageName: String = applicationInfo.packageName

        fun loadIcon(): Drawable = applicationInfo.loadIcon(packageManager)
    }
}
