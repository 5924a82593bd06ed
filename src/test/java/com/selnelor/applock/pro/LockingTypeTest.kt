/*
 * Drives the settings screens from MainActivity the way a user taps through them and checks what
 * lands in preferences: the locking type in the main preferences and the hashed key in the keys
 * preferences. The pattern path waits on an activity result, which the test answers with
 * receiveResult instead of running LockPatternActivity. The PIN path runs on LockSetupFragment in
 * two stages, choose and confirm; the description text and the positive button's state show which
 * stage is up. A mark on a type row is its end compound drawable.
 */
package com.selnelor.applock.pro

import android.app.Activity
import android.content.Intent
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.selnelor.applock.pro.lockpattern.LockPatternActivity
import com.selnelor.applock.pro.ui.main.MainActivity
import com.selnelor.applock.pro.ui.setting.SettingFragment
import com.selnelor.applock.pro.ui.setting.locktype.LockingTypeFragment
import com.selnelor.applock.pro.ui.setting.pin.LockSetupFragment
import com.selnelor.applock.pro.utils.MLPreferences
import com.selnelor.applock.pro.utils.Util
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Locking type settings (pattern or PIN, lock-this-app and fake-crash switches) and PIN setup. */
class LockingTypeTest : SettingScreenBase() {
    /**
     * Index 2 of compoundDrawablesRelative is the end drawable. It is non-null on the selected
     * type's row and null on the others.
     */
    private fun checkMark(activity: MainActivity, id: Int) = activity.find<TextView>(id).compoundDrawablesRelative[2]
    /**
     * Null until some flow saves a key.
     */
    private val key get() = MLPreferences.getPreferencesKeys(app).getString("key", null)

    /** Settings → locking type → PIN, as a user gets there. */
    private fun openPinSetup() = openFrom(R.id.rlUnlockSetting, LockingTypeFragment::class.java).also {
        // Tapping PIN opens the setup screen instead of switching the type at once.
        click(it, R.id.tvPin)
        assertTrue(it.top() is LockSetupFragment)
    }

    /**
     * setText fires the field's text watchers; idle then runs whatever they post.
     */
    private fun MainActivity.type(pin: String) { find<EditText>(R.id.pinInputView).setText(pin); idle() }
    /**
     * Compares the stage text, so each check pins the exact message.
     */
    private fun MainActivity.says(message: Int) = assertEquals(app.getString(message), text(R.id.description))

    @Test
    fun patternChosenHereIsStoredAndMarked() {
        val activity = openSettings()
        // Set after the settings screen is open but before the locking-type screen opens, so that
        // screen reads PIN as the current type.
        setLock("pin", "1234")
        click(activity, R.id.rlUnlockSetting)
        assertNotNull(checkMark(activity, R.id.tvPin))
        assertNull(checkMark(activity, R.id.tvPattern))

        // Backing out of pattern creation keeps the PIN.
        click(activity, R.id.tvPattern)
        // Cancels the first pattern request; nextStartedActivityForResult removes it, so the next
        // tap's request is fresh.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        // A cancelled creation writes nothing, so the type stays pin.
        assertEquals("pin", prefs.getString("locking_type", null))
        assertNotNull(checkMark(activity, R.id.tvPin))
        click(activity, R.id.tvPattern)
        val create = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(LockPatternActivity.ACTION_CREATE_PATTERN, create.action)
        assertEquals(LockPatternActivity::class.java.name, create.component?.className)
        // The pattern comes back as the char array of its text form. The app stores the hash of
        // that text, as the key check below shows.
        shadowOf(activity).receiveResult(create, Activity.RESULT_OK, Intent().putExtra(LockPatternActivity.EXTRA_PATTERN, "[0, 1, 2, 5]".toCharArray()))
        // Lets the work that follows the result run before any checks.
        idleSecond()
        assertEquals("pattern", prefs.getString("locking_type", null))
        // The key is replaced with the pattern's hash; the old PIN hash is gone.
        assertEquals(Util.shaHash("[0, 1, 2, 5]"), key)
        assertNotNull(checkMark(activity, R.id.tvPattern))
        assertNull(checkMark(activity, R.id.tvPin))
        assertFalse(MainActivity.SET_BACKGROUND)
        // The settings screen below shows the new type.
        val settings = activity.supportFragmentManager.fragments.first { it is SettingFragment }
        assertEquals("Pattern", settings.requireView().findViewById<TextView>(R.id.tvDescUnlock).text)

        assertTrue(activity.find<SwitchCompat>(R.id.switchLockApp).isChecked)
        click(activity, R.id.switchLockApp)
        // The default of true in getBoolean makes this pass only if false was really written.
        assertFalse(prefs.getBoolean("PREF_LOCK_APP", true))
        assertFalse(activity.find<SwitchCompat>(R.id.switchFakeCrash).isChecked)
        click(activity, R.id.switchFakeCrash)
        // The fake-crash switch flips la_mode between two stored strings, one for each switch
        // state.
        assertEquals("fake-crash", prefs.getString("la_mode", null))
        click(activity, R.id.switchFakeCrash)
        assertEquals("force-unlock", prefs.getString("la_mode", null))
    }

    @Test
    fun pinIsConfirmedAndSavedAsHash() {
        val activity = openPinSetup()
        activity.type("4321")
        // Four digits count as long enough, so the first stage offers the next step.
        activity.says(R.string.continue_done)
        // The positive button moves to the confirm stage.
        click(activity, R.id.button_positive)
        activity.says(R.string.confirm_pin)
        // Moving to confirm clears the field, so the PIN has to be typed again.
        assertEquals("", activity.text(R.id.pinInputView))
        activity.type("4321")
        click(activity, R.id.button_positive)
        // Only a matching confirmation writes the type and the key.
        assertEquals("pin", prefs.getString("locking_type", null))
        assertEquals(Util.shaHash("4321"), key)
        // Compares the literal English text, so this check follows the default string resources.
        assertEquals("Set up pin successfully", ShadowToast.getTextOfLatestToast())
        // Back on the locking type screen, with the mark on PIN.
        assertTrue(activity.top() is LockingTypeFragment)
        assertNotNull(checkMark(activity, R.id.tvPin))
    }

    @Test
    fun pinStagesRejectShortAndMismatchedPins() {
        val activity = openPinSetup()
        // Three digits are too short.
        activity.type("123")
        activity.says(R.string.pin_too_short)
        // While the PIN is too short the button is disabled.
        assertFalse(activity.find<Button>(R.id.button_positive).isEnabled)
        // The keyboard's Done action does not get around the length rule either.
        activity.find<EditText>(R.id.pinInputView).onEditorAction(EditorInfo.IME_ACTION_DONE)
        idle()
        activity.says(R.string.pin_too_short)
        // Clearing the field returns to the first prompt.
        activity.type("")
        activity.says(R.string.choose_pin)

        // Six digits are accepted.
        activity.type("123456")
        // Done advances to the confirm stage just as the button does.
        activity.find<EditText>(R.id.pinInputView).onEditorAction(EditorInfo.IME_ACTION_DONE)
        idle()
        activity.says(R.string.confirm_pin)
        // The confirmation differs only in its last digit, which is enough to fail.
        activity.type("123457")
        click(activity, R.id.button_positive)
        assertEquals(app.getString(R.string.toast_password_inconsistent), ShadowToast.getTextOfLatestToast())
        // A failed confirmation saves neither the type nor the key, and the setup screen stays
        // open.
        assertNull(prefs.getString("locking_type", null))
        assertNull(key)
        assertTrue(activity.top() is LockSetupFragment)
    }
}
