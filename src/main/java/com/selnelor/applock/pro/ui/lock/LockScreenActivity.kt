package com.selnelor.applock.pro.ui.lock

import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.utils.ext.startActivity
import com.selnelor.applock.pro.R
import com.selnelor.applock.pro.service.LockAccessibilityService
import com.selnelor.applock.pro.ui.lock.type.LockView
import com.selnelor.applock.pro.ui.recover.RecoveryActivity
import com.selnelor.applock.pro.utils.AuthenticationSucceededListener
import com.selnelor.applock.pro.utils.MLPreferences
import com.selnelor.applock.pro.utils.Util

/**
 * Locks the app named by EXTRA_PACKAGE. Unlocking lets it through; Back goes home. In "fake-crash"
 * mode an "app has stopped" message comes first; a long press on it shows the lock.
 */
class LockScreenActivity : AppCompatActivity(), AuthenticationSucceededListener {
    private val lockedPackage by lazy { intent.getStringExtra(EXTRA_PACKAGE) ?: "" }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = FrameLayout(this)
        root.addView(LockView(this, lockedPackage, intent.getStringExtra(EXTRA_ACTIVITY) ?: ""))
        setContentView(root)
        if (MLPreferences.getPreferences(this).getString("la_mode", "force-unlock") == "fake-crash") showFakeCrash()
    }

    private fun showFakeCrash() {
        val dialog = AlertDialog.Builder(this)
            .setMessage(getString(R.string.fake_crash_message, Util.getApplicationNameFromPackage(lockedPackage, this)))
            .setPositiveButton(R.string.fake_crash_ok) { _, _ -> goHome() }
            .setCancelable(false)
            .show()
        dialog.findViewById<TextView>(android.R.id.message)?.setOnLongClickListener {
            dialog.dismiss()
            true
        }
    }

    private fun goHome() {
        startActivity(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        finish()
    }

    override fun onBackPressed() = goHome()

    override fun onAuthenticationSucceeded() {
        LockAccessibilityService.unlockedPackage = lockedPackage
        finish()
    }

    override fun onForgotPasswordSuccess() {
        startActivity(RecoveryActivity::class.java)
    }

    companion object {
        const val EXTRA_PACKAGE = "EXTRA_PACKAGE"
        const val EXTRA_ACTIVITY = "EXTRA_ACTIVITY"
    }
}
