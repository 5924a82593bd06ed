/*
 * Checks the lock that MainActivity shows over its content once the accessibility service is
 * enabled and a lock is set. The tests cover which key opens it, how repeated failures are
 * punished, and which other ways unlock it. The state is put in place before the activity is
 * built, and content_main stays INVISIBLE until a correct key or a recognised fingerprint. Keys
 * are entered on the PinView through the base class's type, where 'K' presses OK. Side effects are
 * read from Robolectric shadows: broadcast intents for the query results, the media player for the
 * alarm, and the started-service queue for the intruder photo.
 */
package com.selnelor.applock.pro

import android.app.Activity
import android.hardware.Camera
import android.hardware.fingerprint.FingerprintManager
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.selnelor.applock.pro.service.CaptureService
import com.selnelor.applock.pro.ui.action.tasker.TaskerHelper
import com.selnelor.applock.pro.ui.lock.PinView
import com.selnelor.applock.pro.ui.lock.type.LockView
import com.selnelor.applock.pro.ui.main.MainActivity
import com.selnelor.applock.pro.utils.MLPreferences
import com.selnelor.applock.pro.utils.Util
import com.selnelor.applock.pro.utils.pathFileImageDefault
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowFingerprintManager
import org.robolectric.shadows.ShadowMediaPlayer
import java.io.File
import java.time.Duration

class MainLockTest : AppTestBase() {
    private fun lockedMain(): Activity {
        // Enabled before the activity is built, so the setting is in place when setup runs.
        enableAccessibility()
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /**
     * The lock's status line, where wrong-key and countdown messages appear.
     */
    private fun message(activity: Activity) = activity.findViewById<TextView>(R.id.message_area).text.toString()

    /**
     * One Boolean per broadcast with ACTION_REQUEST_QUERY, in send order, taken from KEY_SUCCESS
     * in the bundle. !! fails the test if a broadcast has no bundle.
     */
    private fun taskerResults() = shadowOf(app).broadcastIntents.filter { it.action == TaskerHelper.ACTION_REQUEST_QUERY }
        .map { it.getBundleExtra(TaskerHelper.EXTRA_BUNDLE)!!.getBoolean(TaskerHelper.KEY_SUCCESS) }

    /** A wrong PIN shows the message, the right one shows the content; Tasker hears both. */
    @Test
    fun pinUnlocksMainScreen() {
        setLock("pin", "1234")
        val main = lockedMain()
        val content = main.findViewById<View>(R.id.content_main)
        assertEquals(View.INVISIBLE, content.visibility)
        val pad = find<PinView>(main.window.decorView)!!
        // Four wrong digits followed by OK make one failed attempt.
        type(pad, "1239K")
        assertEquals(app.getString(R.string.message_wrong_password), message(main))
        assertEquals(View.INVISIBLE, content.visibility)
        type(pad, "1234K")
        assertEquals(View.VISIBLE, content.visibility)
        // One broadcast for each attempt: the failure first, then the success.
        assertEquals(listOf(false, true), taskerResults())
    }

    /** The main lock only shows with a locking type, the lock-app switch on, and after the first start; a numeric password is masked. */
    @Test
    fun lockShowsOnlyWhenSetAndEnabled() {
        enableAccessibility()
        // Without a stored lock, no LockView is put on screen.
        assertEquals(null, find<LockView>(Robolectric.buildActivity(MainActivity::class.java).setup().get().window.decorView))
        setLock("pin", "1234")
        // With the lock-app switch off, the content shows even though a PIN is stored.
        prefs.edit().putBoolean("PREF_LOCK_APP", false).apply()
        val unlocked = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(View.VISIBLE, unlocked.findViewById<View>(R.id.content_main).visibility)
        // The pass_pin type types into an EditText instead of the pad, and that field masks what
        // is typed.
        setLock("pass_pin", "1234")
        prefs.edit().putBoolean("PREF_LOCK_APP", true).apply()
        assertTrue(lockedMain().findViewById<EditText>(R.id.input_view).transformationMethod is PasswordTransformationMethod)
    }

    /** Per-app keys override the global key for that app only. */
    @Test
    fun perAppKeyOverridesGlobalKey() {
        setLock("pin", "1234")
        // Per-app preferences map the package name to a type and packageName_key to a key hash.
        MLPreferences.getPreferencesKeysPerApp(app).edit()
            .putString(app.packageName, "pin").putString("${app.packageName}_key", Util.shaHash("9876")).apply()
        val main = lockedMain()
        val pad = find<PinView>(main.window.decorView)!!
        // The global PIN no longer opens this app.
        type(pad, "1234K")
        assertEquals(app.getString(R.string.message_wrong_password), message(main))
        type(pad, "9876K")
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.content_main).visibility)
    }

    /**
     * Every fifth failure starts the 59 s lockout, plays the alarm until PREF_TIME_TO_PLAY ends and
     * starts the intruder photo; keys are ignored until the lockout ends.
     */
    @Test
    fun fifthFailureLocksOutAlarmsAndPhotographs() {
        // Every media source reports 600 000 ms, so the alarm cannot end on its own within the
        // test; only PREF_TIME_TO_PLAY can stop it.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(600_000, 0) }
        var alarm: ShadowMediaPlayer? = null
        // Keeps the shadow of the last player the app creates, so null means no alarm was ever
        // made.
        ShadowMediaPlayer.setCreateListener { _, shadow -> alarm = shadow }
        setLock("pin", "1234")
        // The 31 s step below ends the alarm, so PREF_TIME_TO_PLAY 30 is counted in seconds.
        prefs.edit().putBoolean("PREF_CAPTURE_IMAGE", true).putInt("PREF_TIME_TO_PLAY", 30).apply()
        val main = lockedMain()
        val pad = find<PinView>(main.window.decorView)!!
        // Four failures create no player yet.
        repeat(4) { type(pad, "0000K") }
        assertEquals(null, alarm)
        type(pad, "0000K")
        idle()
        // Accepts 59 or 60, so how the remaining time rounds cannot fail the test; the failing
        // message is printed if neither matches.
        assertTrue(message(main), message(main) in listOf(59L, 60L).map { app.getString(R.string.message_try_again_in_seconds, it) })
        assertEquals(ShadowMediaPlayer.State.STARTED, alarm!!.state)
        // The fifth failure also started the photo service.
        assertEquals(CaptureService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        // During the lockout even the right PIN leaves the content hidden.
        type(pad, "1234K")
        assertEquals(View.INVISIBLE, main.findViewById<View>(R.id.content_main).visibility)

        // 31 s is past PREF_TIME_TO_PLAY's 30, so the player has been released.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
        assertEquals(ShadowMediaPlayer.State.END, alarm!!.state)
        // 61 s in all is past the 59 s countdown, so the message is cleared.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        assertEquals("", message(main))
        // Moves the stored lockout start back 59 000 ms from the wall clock, so the timer kept in
        // preferences also counts the lockout as over.
        prefs.edit().putLong("failed_attempts_timer", System.currentTimeMillis() - 59_000).apply()
        type(pad, "1234K")
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.content_main).visibility)
    }

    /** The intruder photo is taken with the front camera and saved as a JPEG. */
    @Test
    fun captureServiceSavesFrontCameraPhoto() {
        // Back camera at id 0 and front camera at id 1, so the service has to pick id 1 by its
        // facing.
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK })
        ShadowCamera.addCameraInfo(1, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_FRONT })
        // startCommand with flags 0 and start id 1 runs one capture.
        val service = Robolectric.buildService(CaptureService::class.java).create().startCommand(0, 1).get()
        assertEquals(1, ShadowCamera.getLastOpenedCameraId())
        // single throws unless exactly one file is in the image folder.
        assertTrue(File(pathFileImageDefault()).listFiles()!!.single().name.endsWith(".jpg"))
        // The service stops itself after saving.
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    /** A recognised fingerprint unlocks too. */
    @Test
    fun fingerprintUnlocks() {
        // Detected hardware plus one enrolled fingerprint makes fingerprint unlock available.
        val fingerprints = Shadow.extract<ShadowFingerprintManager>(app.getSystemService(FingerprintManager::class.java))
        fingerprints.setIsHardwareDetected(true)
        fingerprints.setDefaultFingerprints(1)
        setLock("pin", "1234")
        val main = lockedMain()
        // isShown is false while the lock covers the content.
        assertFalse(main.findViewById<View>(R.id.content_main).isShown)
        // Sends a success to the authentication callback the lock registered.
        fingerprints.authenticationSucceeds()
        assertTrue(main.findViewById<View>(R.id.content_main).isShown)
        assertNotNull(main)
    }
}
