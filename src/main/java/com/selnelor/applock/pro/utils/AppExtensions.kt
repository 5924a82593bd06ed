package com.selnelor.applock.pro.utils

import android.app.Activity
import android.content.Context
import android.content.res.TypedArray
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.os.Environment
import android.util.Base64
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.selnelor.applock.pro.AppLockProApplication
import java.io.File

/** Agrees with Util.shaHash, which stores the keys this is compared with. */
fun String.toSha256(): String = Util.shaHash(this)

fun Activity.hideIme() {
    val view = currentFocus ?: window.decorView
    (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        .hideSoftInputFromWindow(view.windowToken, 0)
}

@JvmName("hideImeOf")
fun hideIme(activity: Activity) = activity.hideIme()

/** The app's icon, or the system's default app icon when it is not installed. */
fun getApplicationIcon(context: Context, packageName: String): Drawable = try {
    context.packageManager.getApplicationIcon(packageName)
} catch (e: Exception) {
    context.packageManager.defaultActivityIcon
}

@Suppress("DEPRECATION")
fun View.isConnectedInternet(): Boolean {
    val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    return manager.activeNetworkInfo?.isConnected == true
}

private var cachedWallpaper: Drawable? = null

/** Drops (null) or sets the decoded lock-screen background, so the next apply decodes it again. */
fun setCachedWallpaper(drawable: Drawable?) {
    cachedWallpaper = drawable
}

/** Shows the image settings stored as Base64 behind view, when the background is "custom". */
fun applyCustomBackground(context: Context, view: View?) {
    val prefs = MLPreferences.getPreferences(context)
    if (view == null || prefs.getString("background", null) != "custom") return
    if (cachedWallpaper == null) {
        val bytes = Base64.decode(prefs.getString("PREF_WALLPAPER", "") ?: "", Base64.DEFAULT)
        val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size) ?: return
        setCachedWallpaper(BitmapDrawable(context.resources, bitmap))
    }
    view.background = cachedWallpaper
}

fun Context.withAttrs(attrs: IntArray, block: (TypedArray) -> Unit) {
    val typedArray = obtainStyledAttributes(attrs)
    try {
        block(typedArray)
    } finally {
        typedArray.recycle()
    }
}

/** Folder where CaptureService saves intruder photos. */
fun pathFileImageDefault(): String {
    val context = AppLockProApplication.instance
    val pictures = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: context.filesDir
    return File(pictures, "Intruders").absolutePath
}
