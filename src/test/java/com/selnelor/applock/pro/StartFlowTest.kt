/*
 * Robolectric walkthroughs of a first run and of the splash's later choices. Each outgoing intent
 * is taken from nextStarted or the shadow's startActivityForResult record and given to the next
 * built activity, and results go back through receiveResult, so every screen receives what the app
 * itself sent. The checks read the stored lock type, the locked-app prefs and MainActivity's
 * content visibility around the lock.
 */
package com.selnelor.applock.pro

import android.app.Activity
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.selnelor.applock.pro.lockpattern.LockPatternActivity
import com.selnelor.applock.pro.ui.intro.IntroActivity
import com.selnelor.applock.pro.ui.lock.PatternView
import com.selnelor.applock.pro.ui.lock.type.LockView
import com.selnelor.applock.pro.ui.main.MainActivity
import com.selnelor.applock.pro.ui.splash.SplashActivity
import com.selnelor.applock.pro.utils.MLPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class StartFlowTest : AppTestBase() {
    /**
     * Drawn both to create the lock and to unlock it; listOf(0, 1, 2, 4) shares its first three
     * cells, so it fails only as a mismatch.
     */
    private val drawing = listOf(0, 1, 2, 5)

    /** Splash, intro, pattern creation, then the main screen, whose lock takes the same drawing. */
    @Test
    fun firstRunCreatesPatternThatUnlocksMain() {
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        val introIntent = nextStarted()!!
        assertEquals(IntroActivity::class.java.name, introIntent.component!!.className)
        val intro = Robolectric.buildActivity(IntroActivity::class.java, introIntent).setup().get()
        assertEquals(3, intro.findViewById<ViewPager>(R.id.pagerIntro).adapter!!.count)

        intro.findViewById<View>(R.id.tvSkip).performClick()
        // Skip starts pattern creation for a result with request code 48, the same code
        // splashSkipsIntroOnceSeen expects from the splash.
        val request = shadowOf(intro).nextStartedActivityForResult
        assertEquals(48, request.requestCode)
        val creator = Robolectric.buildActivity(LockPatternActivity::class.java, request.intent).setup().get()
        val grid = find<PatternView>(creator.window.decorView)!!
        // Two cells are refused as too short; then a drawing followed by a different one shows the
        // mismatch text and keeps the activity open.
        draw(grid, listOf(0, 1))
        assertEquals(app.getString(R.string.pattern_too_short), texts(creator).first())
        draw(grid, drawing)
        draw(grid, listOf(0, 1, 2, 4))
        assertEquals(app.getString(R.string.pattern_mismatch), texts(creator).first())
        assertFalse(creator.isFinishing)
        // After the mismatch, two more drawings of the same cells, entry then confirmation, end
        // with RESULT_OK.
        draw(grid, drawing)
        draw(grid, drawing)
        assertEquals(Activity.RESULT_OK, shadowOf(creator).resultCode)

        // The creator's result handed to the intro stores the pattern type, marks
        // com.android.settings locked, clears PREF_INTRO and starts MainActivity.
        shadowOf(intro).receiveResult(request.intent, shadowOf(creator).resultCode, shadowOf(creator).resultIntent)
        assertEquals("pattern", prefs.getString("locking_type", null))
        assertTrue(MLPreferences.getPrefsApps(app).getBoolean("com.android.settings", false))
        assertEquals(MainActivity::class.java.name, nextStarted()!!.component!!.className)
        assertFalse(prefs.getBoolean("PREF_INTRO", true))

        enableAccessibility()
        // The first MainActivity after setup has no LockView; the second keeps content_main
        // INVISIBLE until the drawing is entered, then shows it and hides the lock.
        val first = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertNull("the first start after setup skips the lock", find<LockView>(first.window.decorView))
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val lock = find<LockView>(main.window.decorView)!!
        assertEquals(View.INVISIBLE, main.findViewById<View>(R.id.content_main).visibility)
        draw(find<PatternView>(lock)!!, drawing)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.content_main).visibility)
        assertFalse(lock.isShown)
    }

    /** After the intro, the splash opens the main screen when a lock exists, else pattern creation. */
    @Test
    fun splashSkipsIntroOnceSeen() {
        prefs.edit().putBoolean("PREF_INTRO", false).apply()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertEquals(48, shadowOf(splash).nextStartedActivityForResult.requestCode)
        setLock("pin", "1234")
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        assertEquals(MainActivity::class.java.name, nextStarted()!!.component!!.className)
    }
}
