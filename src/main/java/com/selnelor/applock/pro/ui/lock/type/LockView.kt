/*
 * Builds a lock screen that shows a pattern grid, a PIN pad, or a text or number password field,
 * chosen by the saved locking type for the target package. All entry methods feed one key buffer,
 * which is hashed with SHA-256 and compared with the stored per-app or global key. Failed attempts
 * are counted in shared preferences, and every fifth one starts a 59-second lockout. During a
 * lockout input is ignored and a countdown is shown. A success resets the counter and notifies the
 * hosting activity, which must implement AuthenticationSucceededListener and be the base of the
 * themed context. A native ad is loaded into the template view when the device is online.
 */
package com.selnelor.applock.pro.ui.lock.type

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Point
import android.os.Build
import android.os.CountDownTimer
import android.os.Handler
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.AppCompatEditText
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.utils.LogUtil
import com.utils.ext.hide
import com.utils.ext.show
import com.selnelor.applock.pro.AppLockProApplication
import com.selnelor.applock.pro.R
import com.selnelor.applock.pro.service.CaptureService
import com.selnelor.applock.pro.ui.action.tasker.TaskerHelper
import com.selnelor.applock.pro.ui.lock.PatternView
import com.selnelor.applock.pro.ui.lock.PinView
import com.selnelor.applock.pro.utils.AuthenticationSucceededListener
import com.selnelor.applock.pro.utils.MLPreferences
import com.selnelor.applock.pro.utils.Util
import com.selnelor.applock.pro.utils.getApplicationIcon
import com.selnelor.applock.pro.utils.hideIme
import com.selnelor.applock.pro.utils.isConnectedInternet
import com.selnelor.applock.pro.utils.lazyView
import com.selnelor.applock.pro.utils.toSha256
import com.selnelor.applock.pro.utils.widget.NativeTemplateStyle
import com.selnelor.applock.pro.utils.widget.TemplateView

class LockView : RelativeLayout, View.OnClickListener, View.OnLongClickListener {
    /**
     * Computed lazily from the activity's display on first use, and read only by isLandscape to
     * pick the PIN pad gravity and bottom margin.
     */
    private val screenSize: Point by lazy {
        Point().also {
            activity.windowManager.defaultDisplay.getSize(it)
        }
    }
    /**
     * Holds the raw, unhashed key as entered; a pattern is stored as its list's toString form. The
     * 10 is only an initial capacity, not a length limit.
     */
    private val currentKey = StringBuilder(10)
    private lateinit var inputText: TextView
    private lateinit var infoMessage: TextView
    private val fingerprintStub: FrameLayout by lazyView(R.id.fingerprint_stub)
    private var fingerprintView: FingerprintView? = null
    private var authenticationSucceededListener: AuthenticationSucceededListener
    private val activityName: String?
    val packageName: String
    private var templateView: TemplateView? = null

    val prefs: SharedPreferences
        get() = MLPreferences.getPreferences(context)

    /**
     * If the per-app preferences contain an entry for packageName, the hash is read from
     * "<packageName>_key", which can be null. Otherwise the global "key" is read, defaulting to an
     * empty string. For example, a package "com.x" with its own entry reads "com.x_key".
     */
    private val password: String?
        get() = if (MLPreferences.getPreferencesKeysPerApp(context).contains(packageName))
            MLPreferences.getPreferencesKeysPerApp(context).getString("${packageName}_key", null)
        else
            MLPreferences.getPreferencesKeys(context).getString("key", "")

    /**
     * Milliseconds left in the lockout, measured from the stored failure timestamp. For example, a
     * timestamp of 100000 with now at 130000 gives 100000 + 59000 - 130000 = 29000. With no
     * timestamp stored the result is negative, so there is no lockout.
     */
    private val timeLeft: Long
        get() = prefs.getLong("failed_attempts_timer", 0) + 59000 - System.currentTimeMillis()

    private val isTimeLeft: Boolean
        get() = timeLeft > 0

    /**
     * Unwraps the ContextThemeWrapper made by getThemedContext. The context passed to the
     * constructor must therefore be an AppCompatActivity, or this cast throws.
     */
    val activity: AppCompatActivity
        get() {
            return (context as ContextThemeWrapper).baseContext as AppCompatActivity
        }

    val isLandscape: Boolean
        get() = screenSize.x > screenSize.y

    constructor(context: Context, packageName: String, activityName: String) : this(context, null, 0, packageName, activityName)

    constructor(context: Context) : this(context, null)

    constructor(context: Context, fromHome: Boolean) : this(context, null, 0, null, null, fromHome)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : this(context, attrs, defStyleAttr, null, null)

    /**
     * The package name "master_switch_on" is mapped to this app's own package and gets the
     * master-switch title. Every other constructor delegates here.
     */
    constructor(ctx: Context, attrs: AttributeSet?, defStyleAttrs: Int, nullablePackageName: String?, activityName: String?, fromHome: Boolean = false) : super(getThemedContext(ctx), attrs, defStyleAttrs) {
        this.activityName = activityName
        this.packageName = if (nullablePackageName == null || nullablePackageName == "master_switch_on")
            context.applicationContext.packageName
        else nullablePackageName

        // The cast failure is rethrown with a message naming the activity class, so a wrong host
        // fails at construction time.
        try {
            authenticationSucceededListener = activity as AuthenticationSucceededListener
        } catch (e: ClassCastException) {
            throw RuntimeException("${activity.javaClass.simpleName} must implement AuthenticationSucceededListener to use this fragment", e)
        }

        val infoTitle: String
        if (nullablePackageName == "master_switch_on") {
            infoTitle = resources.getString(R.string.unlock_master_switch)
        } else {
            infoTitle = Util.getApplicationNameFromPackage(this.packageName, context)
        }

        // The per-app entry keyed by package name overrides the global "locking_type". An empty or
        // unknown value reaches the else branch below and throws.
        val lockingType = MLPreferences.getPreferencesKeysPerApp(context)
                .getString(this.packageName, prefs.getString("locking_type", ""))

        LayoutInflater.from(context).inflate(if (fromHome) R.layout.lock_view_home else R.layout.lock_view,
                this, true)

        val titleView = findViewById<TextView>(R.id.title_view)
        val ivMore = findViewById<ImageView>(R.id.ivMore)
        templateView = findViewById(R.id.my_template)
        // The menu icon only shows when a security question or email is saved, since its only item
        // is the forgotten-password action.
        if (isSetupFa()) ivMore.show() else ivMore.hide()
        ivMore.setOnClickListener { view ->
            showMenu(view)
        }
        val inputBar = findViewById<ViewGroup>(R.id.input_bar)
        inputText = findViewById(R.id.input_view)
        val deleteInput = findViewById<ImageButton>(R.id.delete_input)
        infoMessage = findViewById(R.id.message_area)
        val container = findViewById<FrameLayout>(R.id.container)

        // Runs after templateView is assigned, because the ad callbacks show, hide and fill it.
        loadAdmob()
        when (lockingType) {
            "pattern" -> {
                inputBar.visibility = View.GONE
                val patternSize = getDimension(R.dimen.container_size)
                val patternParams = FrameLayout.LayoutParams(patternSize, getDimension(R.dimen.container_size))
                patternParams.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
                container.addView(PatternView(context, this), patternParams)
            }
            "pin" -> {
                val pinSize = getDimension(R.dimen.container_size)
                val pinParams = FrameLayout.LayoutParams(pinSize, getDimension(R.dimen.container_size))
                // In landscape the pad is centred with no bottom margin. In portrait it sits at
                // the bottom, above a margin that depends on whether the home layout is used.
                pinParams.gravity = if (isLandscape) Gravity.CENTER else Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
                if (fromHome) {
                    pinParams.bottomMargin = if (isLandscape) 0 else getDimension(R.dimen._48dp)
                } else {
                    pinParams.bottomMargin = if (isLandscape) 0 else getDimension(R.dimen.fingerprint_margin)
                }

                container.addView(PinView(context, this), pinParams)
            }
            "pass_pin", "password" -> {
                // The inflated input view is replaced by an editable field. inputText is
                // reassigned, so later code such as forceFocus works on the new field.
                inputBar.removeAllViews()
                //replace existing edittext with one with new properties
                inputText = AppCompatEditText(context)
                inputText.id = R.id.input_view
                val layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT)
                layoutParams.weight = 1.0f
                inputText.layoutParams = layoutParams
                inputText.setSingleLine()
                inputText.inputType = (if (lockingType == "pass_pin") InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
                        else InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)
                inputText.setOnEditorActionListener(object : TextView.OnEditorActionListener {
                    override fun onEditorAction(view: TextView, actionId: Int, event: KeyEvent?): Boolean {
                        // Only the Done action is handled. A wrong key clears the field, shakes it
                        // and counts a failed attempt, while other actions go to default handling.
                        val handled = actionId == EditorInfo.IME_ACTION_DONE
                        if (handled) {
                            if (checkInput()) {
                                hideIme(activity)
                            } else {
                                setKey(null, false)
                                view.startAnimation(AnimationUtils.loadAnimation(inputText.context, R.anim.shake))
                                handleFailedAttempt()
                            }
                        }
                        return handled
                    }
                })
                inputText.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {

                    }

                    override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {

                    }

                    // Replaces the buffer with the whole field text on every change, so the buffer
                    // always mirrors the field. With quick_unlock on, each keystroke is checked,
                    // allowing unlock without pressing Done.
                    override fun afterTextChanged(editable: Editable) {
                        setKey(editable.toString(), false)
                        if (prefs.getBoolean("quick_unlock", false) && checkInput()) {
                            hideIme(activity)
                        }
                    }
                })
                inputBar.addView(inputText)
                val marginParams = inputBar.layoutParams as ViewGroup.MarginLayoutParams
                marginParams.setMargins(
                        (16f * context.resources.displayMetrics.density).toInt(), 0,
                        (16f * context.resources.displayMetrics.density).toInt(), 0)
                inputBar.layoutParams = marginParams
                // The fingerprint stub is moved from the root layout into the input bar, so the
                // fingerprint view sits beside the password field.
                removeView(fingerprintStub)
                inputBar.addView(fingerprintStub)
                activity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
            }
            else -> throw UnsupportedOperationException("LockView cannot be created without a locking type set")
        }

        if (prefs.getBoolean("hide_title_bar", false)) {
            titleView.visibility = View.GONE
        } else {
            titleView.text = infoTitle
            val applicationIcon = getApplicationIcon(titleView.context, this.packageName)
            applicationIcon.setBounds(0, 0, getDimension(R.dimen.title_icon_size), getDimension(R.dimen.title_icon_size))
            titleView.setCompoundDrawables(applicationIcon, null, null, null)
            titleView.setOnLongClickListener(this)
        }

        // Applies only to pattern and PIN. The read-only display is either hidden or cleared and
        // wired to the delete button, where a click deletes one character and a long click clears
        // the key.
        if (lockingType != "password" && lockingType != "pass_pin") {
            if (prefs.getBoolean("hide_input_bar", false)) {
                inputBar.visibility = View.GONE
            } else {
                inputText.text = ""
                deleteInput.setOnClickListener(this)
                deleteInput.setOnLongClickListener(this)
            }
        }

        // The fingerprint view is only created on API 23 or higher, and only when it is not
        // disabled in preferences.
        if (Build.VERSION.SDK_INT >= 23 && !prefs.getBoolean("disable_fingerprint", false)) {
            fingerprintView = FingerprintView(context, this)
            fingerprintStub.addView(fingerprintView)
        }
        // Resumes the countdown if a lockout from an earlier screen is still running, since the
        // timestamp is persisted.
        if (isTimeLeft) startTimer()
    }

    /**
     * When offline the ad area is hidden without making a request. When online, the ad area
     * becomes visible only after a native ad has loaded, and it is hidden again if loading fails.
     */
    private fun loadAdmob() {
        LogUtil.debug("LoadNativeAds", "loadNativeAds in LockView")
        if (!isConnectedInternet()) {
            templateView?.hide()
            return
        }
        val adLoader = AdLoader.Builder(activity, activity.getString(R.string.id_admob_Native))
                .forUnifiedNativeAd { ad ->
                    val styles = NativeTemplateStyle.Builder().build()
                    templateView?.setStyles(styles)
                    templateView?.setNativeAd(ad)
                }
                .withAdListener(object : AdListener() {
                    override fun onAdFailedToLoad(errorCode: Int) {
                        super.onAdFailedToLoad(errorCode)
                        templateView?.hide()
                    }

                    override fun onAdLoaded() {
                        super.onAdLoaded()
                        templateView?.show()
                    }
                })
                .build()
        adLoader.loadAd(AdRequest.Builder().build())
    }

    /**
     * Returns true when either a security question or a security email is non-empty.
     */
    private fun isSetupFa(): Boolean {
        val securityQuestion = prefs.getString("PREF_SECURITY_QUESTION", "")
        val securityEmail = prefs.getString("PREF_SECURITY_EMAIL", "")
        return (!securityQuestion.isNullOrEmpty() || !securityEmail.isNullOrEmpty())
    }

    fun forceFocus() {
        inputText.requestFocus()
    }

    /**
     * Changes only the visible text, not the key buffer, and is ignored during a lockout.
     */
    fun appendToInput(value: String) {
        if (isTimeLeft) return
        inputText.append(value)
    }

    /**
     * Ignored during a lockout, and any visible message is cleared. A null value empties both the
     * buffer and the display. Otherwise the value replaces the buffer, or is added to it when
     * append is true. For example, with a buffer of "12", ("3", true) gives "123" and ("3", false)
     * gives "3".
     */
    fun setKey(value: String?, append: Boolean) {
        if (isTimeLeft) return
        infoMessage.text = ""
        if (value == null) {
            currentKey.setLength(0)
            inputText.text = ""
        } else {
            if (!append) {
                currentKey.setLength(0)
            }
            currentKey.append(value)
        }
    }

    /**
     * The pattern's toString becomes the key. On a mismatch, the view is marked wrong and the
     * failure is counted.
     */
    fun setPattern(pattern: List<*>, patternView: PatternView) {
        setKey(pattern.toString(), false)
        if (!checkInput()) {
            patternView.setWrong()
            handleFailedAttempt()
        }
    }

    /**
     * Returns true if the key entered by the user matches the saved password
     * or no password is saved
     *
     * @return true - key accepted
     */
    fun checkInput(): Boolean {
        // The hash is compared only when no lockout is running. An empty stored key is accepted
        // regardless of the lockout or the input.
        if (!isTimeLeft && currentKey.toString().toSha256() == password) {
            handleAuthenticationSuccess()
            return true
        } else if (password!!.isEmpty()) {
            handleAuthenticationSuccess()
            return true
        }
        return false

    }

    /**
     * Resets the failure counter, notifies the host, stops any alarm ringtone, cancels the
     * fingerprint listener and reports success to Tasker. Clearing the key is posted, so it runs
     * after the current call returns, for example after the TextWatcher that triggered the check
     * finishes.
     */
    fun handleAuthenticationSuccess() {
        prefs.edit().putInt("failed_attempts_counter", 0).apply()
        hideIme(activity)
        authenticationSucceededListener.onAuthenticationSucceeded()
        AppLockProApplication.instance.stopRingtone()
        fingerprintView?.cancelAuthentication()
        TaskerHelper.sendQueryRequest(activity, true, packageName)
        post { setKey(null, false) }
    }

    /**
     * Returns at once during a lockout, so attempts made then are not counted. The counter is
     * never reset here, so lockouts come at totals of 5, 10, 15 and so on. For example, a stored 4
     * becomes 5 and starts a lockout, while a stored 5 becomes 6 and does not. Every counted
     * failure is reported to Tasker.
     */
    fun handleFailedAttempt() {
        if (isTimeLeft) return

        //Show message and increment counter
        infoMessage.setText(R.string.message_wrong_password)
        val failedAttemptsCounter = prefs.getInt("failed_attempts_counter", 0)
        prefs.edit().putInt("failed_attempts_counter", failedAttemptsCounter + 1).apply()
        if ((failedAttemptsCounter + 1) % MAX_ATTEMPTS == 0) {
            captureImageUser()
            setKey(null, false)
            fingerprintView?.cancelAuthentication()
            //Save TimeStamp to Persistent Storage and start timer
            prefs.edit().putLong("failed_attempts_timer", System.currentTimeMillis()).apply()
            startTimer()
        }
        TaskerHelper.sendQueryRequest(activity, false, packageName)
    }

    /**
     * Audio is on by default. The ringtone stops after PREF_TIME_TO_PLAY seconds (default 30, so
     * 30000 ms), or plays until stopped elsewhere when the value is -1. The capture service is
     * started only when PREF_CAPTURE_IMAGE is set.
     */
    private fun captureImageUser() {
        if (prefs.getBoolean("PREF_PLAY_AUDIO", true)) {
            val pathAudio = prefs.getString("PREF_PATH_AUDIO", "")
            AppLockProApplication.instance.playRingtone(pathAudio ?: "")
            val secondPlaying = prefs.getInt("PREF_TIME_TO_PLAY", 30)
            if (secondPlaying != -1) {
                Handler().postDelayed({
                    AppLockProApplication.instance.stopRingtone()
                }, secondPlaying * 1000L)
            }
        }
        if (prefs.getBoolean("PREF_CAPTURE_IMAGE", false)) {
            activity.startService(Intent(context, CaptureService::class.java))
        }
    }

    /**
     * Starts the timer using the old timestamp
     */
    private fun startTimer() {
        // Counts down from the current timeLeft with 200 ms ticks, showing whole seconds rounded
        // up. For example, 4300 ms left shows 4300 / 1000 + 1 = 5.
        object : CountDownTimer(timeLeft, 200) {
            override fun onTick(millisUntilFinished: Long) {
                infoMessage.text = resources.getString(R.string.message_try_again_in_seconds, millisUntilFinished / 1000 + 1)
            }

            override fun onFinish() {
                infoMessage.text = ""
            }
        }.start()
    }

    /**
     * Because the counter is only reset on success, fingerprint stays refused after the first
     * lockout, even once it ends, until the user unlocks another way.
     */
    fun allowFingerprint(): Boolean {
        return !isTimeLeft && prefs.getInt("failed_attempts_counter", 0) < MAX_ATTEMPTS
    }

    /**
     * Removes the last character from the buffer and from the display. Nothing changes when the
     * buffer is already empty.
     */
    override fun onClick(view: View) {
        if (view.id == R.id.delete_input) {
            if (currentKey.length > 0) {
                currentKey.deleteCharAt(currentKey.length - 1)

                //Remove last character from display
                if (inputText.text.isNotEmpty()) {
                    inputText.text = inputText.text.subSequence(0, inputText.text.length - 1)
                }
            }
        }
    }

    /**
     * A long click on the title shows the protected activity's name. A long click on the delete
     * button clears the whole key. Returning true consumes the event.
     */
    override fun onLongClick(view: View): Boolean {

        if (view.id == R.id.title_view) {
            Toast.makeText(context, activityName, Toast.LENGTH_SHORT).show()
        } else {
            setKey(null, false)
        }

        return true
    }

    private fun getDimension(id: Int): Int {
        return resources.getDimensionPixelSize(id)
    }

    companion object {
        /**
         * Lives in the companion because it is needed in the super call, before the instance
         * exists. When invert_color is set, the light AppTheme is used; otherwise the dark theme
         * is used.
         */
        fun getThemedContext(baseContext: Context): ContextThemeWrapper {
            return ContextThemeWrapper(baseContext, if (MLPreferences.getPreferences(baseContext).getBoolean("invert_color", false))
                R.style.AppTheme
            else
                R.style.AppTheme_Dark)
        }

        /**
         * Number of failures between lockouts, and the counter limit checked by allowFingerprint.
         */
        private const val MAX_ATTEMPTS = 5
    }

    /**
     * Shows the forgotten-password menu as a dropdown under the icon. Being focusable and
     * touchable outside, it is dismissed by a tap outside or by choosing the item.
     */
    private fun showMenu(anchorView: View) {
        val popup = PopupWindow(context)
        val layout = activity.layoutInflater.inflate(R.layout.popup_content, LinearLayout(context))
        popup.contentView = layout
        val tvForgotPass = layout.findViewById<TextView>(R.id.tvForgotPass)
        tvForgotPass.setOnClickListener {
            popup.dismiss()
            forgotPass()
        }
        popup.isOutsideTouchable = true
        popup.isFocusable = true
        popup.setBackgroundDrawable(null)
        popup.showAsDropDown(anchorView)
    }

    /**
     * Hands the forgotten-password flow to the hosting activity through the listener.
     */
    private fun forgotPass() {
        authenticationSucceededListener.onForgotPasswordSuccess()
    }

}
