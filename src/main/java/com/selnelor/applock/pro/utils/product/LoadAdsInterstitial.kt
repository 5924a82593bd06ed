/*
 * Callbacks for an interstitial ad's load success, load failure and closing.
 */
package com.selnelor.applock.pro.utils.product

interface LoadAdsInterstitial {
    fun onLoadInterstitialSuccess()

    fun onLoadInterstitialFailed()

    fun onClosedInterstitial()
}
