/*
 * Empty output contract implemented by SettingViewModel.
 */
package com.selnelor.applock.pro.ui.setting

interface SettingOutput {
}
