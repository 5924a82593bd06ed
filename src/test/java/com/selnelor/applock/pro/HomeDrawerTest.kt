/*
 * Starts MainActivity and taps through the home fragment's navigation drawer, checking where each
 * menu row leads. App list leaves the fragments as they were, Settings replaces the home fragment,
 * and More apps and Privacy policy fire view intents; with no activity to handle them, the policy
 * row shows a toast and neither row crashes. pick returns the menu's texts read before its tap, so
 * one call checks both the menu contents and the effect of the tap. Robolectric does not animate,
 * so each drawer move is settled by stepping the clock.
 */
package com.selnelor.applock.pro

import android.content.Intent
import android.os.Looper
import android.widget.ImageButton
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.selnelor.applock.pro.ui.chooseapp.ChooseAppFragment
import com.selnelor.applock.pro.ui.main.MainActivity
import com.selnelor.applock.pro.ui.setting.SettingFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

class HomeDrawerTest : AppTestBase() {
    /**
     * The fragment hosted in navHostHome; !! fails the test right here if nothing is hosted.
     */
    private fun MainActivity.home() = supportFragmentManager.findFragmentById(R.id.navHostHome)!!

    /** Opens the drawer with the toolbar's menu button and taps menu item [item]. */
    private fun MainActivity.pick(item: Int): List<String> {
        // requireView throws if the home fragment has no view yet.
        val view = home().requireView()
        val drawer = view.findViewById<DrawerLayout>(R.id.drawerView)
        // Robolectric does not draw, so the drawer's slide is stepped here as each frame would.
        fun settle() = repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); drawer.computeScroll() }
        // Takes the toolbar's first ImageButton child as the menu button; first throws if there is
        // none.
        val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is ImageButton }.performClick()
        // 20 steps of 50 ms advance the clock by 1 s, letting the drawer open and the menu lay out
        // its rows before they are read.
        settle()
        // The menu is a child fragment of the home fragment, so it is looked up in the child
        // manager.
        val menu = home().childFragmentManager.findFragmentById(R.id.left_menu)!!.requireView().findViewById<RecyclerView>(R.id.rcvLeft)
        val items = texts(menu)
        // item indexes the laid-out children, so 0 is the first row on screen.
        menu.getChildAt(item).performClick()
        // Settles again so the drawer closes and any fragment change or activity start from the
        // tap has run.
        settle()
        return items
    }

    @Test
    fun drawerOpensAppListSettingsStoreAndPolicy() {
        // The store row's search term comes from ID_DEVELOPER in the AppLock preferences, as the
        // expected data string shows. It is written before start so the screen can read it; mode 0
        // is MODE_PRIVATE.
        app.getSharedPreferences("AppLock", 0).edit().putString("ID_DEVELOPER", "Acme+Apps").apply()
        val act = startMain()
        // Snapshot taken before App list is picked, to prove that the tap adds or replaces no
        // fragment.
        val shown = act.home().childFragmentManager.fragments.toList()
        assertEquals(listOf("App list", "Settings", "More apps", "Privacy policy"), act.pick(0))
        assertEquals(shown, act.home().childFragmentManager.fragments)
        assertTrue(act.home().childFragmentManager.findFragmentById(R.id.content_home) is ChooseAppFragment)
        // Picking the list already shown starts no activity.
        assertNull(nextStarted())

        act.pick(2)
        // nextStarted removes the intent it returns, so the next check sees only the policy row's
        // intent.
        nextStarted()!!.let { assertEquals(Intent.ACTION_VIEW, it.action); assertEquals("market://search?q=pub:Acme+Apps", it.dataString) }
        act.pick(3)
        nextStarted()!!.let { assertEquals(Intent.ACTION_VIEW, it.action); assertEquals(app.getString(R.string.link_police), it.dataString) }
        act.pick(1)
        // Settings is shown in place of the home fragment, in the activity's own container.
        assertTrue(act.supportFragmentManager.findFragmentById(R.id.navHostHome) is SettingFragment)
        assertEquals(2, act.supportFragmentManager.fragments.size)
    }

    @Test
    fun drawerLinksWithoutStoreOrBrowserDoNotCrash() {
        val act = startMain()
        // With this on, starting an activity that nothing resolves throws
        // ActivityNotFoundException, as on a device with no store or browser.
        shadowOf(app).checkActivities(true)
        act.pick(2)
        // The store row fails without a toast.
        assertNull(ShadowToast.getLatestToast())
        act.pick(3)
        // The policy row fails with a non-empty toast.
        assertTrue(ShadowToast.getTextOfLatestToast().isNotEmpty())
        assertNull(nextStarted())
        // Neither failure closes the activity.
        assertFalse(act.isFinishing)
    }

    @Test
    fun implementationRowOpensItsDialog() {
        val act = startMain()
        val rows = act.home().requireView().findViewById<RecyclerView>(R.id.rcvImplementation)
        assertEquals(listOf(app.getString(R.string.ml_implementation)), texts(rows))
        // The dialog is found through ShadowDialog, since it has its own window.
        rows.getChildAt(0).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertTrue(texts(dialog.window!!.decorView).contains(app.getString(R.string.implementation_text)))
    }
}
