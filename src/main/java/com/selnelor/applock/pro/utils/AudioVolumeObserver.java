/*
 * Watches the system settings content provider for changes on behalf of one audio stream type and
 * one listener. register builds the observer around the shared AudioManager, the stream type and
 * the listener, then subscribes it to Settings.System. unregister unsubscribes it and clears the
 * field; it does nothing if nothing is registered.
 */
package com.selnelor.applock.pro.utils;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.provider.Settings;

public class AudioVolumeObserver {

    private final Context mContext;
    private final AudioManager mAudioManager;
    private AudioVolumeContentObserver mAudioVolumeContentObserver;


    public AudioVolumeObserver(final Context context) {
        mContext = context;
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public void register(final int streamType, final OnAudioVolumeChangedListener listener) {
        // new Handler() binds to the calling thread's Looper, so register must run on a thread
        // that has one, and observer callbacks arrive on that thread.
        final Handler handler = new Handler();

        mAudioVolumeContentObserver = new AudioVolumeContentObserver(handler, mAudioManager, streamType, listener);
        // Passing true also matches descendant URIs under Settings.System, not just the base URI.
        mContext.getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, mAudioVolumeContentObserver);
    }

    public void unregister() {
        if (mAudioVolumeContentObserver != null) {
            mContext.getContentResolver().unregisterContentObserver(mAudioVolumeContentObserver);
            mAudioVolumeContentObserver = null;
        }
    }
}
