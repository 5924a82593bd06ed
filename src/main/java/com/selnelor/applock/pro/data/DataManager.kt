/*
 * Defines DataManager as PrefHelper alone, adding no members of its own.
 */
package com.selnelor.applock.pro.data

import com.selnelor.applock.pro.data.prefs.PrefHelper

interface DataManager : PrefHelper
