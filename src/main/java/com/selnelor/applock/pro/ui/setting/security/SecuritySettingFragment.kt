/*
 * Stores a recovery email and a security question answer in preferences, or, when the
 * "ISFOGOT_MODE" argument is true, checks typed values against those stored ones before letting
 * the user set a new lock. updateUI wires the spinner and text fields to the view model, and the
 * click handlers branch on the mode. The question is saved as Gson JSON of SecurityQuestion under
 * "PREF_SECURITY_QUESTION", and the email as a lowercased, trimmed string. A correct answer leads
 * to recoveryLock, which either posts an event to open LockSetupFragment or starts
 * LockPatternActivity, whose result onActivityResult saves before finishing.
 */
package com.selnelor.applock.pro.ui.setting.security

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.core.BaseFragment
import com.google.gson.Gson
import com.utils.ext.argument
import com.utils.ext.hide
import com.utils.ext.postNormal
import com.selnelor.applock.pro.AppLockProApplication
import com.selnelor.applock.pro.R
import com.selnelor.applock.pro.data.model.SecurityQuestion
import com.selnelor.applock.pro.lockpattern.LockPatternActivity
import com.selnelor.applock.pro.ui.setting.pin.LockSetupFragment
import com.selnelor.applock.pro.utils.KUtil
import com.selnelor.applock.pro.utils.MLPreferences
import com.selnelor.applock.pro.utils.Util
import com.selnelor.applock.pro.utils.hideIme
import com.selnelor.applock.pro.utils.event.EventNextRecovery
import com.selnelor.applock.pro.utils.widget.CustomSpinnerMc

import java.util.Locale

import kotlinx.android.synthetic.main.fragment_security_setting.*

import org.koin.android.ext.android.getKoin
import org.koin.androidx.viewmodel.ext.android.getViewModel

class SecuritySettingFragment : BaseFragment() {
    private val viewModel by lazy { getViewModel<SecuritySettingViewModel>() }
    private val isForgotPass by argument("ISFOGOT_MODE", false)
    private val gson: Gson by lazy { getKoin().get<Gson>() }
    /**
     * One instance is shared by the spinner listener, which sets questionId, and the save click,
     * which sets answer, so the saved JSON holds the most recently selected id.
     */
    private val securityQuestion by lazy { SecurityQuestion() }
    /**
     * Resolved lazily on first use, so it needs the fragment to be attached then; context!! throws
     * otherwise.
     */
    private val prefs by lazy { MLPreferences.getPreferences(context!!) }

    override fun getLayoutId(): Int {
        return R.layout.fragment_security_setting
    }

    override fun updateUI(savedInstanceState: Bundle?) {
        toolbar.setNavigationOnClickListener {
            hideKeyboard()
            onBackPressed()
        }
        spinnerQuestion.setupSpinnerWithValue(R.array.question_bank, R.array.question_bank_id,
            object : CustomSpinnerMc.OnItemSelectedListener {
                override fun onItemSelected(position: Int, name: String, value: String) {
                    securityQuestion.questionId = value
                    viewModel.input.spinnerValue.onNext(value)
                }
            })

        if (!isForgotPass) {
            initSecurity()
        } else {
            toolbar.title = getString(R.string.pass_recovery)
            btnSaveEmail.text =
                AppLockProApplication.instance.getString(R.string.check_now)
            btnSaveQuestion.text =
                AppLockProApplication.instance.getString(R.string.check_now)
            // In recovery mode the spinner is pinned to the stored question and then disabled, so
            // the user can only answer that question; with nothing stored, the whole question
            // section is hidden and only the email check remains.
            val data = prefs.getString("PREF_SECURITY_QUESTION", "")
            if (!data.isNullOrEmpty()) {
                val question = gson.fromJson(data, SecurityQuestion::class.java)
                spinnerQuestion.setPositionByValue(question.questionId)
            } else {
                tvTitleSetting.hide()
                spinnerQuestion.hide()
                edtAnswer.hide()
                btnSaveQuestion.hide()
            }
            spinnerQuestion.setSpinnerEnabled(false)
        }

        receiveTextChangesFrom(
            viewModel.input.questionText,
            edtAnswer
        )
        receiveTextChangesFrom(
            viewModel.input.emailText,
            edtEmail
        )
        // Two of these subscriptions both set btnSaveQuestion.isEnabled, so whichever emits last
        // decides the button state.
        addDispose(
            viewModel.output.isSavingAllowed()
                .subscribe { isAllowed ->
                    btnSaveQuestion.isEnabled = isAllowed
                },
            viewModel.input.spinnerValue.subscribe {
                // A spinner value of "-1" or an empty answer keeps the button disabled.
                btnSaveQuestion.isEnabled =
                    it != "-1" && !edtAnswer.text.isNullOrEmpty()
            },
            viewModel.output.isSavingEmail()
                .subscribe { isAllowed ->
                    btnSaveEmail.isEnabled = isAllowed
                }
        )

        btnSaveQuestion.setOnClickListener {
            if (!isForgotPass) {
                securityQuestion.apply {
                    // The answer is lowercased and trimmed before saving, and checkAuthenQuestions
                    // normalizes input the same way, so a saved "  Rex " is stored as "rex" and a
                    // later "REX " matches.
                    answer =
                        edtAnswer.text.toString().toLowerCase(Locale.getDefault()).trim()
                }
                val json = gson.toJson(securityQuestion)
                prefs.edit()
                    .putString("PREF_SECURITY_QUESTION", json)
                    .apply()
                toast(getString(R.string.save_question_success))
            } else {
                checkAuthenQuestions()
            }
        }

        btnSaveEmail.setOnClickListener {
            if (!isForgotPass) {
                // Saved with the same lowercase-and-trim normalization that checkAuthenEmail
                // applies to input, so "  Abc " is stored as "abc" and typing "ABC" later matches.
                prefs.edit()
                    .putString(
                        "PREF_SECURITY_EMAIL",
                        edtEmail.text.toString().toLowerCase(Locale.getDefault()).trim()
                    )
                    .apply()
                toast(getString(R.string.save_email_success))
            } else {
                checkAuthenEmail()
            }
        }
    }

    private fun checkAuthenEmail() {
        if (edtEmail.text.toString().toLowerCase(Locale.getDefault()).trim() ==
            prefs.getString("PREF_SECURITY_EMAIL", "")
        ) {
            AppLockProApplication.instance.stopRingtone()
            toast("Correct Email!")
            recoveryLock()
        } else {
            toast("Incorrect Email!")
        }
    }

    // Lets the user set up a new PIN or pattern, depending on the current lock type
    private fun recoveryLock() {
        // Any locking_type other than "pin", including null when unset, falls through to pattern
        // creation.
        if (MLPreferences.getPreferences(context!!)
                .getString("locking_type", null) == "pin"
        ) {
            activity?.hideIme()
            // The current arguments are forwarded, so the next screen receives the same bundle,
            // including the recovery flag.
            EventNextRecovery(LockSetupFragment::class.java, arguments).postNormal()
        } else {
            startActivityForResult(
                Intent(
                    LockPatternActivity.ACTION_CREATE_PATTERN,
                    null,
                    context,
                    LockPatternActivity::class.java
                ),
                KUtil.getPatternCode(-1)
            )
        }
    }

    private fun checkAuthenQuestions() {
        val data = prefs.getString("PREF_SECURITY_QUESTION", "")
        // A missing stored question and a wrong answer both fall through to "Incorrect answer";
        // the early return on success is what skips that message.
        if (!data.isNullOrEmpty()) {
            val question = gson.fromJson(data, SecurityQuestion::class.java)
            if (edtAnswer.text.toString().trim()
                    .toLowerCase(Locale.getDefault()) == question.answer
            ) {
                AppLockProApplication.instance.stopRingtone()
                toast("Correct Answer!")
                recoveryLock()
                return
            }
        }
        toast("Incorrect answer")
    }

    private fun initSecurity() {
        // The default is "", so with no saved email the field is set to empty text.
        prefs.getString("PREF_SECURITY_EMAIL", "")
            .also {
                edtEmail.setText(it)
            }

        prefs.getString("PREF_SECURITY_QUESTION", "")
            ?.let {
                if (!it.isNullOrEmpty()) {
                    val question = gson.fromJson(it, SecurityQuestion::class.java)
                    spinnerQuestion.setPositionByValue(question.questionId)
                    // Shows the stored, already normalized answer, so the field displays lowercase
                    // text even if it was typed differently.
                    edtAnswer.setText(question.answer)
                }
            }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result with request code KUtil.PATTERN_CODE is handled; a cancelled result
        // leaves the fragment open, and data!! relies on an OK result carrying an intent.
        if (requestCode == KUtil.PATTERN_CODE && resultCode == Activity.RESULT_OK) {
            Util.receiveAndSetPattern(
                context, data!!.getCharArrayExtra(
                    LockPatternActivity.EXTRA_PATTERN
                ), null
            )
            toast(
                AppLockProApplication.instance.getString(R.string.recovery_success)
            )
            // The fragment closes only after the new pattern has been stored.
            finish()
        }
    }
}
