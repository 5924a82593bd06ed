/*
 * Serves a temp JSON file through a local HTTP server from the configserver package and checks
 * what MainActivity does with the answer after an unlock. Fields present in the answer are copied
 * into the DataManager held by Koin, and the new-app and remove-app dialogs appear. Missing fields
 * and a stopped server leave stored values as they were. The answer arrives asynchronously, so
 * waitFor alternates main-looper idling with real sleeps until its condition holds.
 */
package com.selnelor.applock.pro

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.selnelor.applock.pro.data.DataManager
import com.selnelor.applock.pro.ui.lock.PinView
import com.selnelor.applock.pro.ui.main.MainActivity
import com.sun.net.httpserver.HttpServer
import configserver.ConfigServer
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** After an unlock, the main screen reads the config that link_sever points at (the stand-in server). */
class RemoteConfigTest : AppTestBase() {
    /**
     * Created when the test instance is built, so each test writes its own file.
     */
    private val file = File.createTempFile("config", ".json")
    private lateinit var server: HttpServer

    /** Started here, not in the constructor, so that a held port fails this test alone and Koin is still stopped. */
    @Before
    fun startServer() {
        // Each test starts its own server on the fixed port and stops it afterwards.
        server = ConfigServer.start(file.toPath(), ConfigServer.DEFAULT_PORT)
    }

    @After
    fun stopServer() {
        // Guards against a server that never started, so stopping cannot throw a second error.
        if (::server.isInitialized) server.stop(0)
    }

    /**
     * Resolved from Koin on every access, so it reaches the instance started by this test's
     * application.
     */
    private val data get() = GlobalContext.get().get<DataManager>()

    private fun unlockedMain(): MainActivity {
        setLock("pin", "1234")
        enableAccessibility()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The PIN is entered right away, which triggers the config fetch.
        type(find<PinView>(main.window.decorView)!!, "1234K")
        return main
    }

    /**
     * Gives up after 200 rounds, about 5 s of sleeping, without failing; the assertions that
     * follow report the failure.
     */
    private fun waitFor(done: () -> Boolean) {
        repeat(200) {
            idle()
            if (done()) return
            Thread.sleep(25)
        }
    }

    /**
     * single throws unless exactly one shown dialog holds a view with this id.
     */
    private fun dialogText(id: Int) = ShadowDialog.getShownDialogs().mapNotNull { it.findViewById<TextView>(id) }.single().text.toString()

    @Test
    fun unlockAppliesConfigAndShowsDialogs() {
        file.writeText("""{"idDeveloper":"New Dev","intervalShowAds":9,"oldUser":true,"linkNewApp":"https://example.com/app",
            "titleNewApp":"Try it","messageNewApp":"New","linkImageNewApp":"","showDialogRemoveApp":true,"titleRemoveApp":"Moving"}""")
        unlockedMain()
        // Waits on the developer id, then checks the other copied fields.
        waitFor { data.idDeveloper == "New Dev" }
        assertEquals(9, data.intervalShowAds)
        assertEquals("Try it", dialogText(R.id.txtTitle))
        assertEquals("Moving", dialogText(R.id.txtTitleRemoveApp))
        // Agreeing in the new-app dialog starts a view intent.
        ShadowDialog.getShownDialogs().mapNotNull { it.findViewById<View>(R.id.btnAgree) }.single().performClick()
        assertEquals("https://example.com/app", data.linkNewApp)
        assertEquals(Intent.ACTION_VIEW, nextStarted()!!.action)
    }

    /** Fields missing from the answer, and a server that is down, leave the stored values alone. */
    @Test
    fun missingFieldsAndDownServerKeepStoredValues() {
        // Set before the fetch, to prove that an answer without this field leaves it alone.
        data.idDeveloper = "Kept"
        file.writeText("""{"intervalShowAds":4}""")
        val main = unlockedMain()
        waitFor { data.intervalShowAds == 4 }
        assertEquals(4, data.intervalShowAds)
        assertEquals("Kept", data.idDeveloper)
        // No new-app dialog shows when its fields are missing.
        assertTrue(ShadowDialog.getShownDialogs().none { it.findViewById<View>(R.id.txtTitle) != null })

        server.stop(0)
        file.writeText("""{"intervalShowAds":7}""")
        // Calls the unlock callback directly to start another fetch against the stopped server.
        main.onAuthenticationSucceeded()
        // A condition that never holds makes the wait run its full length, giving a late answer
        // time to arrive.
        waitFor { false }
        assertEquals(4, data.intervalShowAds)
    }
}
