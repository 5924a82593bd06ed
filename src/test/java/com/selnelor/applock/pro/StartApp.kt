package com.selnelor.applock.pro

import android.app.Activity
import android.content.Intent
import org.junit.Test
import org.robolectric.Robolectric

/**
 * The start command (see README): launches the manifest's launcher activity in Robolectric and
 * follows the screens it opens, printing each one's name and visible texts.
 */
class StartApp : AppTestBase() {
    @Test
    fun start() {
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        var activity: Activity = Robolectric.buildActivity(Class.forName(launcher.component!!.className) as Class<Activity>, launcher).setup().get()
        while (true) {
            idle()
            println("Screen: ${activity.javaClass.simpleName}")
            texts(activity).forEach { println("  $it") }
            val next: Intent = nextStarted() ?: break
            activity = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
        }
    }
}
