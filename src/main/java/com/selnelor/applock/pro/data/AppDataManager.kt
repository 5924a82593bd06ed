/*
 * Implements DataManager by forwarding every PrefHelper call to the injected prefHelper.
 */
package com.selnelor.applock.pro.data

import com.selnelor.applock.pro.data.prefs.PrefHelper

class AppDataManager(private val prefHelper: PrefHelper) : DataManager, PrefHelper by prefHelper
