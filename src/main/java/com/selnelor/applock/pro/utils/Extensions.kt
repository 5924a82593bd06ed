/*
 * Top-level helpers that share no state: ImageView extensions that build Glide requests, a
 * Fragment action that opens the app's store page, a random pick from a list of native ads, and
 * theme selection from a stored mode. Most image loads use the application instance as the Glide
 * context. They differ mainly in crop mode, error image and the target size taken from the screen.
 */
package com.selnelor.applock.pro.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.widget.ImageView

import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.utils.UIHelper
import com.selnelor.applock.pro.AppLockProApplication
import com.selnelor.applock.pro.R

/**
 * Center-crops into a box as wide as the screen and 300 pixels high, cross-fades in, and shows the
 * round launcher icon on failure.
 */
fun ImageView.show(url: String) {
  val options: RequestOptions = RequestOptions()
      .error(R.mipmap.ic_launcher_round)
      .centerCrop()
  GlideApp.with(AppLockProApplication.instance).load(url)
      .apply(options)
      .transition(DrawableTransitionOptions.withCrossFade())
      .override(UIHelper.getScreenWidth(AppLockProApplication.instance), 300)
      .into(this)
}

fun ImageView.showPlaceHolder(holder: Drawable) {
  val options = RequestOptions()
      .placeholder(holder)
  Glide.with(this.context).load("")
      .apply(options)
      .into(this)
}

/**
 * Same request as show(String) but with centerInside, so the whole image fits the box uncropped.
 */
fun ImageView.showCenterInside(url: String) {
  val options: RequestOptions = RequestOptions()
      .error(R.mipmap.ic_launcher_round)
      .centerInside()
  GlideApp.with(AppLockProApplication.instance).load(url)
      .apply(options)
      .transition(DrawableTransitionOptions.withCrossFade())
      .override(UIHelper.getScreenWidth(AppLockProApplication.instance), 300)
      .into(this)
}

/**
 * Keeps memory caching on, shows srcError on failure and sizes to the full screen, with no
 * transition or crop.
 */
fun ImageView.showImageFromResource(url: Int, srcError: Int) {
  GlideApp.with(AppLockProApplication.instance).load(url)
      .skipMemoryCache(false).error(srcError)
      .override(
          UIHelper.getScreenWidth(AppLockProApplication.instance),
          UIHelper.getScreenHeight(AppLockProApplication.instance)
      )
      .into(this)
}

/**
 * Like showCenterInside, but the box is the full screen height instead of 300 pixels.
 */
fun ImageView.showCenterInsideFullHeight(url: String) {
  val options: RequestOptions = RequestOptions()
      .error(R.mipmap.ic_launcher_round)
      .centerInside()
  GlideApp.with(AppLockProApplication.instance).load(url)
      .apply(options)
      .transition(DrawableTransitionOptions.withCrossFade())
      .override(
          UIHelper.getScreenWidth(AppLockProApplication.instance),
          UIHelper.getScreenHeight(AppLockProApplication.instance)
      )
      .into(this)
}

/**
 * Has no override, so the size comes from Glide's defaults rather than from the screen.
 */
fun ImageView.show(url: Int) {
  val options: RequestOptions = RequestOptions()
      .error(R.mipmap.ic_launcher_round)
      .centerCrop()
  GlideApp.with(
      AppLockProApplication
          .instance
  ).load(url)
      .apply(options)
      .transition(DrawableTransitionOptions.withCrossFade())
      .into(this)
}

fun Fragment.rateApp() {
  // The market URI targets the store listing for this app's own package.
  val appPackageName = AppLockProApplication.instance.packageName
  try {
    startActivity(
        Intent(
            Intent.ACTION_VIEW,
            Uri.parse("market://details?id=$appPackageName")
        )
    )
  } catch (anfe: ActivityNotFoundException) {
    // no installed app can handle the market link
  }
}

fun getNativeAds(nativesAd: List<UnifiedNativeAd>): UnifiedNativeAd {
  try {
    // Index 0 to 4 inclusive; on a three-item list, index 3 throws and the catch returns the first
    // ad, which throws too if the list is empty.
    return nativesAd[(0..4).random()]
  } catch (e: Exception) {
    e.printStackTrace()
    return nativesAd[0]
  }
}


fun setThemeViaMode(context: Context) {
  // A stored mode equal to AppMode.Night's value applies AppTheme; any other value applies
  // DarkMode.
  if (ChangeModeHelper.getChangeMode(context) == AppMode.Night.value) {
    context.setTheme(R.style.AppTheme)
  } else {
    context.setTheme(R.style.DarkMode)
  }
}
