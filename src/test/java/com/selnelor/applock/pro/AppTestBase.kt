/*
 * Gives the Robolectric tests one place to reach the running application and to drive it as a user
 * would. Seeding a lock writes the locking type into the main preferences and puts the hash of the
 * key, never the key itself, into the separate keys preferences, so tests compare stored keys with
 * Util.shaHash of the same text. The view helpers walk a tree depth first, visiting children in
 * index order. The touch and tap helpers send events straight into the views, so the app's own
 * listeners handle them.
 */
package com.selnelor.applock.pro

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.view.MotionEvent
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
    /**
     * A getter rather than a stored value, so each access returns the application of the test that
     * is running now.
     */
    val app: AppLockProApplication get() = ApplicationProvider.getApplicationContext()
    /**
     * Also a getter, so it reads the preferences of the current application each time.
     */
    val prefs get() = MLPreferences.getPreferences(app)

    @After
    fun resetGlobals() {
        // Ends this test's Koin context, so that the next test's application can start its own.
        stopKoin()
        // EventBus keeps its default bus in a private static field. Setting that field to null
        // makes the next EventBus.getDefault() build a new bus, so subscribers left by this test's
        // activities cannot receive the next test's events.
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
    }

    /**
     * Runs the main-looper tasks that are due now. Delayed tasks still wait, so tests that need
     * them advance the clock with idleFor.
     */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Replaces the whole setting with this app's service alone, so any earlier value is dropped.
     */
    fun enableAccessibility() {
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
            ComponentName(app, LockAccessibilityService::class.java).flattenToString())
    }

    fun setLock(type: String, key: String) {
        // PREF_FIRST_TIME false moves the app past its first-start state. apply() updates the
        // in-memory preferences at once, so the next read already sees the values.
        prefs.edit().putString("locking_type", type).putBoolean("PREF_FIRST_TIME", false).apply()
        // Only the hash is kept, which is why later checks hash the expected text before
        // comparing.
        MLPreferences.getPreferencesKeys(app).edit().putString("key", Util.shaHash(key)).apply()
    }

    /**
     * Each call removes one intent from the started-activity queue and returns it, or null once
     * the queue is empty. So each assertion sees only activities started since the previous call.
     */
    fun nextStarted(): Intent? = shadowOf(app).nextStartedActivity

    /** The visible texts under view, in layout order. */
    fun texts(view: View): List<String> = when {
        // isShown also checks every ancestor, so a hidden view drops its whole subtree, visible
        // children included.
        !view.isShown -> emptyList()
        // Children are joined in index order, which gives the layout order the doc promises.
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        // Blank labels are skipped, so empty or space-only TextViews add nothing.
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }

    /**
     * Starting at the decor view covers everything in the window, dialogs excepted, since they
     * have windows of their own.
     */
    fun texts(activity: Activity) = texts(activity.window.decorView)

    /** The first view of type T under root, depth first. */
    fun <T : View> find(root: View, type: Class<T>): T? = when {
        // The root itself is checked first, so a match at the root wins over any child.
        type.isInstance(root) -> type.cast(root)
        // The lazy sequence stops at the first child subtree that holds a match, so later children
        // are never searched.
        root is ViewGroup -> (0 until root.childCount).asSequence().mapNotNull { find(root.getChildAt(it), type) }.firstOrNull()
        else -> null
    }

    /**
     * Reified T lets callers write find<PinView>(root) without passing the class.
     */
    inline fun <reified T : View> find(root: View): T? = find(root, T::class.java)

    /** Draws the dots (0 to 8, row by row) on a 3x3 pattern grid with one finger. */
    fun draw(grid: View, dots: List<Int>) {
        // Dot 5, for example, is in column 5 % 3 = 2 and row 5 / 3 = 1, so it is touched at x =
        // 2.5·width/3 and y = 1.5·height/3, the centre of the right-hand middle cell.
        dots.forEachIndexed { i, dot ->
            val x = (dot % 3 + 0.5f) * grid.width / 3
            val y = (dot / 3 + 0.5f) * grid.height / 3
            // Only the first dot presses down and the rest move, so the whole list is one
            // continuous stroke. An empty list sends no events.
            val action = if (i == 0) MotionEvent.ACTION_DOWN else MotionEvent.ACTION_MOVE
            grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))
            // The finger lifts at the last dot's position, which ends the stroke.
            if (i == dots.size - 1) grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0))
        }
    }

    /** Taps the PIN pad's buttons for each character of keys ('K' is OK). */
    fun type(pad: ViewGroup, keys: String) = keys.forEach { key ->
        val label = if (key == 'K') "OK" else key.toString()
        (0 until pad.childCount).map { pad.getChildAt(it) as TextView }.first { it.text == label }.performClick()
    }
}
