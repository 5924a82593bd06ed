/*
 * Starts dependency injection and font configuration at launch, exposes the running application
 * through a static accessor, and plays an alarm sound with optional repeating vibration.
 * playRingtone stops any current alarm, sets the music stream to half volume, and registers a
 * volume observer whose callback re-applies that level. It then plays either a Ringtone or a
 * looping MediaPlayer, and stopRingtone undoes all of this. The handler, runnable, player and
 * observer fields are shared between those two methods, so each new alarm first clears the
 * previous one.
 */
package com.selnelor.applock.pro

import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.Ringtone
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.VibrationEffect
import android.os.Vibrator
import android.util.Log

import androidx.multidex.MultiDexApplication

import com.utils.LogUtil
import com.selnelor.applock.pro.di.antitheftModule
import com.selnelor.applock.pro.utils.AudioVolumeObserver
import com.selnelor.applock.pro.utils.OnAudioVolumeChangedListener

import org.koin.android.ext.android.inject
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.logger.EmptyLogger

import uk.co.chrisjenx.calligraphy.CalligraphyConfig

class AppLockProApplication : MultiDexApplication(), OnAudioVolumeChangedListener {
    /**
     * Resolved lazily from Koin on first read, which happens in onCreate after startKoin; reading
     * it before Koin is started would fail.
     */
    private val calligraphyConfig: CalligraphyConfig by inject()
    override fun onCreate() {
        super.onCreate()
        // Assigned first so that instance, read on the next line, is initialized; the companion's
        // lateinit property throws if read before this.
        antitheftApplication = this
        vibrator = instance.getSystemService(VIBRATOR_SERVICE) as Vibrator
        startKoin {
            androidContext(this@AppLockProApplication)
            modules(antitheftModule)
            logger(EmptyLogger())
        }
        LogUtil.init(false)
        CalligraphyConfig.initDefault(calligraphyConfig)
    }


    private var ringtone: Ringtone? = null
    private var mediaPlayer: MediaPlayer? = null
    private var handler: Handler? = null
    private var runnable: Runnable? = null
    private var audioVolumeObserver: AudioVolumeObserver? = null
    private var vibrator: Vibrator? = null
    /**
     * Runs while the observer is registered during an alarm, so any level the user picks is
     * replaced by setVolume. For example, 7 of 15 logs 46 percent.
     */
    override fun onAudioVolumeChanged(currentVolume: Int, maxVolume: Int) {
        val progress = (currentVolume / maxVolume.toFloat() * 100).toInt()
        Log.d("Audio", "Volume: $currentVolume/$maxVolume")
        Log.d("Audio", "Volume: " + progress + "%")
        setVolume()
    }

    /**
     * vibrate controls only the repeating vibration; the sound plays either way.
     */
    fun playRingtone(path: String, vibrate: Boolean = true) {
        try {
            stopRingtone()
            if (audioVolumeObserver == null) {
                audioVolumeObserver = AudioVolumeObserver(this)
            }
            audioVolumeObserver?.register(AudioManager.STREAM_MUSIC, this)
            if (vibrator == null) {
                vibrator = instance.getSystemService(VIBRATOR_SERVICE) as Vibrator
            }
            setVolume()
            // Creates a new Handler on the calling thread's looper. stopRingtone at the top of
            // this method has already removed the old runnable from the previous handler.
            handler = Handler()
            // Vibrates for half a second, repeating every second until stopped
            runnable = object : Runnable {
                override fun run() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        vibrator?.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE))
                    } else {
                        vibrator?.vibrate(500)
                    }
                    // Reposting itself makes the vibration repeat; only removeCallbacks in
                    // stopRingtone ends the loop.
                    handler?.postDelayed(this, 1000)
                }
            }
            // Without braces, the if governs only the post; the runnable is still created and
            // stored when vibrate is false.
            if (vibrate)
            handler?.post(runnable)
            // Content URIs play through RingtoneManager as a Ringtone with no looping requested;
            // any other path uses a MediaPlayer that loops until stopped.
            if (path.startsWith("content://")) {
                ringtone = RingtoneManager.getRingtone(this, Uri.parse(path))
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    ringtone?.setAudioAttributes(AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_MEDIA)
                            .build())
                }
                ringtone?.play()
            } else {
                // An empty path falls back to the bundled default sound; MediaPlayer.create can
                // return null, hence the safe calls below.
                if (path.isEmpty()) {
                    mediaPlayer = MediaPlayer.create(this, R.raw.default_ringtone)
                } else {
                    mediaPlayer = MediaPlayer()
                    // The non-null assertion holds because the player was just assigned; prepare
                    // runs synchronously and throws on an unreadable source, which sends control
                    // to the catch.
                    mediaPlayer!!.setDataSource(this, Uri.parse(path))
                    mediaPlayer!!.prepare()
                }
                mediaPlayer?.isLooping = true
                mediaPlayer?.start()
            }
        } catch (e: Exception) {
            LogUtil.error("playRingtone")
            e.printStackTrace()
            // A player that failed to load cannot be stopped, so it is released here.
            mediaPlayer?.release()
            mediaPlayer = null
        }
    }

    /**
     * With no alarm active, each step is skipped by its null check. The ringtone field keeps its
     * reference after stop.
     */
    fun stopRingtone() {
        // Unregistered outside the try, so the volume override ends even if stopping a player
        // throws.
        audioVolumeObserver?.unregister()
        try {
            handler?.removeCallbacks(runnable)
            if (ringtone != null && ringtone?.isPlaying == true) {
                ringtone?.stop()
            }
            // Released and nulled so the next playRingtone builds a fresh player.
            if (mediaPlayer != null) {
                mediaPlayer?.stop()
                mediaPlayer?.release()
                mediaPlayer = null
            }
        } catch (e: Exception) {
            LogUtil.error("stopRingtone")
            e.printStackTrace()
        }
    }

    // Resets the music stream, then sets it to half of its maximum volume
    private fun setVolume() {
        try {
            val audioManager = getSystemService(AUDIO_SERVICE) as AudioManager
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                    audioManager.getStreamVolume(AudioManager.STREAM_MUSIC), AudioManager.FLAG_ALLOW_RINGER_MODES)
            val max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
            // Integer division rounds down, so a maximum of 15 gives 7.
            val low = max / 2
            // FLAG_PLAY_SOUND plays the system feedback tone when the volume is set.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, low, AudioManager.FLAG_PLAY_SOUND)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    companion object {
        lateinit var antitheftApplication: AppLockProApplication

        /**
         * Synchronized getter over the lateinit field; reading it before onCreate throws
         * UninitializedPropertyAccessException.
         */
        @JvmStatic
        @get:Synchronized
        val instance: AppLockProApplication
            get() = antitheftApplication
    }
}
