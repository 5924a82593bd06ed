package com.selnelor.applock.pro.utils;

import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;

/** Reports the stream's volume each time it differs from the last one seen. */
public class AudioVolumeContentObserver extends ContentObserver {
    private final OnAudioVolumeChangedListener mListener;
    private final AudioManager mAudioManager;
    private final int mStreamType;
    private int mLastVolume;

    public AudioVolumeContentObserver(Handler handler, AudioManager audioManager, int streamType,
                                      OnAudioVolumeChangedListener listener) {
        super(handler);
        mAudioManager = audioManager;
        mStreamType = streamType;
        mListener = listener;
        mLastVolume = audioManager.getStreamVolume(streamType);
    }

    @Override
    public void onChange(boolean selfChange) {
        int currentVolume = mAudioManager.getStreamVolume(mStreamType);
        if (currentVolume != mLastVolume) {
            mLastVolume = currentVolume;
            mListener.onAudioVolumeChanged(currentVolume, mAudioManager.getStreamMaxVolume(mStreamType));
        }
    }
}
