/*
 * Shows a three-page intro pager. Skip or Next sets PREF_INTRO to false and moves on. With no
 * stored locking_type it starts LockPatternActivity to create a pattern and waits for the result;
 * otherwise it opens MainActivity directly. A successful result saves the pattern, marks the
 * settings package in the apps preferences, opens MainActivity with a message and finishes; any
 * other result only finishes. initImage must fill the three lists before initViewPager hands them
 * to the adapter.
 */
package com.selnelor.applock.pro.ui.intro

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.core.BaseActivity
import com.utils.LogUtil
import com.utils.ext.startActivity
import com.selnelor.applock.pro.R
import com.selnelor.applock.pro.lockpattern.LockPatternActivity
import com.selnelor.applock.pro.ui.intro.adapter.IntroPagerAdapter
import com.selnelor.applock.pro.ui.main.MainActivity
import com.selnelor.applock.pro.utils.KUtil
import com.selnelor.applock.pro.utils.MLPreferences
import com.selnelor.applock.pro.utils.Util
import me.relex.circleindicator.CircleIndicator

class IntroActivity : BaseActivity() {
    private val prefs by lazy { MLPreferences.getPreferences(this) }
    private lateinit var introPagerAdapter: IntroPagerAdapter
    private lateinit var listImage: ArrayList<Int>
    private lateinit var listDesc: ArrayList<String>
    private lateinit var listIntro: ArrayList<String>

    /**
     * Index 0 holds the installer package found on first use; only index 1 is read in this class.
     */
    private val appNames by lazy { arrayOf(getPackageInstallerID(), "com.android.settings") }

    override fun getLayoutId(): Int = R.layout.activity_intro

    override fun updateUI(savedInstanceState: Bundle?) {
        initImage()
        initViewPager()
        findViewById<TextView>(R.id.tvSkip).setOnClickListener {
            prefs.edit().putBoolean("PREF_INTRO", false).apply()
            nextScreen()
        }

        // Does the same as Skip on every page; it does not step to the next page.
        findViewById<Button>(R.id.btnNext).setOnClickListener {
            prefs.edit().putBoolean("PREF_INTRO", false).apply()
            nextScreen()
        }
    }

    /**
     * Fills three index-aligned entries, one per page, for image, description and title.
     */
    private fun initImage() {
        listImage = ArrayList()
        listImage.add(R.drawable.intro_1)
        listImage.add(R.drawable.intro_1)
        listImage.add(R.drawable.intro_1)

        listDesc = ArrayList()
        listDesc.add(getString(R.string.intro1))
        listDesc.add(getString(R.string.intro1))
        listDesc.add(getString(R.string.intro1))

        listIntro = ArrayList()
        listIntro.add(getString(R.string.show1))
        listIntro.add(getString(R.string.show1))
        listIntro.add(getString(R.string.show1))
    }

    private fun initViewPager() {
        val pagerIntro = findViewById<ViewPager>(R.id.pagerIntro)
        val indicator = findViewById<CircleIndicator>(R.id.indicator)
        pagerIntro.currentItem = 1
        introPagerAdapter = IntroPagerAdapter(this, listImage, listDesc, listIntro)
        pagerIntro.adapter = introPagerAdapter
        indicator.setViewPager(pagerIntro)
        // Keeps the indicator's dot count in step when the adapter reports data changes.
        introPagerAdapter.registerDataSetObserver(indicator.dataSetObserver)

        pagerIntro.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                val btnNext = findViewById<Button>(R.id.btnNext)
                val tvSkip = findViewById<TextView>(R.id.tvSkip)
                // Page 2 is the last of the three. It gets the start-now label, another background
                // and a hidden Skip; every other page restores the Next look.
                if (position != 2) {
                    btnNext.text = getString(R.string.next)
                    btnNext.setBackgroundResource(R.drawable.bg_btn_login_now)
                    tvSkip.visibility = View.VISIBLE
                } else {
                    btnNext.text = getString(R.string.txt_start_now)
                    btnNext.setBackgroundResource(R.drawable.bg_btn_add_note)
                    tvSkip.visibility = View.INVISIBLE
                }
            }
        })
    }

    private fun nextScreen() {
        val lockOption = MLPreferences.getPreferences(this).getString("locking_type", null)

        // if don't have type of locking
        if (lockOption.isNullOrEmpty()) {
            val intentLock = Intent(LockPatternActivity.ACTION_CREATE_PATTERN, null, this, LockPatternActivity::class.java)
            intentLock.putExtras(Bundle().apply {
                putBoolean("SETUP_FIRST_TIME", true)
            })

            // onActivityResult acts only on KUtil.PATTERN_CODE together with RESULT_OK.
            startActivityForResult(intentLock, KUtil.getPatternCode(-1))
        } else
            startActivity(this, MainActivity::class.java)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other code or result, including backing out of pattern creation, just closes the
        // intro.
        if (requestCode == KUtil.PATTERN_CODE && resultCode == Activity.RESULT_OK) {
            // data!! assumes an OK result always carries an intent holding the pattern.
            Util.receiveAndSetPattern(this, data!!.getCharArrayExtra(LockPatternActivity.EXTRA_PATTERN), null)

            LogUtil.error("Lock", "Pattern record intro")
            // Writes true under "com.android.settings" (appNames[1]) in the apps preferences.
            MLPreferences.getPrefsApps(this).edit().putBoolean(appNames[1], true).apply()
            startActivity(this, MainActivity::class.java, Bundle().apply {
                putString("MSG_HOME", "Set locking type successfully!")
            })
            finish()
        } else {
            finish()
        }
    }

    private fun getPackageInstallerID(): String {
        // getPackageInfo throws NameNotFoundException when that package is not installed. For
        // example, on a device without it, the fallback name is returned.
        return try {
            packageManager.getPackageInfo("com.google.android.packageinstaller", 0).packageName
        } catch (e: PackageManager.NameNotFoundException) {
            "com.android.packageinstaller"
        }
    }
}
