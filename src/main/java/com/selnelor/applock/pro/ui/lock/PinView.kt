package com.selnelor.applock.pro.ui.lock

import android.content.Context
import android.view.Gravity
import android.widget.Button
import android.widget.GridLayout
import com.selnelor.applock.pro.ui.lock.type.LockView

/**
 * A digit pad: each digit adds to the lock view's key, OK checks it and counts a failure. With
 * quick_unlock on, every digit is checked at once, and a mismatch then is not counted.
 */
class PinView(context: Context, private val lockView: LockView) : GridLayout(context) {
    init {
        columnCount = 3
        for (label in listOf("1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", "OK")) {
            val button = Button(context)
            button.text = label
            button.gravity = Gravity.CENTER
            button.isEnabled = label.isNotEmpty()
            button.setOnClickListener { if (label == "OK") submit() else press(label) }
            addView(button, LayoutParams(spec(UNDEFINED, 1f), spec(UNDEFINED, 1f)).apply { width = 0; height = 0 })
        }
    }

    private fun press(digit: String) {
        lockView.setKey(digit, true)
        lockView.appendToInput(digit)
        if (lockView.prefs.getBoolean("quick_unlock", false)) lockView.checkInput()
    }

    private fun submit() {
        if (!lockView.checkInput()) {
            lockView.setKey(null, false)
            lockView.handleFailedAttempt()
        }
    }
}
