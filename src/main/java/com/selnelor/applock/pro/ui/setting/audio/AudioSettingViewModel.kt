/*
 * View model for audio settings with no state yet; it returns itself as both input and output.
 */
package com.selnelor.applock.pro.ui.setting.audio

import com.core.BaseViewModel
import com.utils.SchedulerProvider
import com.selnelor.applock.pro.data.DataManager

class AudioSettingViewModel (dataManager: DataManager, schedulerProvider: SchedulerProvider) :
    BaseViewModel<AudioSettingInput, AudioSettingOutput, DataManager>
        (dataManager, schedulerProvider), AudioSettingInput, AudioSettingOutput{
    override fun getInput(): AudioSettingInput {
       return this
    }

    override fun getOutput(): AudioSettingOutput {
        return this
    }

}
