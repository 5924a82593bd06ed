/*
 * Presses Back on MainActivity's root screen and taps buttons in the AlertDialog it shows,
 * checking the rating prompt and the exit confirmation. The DataManager from Koin records whether
 * the app was rated, and that flag decides which dialog the next Back brings up. Both activities
 * in a test share one DataManager, since Koin is only stopped after the test.
 */
package com.selnelor.applock.pro

import android.content.Intent
import android.view.View
import com.selnelor.applock.pro.data.DataManager
import com.selnelor.applock.pro.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowAlertDialog

class RootBackTest : AppTestBase() {
    private fun main(): MainActivity {
        enableAccessibility()
        // No lock is set, so the root screen is shown at once.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        return main
    }

    private fun MainActivity.backAndTap(button: Int) {
        onBackPressed()
        // Taps the button in the latest AlertDialog, which is the one this Back opened.
        ShadowAlertDialog.getLatestAlertDialog().findViewById<View>(button).performClick()
    }

    /** At the root, Back asks for a rating until rated (later closes), then asks to exit. */
    @Test
    fun backAtRootRatesThenExits() {
        val rated = GlobalContext.get().get<DataManager>()
        val first = main()
        // Later closes the activity without counting as rated.
        first.backAndTap(R.id.btnLater)
        assertTrue(first.isFinishing)
        assertFalse(rated.isRated)

        val second = main()
        // Dislike counts as rated and starts a chooser, which is left to the user to pick from.
        second.backAndTap(R.id.btnDislike)
        assertTrue(rated.isRated)
        assertEquals(Intent.ACTION_CHOOSER, nextStarted()!!.action)
        assertFalse(second.isFinishing)
        // No dismisses the exit dialog and keeps the activity open.
        second.backAndTap(R.id.btnNo)
        assertFalse(second.isFinishing)
        second.backAndTap(R.id.btnYes)
        assertTrue(second.isFinishing)
    }

    /** Liking the app opens its store page and stops the rating questions. */
    @Test
    fun likeOpensStore() {
        val main = main()
        main.backAndTap(R.id.btnLike)
        // Like opens this package's store page.
        assertEquals("market://details?id=${app.packageName}", nextStarted()!!.dataString)
        main.onBackPressed()
        // Once rated, Back goes straight to the exit dialog.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().findViewById<View>(R.id.btnYes) != null)
    }
}
