/*
 * Builds two modal, non-cancelable AlertDialogs from custom layouts with transparent window
 * backgrounds, so only the layout's own shape shows. Each one inflates its layout, shows the
 * dialog, fills the text and image views, then wires its buttons to a callback interface. The
 * new-app dialog always sets its fields and closes itself before calling cancel or agree. The
 * remove-app dialog sets only the fields whose arguments are not null, and its single button calls
 * installNow without dismissing it.
 */
package com.selnelor.applock.pro.utils.product.dialogsever

import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.selnelor.applock.pro.R
import com.selnelor.applock.pro.utils.product.callback.NewAppCallback
import com.selnelor.applock.pro.utils.product.callback.RemoveAppCallback
import com.selnelor.applock.pro.utils.product.show

fun showDialogNewApp(
    context: Context,
    title: String,
    description: String,
    imageNewApp: String,
    newAppCallback: NewAppCallback
) {
    // With a non-null root, inflate attaches the layout and returns that LinearLayout, so view is
    // the wrapper.
    val view = LayoutInflater.from(context).inflate(R.layout.dialog_new_app, LinearLayout(context))
    // show() installs the content, which lets findViewById on the dialog find the layout's views.
    val newAppDialog = AlertDialog.Builder(context).setView(view).show()
    newAppDialog.setCancelable(false)
    // Transparent window background hides the default dialog frame behind the layout.
    newAppDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    newAppDialog.findViewById<TextView>(R.id.txtTitle).setText(title)
    newAppDialog.findViewById<TextView>(R.id.txtMessage).setText(description)
    newAppDialog.findViewById<ImageView>(R.id.imgNewApp)
        .show(context, imageNewApp)

    //click
    view.findViewById<TextView>(R.id.btnCancel).setOnClickListener {
        newAppDialog.dismiss()
        newAppCallback.cancel()
    }
    view.findViewById<TextView>(R.id.btnAgree).setOnClickListener {
        newAppDialog.dismiss()
        newAppCallback.agree()
    }
}


fun showDialogRemoveApp(
    context: Context,
    message: String?,
    linkImageAppReplace: String?,
    titleRemoveApp: String?,
    removeAppCallback: RemoveAppCallback){

    val view = LayoutInflater.from(context).inflate(R.layout.dialog_remove_app, LinearLayout(context))
    val removeAppDialog = AlertDialog.Builder(context).setView(view).show()
    // A null argument leaves the layout's default text or image.
    if (message != null) {
        removeAppDialog.findViewById<TextView>(R.id.txtMessageRemove).setText(message)
    }
    if (linkImageAppReplace != null){
        removeAppDialog.findViewById<ImageView>(R.id.imgAppReplace).show(context, linkImageAppReplace)
    }
    if (titleRemoveApp != null){
        removeAppDialog.findViewById<TextView>(R.id.txtTitleRemoveApp).setText(titleRemoveApp)
    }

    // Back press and outside taps do not close it; only the callback can act.
    removeAppDialog.setCancelable(false)
    removeAppDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

    view.findViewById<TextView>(R.id.btnInstallNow).setOnClickListener {
        removeAppCallback.installNow()
    }

}
