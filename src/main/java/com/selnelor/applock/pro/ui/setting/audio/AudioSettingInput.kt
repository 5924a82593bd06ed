/*
 * Empty input contract implemented by AudioSettingViewModel.
 */
package com.selnelor.applock.pro.ui.setting.audio

interface AudioSettingInput {
}
