/*
 * View model for the ringtone screen that passes its DataManager and SchedulerProvider to
 * BaseViewModel. getInput and getOutput both return this same instance, so no separate input or
 * output objects exist.
 */
package com.selnelor.applock.pro.ui.setting.ringtone

import com.core.BaseViewModel
import com.utils.SchedulerProvider
import com.selnelor.applock.pro.data.DataManager

class SelectRingtoneViewModel(
        dataManager: DataManager,
        schedulerProvider: SchedulerProvider) : BaseViewModel<SelectRingtoneInput, SelectRingtoneOutput, DataManager>(dataManager, schedulerProvider), SelectRingtoneInput, SelectRingtoneOutput {
    override fun getInput(): SelectRingtoneInput = this

    override fun getOutput(): SelectRingtoneOutput = this


}
