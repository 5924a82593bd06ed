/*
 * Robolectric tests of the choose-app screen. Top-level helpers install fake packages through the
 * shadow package manager, poll until a condition holds, and start MainActivity with accessibility
 * already on. The tests cover the User tab's sorted list and hidden ad row, opening and ticking
 * apps into the apps store, the search dialog, which packages ChooseAppViewModel keeps and when
 * its scan runs, and where the adapter places its ad row.
 */
package com.selnelor.applock.pro

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.util.LruCache
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.selnelor.applock.pro.data.model.AppListModel
import com.selnelor.applock.pro.ui.chooseapp.ChooseAppFragment
import com.selnelor.applock.pro.ui.chooseapp.ChooseAppViewModel
import com.selnelor.applock.pro.ui.chooseapp.ComLockInfo
import com.selnelor.applock.pro.ui.chooseapp.adapter.AppListAdapter
import com.selnelor.applock.pro.ui.chooseapp.user.UserFragment
import com.selnelor.applock.pro.ui.main.MainActivity
import com.selnelor.applock.pro.utils.MLPreferences
import com.utils.SchedulerProvider
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * Installs a package labelled by nonLocalizedLabel. With a category, it also adds an activity
 * named pkg.Main answering ACTION_MAIN in that category. A null category leaves the package with
 * no activity at all.
 */
fun AppTestBase.install(pkg: String, label: String, system: Boolean = false, category: String? = Intent.CATEGORY_LAUNCHER) {
    val pm = shadowOf(app.packageManager)
    pm.installPackage(PackageInfo().apply {
        packageName = pkg
        // FLAG_SYSTEM is what places an app on the System tab rather than the User tab.
        applicationInfo = ApplicationInfo().apply { packageName = pkg; nonLocalizedLabel = label; flags = if (system) ApplicationInfo.FLAG_SYSTEM else 0 }
    })
    if (category == null) return
    val cn = ComponentName(pkg, "$pkg.Main")
    pm.addActivityIfNotPresent(cn)
    pm.addIntentFilterForActivity(cn, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(category) })
}

/**
 * Polls up to 200 times, calling idle and then sleeping 20 ms between checks, so it fails after
 * about 4 s. The sleep gives work on real background threads time to finish.
 */
fun AppTestBase.until(cond: () -> Boolean) {
    repeat(200) { if (cond()) return; idle(); Thread.sleep(20) }
    throw AssertionError("condition not met")
}

fun AppTestBase.startMain(): MainActivity {
    // Accessibility is switched on first so that MainActivity does not show its permission dialog.
    enableAccessibility()
    return Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }
}

/**
 * ChooseAppFragment sits in content_home inside the fragment hosted at navHostHome. The cast fails
 * if any other fragment is shown there.
 */
fun MainActivity.chooseApp() = supportFragmentManager.findFragmentById(R.id.navHostHome)!!
    .childFragmentManager.findFragmentById(R.id.content_home) as ChooseAppFragment

/** Tall screen, so every row of a list is laid out. */
@Config(qualifiers = "w400dp-h1400dp")
class AppListTest : AppTestBase() {
    /**
     * A getter, so each access reads the apps store afresh.
     */
    private val locked get() = MLPreferences.getPrefsApps(app)

    private fun installApps() {
        // Package order differs from name order; a case-sensitive sort would put "alpha" last.
        install("com.u.a", "Zeta"); install("com.u.b", "alpha"); install("com.u.c", "Mid"); install("com.u.d", "Beta")
        // A single system app, so the System tab reads (1).
        install("com.s.cam", "Camera", system = true)
    }

    /** The User tab's list once the apps have arrived. */
    private fun userList(act: MainActivity): RecyclerView {
        val choose = act.chooseApp()
        val tabs = choose.requireView().findViewById<TabLayout>(R.id.tabLayout)
        // The User tab's label gains its count only once loading finishes. Until then it reads
        // User App.
        until { tabs.getTabAt(1)!!.text != "User App" }
        assertEquals(listOf("System (1)", "User App (4)"), (0..1).map { tabs.getTabAt(it)!!.text.toString() })
        return choose.childFragmentManager.fragments.first { it is UserFragment }.requireView().findViewById(R.id.rcvApp)
    }

    /**
     * The row is a child index, which is valid because the tall screen lays out every row.
     */
    private fun RecyclerView.box(row: Int) = getChildAt(row).findViewById<CheckBox>(R.id.checkbox)

    @Test
    fun appListShowsSortedTabsWithHiddenAdRowOpensAndLocksApps() {
        installApps()
        val rv = userList(startMain())
        // Names are sorted without regard to case.
        assertEquals(listOf("alpha", "Beta", "Mid", "Zeta"), texts(rv))
        // With four apps, child 3 is the ad row, and its ad view stays hidden.
        assertEquals(View.GONE, rv.getChildAt(3).findViewById<View>(R.id.adView).visibility)

        // Clicking the icon of alpha, package com.u.b, launches that app.
        rv.getChildAt(0).findViewById<View>(R.id.icon).performClick()
        assertEquals("com.u.b", nextStarted()!!.component!!.packageName)

        // Child 4 is Zeta, package com.u.a, pushed down one place by the ad row. Ticking it writes
        // true under its package name.
        rv.box(4).performClick()
        assertTrue(locked.getBoolean("com.u.a", false))
        // A fresh MainActivity reads the ticks back from the store.
        val again = userList(startMain())
        assertTrue(again.box(4).isChecked)
        assertFalse(again.box(0).isChecked)
        again.box(4).performClick()
        assertFalse(locked.getBoolean("com.u.a", false))
    }

    @Test
    fun searchFiltersByNameTicksAndReloadsTabsOnClose() {
        installApps()
        val act = startMain()
        val rv = userList(act)
        act.chooseApp().requireView().findViewById<TextView>(R.id.tvSearch).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        val found = dialog.findViewById<RecyclerView>(R.id.rcvSearch)
        // Matching ignores case and looks for a substring, so ETA matches Beta and Zeta.
        dialog.findViewById<EditText>(R.id.edtSearch).setText("ETA")
        // Filter results arrive asynchronously, hence the wait.
        until { texts(found).size == 2 }
        // The order of the search results is not asserted, so the next step finds Zeta's row by
        // its text.
        assertEquals(listOf("Beta", "Zeta"), texts(found).sorted())

        (0..1).map { found.getChildAt(it) }.first { texts(it).contains("Zeta") }.findViewById<CheckBox>(R.id.checkbox).performClick()
        assertTrue(locked.getBoolean("com.u.a", false))
        // The main list keeps its old tick state while the dialog stays open.
        assertFalse(rv.box(4).isChecked)
        dialog.findViewById<View>(R.id.btnCloseSearch).performClick()
        idle()
        assertFalse(dialog.isShowing)
        // Closing the dialog reloads the tabs, so the tick now shows in the main list.
        assertTrue(rv.box(4).isChecked)
    }

    @Test
    fun listKeepsLaunchableAppsAndPackageInstallerOnly() {
        // Hidden has no launcher activity and is dropped. Installer has none either but is kept
        // because of its package name.
        install("com.u.visible", "Visible"); install("com.u.hidden", "Hidden", category = null)
        install("com.android.packageinstaller", "Installer", system = true, category = null)
        install("com.l.home", "Home", category = Intent.CATEGORY_HOME)
        // Home answers the home intent and also gets a launcher filter, yet it is left out, so
        // home-screen packages are excluded even when they are launchable.
        shadowOf(app.packageManager).addIntentFilterForActivity(ComponentName("com.l.home", "com.l.home.Main"),
            IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        // The first dependency is taken from the Koin graph that the test app sets up.
        val vm = ChooseAppViewModel(GlobalContext.get().get(), SchedulerProvider())
        var info: ComLockInfo? = null
        vm.appLists.subscribe { info = it }
        // The scan runs on the IO scheduler, not in the caller: an app installed after the call is listed.
        val io = TestScheduler()
        // Every Schedulers.io() call now returns the TestScheduler, so nothing scheduled on it
        // runs until triggerActions.
        RxJavaPlugins.setIoSchedulerHandler { io }
        try {
            vm.getApps()
            install("com.u.late", "Late")
            io.triggerActions()
            // Delivery on the main thread still needs idling, hence until.
            until { info != null }
        } finally {
            // The reset restores the real IO scheduler for later tests.
            RxJavaPlugins.reset()
        }
        assertEquals(listOf("Installer"), info!!.systemApp.map { it.name })
        // Late was installed after getApps and is still listed, so the scan ran only at
        // triggerActions. User apps come out sorted by name.
        assertEquals(listOf("Late", "Visible"), info!!.userApp.map { it.name })
        // allApp holds the packages of both tabs together.
        assertEquals(setOf("com.android.packageinstaller", "com.u.late", "com.u.visible"), info!!.allApp.map { it.packageName }.toSet())
    }

    @Test
    fun adRowSitsAtPosition3OnlyWithMoreThan3Apps() {
        // Five apps whose first constructor argument, 10 to 14, becomes each row's item id.
        val apps = (0..4).map {
            AppListModel.AppInfo(10 + it, ApplicationInfo().apply { packageName = "p$it"; nonLocalizedLabel = "App$it" }, app.packageManager)
        }
        val adapter = AppListAdapter(app, LruCache(10))
        val parent = RecyclerView(ContextThemeWrapper(app, R.style.AppTheme)).apply { layoutManager = LinearLayoutManager(context) }
        fun rows() = (0 until adapter.itemCount).map { adapter.getItemViewType(it) to adapter.getItemId(it) }
        fun bound(pos: Int) = adapter.createViewHolder(parent, adapter.getItemViewType(pos)).also { adapter.bindViewHolder(it, pos) }.itemView

        // An empty adapter has no rows, not even the ad row.
        assertEquals(0, adapter.itemCount)
        adapter.appInfos = apps.take(3)
        // Three apps give no ad row. View type 2 is an app row, and its id is the app's id.
        assertEquals(listOf(2 to 10L, 2 to 11L, 2 to 12L), rows())
        assertEquals("App2", bound(2).findViewById<TextView>(R.id.title).text.toString())

        adapter.appInfos = apps.take(4)
        // A fourth app adds the ad row too, so there are five rows.
        assertEquals(5, adapter.itemCount)
        adapter.appInfos = apps
        // The ad row has type 1 and id 999999 and sits at position 3. Later apps shift down one,
        // so position 4 shows App3.
        assertEquals(listOf(2 to 10L, 2 to 11L, 2 to 12L, 1 to 999999L, 2 to 13L, 2 to 14L), rows())
        assertEquals(View.GONE, bound(3).findViewById<View>(R.id.adView).visibility)
        assertEquals("App2", bound(2).findViewById<TextView>(R.id.title).text.toString())
        assertEquals("App3", bound(4).findViewById<TextView>(R.id.title).text.toString())
        assertEquals("App4", bound(5).findViewById<TextView>(R.id.title).text.toString())
    }
}
