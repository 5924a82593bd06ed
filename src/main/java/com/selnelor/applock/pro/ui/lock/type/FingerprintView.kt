package com.selnelor.applock.pro.ui.lock.type

import android.annotation.SuppressLint
import android.content.Context
import android.hardware.fingerprint.FingerprintManager
import android.os.Build
import android.os.CancellationSignal
import android.view.View
import androidx.annotation.RequiresApi
import androidx.appcompat.widget.AppCompatImageView
import com.selnelor.applock.pro.R

/**
 * A fingerprint icon that listens to the sensor while attached and while the lock view allows it;
 * a recognised finger unlocks. Hidden when the device has no sensor or no enrolled finger.
 */
@RequiresApi(Build.VERSION_CODES.M)
@Suppress("DEPRECATION")
@SuppressLint("MissingPermission", "ViewConstructor")
class FingerprintView(context: Context, private val lockView: LockView) : AppCompatImageView(context) {
    private val manager = context.getSystemService(FingerprintManager::class.java)
    private var cancellationSignal: CancellationSignal? = null

    init {
        setImageResource(R.drawable.ic_fingerprint)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val available = manager != null && manager.isHardwareDetected && manager.hasEnrolledFingerprints()
        visibility = if (available) View.VISIBLE else View.GONE
        if (available && lockView.allowFingerprint()) {
            val signal = CancellationSignal()
            cancellationSignal = signal
            manager.authenticate(null, signal, 0, object : FingerprintManager.AuthenticationCallback() {
                override fun onAuthenticationSucceeded(result: FingerprintManager.AuthenticationResult?) {
                    lockView.handleAuthenticationSuccess()
                }
            }, null)
        }
    }

    override fun onDetachedFromWindow() {
        cancelAuthentication()
        super.onDetachedFromWindow()
    }

    fun cancelAuthentication() {
        cancellationSignal?.cancel()
        cancellationSignal = null
    }
}
