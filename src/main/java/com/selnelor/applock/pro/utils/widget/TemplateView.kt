/*
 * A FrameLayout whose single TextView child is created and attached during construction, so
 * setNativeAd works as soon as the view exists. Each call to setNativeAd replaces the headline
 * text.
 */
package com.selnelor.applock.pro.utils.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView
import com.google.android.gms.ads.formats.UnifiedNativeAd

/** Shows a native ad's headline. */
class TemplateView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private val headline = TextView(context).also { addView(it) }
    private var styles: NativeTemplateStyle? = null

    fun setStyles(styles: NativeTemplateStyle) {
        this.styles = styles
    }

    fun setNativeAd(nativeAd: UnifiedNativeAd) {
        headline.text = nativeAd.headline
    }
}
