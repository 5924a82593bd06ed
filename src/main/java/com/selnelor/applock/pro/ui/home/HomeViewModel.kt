/*
 * View model for the home screen that acts as its own input and output. At construction it builds
 * a preference screen holding one ImplementationDialogPreference and exposes it through
 * preferencesAdapter.
 */
package com.selnelor.applock.pro.ui.home

import com.core.BaseViewModel
import com.utils.SchedulerProvider
import com.selnelor.applock.pro.AppLockProApplication
import com.selnelor.applock.pro.data.DataManager
import com.selnelor.applock.pro.ui.setting.implementation.ImplementationDialogPreference
import de.Maxr1998.modernpreferences.PreferenceScreen
import de.Maxr1998.modernpreferences.PreferencesAdapter

class HomeViewModel(dataManager: DataManager, schedulerProvider: SchedulerProvider)
    : BaseViewModel<HomeInput, HomeOutput, DataManager>(dataManager, schedulerProvider), HomeInput, HomeOutput {
    /**
     * Assigned once in init; HomeFragment binds it to rcvImplementation in updateUI.
     */
    val preferencesAdapter: PreferencesAdapter

    override fun getInput(): HomeInput {
        return this
    }

    override fun getOutput(): HomeOutput {
        return this
    }

    init {
        val builder = PreferenceScreen.Builder(AppLockProApplication.instance)
        builder.addPreferenceItem(ImplementationDialogPreference())
        preferencesAdapter = PreferencesAdapter(builder.build())
    }
}
