/*
 * Robolectric tests that drive the settings screen as a user reaches it. SettingScreenBase builds
 * MainActivity, posts EventNextMain so SettingFragment ends up on top, and reads and clicks views
 * only inside that top fragment, calling idle after each click so posted work runs before the
 * asserts. Each test sets the device state first, through granted permissions, ShadowSettings'
 * overlay flag or the DevicePolicyManager shadow. It then checks what a control stores in prefs,
 * what it starts for a result, and how answers delivered with receiveResult change it.
 */
package com.selnelor.applock.pro

import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_EXTERNAL_STORAGE as READ
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE as WRITE
import android.app.Activity
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import android.util.Base64
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import com.selnelor.applock.pro.ui.lock.type.LockView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import com.karumi.dexter.DexterActivity
import com.selnelor.applock.pro.ui.main.MainActivity
import com.selnelor.applock.pro.ui.setting.SettingFragment
import com.selnelor.applock.pro.utils.AppMode
import com.selnelor.applock.pro.utils.ChangeModeHelper
import com.selnelor.applock.pro.utils.event.EventNextMain
import com.utils.ext.postNormal
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/** Settings screens reached as a user does: MainActivity with no lock, then the drawer's settings. */
abstract class SettingScreenBase : AppTestBase() {
    /**
     * Each call builds a new MainActivity, with idle run after setup and again after the event;
     * the tests then rely on top() being the settings fragment.
     */
    fun openSettings(): MainActivity {
        enableAccessibility()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        postNormal(EventNextMain(SettingFragment::class.java))
        idle()
        return activity
    }

    /** Settings, then the row that opens screen. */
    fun openFrom(row: Int, screen: Class<*>) = openSettings().also {
        click(it, row)
        assertTrue(screen.isInstance(it.top()))
    }

    /**
     * The last fragment added is taken as the shown screen; with no fragment at all, last() throws
     * NoSuchElementException.
     */
    fun MainActivity.top(): Fragment = supportFragmentManager.fragments.last()
    /**
     * Searches only the top fragment's view tree, so views of the activity outside that fragment
     * are not found; requireView throws while the fragment has no view.
     */
    fun <T : View> MainActivity.find(id: Int): T = top().requireView().findViewById(id)
    fun MainActivity.text(id: Int) = find<TextView>(id).text.toString()
    fun click(activity: MainActivity, id: Int) { activity.find<View>(id).performClick(); idle() }
    /** Lets the app's one-second delayed posts run. */
    fun idleSecond() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
}

/**
 * Native graphics give Bitmap.compress and BitmapFactory real pixel data, which the background
 * test needs to read its 40 by 30 image back.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SettingsTest : SettingScreenBase() {
    private fun grant(vararg permissions: String) = shadowOf(app).grantPermissions(*permissions)

    @Test
    fun sectionsFoldAndSwitchesStoreTheirSettings() {
        // With camera, storage and overlay allowed up front, the capture switch turns on at once
        // instead of taking the Dexter and overlay path tested below.
        grant(CAMERA, WRITE, READ)
        ShadowSettings.setCanDrawOverlays(true)
        val activity = openSettings()
        // A header click toggles its section: settings goes GONE, then VISIBLE again with its
        // arrow at 180 degrees, while general, open at start, folds with its arrow at 0.
        click(activity, R.id.itemSetting)
        assertEquals(View.GONE, activity.find<View>(R.id.lnSetting).visibility)
        click(activity, R.id.itemSetting)
        assertEquals(View.VISIBLE, activity.find<View>(R.id.lnSetting).visibility)
        assertEquals(180f, activity.find<View>(R.id.ivMoreSetting).rotation)
        click(activity, R.id.itemGeneral)
        assertEquals(View.GONE, activity.find<View>(R.id.lnGeneral).visibility)
        assertEquals(0f, activity.find<View>(R.id.ivMoreGeneral).rotation)

        // getBoolean defaults to true here, so a false read can only come from the click writing
        // false.
        assertTrue(activity.find<SwitchCompat>(R.id.switchAudio).isChecked)
        click(activity, R.id.switchAudio)
        assertFalse(prefs.getBoolean("PREF_PLAY_AUDIO", true))
        // The fingerprint switch is stored inverted: shown on, one click turns it off and writes
        // disable_fingerprint true.
        assertTrue(activity.find<SwitchCompat>(R.id.switchFinger).isChecked)
        click(activity, R.id.switchFinger)
        assertTrue(prefs.getBoolean("disable_fingerprint", false))
        click(activity, R.id.switchCapture)
        assertTrue(prefs.getBoolean("PREF_CAPTURE_IMAGE", false))

        // Uninstall protection follows the device admin state, whatever the prompt returns.
        val uninstall = activity.find<SwitchCompat>(R.id.switchUninstall)
        assertFalse(uninstall.isChecked)
        uninstall.performClick()
        val cancelled = shadowOf(activity).nextStartedActivityForResult.intent
        shadowOf(activity).receiveResult(cancelled, Activity.RESULT_CANCELED, null)
        assertFalse(uninstall.isChecked)
        // This request must name UninstallProtectionReceiver; the admin is made active before the
        // OK result arrives, since the switch reads that state, and idleSecond lets the delayed
        // update run.
        uninstall.performClick()
        val request = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.action)
        val admin = ComponentName(app, MainActivity.UninstallProtectionReceiver::class.java)
        assertEquals(admin, request.getParcelableExtra<ComponentName>(DevicePolicyManager.EXTRA_DEVICE_ADMIN))
        val dpm = app.getSystemService(DevicePolicyManager::class.java)
        shadowOf(dpm).setActiveAdmin(admin)
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null)
        idleSecond()
        assertTrue(uninstall.isChecked)
        assertFalse(MainActivity.SET_BACKGROUND)
        // Reopened with the admin active, the switch shows on and asks for nothing.
        val reopened = openSettings()
        assertTrue(reopened.find<SwitchCompat>(R.id.switchUninstall).isChecked)
        assertNull(shadowOf(reopened).nextStartedActivityForResult)
        // Clicking the first activity's switch, now on, removes the admin from the
        // DevicePolicyManager that both activities share.
        uninstall.performClick()
        assertFalse(dpm.isAdminActive(admin))
    }

    @Test
    fun intruderPhotoIsOnOnlyWithPermissionsAndOverlay() {
        val activity = openSettings()
        val capture = activity.find<SwitchCompat>(R.id.switchCapture)
        // Nothing is granted in this test, so the click starts Dexter's activity, which
        // nextStarted hands to a real DexterActivity.
        capture.performClick()
        idle()
        // Camera and storage denied in Dexter's own screen.
        val dexter = Robolectric.buildActivity(DexterActivity::class.java, nextStarted()).setup().get()
        val asked = shadowOf(dexter).lastRequestedPermission
        // Denies every permission Dexter asked for, the result array sized from its own request.
        dexter.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
            IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        idle()
        assertEquals("Permission denied", ShadowToast.getTextOfLatestToast())
        assertFalse(prefs.getBoolean("PREF_CAPTURE_IMAGE", false))
        assertFalse(capture.isChecked)

        // Permissions granted but no overlay: the overlay settings are asked for first.
        grant(CAMERA, WRITE, READ)
        capture.performClick()
        idle()
        // The overlay settings start for a result without FLAG_ACTIVITY_NEW_TASK, so their answer
        // comes back to this activity; nothing is stored meanwhile.
        val overlay = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.action)
        assertEquals(0, overlay.flags and Intent.FLAG_ACTIVITY_NEW_TASK)
        assertFalse(prefs.getBoolean("PREF_CAPTURE_IMAGE", false))
        shadowOf(activity).receiveResult(overlay, Activity.RESULT_CANCELED, null)
        idle()
        assertFalse(capture.isChecked)
        capture.performClick()
        idle()
        val again = shadowOf(activity).nextStartedActivityForResult.intent
        // Overlay is turned on before a RESULT_CANCELED answer, yet switch and PREF_CAPTURE_IMAGE
        // go on: the overlay state, not the result code, decides.
        ShadowSettings.setCanDrawOverlays(true)
        shadowOf(activity).receiveResult(again, Activity.RESULT_CANCELED, null)
        idle()
        assertTrue(prefs.getBoolean("PREF_CAPTURE_IMAGE", false))
        assertTrue(capture.isChecked)
    }

    @Test
    fun pickedBackgroundIsStoredAsBase64() {
        grant(WRITE, READ)
        val activity = openSettings()
        click(activity, R.id.rlLockUI)
        val picker = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT, picker.action)
        assertEquals("image/*", picker.type)
        // A 40 by 30 PNG in the cache directory is returned as the picked file Uri; idleSecond
        // lets the delayed store run.
        val image = File(app.cacheDir, "wall.png")
        image.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, Intent().setData(Uri.fromFile(image)))
        idleSecond()
        // Worked through: background becomes custom and PREF_WALLPAPER holds the PNG as Base64,
        // which decodes back to 40 by 30.
        assertEquals("custom", prefs.getString("background", null))
        val bytes = Base64.decode(prefs.getString("PREF_WALLPAPER", ""), Base64.DEFAULT)
        val stored = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        assertEquals(40 to 30, stored.width to stored.height)
        assertFalse(MainActivity.SET_BACKGROUND)
        // The next lock screen shows it.
        setLock("pin", "1234")
        // With a pin set, a new MainActivity must hold exactly one LockView in rootView, as
        // single() requires, and its background is the stored 40-pixel-wide bitmap.
        val locked = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val lock = locked.findViewById<ViewGroup>(R.id.rootView).children.filterIsInstance<LockView>().single()
        assertEquals(40, (lock.background as BitmapDrawable).bitmap.width)
    }

    @Test
    fun themeToggleFlipsModeAndRestartsMain() {
        val activity = openSettings()
        // The label reads Dark before the click; the click stores AppMode.Night as the change
        // mode, starts a new MainActivity and finishes this one.
        assertEquals("Dark", activity.text(R.id.tvMode))
        click(activity, R.id.rlTheme)
        assertEquals(AppMode.Night.value, ChangeModeHelper.getChangeMode(app))
        assertEquals(MainActivity::class.java.name, nextStarted()?.component?.className)
        assertTrue(activity.isFinishing)
    }
}
