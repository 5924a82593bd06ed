/*
 * Hosts the home screen, covers it with a lock overlay when a lock type is saved and the
 * accessibility service is on, and fetches a remote JSON config after each unlock. updateUI opens
 * HomeFragment and builds the search and permission dialogs. onStart rebuilds the LockView and
 * decides whether it covers the content. onAuthenticationSucceeded removes the cover, restores the
 * window and calls getConfig, whose response can update stored values and show dialogs. State is
 * shared through preference keys ("locking_type", "PREF_LOCK_APP", "PREF_FIRST_TIME",
 * "PREF_TIME_TO_PLAY") and the companion flag SET_BACKGROUND.
 */
package com.selnelor.applock.pro.ui.main

import android.app.admin.DeviceAdminReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.core.BaseActivity
import com.google.gson.Gson
import com.utils.LogUtil
import com.utils.ext.currentFrag
import com.utils.ext.log
import com.utils.ext.register
import com.utils.ext.startActivity
import com.utils.ext.unregister
import com.selnelor.applock.pro.AppLockProApplication
import com.selnelor.applock.pro.R
import com.selnelor.applock.pro.data.model.AppListModel
import com.selnelor.applock.pro.data.model.ResponseSever
import com.selnelor.applock.pro.ui.chooseapp.ChooseAppFragment
import com.selnelor.applock.pro.ui.chooseapp.adapter.AppListAdapter
import com.selnelor.applock.pro.ui.home.HomeFragment
import com.selnelor.applock.pro.ui.lock.type.LockView
import com.selnelor.applock.pro.ui.recover.RecoveryActivity
import com.selnelor.applock.pro.ui.setting.audio.AudioSettingFragment
import com.selnelor.applock.pro.utils.AuthenticationSucceededListener
import com.selnelor.applock.pro.utils.DialogPermission
import com.selnelor.applock.pro.utils.DialogSearch
import com.selnelor.applock.pro.utils.MLImplementation
import com.selnelor.applock.pro.utils.MLPreferences
import com.selnelor.applock.pro.utils.applyCustomBackground
import com.selnelor.applock.pro.utils.event.EventNextMain
import com.selnelor.applock.pro.utils.product.admob.NativeUtils
import com.selnelor.applock.pro.utils.product.callback.NewAppCallback
import com.selnelor.applock.pro.utils.product.callback.RateAppCallback
import com.selnelor.applock.pro.utils.product.callback.RemoveAppCallback
import com.selnelor.applock.pro.utils.product.callback.YesNoCallback
import com.selnelor.applock.pro.utils.product.dialogsever.showDialogNewApp
import com.selnelor.applock.pro.utils.product.dialogsever.showDialogRemoveApp
import com.selnelor.applock.pro.utils.product.goToLink
import com.selnelor.applock.pro.utils.product.openFeedback
import com.selnelor.applock.pro.utils.product.rateApp
import com.selnelor.applock.pro.utils.product.showDialogExit
import com.selnelor.applock.pro.utils.product.showDialogRateApp
import com.selnelor.applock.pro.utils.setThemeViaMode
import com.selnelor.applock.pro.utils.withAttrs
import kotlinx.android.synthetic.main.activity_main.*
import org.greenrobot.eventbus.Subscribe
import org.json.JSONObject
import org.koin.android.ext.android.inject

/**
 * onAuthenticationSucceeded and onForgotPasswordSuccess from AuthenticationSucceededListener drive
 * the unlock and recovery paths.
 */
class MainActivity : BaseActivity(), AuthenticationSucceededListener {
    internal val viewModel: MainViewModel by inject()
    private val prefs = MLPreferences.getPreferences(AppLockProApplication.instance)
    private val nativeUtils: NativeUtils by inject()
    /**
     * Working copy of the play-time choice in seconds: 30, 60 or -1 for "Never stop". The dialog
     * edits it before Select saves it.
     */
    private var currTime = 30
    private var chooseTimeDialog: AlertDialog? = null
    private var dialogSearch: DialogSearch? = null
    private val gson by inject<Gson>()

    override fun onResume() {
        super.onResume()
        // Re-shows the permission dialog whenever accessibility is off. Until updateUI assigns
        // permission, the null-safe calls make this do nothing.
        if (!MLImplementation.isAccessibility(this)) showImplementation()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so it is already in effect when the layout's
        // views are created.
        setThemeViaMode(this)
        super.onCreate(savedInstanceState)

    }

    override fun onStart() {
        super.onStart()
        // Paired with unregister in onStop.
        register()
        log("onStart")
        // With no saved lock type, this returns before any LockView is created, so nothing is
        // added to rootView.
        if (MLPreferences.getPreferences(this)
                .getString("locking_type", null)
                .isNullOrEmpty()
        ) {
            return
        }

        // The previous overlay is removed before a new one is built, so repeated starts don't
        // stack LockViews in rootView.
        if (lockView != null)
            rootView.removeView(lockView)
        lockView = LockView(this, true)
        // With accessibility off, the new LockView is kept in lockView but never attached.
        if (!MLImplementation.isAccessibility(this))
            return
        val keyPass = prefs.getString("locking_type", "")
        // An empty key hides the overlay and shows the content. The hidden view is still added to
        // rootView at the end.
        if (keyPass.isNullOrEmpty()) {
            lockView?.isVisible = false
            content_main.visibility = View.VISIBLE
        } else {
            // While SET_BACKGROUND is true, this returns early, so the lock is neither shown nor
            // added.
            if (SET_BACKGROUND) return
            if (!prefs.getBoolean("PREF_LOCK_APP", true)) return
            // PREF_FIRST_TIME defaults to true. The first start that gets this far only clears it
            // and returns, so the lock appears from the next start on.
            if (prefs.getBoolean("PREF_FIRST_TIME", true)) {
                prefs.edit().putBoolean("PREF_FIRST_TIME", false).apply()
                return
            }
            // The window is put into full-screen lock mode before the overlay becomes visible.
            // content_main is set INVISIBLE rather than GONE, so it keeps its layout space.
            setupWindow(true)
            lockView?.isVisible = true
            content_main.visibility = View.INVISIBLE
            // Open dialogs are dismissed so they are not left above the lock screen.
            if (dialogSearch?.isShowing == true) dialogSearch?.dismiss()
            if (chooseTimeDialog?.isShowing == true) chooseTimeDialog?.dismiss()
        }
        rootView.addView(lockView)
    }

    /**
     * true means lock mode: layout without limits, the light-navigation-bar bit cleared, and a
     * custom background applied to lockView. false means restoring: the flag is cleared, the
     * status bar gets colorPrimaryDark, and the background and navigation colors are read from the
     * theme.
     */
    private fun setupWindow(showWallpaper: Boolean) {
        if (!showWallpaper) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
            window.statusBarColor = ContextCompat.getColor(this, R.color.colorPrimaryDark)
        } else {
            //full screen
            window.setFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
            )
        }

        if (showWallpaper) {

            // SDK_INT > O means API 27 and up.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
                val decorView = window.decorView
                decorView.systemUiVisibility =
                    decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR.inv()
            }

            applyCustomBackground(this, lockView)
        } else {
            withAttrs(
                attrs = intArrayOf(
                    android.R.attr.windowBackground,
                    android.R.attr.navigationBarColor
                )
            ) {
                // Falls back to R.color.windowBackground when the theme lacks the attribute. The
                // navigation bar color falls back to black.
                val wallpaper = it.getResourceId(0, R.color.windowBackground)
                window.setBackgroundDrawableResource(wallpaper)
                window.navigationBarColor = it.getColor(1, Color.BLACK)
            }

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
                withAttrs(attrs = intArrayOf(android.R.attr.windowLightNavigationBar)) { attrs ->
                    if (attrs.getBoolean(0, false)) {
                        val decorView = window.decorView
                        decorView.systemUiVisibility =
                            decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
                    }
                }
            }
        }
    }

    override fun onStop() {
        unregister()
        super.onStop()
    }

    override fun updateUI(savedInstanceState: Bundle?) {
        log("updateUI")
        nativeUtils.loadNativeAds()
        // The post defers opening HomeFragment to a later message on this thread's looper, after
        // updateUI returns. The fragment is added to the back stack.
        Handler().post { openFragment(R.id.navHostHome, HomeFragment::class.java, null, true) }
        // Seeds currTime from the saved value, with 30 as the default.
        currTime = prefs.getInt("PREF_TIME_TO_PLAY", 30)
        initDialogSearch()
        // permission is created here, so showImplementation calls made earlier have no effect.
        permission = DialogPermission(this)
        if (!MLImplementation.isAccessibility(this))
            showImplementation()
    }

    private var permission: DialogPermission? = null
    private var lockView: LockView? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels requests tagged with this activity in getConfig, so their listeners don't fire
        // after destruction.
        AndroidNetworking.cancel(this)
        dialogSearch?.dismiss()
        permission?.dismiss()
        chooseTimeDialog?.dismiss()
    }

    @Subscribe
    fun onEventNextMain(eventNextMain: EventNextMain) {
        Handler().post {
            openFragment(
                R.id.navHostHome,
                eventNextMain.clazz,
                eventNextMain.bundle,
                eventNextMain.isAddToBackStack
            )
        }
    }

    private fun showImplementation() {
        // The dialog cannot be cancelled by the user. show is skipped if it is already showing or
        // if permission is still null.
        permission?.setCancelable(false)
        if (permission?.isShowing == false) permission?.show()
    }

    override fun onBackPressed() {
        val fragments = supportFragmentManager.fragments
        // With exactly one fragment in the manager, back never reaches super. It shows the rate
        // dialog until isRated is set, and the exit confirmation after that. With more fragments,
        // the default back handling runs.
        if (fragments.size == 1) {
            if (!viewModel.dataManager.isRated)
                showDialogRateApp(object : RateAppCallback {
                    // like and dislike both set isRated, so later back presses get the exit
                    // dialog. later closes the activity without setting it, and like does not
                    // close it.
                    override fun like() {
                        viewModel.dataManager.isRated = true
                        rateApp()
                    }

                    override fun later() {
                        finish()
                    }

                    override fun dislike() {
                        viewModel.dataManager.isRated = true
                        openFeedback(this@MainActivity)
                    }

                })
            else
                showDialogExit(object : YesNoCallback {
                    override fun yes() {
                        finish()
                    }

                    override fun no() {

                    }

                })
            return
        }
        super.onBackPressed()
    }


    /**
     * Runs getConfig after every successful unlock, so the config is fetched again each time.
     */
    override fun onAuthenticationSucceeded() {

        lockView?.isVisible = false
        content_main.visibility = View.VISIBLE
        setupWindow(false)
        LogUtil.debug("CheckToLoadLink", "onAuthenticationSucceeded")
        getConfig()
    }

    fun showSearchDialog() {

        // resetData runs after show, so each opening starts from reset data.
        dialogSearch?.apply {
            show()
            resetData()
        }
    }

    private fun initDialogSearch() {
        dialogSearch = DialogSearch(this, appListAdapter)
        // After each dismissal, if HomeFragment's current child in content_home is
        // ChooseAppFragment, its data is reloaded.
        dialogSearch?.setOnDismissListener {
            val mainFragment = supportFragmentManager.findFragmentById(R.id.navHostHome)
            if (mainFragment is HomeFragment) {
                val currFrag = currentFrag(mainFragment, R.id.content_home)
                if (currFrag is ChooseAppFragment) {
                    currFrag.reloadData()
                }
            }
        }
    }

    /**
     * Built on first use, in initDialogSearch, and shares viewModel.iconCache.
     */
    private val appListAdapter by lazy {
        AppListAdapter(
            this,
            viewModel.iconCache
        )
    }

    fun setAppList(allApp: MutableList<AppListModel.AppInfo>) {
        // Both appInfos and backUpApp are assigned from allApp.
        appListAdapter.apply {
            appInfos = allApp
            backUpApp = allApp

        }
    }

    fun showDialogTimeToPlay() {

        val arr = arrayOf<CharSequence>(
            "30s", "60s", "Never stop"
        )

        val builder = AlertDialog.Builder(this)
        builder.setTitle("Choose time to play")
        // Maps the stored seconds to a checked row: 30→0, 60→1, and anything else, including -1,
        // →2.
        val checkItem: Int = when (currTime) {
            30 -> 0
            60 -> 1
            else -> 2
        }

        // Picking a row updates currTime immediately. Only Select persists it; for example,
        // picking "60s" then Select stores 60, and reopening checks row 1.
        builder.setSingleChoiceItems(arr, checkItem) { _, which ->
            currTime = when (which) {
                0 -> 30
                1 -> 60
                else -> -1
            }
        }

        builder.setPositiveButton("Select") { _, _ ->
            prefs.edit().putInt("PREF_TIME_TO_PLAY", currTime).apply()
            // The audio settings screen is told to refresh only if it is the fragment currently in
            // navHostHome.
            val fragment = supportFragmentManager.findFragmentById(R.id.navHostHome)
            if (fragment is AudioSettingFragment) {
                fragment.updateTimeToStop()
            }
        }

        // Cancel discards the pick by reloading currTime from the saved value.
        builder.setNegativeButton("Cancel") { _, _ ->
            currTime = prefs.getInt("PREF_TIME_TO_PLAY", 30)
        }

        chooseTimeDialog = builder.create()
        chooseTimeDialog?.show()
    }

    override fun onForgotPasswordSuccess() {
        startActivity(RecoveryActivity::class.java)
    }

    companion object {
        const val REQ_FORGOT = 1122
        /**
         * Lives in the companion, so it is shared by every MainActivity instance. While it is
         * true, onStart skips showing the lock.
         */
        var SET_BACKGROUND = false
    }

    /**
     * Device-admin receiver whose onEnabled only logs that admin is active.
     */
    class UninstallProtectionReceiver : DeviceAdminReceiver() {
        override fun onEnabled(context: Context, intent: Intent) {
            super.onEnabled(context, intent)
            Log.i("ML-DeviceAdmin", "Device admin is now active!")
        }
    }


    /**
     * Holds the last parsed config. The dialog callbacks read it when the user taps, not when the
     * response arrives.
     */
    internal var responseSever: ResponseSever? = null

    private fun getConfig() {
        LogUtil.debug("CheckToLoadLink", "getConfig")
        // The activity is the request tag, cancelled in onDestroy. Caching is disabled, so each
        // unlock hits the network.
        AndroidNetworking.get(getString(R.string.link_sever))
            .setTag(this)
            .doNotCacheResponse()
            .getResponseOnlyFromNetwork()
            .build()
            .getAsJSONObject(object : JSONObjectRequestListener {
                override fun onResponse(response: JSONObject?) {
                    if (response != null) {
                        // Converts the JSONObject back to a string and maps it onto ResponseSever
                        // with a new Gson instance.
                        responseSever =
                            Gson().fromJson(
                                response.toString(),
                                ResponseSever::class.java
                            )
                        Log.d("responseSever", responseSever.toString())
                        // idDeveloper and intervalShowAds are stored only when present and
                        // different from the stored value. oldUser is stored whenever it is
                        // non-null, before the new-app check below uses it.
                        if (responseSever?.idDeveloper != null)
                            if (responseSever?.idDeveloper != viewModel.dataManager.idDeveloper)
                                responseSever?.idDeveloper?.let { viewModel.dataManager.idDeveloper = it }
                        if (responseSever?.intervalShowAds != null)
                            if (responseSever?.intervalShowAds != viewModel.dataManager.intervalShowAds)
                                responseSever?.intervalShowAds?.let { viewModel.dataManager.intervalShowAds = it }
                        responseSever?.oldUser?.let { viewModel.dataManager.oldUser = it }
                        if (responseSever?.linkNewApp != null)
                            // The new-app dialog appears only for a present, changed link and only
                            // when oldUser is true. The link is saved only in agree, so cancelling
                            // leaves it unsaved and the dialog returns on the next unlock.
                            if (responseSever?.linkNewApp != viewModel.dataManager.linkNewApp) {
                                if (viewModel.dataManager.oldUser)
                                    showDialogNewApp(
                                        this@MainActivity,
                                        responseSever?.titleNewApp!!,
                                        responseSever?.messageNewApp!!,
                                        responseSever?.linkImageNewApp!!,
                                        object : NewAppCallback {
                                            override fun agree() {
                                                viewModel.dataManager.linkNewApp =
                                                    responseSever?.linkNewApp!!
                                                val url = viewModel.dataManager.linkNewApp
                                                // A blank saved link is not opened.
                                                if (!url.isBlank())
                                                    this@MainActivity.goToLink(url)
                                            }

                                            override fun cancel() {
                                            }
                                        })
                            }
                        // Shown on every unlock whose response has the flag true. installNow opens
                        // linkAppReplace only when it is non-null.
                        if (responseSever?.showDialogRemoveApp == true)
                            showDialogRemoveApp(
                                this@MainActivity,
                                responseSever?.messageRemoveApp,
                                responseSever?.linkImageAppReplace,
                                responseSever?.titleRemoveApp,
                                object : RemoveAppCallback {
                                    override fun installNow() {
                                        val url = responseSever?.linkAppReplace
                                        if (url != null)
                                            this@MainActivity.goToLink(url)
                                    }

                                })
                    }
                }

                // Failures are only logged, so the stored values and responseSever keep their
                // previous contents.
                override fun onError(anError: ANError?) {
                    Log.d("responseSever", anError.toString())
                }
            })
    }
}
