/*
 * View model for the locking type screen that acts as its own input and output, returning this
 * same instance from both accessors.
 */
package com.selnelor.applock.pro.ui.setting.locktype

import com.core.BaseViewModel
import com.utils.SchedulerProvider
import com.selnelor.applock.pro.data.DataManager

class LockingTypeViewModel(dataManager: DataManager, schedulerProvider: SchedulerProvider)
    : BaseViewModel<LockingTypeInput, LockingTypeOutput, DataManager>(dataManager, schedulerProvider),
    LockingTypeInput, LockingTypeOutput {

    override fun getInput(): LockingTypeInput = this

    override fun getOutput(): LockingTypeOutput = this
}
