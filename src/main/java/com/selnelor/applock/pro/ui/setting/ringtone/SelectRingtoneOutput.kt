/*
 * Empty output contract that SelectRingtoneViewModel implements and returns.
 */
package com.selnelor.applock.pro.ui.setting.ringtone

interface SelectRingtoneOutput {
}
