/*
 * Opens the security screen from settings and checks that its two save buttons write
 * PREF_SECURITY_QUESTION and PREF_SECURITY_EMAIL. The question is saved as JSON holding the
 * spinner position as its id, with the answer trimmed and in lower case. The email is stored in
 * lower case, the same form recovery compares against. Each save button is enabled only once its
 * input is complete and valid.
 */
package com.selnelor.applock.pro

import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import com.selnelor.applock.pro.ui.main.MainActivity
import com.selnelor.applock.pro.ui.setting.security.SecuritySettingFragment
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.shadows.ShadowToast

/** Security question and recovery email. */
class SecuritySettingTest : SettingScreenBase() {
    private fun openSecurity() = openFrom(R.id.rlSecurity, SecuritySettingFragment::class.java)
    /**
     * Selecting a spinner item runs its listener through the looper, so the test idles after it.
     */
    private fun MainActivity.question(position: Int) { find<Spinner>(R.id.spinnerMc).setSelection(position); idle() }
    private fun MainActivity.type(id: Int, text: String) { find<EditText>(id).setText(text); idle() }
    private fun MainActivity.enabled(id: Int) = find<Button>(id).isEnabled

    @Test
    fun questionAndEmailAreSaved() {
        val activity = openSecurity()
        // Position 2 is saved as the question id "2".
        activity.question(2)
        // Surrounding spaces and the capital letter are removed before saving.
        activity.type(R.id.edtAnswer, " Paris ")
        click(activity, R.id.btnSaveQuestion)
        // The default {} makes a missing preference fail at getString rather than at parsing.
        val saved = JSONObject(prefs.getString("PREF_SECURITY_QUESTION", "{}")!!)
        assertEquals("2", saved.getString("questionId"))
        assertEquals("paris", saved.getString("answer"))
        assertEquals(app.getString(R.string.save_question_success), ShadowToast.getTextOfLatestToast())

        activity.type(R.id.edtEmail, "Me@Example.com")
        click(activity, R.id.btnSaveEmail)
        assertEquals("me@example.com", prefs.getString("PREF_SECURITY_EMAIL", null))
        assertEquals(app.getString(R.string.save_email_success), ShadowToast.getTextOfLatestToast())

        // Opened again, the screen shows what was saved.
        activity.onBackPressed()
        idle()
        click(activity, R.id.rlSecurity)
        assertEquals(2, activity.find<Spinner>(R.id.spinnerMc).selectedItemPosition)
        assertEquals("paris", activity.find<EditText>(R.id.edtAnswer).text.toString())
        assertEquals("me@example.com", activity.find<EditText>(R.id.edtEmail).text.toString())
        // The reloaded form counts as complete, so save is enabled.
        assertTrue(activity.enabled(R.id.btnSaveQuestion))
    }

    @Test
    fun saveNeedsQuestionAnswerAndValidEmail() {
        val activity = openSecurity()
        activity.type(R.id.edtAnswer, "paris")
        // An answer with no question chosen cannot be saved.
        assertFalse(activity.enabled(R.id.btnSaveQuestion))
        activity.question(1)
        assertTrue(activity.enabled(R.id.btnSaveQuestion))
        activity.type(R.id.edtAnswer, "")
        assertFalse(activity.enabled(R.id.btnSaveQuestion))
        activity.type(R.id.edtAnswer, "paris")
        // Position 0 counts as no question.
        activity.question(0)
        assertFalse(activity.enabled(R.id.btnSaveQuestion))

        assertFalse(activity.enabled(R.id.btnSaveEmail))
        // An address without a domain is not accepted.
        activity.type(R.id.edtEmail, "me@")
        assertFalse(activity.enabled(R.id.btnSaveEmail))
        activity.type(R.id.edtEmail, "me@example.com")
        assertTrue(activity.enabled(R.id.btnSaveEmail))
        activity.type(R.id.edtEmail, "")
        assertFalse(activity.enabled(R.id.btnSaveEmail))
    }
}
