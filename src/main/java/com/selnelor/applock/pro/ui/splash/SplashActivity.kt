/*
 * Routes each app launch to one of three screens: the intro on first run, pattern creation when no
 * locking type is stored, and otherwise the main screen. These checks run in that order inside
 * updateUI and stop at the first match. After a pattern is created, onActivityResult saves it
 * through Util, flags the settings package in the per-app preferences and opens the main screen
 * with a message; any other result just closes the splash.
 */
package com.selnelor.applock.pro.ui.splash

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import com.core.BaseActivity
import com.utils.LogUtil
import com.utils.ext.startActivity
import com.selnelor.applock.pro.R
import com.selnelor.applock.pro.lockpattern.LockPatternActivity
import com.selnelor.applock.pro.ui.intro.IntroActivity
import com.selnelor.applock.pro.ui.main.MainActivity
import com.selnelor.applock.pro.utils.KUtil
import com.selnelor.applock.pro.utils.MLPreferences
import com.selnelor.applock.pro.utils.Util

class SplashActivity : BaseActivity() {
    /**
     * Lazy, so the preferences are read only once the activity has a context.
     */
    private val prefs by lazy { MLPreferences.getPreferences(this) }

    /**
     * Only index 1, the settings package, is read below; index 0 comes from packageInstallerID.
     */
    private val appNames: Array<String> by lazy {
        arrayOf(packageInstallerID, "com.android.settings")
    }

    override fun getLayoutId(): Int {
       return  R.layout.activity_splash
    }

    override fun updateUI(savedInstanceState: Bundle?) {
        // show the intro on first launch
        if (prefs.getBoolean("PREF_INTRO", true)) {
            startActivity(IntroActivity::class.java)
            finish()
            return
        }

        //setup pattern first time
        val type = MLPreferences.getPreferences(this).getString("locking_type", null)
        // A null or empty locking type both count as no lock set up yet, and the splash stays open
        // to await the result.
        if (type == null || type.isEmpty()) {
            val intentLock = Intent(LockPatternActivity.ACTION_CREATE_PATTERN, null, this, LockPatternActivity::class.java)
            val bundle = Bundle()
            bundle.putBoolean("SETUP_FIRST_TIME", true)
            intentLock.putExtras(bundle)
            startActivityForResult(intentLock, KUtil.getPatternCode(-1))
            return
        }
        //open app
        startActivity(MainActivity::class.java)
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result for the pattern request code leads on; a cancel or other code
        // ends up in the else branch.
        if (requestCode == KUtil.PATTERN_CODE && resultCode == RESULT_OK) {
            // A RESULT_OK reply must carry an intent, since data is force-unwrapped here.
            Util.receiveAndSetPattern(this, data!!.getCharArrayExtra(LockPatternActivity.EXTRA_PATTERN), null)
            MLPreferences.getPrefsApps(this).edit().putBoolean(appNames[1], true).apply()
            LogUtil.error("Lock", "Pattern record splash")
            val bundle = Bundle()
            bundle.putString("MSG_HOME", "Set locking type successfully!")
            startActivity(MainActivity::class.java, bundle)
            finish()
        } else {
            finish()
        }
    }

    /**
     * Uses the Google installer package name when that package is installed, and otherwise keeps
     * the default installer name.
     */
    private val packageInstallerID: String
        get() {
            var result = "com.android.packageinstaller"
            try {
                result = packageManager.getPackageInfo("com.google.android.packageinstaller", 0).packageName
            } catch (e: PackageManager.NameNotFoundException) {
                // keep the default installer package
            }
            return result
        }

}
