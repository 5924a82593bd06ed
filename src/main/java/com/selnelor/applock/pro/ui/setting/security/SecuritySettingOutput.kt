/*
 * Boolean streams the screen observes to enable its two saves.
 */
package com.selnelor.applock.pro.ui.setting.security

import io.reactivex.Observable

interface SecuritySettingOutput {
    fun isSavingAllowed(): Observable<Boolean>
    fun isSavingEmail(): Observable<Boolean>
}
