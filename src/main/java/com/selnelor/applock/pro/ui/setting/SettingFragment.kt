/*
 * Runs the settings screen of the lock app. It has two collapsible sections, switches backed by
 * shared preferences, and entries that open sub-screens by posting an EventNextMain on the event
 * bus. updateUI wires every listener first and only then sets the switches from stored values and
 * device state. Because a switch listener fires whenever setChecked changes its state, restoring a
 * switch can run its listener again. Three flows leave the screen for another activity: device
 * admin, overlay permission and the wallpaper picker. Each comes back through onActivityResult,
 * matched by the request codes in the companion, and MainActivity.SET_BACKGROUND is cleared one
 * second after any result arrives.
 */
package com.selnelor.applock.pro.ui.setting

import android.Manifest
import android.app.Activity
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.util.Base64
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.core.BaseFragment
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.utils.ext.hide
import com.utils.ext.log
import com.utils.ext.postNormal
import com.utils.ext.register
import com.utils.ext.show
import com.utils.ext.startActivity
import com.utils.ext.unregister
import com.selnelor.applock.pro.AppLockProApplication
import com.selnelor.applock.pro.R
import com.selnelor.applock.pro.ui.main.MainActivity
import com.selnelor.applock.pro.ui.setting.audio.AudioSettingFragment
import com.selnelor.applock.pro.ui.setting.locktype.LockingTypeFragment
import com.selnelor.applock.pro.ui.setting.security.SecuritySettingFragment
import com.selnelor.applock.pro.utils.AppMode
import com.selnelor.applock.pro.utils.ChangeModeHelper
import com.selnelor.applock.pro.utils.MLPreferences
import com.selnelor.applock.pro.utils.Util
import com.selnelor.applock.pro.utils.event.EventNextMain
import com.selnelor.applock.pro.utils.event.EventReloadUnlock
import com.selnelor.applock.pro.utils.hiddencamera.HiddenCameraUtils
import com.selnelor.applock.pro.utils.pathFileImageDefault
import com.selnelor.applock.pro.utils.product.admob.NativeUtils
import com.selnelor.applock.pro.utils.setCachedWallpaper
import com.selnelor.applock.pro.utils.widget.NativeTemplateStyle
import com.selnelor.applock.pro.utils.widget.TemplateView

import java.io.ByteArrayOutputStream
import java.io.IOException

import org.greenrobot.eventbus.Subscribe
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Events are received only between onStart and onStop, so a reload posted while the fragment is
 * stopped is missed, but updateUI calls reloadUnlock again when the screen is rebuilt.
 */
class SettingFragment : BaseFragment() {
    companion object {
        /**
         * Request codes that onActivityResult compares against. They must stay distinct so each
         * result reaches its own branch.
         */
        const val REQ_ADMIN = 1011
        const val REQ_OVERDRAW = 1012
        const val WALLPAPER_REQUEST_CODE = 1013
    }

    private val viewModel: SettingViewModel by viewModel()
    /**
     * Lazy, so context!! is read on first use, which must be after the fragment is attached. The
     * result is nullable, and each caller tests it with ?. and compares with true.
     */
    private val devicePolicyManager by lazy {
        ContextCompat.getSystemService(
                context!!,
                DevicePolicyManager::class.java
        )
    }
    private val nativeUtils: NativeUtils by inject()
    private val prefs by lazy {
        MLPreferences.getPreferences(context!!)
    }
    /**
     * Names the receiver that is passed both when asking for admin and when removing it, so both
     * calls refer to the same admin component.
     */
    private val deviceAdmin by lazy {
        ComponentName(
                context!!,
                MainActivity.UninstallProtectionReceiver::class.java
        )
    }

    override fun onStart() {
        super.onStart()
        // Subscribes this fragment so that reloadUnlockSetting can receive EventReloadUnlock.
        register(this)
    }

    override fun onStop() {
        // Unsubscribes before super.onStop, which mirrors the order used in onStart.
        unregister(this)
        super.onStop()
    }

    @Subscribe
    fun reloadUnlockSetting(eventReloadUnlock: EventReloadUnlock) {
        log(this, "reloadUnlockSetting")
        reloadUnlock()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_setting
    }

    /**
     * Listeners are attached before the switches are given their stored values. For example,
     * setting switchFinger from the preference fires its listener, which writes the same value
     * back.
     */
    override fun updateUI(savedInstanceState: Bundle?) {
        initMode()
        loadAdView()
        // Each header toggles its section. VISIBLE becomes GONE with the arrow at 0°, and anything
        // else becomes VISIBLE with the arrow at 180°, so a section that starts GONE opens on the
        // first tap.
        view?.findViewById<RelativeLayout>(R.id.itemSetting)?.setOnClickListener {
            if (view?.findViewById<LinearLayout>(R.id.lnSetting)?.visibility == View.VISIBLE) {
                view?.findViewById<LinearLayout>(R.id.lnSetting)?.visibility = View.GONE
                view?.findViewById<View>(R.id.viewSettings)?.visibility = View.GONE
                view?.findViewById<AppCompatImageView>(R.id.ivMoreSetting)?.rotation = 0f
            } else {
                view?.findViewById<LinearLayout>(R.id.lnSetting)?.visibility = View.VISIBLE
                view?.findViewById<View>(R.id.viewSettings)?.visibility = View.VISIBLE
                view?.findViewById<AppCompatImageView>(R.id.ivMoreSetting)?.rotation = 180f
            }
        }
        view?.findViewById<RelativeLayout>(R.id.itemGeneral)?.setOnClickListener {
            if (view?.findViewById<LinearLayout>(R.id.lnGeneral)?.visibility == View.VISIBLE) {
                view?.findViewById<LinearLayout>(R.id.lnGeneral)?.visibility = View.GONE
                view?.findViewById<View>(R.id.viewGeneral)?.visibility = View.GONE
                view?.findViewById<AppCompatImageView>(R.id.ivMoreGeneral)?.rotation = 0f
            } else {
                view?.findViewById<LinearLayout>(R.id.lnGeneral)?.visibility = View.VISIBLE
                view?.findViewById<View>(R.id.viewGeneral)?.visibility = View.VISIBLE
                view?.findViewById<AppCompatImageView>(R.id.ivMoreGeneral)?.rotation = 180f
            }
        }

        view?.findViewById<RelativeLayout>(R.id.rlUnlockSetting)?.setOnClickListener {
            // The screen is not opened here. The event carries the target fragment class, and
            // whichever subscriber handles EventNextMain shows it.
            postNormal(EventNextMain(LockingTypeFragment::class.java))
        }
        view?.findViewById<RelativeLayout>(R.id.rlAudio)?.setOnClickListener {
            postNormal(EventNextMain(AudioSettingFragment::class.java))
        }
        view?.findViewById<RelativeLayout>(R.id.rlSecurity)?.setOnClickListener {
            postNormal(EventNextMain(SecuritySettingFragment::class.java))
        }

        view?.findViewById<RelativeLayout>(R.id.rlLockUI)?.setOnClickListener {
            chooseLockingUI()
        }
        view?.findViewById<RelativeLayout>(R.id.rlTheme)?.setOnClickListener {
            selectTheme()
        }

        // Turning the switch on does not store anything yet. The preference becomes true only
        // after the permission and overlay checks pass, while turning it off stores false at once.
        view?.findViewById<SwitchCompat>(R.id.switchCapture)?.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                checkPermissionApp()
            } else {
                prefs.edit().putBoolean("PREF_CAPTURE_IMAGE", false).apply()
            }

        }

        // The preference holds the opposite of the switch. Checked means fingerprint is enabled,
        // so "disable_fingerprint" is stored as false.
        view?.findViewById<SwitchCompat>(R.id.switchFinger)?.setOnCheckedChangeListener { _, isChecked ->
            prefs.edit().putBoolean("disable_fingerprint", !isChecked).apply()
        }
        view?.findViewById<SwitchCompat>(R.id.switchAudio)?.setOnCheckedChangeListener { _, isChecked ->
            prefs.edit().putBoolean("PREF_PLAY_AUDIO", isChecked).apply()
        }

        // Switching on asks the user to grant device admin, unless it is already active, and the
        // outcome is read back in onActivityResult. Switching off removes the admin right away.
        view?.findViewById<SwitchCompat>(R.id.switchUninstall)?.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked && devicePolicyManager?.isAdminActive(deviceAdmin) != true) {
                // Set before leaving for the system admin screen and cleared by onActivityResult
                // after the result returns.
                MainActivity.SET_BACKGROUND = true
                log(this, "devicePolicyManager false")
                val intent = Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN)
                intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, deviceAdmin)
                startActivityForResult(intent, REQ_ADMIN)
            } else if (!isChecked) {
                log(this, "devicePolicyManager true")
                // Removes the admin at once. The switch is not re-read here, so it shows off even
                // before the removal takes effect.
                devicePolicyManager?.removeActiveAdmin(deviceAdmin)
            }
        }
        // Defaults for a fresh install: fingerprint on, because the missing key reads as false and
        // is inverted, and audio on.
        view?.findViewById<SwitchCompat>(R.id.switchFinger)?.isChecked =
                !prefs.getBoolean("disable_fingerprint", false)
        view?.findViewById<SwitchCompat>(R.id.switchAudio)?.isChecked =
                prefs.getBoolean("PREF_PLAY_AUDIO", true)
        // Sets the uninstall switch from the live admin state rather than from a preference, so it
        // shows an admin that was granted or removed outside the app.
        updateSettings()
        view?.findViewById<TextView>(R.id.tvDescCapture)?.text =
                getString(R.string.take_a_photo_of_intruders) + "\n" + pathFileImageDefault()

        view?.findViewById<Toolbar>(R.id.toolbar)?.setNavigationOnClickListener { onBackPressed() }
        initCaptureImage()
        reloadUnlock()
    }

    /**
     * If no native ad is held, the view is hidden and nothing else runs. Otherwise it is styled
     * with default template settings, given the next ad and shown.
     */
    private fun loadAdView() {
        if (nativeUtils.nativeAds.isEmpty()) {
            view?.findViewById<TemplateView>(R.id.adViewSetting)?.hide()
            return
        }
        val styles = NativeTemplateStyle.Builder()
                .build()
        val templateView = view?.findViewById<TemplateView>(R.id.adViewSetting)
        templateView?.setStyles(styles)
        view?.findViewById<TemplateView>(R.id.adViewSetting)?.setNativeAd(nativeUtils.getNextNativeAd())
        view?.findViewById<TemplateView>(R.id.adViewSetting)?.show()
    }

    /**
     * Only "pin" and "pattern" change the text. A missing key or any other value leaves
     * tvDescUnlock with whatever text it had before.
     */
    private fun reloadUnlock() {
        if (MLPreferences.getPreferences(context!!)
                .getString("locking_type", null) == "pin"
        ) {
            view?.findViewById<TextView>(R.id.tvDescUnlock)?.text =
                    AppLockProApplication.instance.getString(R.string.unlock_mode_pin)
        } else {
            if (MLPreferences.getPreferences(context!!)
                            .getString("locking_type", null) == "pattern"
            ) {
                view?.findViewById<TextView>(R.id.tvDescUnlock)?.text =
                        AppLockProApplication.instance.getString(R.string.unlock_mode_pattern)
            }
        }
    }

    private fun chooseLockingUI() {
        // The image picker is launched only when both storage permissions are granted. The chosen
        // image is handled in onActivityResult under WALLPAPER_REQUEST_CODE.
        Dexter.withActivity(activity)
                .withPermissions(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                )
                .withListener(object : MultiplePermissionsListener {
                    override fun onPermissionsChecked(report: MultiplePermissionsReport) { // check if all permissions are granted
                        if (report.areAllPermissionsGranted()) {
                            // Set before the picker is launched and cleared one second after the
                            // result is handled.
                            MainActivity.SET_BACKGROUND = true
                            val photoPicker =
                                    Intent(Intent.ACTION_GET_CONTENT)
                            photoPicker.type = "image/*"
                            startActivityForResult(
                                    photoPicker,
                                    WALLPAPER_REQUEST_CODE
                            )
                        } else {
                            toast("Permission denied")
                        }
                    }

                    override fun onPermissionRationaleShouldBeShown(
                            permissions: List<PermissionRequest>,
                            token: PermissionToken
                    ) {
                        // Lets the permission request continue without showing an explanation
                        // first.
                        token.continuePermissionRequest()
                    }
                }).check()
    }

    private fun checkPermissionApp() {
        // Runs when the capture switch is turned on. The permissions come first, then the overlay
        // check, and capture is saved as on only when both pass.
        Dexter.withActivity(activity)
                .withPermissions(
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                )
                .withListener(object : MultiplePermissionsListener {
                    override fun onPermissionsChecked(report: MultiplePermissionsReport) { // check if all permissions are granted
                        if (report.areAllPermissionsGranted()) {
                            // When the app cannot draw over other apps, the preference is not
                            // written here. The outcome is decided by the REQ_OVERDRAW branch of
                            // onActivityResult.
                            if (!HiddenCameraUtils.canOverDrawOtherApps(context)) {
                                showDialogGoToSettings()
                            } else {
                                prefs.edit().putBoolean("PREF_CAPTURE_IMAGE", true).apply()
                                updateCapture(true)

                            }
                        } else {
                            toast("Permission denied")
                            // Turns the switch back off so it does not stay on without the
                            // permissions it needs.
                            updateCapture(false)
                        }
                    }

                    override fun onPermissionRationaleShouldBeShown(
                            permissions: List<PermissionRequest>,
                            token: PermissionToken
                    ) {
                        token.continuePermissionRequest()
                    }
                }).check()

    }


    /**
     * The stored choice is trusted only when camera, both storage permissions and overlay are all
     * available. If any one is missing, the preference and the switch are both forced to false.
     */
    private fun initCaptureImage() {
        if (ActivityCompat.checkSelfPermission(
                        context!!,
                        Manifest.permission.CAMERA
                ) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
                        context!!,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
                        context!!,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED && HiddenCameraUtils.canOverDrawOtherApps(
                        context
                )
        ) {
            // Setting the switch to true fires its listener, which runs checkPermissionApp again.
            updateCapture(prefs.getBoolean("PREF_CAPTURE_IMAGE", false))
        } else {
            prefs.edit().putBoolean("PREF_CAPTURE_IMAGE", false).apply()
            view?.findViewById<SwitchCompat>(R.id.switchCapture)?.isChecked = false
        }
    }


    private fun showDialogGoToSettings() {
        // Below API 23 nothing is launched, so no REQ_OVERDRAW result arrives and the capture
        // preference is left unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return
        startActivityForResult(Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION), REQ_OVERDRAW)
    }

    private fun updateSettings() {
        // True only when the policy manager exists and reports this admin as active. A null
        // manager shows the switch as off.
        view?.findViewById<SwitchCompat>(R.id.switchUninstall)?.isChecked =
                devicePolicyManager?.isAdminActive(
                        deviceAdmin
                ) == true
    }

    private fun updateCapture(isCapture: Boolean) {
        // Changes only the switch. The preference is written by the callers.
        view?.findViewById<SwitchCompat>(R.id.switchCapture)?.isChecked = isCapture
    }

    /**
     * Every request code, including the ones not matched below, ends by scheduling SET_BACKGROUND
     * to be cleared.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        log(this, "onActivityResult")
        if (requestCode == REQ_ADMIN) {
            // The admin screen's result code is not used. The switch is simply re-read from the
            // policy manager, so a cancelled request turns it back off.
            updateSettings()
        } else if (requestCode == REQ_OVERDRAW) {
            // The overlay state is checked again after returning, because the user may or may not
            // have granted it, and the preference and switch are both set to match.
            if (HiddenCameraUtils.canOverDrawOtherApps(context)) {
                prefs.edit().putBoolean("PREF_CAPTURE_IMAGE", true).apply()
                updateCapture(true)
            } else {
                prefs.edit().putBoolean("PREF_CAPTURE_IMAGE", false).apply()
                updateCapture(false)
            }
        } else if (requestCode == WALLPAPER_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // A successful result that has no URI throws here, outside the try block below.
            val imageUri = data?.data ?: throw NullPointerException()
            try {
                // IOException and AssertionError from decoding leave the previous wallpaper
                // preferences as they were, because the writes below are skipped.
                val bitmap = Util.handleSamplingAndRotationBitmap(context, imageUri)
                convertBitmapToString(bitmap)
                setCachedWallpaper(null)
                // "custom" marks that the background should come from PREF_WALLPAPER, which
                // convertBitmapToString has just written.
                prefs.edit().putString("background", "custom").apply()
                toast("Change background successfully!")
            } catch (e: IOException) {
                toast("Something went wrong!")
                e.printStackTrace()
            } catch (e: AssertionError) {
                toast("Something went wrong!")
                e.printStackTrace()
            }
        }
        // After one second the flag goes back to false, whichever result came in.
        Handler().postDelayed({
            MainActivity.SET_BACKGROUND = false
        }, 1000)
    }

    /**
     * Saves the image in preferences as text. It is encoded as JPEG at quality 100 and then as
     * Base64 with DEFAULT flags, which puts line breaks into the stored string.
     */
    private fun convertBitmapToString(bitmap: Bitmap) {
        val byteArrayOutputStream = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream)
        prefs.edit().putString("PREF_WALLPAPER", Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT)).apply()
    }

    private fun selectTheme() {
        // Switches between only two modes: Night becomes Dark, and anything else becomes Night.
        // The label is set to match initMode for the new mode.
        if (ChangeModeHelper.getChangeMode(context) == AppMode.Night.value) {
            ChangeModeHelper.setChangeMode(context, AppMode.Dark.value)
            view?.findViewById<TextView>(R.id.tvMode)?.text = getString(R.string.dark_mode)
        } else {
            ChangeModeHelper.setChangeMode(context, AppMode.Night.value)
            view?.findViewById<TextView>(R.id.tvMode)?.text = getString(R.string.light_mode)
        }
        // MainActivity is started and this host is finished, so the new mode is applied on a fresh
        // start and not on the current views.
        startActivity(MainActivity::class.java)

        finish()
    }

    private fun initMode() {
        // Night mode shows the light_mode label, and every other stored value shows dark_mode,
        // which matches the labels selectTheme sets.
        if (ChangeModeHelper.getChangeMode(context) == AppMode.Night.value) {
            view?.findViewById<TextView>(R.id.tvMode)?.text = getString(R.string.light_mode)
        } else {
            view?.findViewById<TextView>(R.id.tvMode)?.text = getString(R.string.dark_mode)
        }
    }
}
