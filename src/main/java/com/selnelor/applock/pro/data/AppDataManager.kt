package com.selnelor.applock.pro.data

import com.selnelor.applock.pro.data.prefs.PrefHelper

/**
 * Pure pass-through to PrefHelper with no caching, validation or defaults of its own, so every
 * stored value and default comes from the injected helper.
 */
class AppDataManager(private val prefHelper: PrefHelper) : DataManager {
    override fun setNumberOpenApp(numberOpenApp: Int) {
        prefHelper.setNumberOpenApp(numberOpenApp)
    }

    override fun getNumberOpenApp(): Int {
        return prefHelper.getNumberOpenApp()
    }

    override fun setValueToRate(value: Int) {
        prefHelper.setValueToRate(value)
    }

    override fun getValueToRate(): Int {
        return prefHelper.getValueToRate()
    }

    override fun setIdDeveloper(idDeveloper: String) {
        prefHelper.setIdDeveloper(idDeveloper)
    }

    override fun getIdDeveloper(): String {
        return prefHelper.getIdDeveloper()
    }

    override fun setIntervalShowAds(interval: Int) {
        prefHelper.setIntervalShowAds(interval)
    }

    override fun getIntervalShowAds(): Int {
        return prefHelper.getIntervalShowAds()
    }

    override fun setLinkNewApp(linkNewApp: String) {
        prefHelper.setLinkNewApp(linkNewApp)
    }

    override fun getLinkNewApp(): String {
        return prefHelper.getLinkNewApp()
    }

    override fun setIsRated(isRated: Boolean) {
        prefHelper.setIsRated(isRated)
    }

    override fun getIsRated(): Boolean {
        return prefHelper.getIsRated()
    }

    override fun setOldUser(oldUser: Boolean) {
        prefHelper.setOldUser(oldUser)
    }

    override fun getOldUser(): Boolean {
        return prefHelper.getOldUser()
    }
}
