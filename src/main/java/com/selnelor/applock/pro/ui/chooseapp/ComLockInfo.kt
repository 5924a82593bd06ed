/*
 * Holds one scan result: every included app, plus the same apps split into system and user lists.
 */
package com.selnelor.applock.pro.ui.chooseapp

import com.selnelor.applock.pro.data.model.AppListModel

data class ComLockInfo(
    var allApp: MutableList<AppListModel.AppInfo>,
    var systemApp: MutableList<AppListModel.AppInfo>,
    var userApp: MutableList<AppListModel.AppInfo>
)
