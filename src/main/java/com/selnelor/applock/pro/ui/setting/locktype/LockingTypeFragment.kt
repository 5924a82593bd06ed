/*
 * Settings screen for choosing a drawn pattern or a PIN as the unlock method, with two switches
 * stored in shared preferences. Tapping the pattern row starts the pattern activity for a result,
 * and onActivityResult saves the pattern and then posts a reload event. Tapping the PIN row posts
 * an EventNextMain naming the PIN setup fragment. A check mark on the active row comes from the
 * "locking_type" preference. It is refreshed when the view is set up, after any activity result,
 * and on each EventReloadCheckMark received while the fragment is started.
 */
package com.selnelor.applock.pro.ui.setting.locktype

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar

import com.core.BaseFragment
import com.utils.ext.postNormal
import com.utils.ext.register
import com.utils.ext.setDrawableEnd
import com.utils.ext.unregister
import com.selnelor.applock.pro.R
import com.selnelor.applock.pro.lockpattern.LockPatternActivity
import com.selnelor.applock.pro.ui.main.MainActivity
import com.selnelor.applock.pro.ui.setting.pin.LockSetupFragment
import com.selnelor.applock.pro.utils.AppMode
import com.selnelor.applock.pro.utils.ChangeModeHelper
import com.selnelor.applock.pro.utils.KUtil
import com.selnelor.applock.pro.utils.MLPreferences
import com.selnelor.applock.pro.utils.Util
import com.selnelor.applock.pro.utils.event.EventNextMain
import com.selnelor.applock.pro.utils.event.EventReloadCheckMark
import com.selnelor.applock.pro.utils.event.EventReloadUnlock

import org.greenrobot.eventbus.Subscribe
import org.koin.androidx.viewmodel.ext.android.viewModel

class LockingTypeFragment : BaseFragment() {
    private val viewModel: LockingTypeViewModel by viewModel()

    override fun getLayoutId(): Int = R.layout.fragment_locking_type

    /**
     * Resolved lazily on first use, so it must not be read before the fragment is attached,
     * because context!! throws then.
     */
    private val prefs: SharedPreferences by lazy {
        MLPreferences.getPreferences(context!!)
    }

    override fun onStart() {
        super.onStart()
        // The subscription lasts only from onStart to onStop, so check-mark reload events posted
        // while the fragment is stopped are not received here.
        register(this)
    }

    override fun onStop() {
        unregister(this)
        super.onStop()
    }

    @Subscribe
    fun onEventReloadCheckmark(eventReloadCheckMark: EventReloadCheckMark) {
        setCheckmark()
    }

    override fun updateUI(savedInstanceState: Bundle?) {
        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            onBackPressed()
        }
        requireView().findViewById<TextView>(R.id.tvPattern).setOnClickListener {
            // Set before leaving for the pattern screen and cleared one second after any result
            // comes back in onActivityResult.
            MainActivity.SET_BACKGROUND = true
            val intent = Intent(LockPatternActivity.ACTION_CREATE_PATTERN, null, context, LockPatternActivity::class.java)
            // onActivityResult only acts on KUtil.PATTERN_CODE, which is what index -1 gives.
            startActivityForResult(intent, KUtil.getPatternCode(-1))
        }
        requireView().findViewById<TextView>(R.id.tvPin).setOnClickListener {
            postNormal(EventNextMain(LockSetupFragment::class.java))
        }
        setCheckmark()
        requireView().findViewById<SwitchCompat>(R.id.switchLockApp).setOnCheckedChangeListener { _, isChecked ->
            prefs.edit().putBoolean("PREF_LOCK_APP", isChecked).apply()
        }
        // Only "force-unlock" reads back as off, so writing exactly these two strings keeps the
        // switch and the stored mode in step.
        requireView().findViewById<SwitchCompat>(R.id.switchFakeCrash).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                prefs.edit().putString("la_mode", "fake-crash").apply()
            } else {
                prefs.edit().putString("la_mode", "force-unlock").apply()
            }
        }
        // A missing key reads as on. The listener is already attached, so if this flips the switch
        // from its layout state, the value is also saved.
        requireView().findViewById<SwitchCompat>(R.id.switchLockApp).isChecked = prefs.getBoolean("PREF_LOCK_APP", true)
        // Any stored value other than "force-unlock" shows as on, even one this switch never
        // wrote. If that flips the switch, the listener above rewrites it as "fake-crash".
        requireView().findViewById<SwitchCompat>(R.id.switchFakeCrash).isChecked = prefs.getString("la_mode", "force-unlock") != "force-unlock"
    }

    /**
     * Every request and result code refreshes the check marks and schedules clearing
     * SET_BACKGROUND, not only a successful pattern.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            KUtil.PATTERN_CODE -> {
                if (resultCode == Activity.RESULT_OK) {
                    // On RESULT_OK the result intent must be present, since data!! throws on null.
                    val pattern = data!!.getCharArrayExtra(LockPatternActivity.EXTRA_PATTERN)
                    Util.receiveAndSetPattern(activity, pattern, null)
                    toast("Set locking type successfully!")
                    // Delayed one second on a Handler bound to the calling thread's looper, after
                    // the pattern has been stored.
                    Handler().postDelayed({ postNormal(EventReloadUnlock()) }, 1000)
                }
            }
        }
        setCheckmark()
        Handler().postDelayed({ MainActivity.SET_BACKGROUND = false }, 1000)
    }

    /**
     * Marks a row only when "locking_type" is exactly "pin" or "pattern". On null or any other
     * value, both rows keep whatever drawables they already had.
     */
    private fun setCheckmark() {
        when {
            MLPreferences.getPreferences(context!!).getString("locking_type", null) == "pin" -> {
                // Night mode uses ic_checked and every other mode uses ic_checked_dark.
                if (ChangeModeHelper.getChangeMode(context) == AppMode.Night.value) setDrawableEnd(requireView().findViewById(R.id.tvPin), R.drawable.ic_checked)
                else setDrawableEnd(requireView().findViewById(R.id.tvPin), R.drawable.ic_checked_dark)
                // Clears the pattern row so that only one check mark shows.
                requireView().findViewById<TextView>(R.id.tvPattern).setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)

            }
            MLPreferences.getPreferences(context!!).getString("locking_type", null) == "pattern" -> {
                requireView().findViewById<TextView>(R.id.tvPin).setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)
                if (ChangeModeHelper.getChangeMode(context) == AppMode.Night.value) setDrawableEnd(requireView().findViewById(R.id.tvPattern), R.drawable.ic_checked)
                else setDrawableEnd(requireView().findViewById(R.id.tvPattern), R.drawable.ic_checked_dark)
            }
        }
    }
}
