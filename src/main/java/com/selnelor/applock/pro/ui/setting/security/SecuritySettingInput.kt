/*
 * Streams the security-settings screen pushes into: question and email text, the spinner choice,
 * and two save events.
 */
package com.selnelor.applock.pro.ui.setting.security

import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

interface SecuritySettingInput {
    val questionText: BehaviorSubject<String>
    val emailText: BehaviorSubject<String>
    val saveTrigger: PublishSubject<Unit>
    val saveEmail: PublishSubject<Unit>
    val spinnerValue: BehaviorSubject<String>
}
