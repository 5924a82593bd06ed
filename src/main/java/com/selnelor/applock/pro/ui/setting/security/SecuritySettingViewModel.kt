/*
 * Keeps the security-settings form as Rx subjects and derives two enable flags from them. The
 * class serves as both its own input and output, so the screen writes text and the spinner choice
 * into the subjects and subscribes to the boolean streams. The flags are recomputed only when text
 * changes.
 */
package com.selnelor.applock.pro.ui.setting.security

import com.core.BaseViewModel
import com.utils.SchedulerProvider
import com.utils.StringUtils
import com.selnelor.applock.pro.data.DataManager
import io.reactivex.Observable
import io.reactivex.rxkotlin.withLatestFrom
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

class SecuritySettingViewModel(
    dataManager: DataManager,
    schedulerProvider: SchedulerProvider
) : BaseViewModel<SecuritySettingInput, SecuritySettingOutput, DataManager>(
        dataManager,
        schedulerProvider
    ), SecuritySettingInput, SecuritySettingOutput {

    override val questionText = BehaviorSubject.createDefault("")
    override val emailText = BehaviorSubject.createDefault("")
    /**
     * "-1" marks that no spinner entry has been chosen yet, and it blocks saving the question.
     */
    override val spinnerValue = BehaviorSubject.createDefault("-1")

    override val saveTrigger = PublishSubject.create<Unit>()
    override val saveEmail = PublishSubject.create<Unit>()

    /**
     * Emits only when the question text changes, pairing it with the latest spinner value; a
     * spinner change alone emits nothing. The defaults give ("", "-1") -> false at first, while
     * ("pet", "2") -> true.
     */
    private val isSavingAllowed = input.questionText.withLatestFrom(spinnerValue)
            .map {
                if (it.second == "-1") return@map false
                return@map it.first.isNotEmpty()
            }

    /**
     * Because emailText starts with an empty default, subscribers get a flag at once and again on
     * every edit.
     */
    private val isSavingEmail = emailText.map { StringUtils.isValidEmail(it) }

    override fun getInput(): SecuritySettingInput = this

    override fun getOutput(): SecuritySettingOutput = this

    override fun isSavingAllowed(): Observable<Boolean> = isSavingAllowed

    override fun isSavingEmail(): Observable<Boolean> = isSavingEmail
}
