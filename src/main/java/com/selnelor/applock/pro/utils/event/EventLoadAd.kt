/*
 * Wraps a mutable list of UnifiedNativeAd objects as one data value.
 */
package com.selnelor.applock.pro.utils.event

import com.google.android.gms.ads.formats.UnifiedNativeAd

data class EventLoadAd(val nativeAds: MutableList<UnifiedNativeAd>)
