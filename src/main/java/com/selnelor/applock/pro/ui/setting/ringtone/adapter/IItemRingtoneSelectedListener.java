/*
 * Callback contract that reports a selected item by its integer position.
 */
package com.selnelor.applock.pro.ui.setting.ringtone.adapter;

public interface IItemRingtoneSelectedListener {
    void onRingtoneSelected(int position);
}
