/*
 * Registers each screen's view model with Koin so that screens can get them by type. Koin builds
 * each one on request, and get() supplies both constructor arguments from the definitions Koin has
 * loaded.
 */
package com.selnelor.applock.pro.di

import com.selnelor.applock.pro.ui.chooseapp.ChooseAppViewModel
import com.selnelor.applock.pro.ui.chooseapp.system.SystemViewModel
import com.selnelor.applock.pro.ui.chooseapp.user.UserViewModel
import com.selnelor.applock.pro.ui.home.HomeViewModel
import com.selnelor.applock.pro.ui.left.LeftViewModel
import com.selnelor.applock.pro.ui.main.MainViewModel
import com.selnelor.applock.pro.ui.setting.SettingViewModel
import com.selnelor.applock.pro.ui.setting.audio.AudioSettingViewModel
import com.selnelor.applock.pro.ui.setting.locktype.LockingTypeViewModel
import com.selnelor.applock.pro.ui.setting.pin.LockSetupViewModel
import com.selnelor.applock.pro.ui.setting.ringtone.SelectRingtoneViewModel
import com.selnelor.applock.pro.ui.setting.security.SecuritySettingViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/**
 * This module must be loaded into Koin, for example through startKoin or loadKoinModules, before
 * any screen requests one of these view models. Otherwise resolution fails at runtime.
 */
val viewModule = module {
    // Each get() takes its type from the matching constructor parameter. A missing definition only
    // throws when this view model is first requested.
    viewModel { HomeViewModel(get(), get()) }
    viewModel { LeftViewModel(get(), get()) }
    viewModel { SettingViewModel(get(), get()) }
    viewModel { MainViewModel(get(), get()) }
    viewModel { ChooseAppViewModel(get(), get()) }
    viewModel { LockingTypeViewModel(get(), get()) }
    viewModel { LockSetupViewModel(get(), get()) }
    viewModel { SystemViewModel(get(), get()) }
    viewModel { UserViewModel(get(), get()) }
    viewModel { AudioSettingViewModel(get(), get()) }
    viewModel { SelectRingtoneViewModel(get(), get()) }
    // Like the entries above, this view model lives in its owner's ViewModelStore, so it survives
    // configuration changes until that owner is cleared.
    viewModel { SecuritySettingViewModel(get(), get()) }
}
