/*
 * Lock setup view model that acts as its own input and output. It passes the data manager and
 * scheduler provider to BaseViewModel and adds no behaviour of its own.
 */
package com.selnelor.applock.pro.ui.setting.pin

import com.core.BaseViewModel
import com.utils.SchedulerProvider
import com.selnelor.applock.pro.data.DataManager

class LockSetupViewModel constructor(
    dataManager: DataManager,
    schedulerProvider: SchedulerProvider
) : BaseViewModel<LockSetupInput, LockSetupOutput, DataManager>(dataManager, schedulerProvider),
    LockSetupInput, LockSetupOutput {

    override fun getInput(): LockSetupInput = this

    override fun getOutput(): LockSetupOutput = this

}
