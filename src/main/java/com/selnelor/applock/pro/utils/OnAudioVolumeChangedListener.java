/*
 * Callback that receives the current volume level together with its maximum.
 */
package com.selnelor.applock.pro.utils;

public interface OnAudioVolumeChangedListener {
    void onAudioVolumeChanged(int currentVolume, int maxVolume);
}
