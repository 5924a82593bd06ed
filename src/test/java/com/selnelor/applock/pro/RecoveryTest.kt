/*
 * Covers account recovery. RecoveryActivity compares the user's input with the stored security
 * answer or email and, once they match, lets the user set a new key in the current locking type. A
 * PIN goes through LockSetupFragment's two entries; a pattern goes through a LockPatternActivity
 * result. Both end with the new key's hash in the keys preferences and the activity finishing.
 */
package com.selnelor.applock.pro

import android.app.Activity
import android.view.View
import android.widget.EditText
import com.selnelor.applock.pro.lockpattern.LockPatternActivity
import com.selnelor.applock.pro.ui.main.MainActivity
import com.selnelor.applock.pro.ui.recover.RecoveryActivity
import com.selnelor.applock.pro.ui.setting.pin.LockSetupFragment
import com.selnelor.applock.pro.utils.MLPreferences
import com.selnelor.applock.pro.utils.Util
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class RecoveryTest : AppTestBase() {
    /**
     * Null when no key is stored.
     */
    private fun key() = MLPreferences.getPreferencesKeys(app).getString("key", null)

    private fun recovery(): RecoveryActivity {
        // Built directly because Robolectric records the started intent but does not launch it.
        // Idling lets posted setup work run.
        val activity = Robolectric.buildActivity(RecoveryActivity::class.java).setup().get()
        idle()
        return activity
    }

    /**
     * Types text into the field and taps the button, then idles so fragment changes and toasts are
     * done before checks.
     */
    private fun Activity.enter(id: Int, text: String, button: Int) {
        findViewById<EditText>(id).setText(text)
        findViewById<View>(button).performClick()
        idle()
    }

    /** The lock's menu leads to recovery; a wrong answer says so, the right one sets a new PIN. */
    @Test
    fun securityAnswerLetsUserSetNewPin() {
        setLock("pin", "1234")
        // The question is stored as JSON with its id and an answer in lower case.
        prefs.edit().putString("PREF_SECURITY_QUESTION", """{"questionId":"2","answer":"rex"}""").apply()
        enableAccessibility()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The lock's overflow button opens a popup, and its forgot-password entry starts recovery.
        main.findViewById<View>(R.id.ivMore).performClick()
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.tvForgotPass).performClick()
        assertEquals(RecoveryActivity::class.java.name, nextStarted()!!.component!!.className)

        val recovery = recovery()
        recovery.enter(R.id.edtAnswer, "cat", R.id.btnSaveQuestion)
        assertEquals("Incorrect answer", ShadowToast.getTextOfLatestToast())
        // The leading space and capital letter still match rex, so the input is trimmed and
        // case-folded before it is compared.
        recovery.enter(R.id.edtAnswer, " Rex", R.id.btnSaveQuestion)
        // The right answer shows the PIN setup fragment on top.
        assertTrue(recovery.supportFragmentManager.fragments.last() is LockSetupFragment)
        // First entry chooses the PIN, second confirms it.
        recovery.enter(R.id.pinInputView, "5678", R.id.button_positive)
        recovery.enter(R.id.pinInputView, "5678", R.id.button_positive)
        assertEquals(Util.shaHash("5678"), key())
        assertEquals(app.getString(R.string.recovery_success), ShadowToast.getTextOfLatestToast())
        assertTrue(recovery.isFinishing)
    }

    /** With a pattern lock, the right email leads to pattern creation, whose result is the new key. */
    @Test
    fun emailRecoversPatternLock() {
        setLock("pattern", "[0, 1, 2]")
        // The stored email is in lower case.
        prefs.edit().putString("PREF_SECURITY_EMAIL", "me@example.com").apply()
        val recovery = recovery()
        recovery.enter(R.id.edtEmail, "you@example.com", R.id.btnSaveEmail)
        assertEquals("Incorrect Email!", ShadowToast.getTextOfLatestToast())
        // The mixed-case email matches, so case is ignored.
        recovery.enter(R.id.edtEmail, "Me@Example.com", R.id.btnSaveEmail)
        val request = shadowOf(recovery).nextStartedActivityForResult
        assertEquals(LockPatternActivity::class.java.name, request.intent.component!!.className)
        val pattern = "[3, 4, 5, 8]"
        // Reuses the request intent as the result data, with the new pattern's char array added.
        shadowOf(recovery).receiveResult(request.intent, Activity.RESULT_OK,
            request.intent.putExtra(LockPatternActivity.EXTRA_PATTERN, pattern.toCharArray()))
        assertEquals(Util.shaHash(pattern), key())
        assertTrue(recovery.isFinishing)
    }
}
