/*
 * Runs a two-stage lock setup: the user enters a value, then enters it again to confirm, and a
 * match stores a hash of it in preferences. updateUI wires the pin field and buttons. Each text
 * change calls updateUi, which picks the prompt and the button state from mUiStage. handleStage
 * moves from "first" to "second", or on the second pass compares the two entries and saves.
 * currentValue reads and writes either the pin field or the key builder, depending on the lock
 * type argument. After saving, forgot mode finishes the activity, while normal mode pops back and
 * posts reload events.
 */
package com.selnelor.applock.pro.ui.setting.pin

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.TextView
import com.core.BaseFragment
import com.utils.ext.argument
import com.utils.ext.postNormal
import com.utils.ext.show
import com.selnelor.applock.pro.AppLockProApplication
import com.selnelor.applock.pro.R
import com.selnelor.applock.pro.utils.MLPreferences
import com.selnelor.applock.pro.utils.Util
import com.selnelor.applock.pro.utils.event.EventReloadCheckMark
import com.selnelor.applock.pro.utils.event.EventReloadUnlock
import com.selnelor.applock.pro.utils.hideIme
import kotlinx.android.synthetic.main.fragment_lock_setup.view.*
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.util.Collections

class LockSetupFragment : BaseFragment(),
    View.OnClickListener {
    private lateinit var nextButton: Button
    private lateinit var descriptionText: TextView
    /**
     * Holds the entry from the first stage. It is lateinit, so it is only read in the "second"
     * stage, after handleStage has assigned it.
     */
    private lateinit var keyFromFirst: String
    private val lockType: String by argument("locking_type", "locking_type_pin")
    private val customApp: String by argument("custom_app", "")
    /**
     * Takes only the values "first" and "second", and nothing sets it back to "first". After a
     * mismatch the user keeps confirming against the same first entry.
     */
    private var mUiStage = "first"

    private val isForgotPass by argument("ISFOGOT_MODE", false)
    override fun getLayoutId(): Int = R.layout.fragment_lock_setup
    private val viewModel: LockSetupViewModel by viewModel()
    private val key by lazy {
        StringBuilder()

    }

    /**
     * In pin mode, setting this value calls setText, which fires onTextChanged. Clearing it in
     * handleStage therefore runs updateUi once while the stage is still "first".
     */
    private var currentValue
        get() = if (isPin) requireView().pinInputView.text.toString() else key.toString()
        set(value) {
            if (isPin)
                requireView().pinInputView.setText(value)
            else {
                key.apply {
                    clear()
                    append(value)
                }
            }
        }

    override fun onClick(v: View?) {
        // Any click other than the positive button, which in practice is the cancel button, leaves
        // the screen.
        if (v?.id == R.id.button_positive) handleStage() else goBack()
    }

    override fun updateUI(savedInstanceState: Bundle?) {
        descriptionText = requireView().findViewById(R.id.description)
        if (isPin)
            setupPin()
        else
            setupKnockCode()
        requireView().button_cancel.setOnClickListener(this)
        nextButton = requireView().button_positive
        nextButton.setOnClickListener(this)
        if (isForgotPass){
            requireView().toolbar.title = getString(R.string.setup_new_pin)
        }

        // In forgot mode, navigation skips goBack, so the keyboard is not hidden and no reload
        // events are posted.
        requireView().toolbar.setNavigationOnClickListener {
            if (isForgotPass){
                onBackPressed()
            }else
                goBack()
        }
    }

    private fun goBack(){
        // If the fragment is detached, activity is null and nothing runs, including the event
        // posts.
        activity?.apply {
            this.hideIme()
            this.onBackPressed()
            EventReloadCheckMark().postNormal()
            EventReloadUnlock().postNormal()
        }
    }

    private val isPin: Boolean
        get() = lockType == "locking_type_pin"

    /**
     * Both arguments are evaluated before the choice is made. The result depends only on the
     * lock_type argument.
     */
    private fun <T> selectByType(pin: T, knockCode: T): T {
        return if (isPin) pin else knockCode
    }

    private fun setupKnockCode() {
    }

    private fun setupPin() = with(requireView()) {

        pinInputView.show()
        pinInputView.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                updateUi()
            }
        })

        // Null, done and next actions consume the event; only a 4 to 6 digit pin advances the stage
        pinInputView.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                if (pinInputView.text.length in 4..6) {
                    handleStage()
                }
                true
            } else {
                false
            }

        }
    }

    private fun updateUi() {
        when (mUiStage) {
            "first" -> if (currentValue.length in 4..6) {
                descriptionText.setText(R.string.continue_done)
                nextButton.isEnabled = true
            } else if (currentValue.isNotEmpty()) {
                descriptionText.setText(
                    selectByType(R.string.pin_too_short, R.string.knock_code_too_short
                    )
                )
                nextButton.isEnabled = false
            } else {
                descriptionText.setText(selectByType(R.string.choose_pin, R.string.choose_knock_code))
                nextButton.isEnabled = false
            }
            "second" -> {
                descriptionText.setText(selectByType(R.string.confirm_pin, R.string.confirm_knock_code))
                nextButton.setText(android.R.string.ok)
                // Any non-empty entry enables the button here. Length matters only through the
                // exact match with the first entry in handleStage.
                if (currentValue.isNotEmpty()) {
                    nextButton.isEnabled = true
                }
            }
        }
    }


    private fun handleStage() {
        if (mUiStage == "first") {
            keyFromFirst = currentValue
            currentValue = ""
            mUiStage = "second"

            updateUi()

        } else if (mUiStage == "second") {
            // For example, "1234" then "1234" saves the lock, while "1234" then "1243" only shows
            // the inconsistency toast.
            if (currentValue == keyFromFirst) {
                // With no custom app, the type goes under "locking_type" and the hash goes under
                // "key" in two separate stores. For a custom app "a", the same store receives "a"
                // and "a_key".
                if (customApp.isEmpty()) {
                    MLPreferences.getPreferences(activity!!)
                        .edit()
                        .putString("locking_type", selectByType("pin", "knock_code"))
                        .apply()
                    MLPreferences.getPreferencesKeys(activity!!)
                        .edit()
                        .putString("key", Util.shaHash(currentValue))
                        .apply()
                } else MLPreferences.getPreferencesKeysPerApp(activity!!).edit()
                    .putString(customApp, selectByType("pin", "knock_code"))
                    .putString("${customApp}_key" , Util.shaHash(currentValue))
                    .apply()
                // In forgot mode the activity is finished instead of popped, so no reload events
                // are posted.
                if(isForgotPass){
                    toast(AppLockProApplication.instance.getString(R.string.recovery_success))
                    finish()
                }else {
                    toast("Set up pin successfully")
                    goBack()
                }
            } else {
                // The stage stays "second" and the field is not cleared, so the user edits the
                // confirmation and retries.
                toast(activity!!.resources.getString(R.string.toast_password_inconsistent))
            }
        }
    }

    private fun genPass(str: StringBuilder): String {
        // Returns one bullet per character of the builder, so a 3-character key gives "•••".
        return Collections.nCopies(str.length, "•").joinToString("")
    }

}
