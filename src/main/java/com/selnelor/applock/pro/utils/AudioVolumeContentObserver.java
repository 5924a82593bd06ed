package com.selnelor.applock.pro.utils;

import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;

/** Reports the stream's volume each time it differs from the last one seen. */
public class AudioVolumeContentObserver extends ContentObserver {
    private final OnAudioVolumeChangedListener listener;
    private final AudioManager audioManager;
    private final int streamType;
    private int lastVolume;

    public AudioVolumeContentObserver(Handler handler, AudioManager audioManager, int streamType,
                                      OnAudioVolumeChangedListener listener) {
        super(handler);
        this.audioManager = audioManager;
        this.streamType = streamType;
        this.listener = listener;
        lastVolume = audioManager.getStreamVolume(streamType);
    }

    @Override
    public void onChange(boolean selfChange) {
        int currentVolume = audioManager.getStreamVolume(streamType);
        if (currentVolume != lastVolume) {
            lastVolume = currentVolume;
            listener.onAudioVolumeChanged(currentVolume, audioManager.getStreamMaxVolume(streamType));
        }
    }
}
