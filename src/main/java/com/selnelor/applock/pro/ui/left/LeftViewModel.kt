/*
 * Side-menu ViewModel that only forwards its dependencies to BaseViewModel and acts as its own
 * empty input and output.
 */
package com.selnelor.applock.pro.ui.left

import com.core.BaseViewModel
import com.utils.SchedulerProvider
import com.selnelor.applock.pro.data.DataManager

class LeftViewModel(dataManager: DataManager,
                      schedulerProvider: SchedulerProvider)
    : BaseViewModel<LeftInput, LeftOutput, DataManager>(dataManager, schedulerProvider), LeftInput, LeftOutput {

    override fun getInput(): LeftInput = this

    override fun getOutput(): LeftOutput = this

}
