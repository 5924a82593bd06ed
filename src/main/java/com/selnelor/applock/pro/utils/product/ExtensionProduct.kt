/*
 * Extension helpers for Android UI chores: rating and exit dialogs, Play Store and browser
 * launches, a feedback email filled with device details, Glide image loading and toasts. Both
 * dialogs dismiss themselves before calling their callback, so the callback starts with the dialog
 * already gone. Several helpers absorb failures. The store launches ignore a missing handler,
 * feedback logs the error, and openInBrowser reports the exception through toast. openInBrowser
 * relies on getResourceColor to tint the custom tab toolbar from the current theme.
 */
package com.selnelor.applock.pro.utils.product

import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.util.Log
import android.view.LayoutInflater
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.browser.customtabs.CustomTabsIntent
import androidx.fragment.app.Fragment
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.selnelor.applock.pro.R
import com.selnelor.applock.pro.utils.GlideApp
import com.selnelor.applock.pro.utils.product.callback.RateAppCallback
import com.selnelor.applock.pro.utils.product.callback.YesNoCallback
import java.util.Locale

fun Context.showDialogRateApp(rateAppCallback: RateAppCallback) {
    // Passing a fresh LinearLayout as root attaches the layout to it, so dialogView is that
    // wrapper, and findViewById below still reaches the buttons inside it.
    val dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_rate_app, LinearLayout(this))
    val rateDialog = AlertDialog.Builder(this)
        .setView(dialogView)
        .show()
    // show() has already returned the dialog, so cancelable is set while it is on screen. Being
    // cancelable lets the back key close it without calling any rateAppCallback method.
    rateDialog.setCancelable(true)
    // Clears the window background so only the inflated layout draws one.
    rateDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    dialogView.findViewById<TextView>(R.id.btnDislike)
        .setOnClickListener {
            // Dismiss comes before the callback, so anything the callback opens starts with this
            // dialog gone.
            rateDialog.dismiss()
            rateAppCallback.dislike()
        }
    dialogView.findViewById<TextView>(R.id.btnLike)
        .setOnClickListener {
            rateDialog.dismiss()
            rateAppCallback.like()
        }
    dialogView.findViewById<TextView>(R.id.btnLater)
        .setOnClickListener {
            rateDialog.dismiss()
            rateAppCallback.later()
        }
}

fun Activity.rateApp() {
    val uri = Uri.parse("market://details?id=" + applicationContext.packageName)
    val goToMarket = Intent(Intent.ACTION_VIEW, uri)
    try {
        startActivity(goToMarket)
    } catch (e: ActivityNotFoundException) {
    }
}

fun openFeedback(context: Context) {
    val intent = Intent(Intent.ACTION_SEND)
    // EXTRA_EMAIL takes an array of addresses, here just the single one from resources.
    intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(context.getString(R.string.email_feedback)))
    intent.putExtra(Intent.EXTRA_CC, "")
    try {
        val country = Locale.getDefault().country
        val language = Locale.getDefault().language
        // This lookup sits inside try, so a missing package info lands in the catch below and no
        // chooser appears.
        val versionName = context.packageManager.getPackageInfo(context.packageName, 0).versionName
        intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback for " + context.getString(R.string.app_name))
        intent.putExtra(
            Intent.EXTRA_TEXT,
            ("\n\n----------------------------------\n Device OS: Android \n Device OS version: " + Build.VERSION.RELEASE + "\n App Version: " + versionName
                    + "\n Device Brand: " + Build.BRAND + "\n Device Model: " + Build.MODEL + "\n Device Manufacturer: " + Build.MANUFACTURER
                    + "\n Country: " + country + "\n Language: " + language)
        )
        // The message/rfc822 type narrows the chooser to apps that declare email handling.
        intent.type = "message/rfc822"
        context.startActivity(Intent.createChooser(intent, "Choose an Email client :"))
    } catch (e: Exception) {
        Log.d("OpenFeedback", e.message)
    }
}

fun ImageView.show(context: Context, url: String?) {
    // If loading fails, the launcher icon is shown instead.
    val options = RequestOptions()
        .error(R.drawable.ic_launcher)
    GlideApp.with(context)
        .load(url)
        .apply(options)
        .transition(DrawableTransitionOptions.withCrossFade())
        .into(this)
}

fun Context.goToLink(link: String) {
    // A blank link or the literal text "null" only produces a toast. Anything else is parsed and
    // opened with ACTION_VIEW.
    if (link.isBlank() || link == "null") {
        toast("Invalid path")
    } else {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
    }
}

fun Context.openInBrowser(url: String) {
    try {
        val uri = Uri.parse(url)
        // The toolbar takes the theme's colorPrimary. Any exception from parsing or launching is
        // shown as a toast with its message.
        CustomTabsIntent.Builder()
            .setToolbarColor(getResourceColor(R.attr.colorPrimary))
            .build()
            .launchUrl(this, uri)
    } catch (e: Exception) {
        toast(e.message)
    }
}

fun Context.getResourceColor(resource: Int): Int {
    // Only one attribute is requested, so index 0 is that attribute. An unresolved attribute
    // yields the default 0, which is transparent. recycle must come after reading.
    val typedArray = obtainStyledAttributes(intArrayOf(resource))
    val color = typedArray.getColor(0, 0)
    typedArray.recycle()
    return color
}

fun Fragment.newApp(idDeveloper: String) {
    val uri = Uri.parse("market://search?q=pub:$idDeveloper")
    val goToMarket = Intent(Intent.ACTION_VIEW, uri)
    try {
        startActivity(goToMarket)
    } catch (e: ActivityNotFoundException) {
    }
}

fun Context.toast(text: String?, duration: Int = Toast.LENGTH_SHORT) {
    // A null text becomes an empty toast rather than being passed to makeText.
    Toast.makeText(this, text ?: "", duration).show()
}

fun Context.showDialogExit(yesNoCallback: YesNoCallback) {
    val dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_exit, LinearLayout(this))
    val exitDialog = AlertDialog.Builder(this)
        .setView(dialogView)
        .show()
    // Not cancelable, so back cannot close it and the user must pick Yes or No.
    exitDialog.setCancelable(false)
    exitDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    dialogView.findViewById<Button>(R.id.btnYes).setOnClickListener {
        exitDialog.dismiss()
        yesNoCallback.yes()
    }
    dialogView.findViewById<Button>(R.id.btnNo).setOnClickListener {
        exitDialog.dismiss()
        yesNoCallback.no()
    }
}
