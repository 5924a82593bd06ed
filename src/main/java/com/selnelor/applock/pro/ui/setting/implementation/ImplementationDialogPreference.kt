/*
 * Defines a settings entry keyed "implementation" that opens a dialog showing a fixed layout with
 * a single dismiss button.
 */
package com.selnelor.applock.pro.ui.setting.implementation

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.View

import com.selnelor.applock.pro.R

import de.Maxr1998.modernpreferences.preferences.DialogPreference

class ImplementationDialogPreference : DialogPreference("implementation") {
    init {
        titleRes = R.string.ml_implementation
    }

    override fun createDialog(context: Context): Dialog =
        AlertDialog.Builder(context).setTitle(titleRes)
            .setView(View.inflate(context, R.layout.dialog_implementation, null))
            .setNegativeButton(android.R.string.ok, null).setOnDismissListener { requestRebind() }
            .create()
}
