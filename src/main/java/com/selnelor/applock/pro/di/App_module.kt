/*
 * Registers app-wide singletons with Koin, and each get() resolves another dependency from the
 * same container.
 */
package com.selnelor.applock.pro.di

import com.google.gson.GsonBuilder
import com.utils.SchedulerProvider
import com.selnelor.applock.pro.R
import com.selnelor.applock.pro.data.AppDataManager
import com.selnelor.applock.pro.data.DataManager
import com.selnelor.applock.pro.data.prefs.AppPrefHelper
import com.selnelor.applock.pro.data.prefs.PrefHelper
import com.selnelor.applock.pro.utils.product.admob.NativeUtils
import org.koin.dsl.module
import uk.co.chrisjenx.calligraphy.CalligraphyConfig

val appModule = module {

    single { SchedulerProvider() }

    // Pulls a Context and the Gson single below; the file name "AppLock" locates stored settings,
    // so renaming it makes existing values unreadable.
    single<PrefHelper> { AppPrefHelper(get(), "AppLock", get()) }

    single<DataManager> { AppDataManager(get()) }

    single {
        // Fields without @Expose are skipped when serializing and parsing.
        GsonBuilder().excludeFieldsWithoutExposeAnnotation()
            .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'X'")
            .create()
    }

    single {
        CalligraphyConfig.Builder()
            .setDefaultFontPath("fonts/segui/seguisb_regular.ttf")
            .setFontAttrId(R.attr.fontPath)
            .build()
    }

    single { NativeUtils(get()) }

}

val antitheftModule = listOf(appModule, viewModule)
