/*
 * Preloads a batch of AdMob unified native ads and hands them out in rotation. loadNativeAds
 * resets the cursor and the list, then builds an AdLoader that appends each ad it receives. When
 * the loader has stopped loading, after either a success or a failure, it clears every sticky
 * event and posts an EventLoadAd carrying the same list. getNextNativeAd then cycles through that
 * list, so it needs a load that has delivered at least one ad.
 */
package com.selnelor.applock.pro.utils.product.admob

import android.content.Context
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.utils.LogUtil
import com.utils.ext.postSticky
import com.utils.ext.removeAllStickyEvents
import com.selnelor.applock.pro.R
import com.selnelor.applock.pro.utils.AppConstant
import com.selnelor.applock.pro.utils.event.EventLoadAd

class NativeUtils(val context: Context) {
    var nativeAds = mutableListOf<UnifiedNativeAd>()
    private lateinit var adLoader: AdLoader
    /**
     * Index of the ad that getNextNativeAd returns next; it always wraps back to 0.
     */
    var pos = 0

    fun loadNativeAds() {
        pos = 0
        nativeAds.clear()
        LogUtil.debug("LoadNativeAds", "loadNativeAds in NativeUtils")
        adLoader = AdLoader.Builder(context, context.getString(R.string.id_admob_Native))
            .forUnifiedNativeAd { unifiedNativeAd ->
                nativeAds.add(unifiedNativeAd)
                // Checking isLoading makes the event fire once, after the whole batch of
                // COUNT_NATIVE_PRELOAD, instead of once per ad.
                if (!adLoader.isLoading) {
                    LogUtil.debug("LoadNativeAds", "loadNativeAds success in NativeUtils ${nativeAds.size}")
                    removeAllStickyEvents()
                    postSticky(EventLoadAd(nativeAds))
                }
            }
            .withAdListener(object : AdListener() {
                override fun onAdFailedToLoad(errorCode: Int) {
                    super.onAdFailedToLoad(errorCode)
                    if (!adLoader.isLoading) {
                        LogUtil.debug("LoadNativeAds", "in NativeUtils onAdFailedToLoad")
                        removeAllStickyEvents()
                        postSticky(EventLoadAd(nativeAds))
                    }
                }
            })
            .build()

        adLoader.loadAds(AdRequest.Builder().build(), AppConstant.COUNT_NATIVE_PRELOAD)
    }

    fun getNextNativeAd(): UnifiedNativeAd {
        // Returns the old index, then advances; with three ads and pos 2, index 2 is returned and
        // pos wraps to 0.
        val pos = this.pos
        LogUtil.debug("LoadNativeAds", "getNativeAds in NativeUtils pos = $pos")
        this.pos++
        if (this.pos >= nativeAds.size) {
            this.pos = 0
        }
        return nativeAds[pos]
    }
}
