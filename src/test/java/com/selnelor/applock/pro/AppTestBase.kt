package com.selnelor.applock.pro

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.selnelor.applock.pro.service.LockAccessibilityService
import com.selnelor.applock.pro.utils.MLPreferences
import com.selnelor.applock.pro.utils.Util
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Runs each test in a fresh AppLockProApplication, whose Koin and EventBus are reset afterwards. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {
    val app: AppLockProApplication get() = ApplicationProvider.getApplicationContext()
    val prefs get() = MLPreferences.getPreferences(app)

    @After
    fun resetGlobals() {
        stopKoin()
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun enableAccessibility() {
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
            ComponentName(app, LockAccessibilityService::class.java).flattenToString())
    }

    fun setLock(type: String, key: String) {
        prefs.edit().putString("locking_type", type).putBoolean("PREF_FIRST_TIME", false).apply()
        MLPreferences.getPreferencesKeys(app).edit().putString("key", Util.shaHash(key)).apply()
    }

    fun nextStarted(): Intent? = shadowOf(app).nextStartedActivity

    /** The visible texts under view, in layout order. */
    fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }

    fun texts(activity: Activity) = texts(activity.window.decorView)
}
