/*
 * Settings view model with no state of its own; it serves as its own input and output.
 */
package com.selnelor.applock.pro.ui.setting

import com.core.BaseViewModel
import com.utils.SchedulerProvider
import com.selnelor.applock.pro.data.DataManager

class SettingViewModel(dataManager: DataManager, schedulerProvider: SchedulerProvider) :
    BaseViewModel<SettingInput, SettingOutput, DataManager>
        (dataManager, schedulerProvider), SettingInput, SettingOutput{
    override fun getInput(): SettingInput {
        return this
    }

    override fun getOutput(): SettingOutput {
        return this
    }

}
