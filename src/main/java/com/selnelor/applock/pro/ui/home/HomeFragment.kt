/*
 * Hosts the home screen: a navigation drawer with a left menu, and a content area that first shows
 * the app chooser. A menu click only records its position and closes the drawer. The action runs
 * later, in onDrawerClosed, and only when isDrawerSelected was set; the flag is then cleared.
 * Between onStart and onStop the fragment is registered on the event bus, so EventNextHome events
 * replace what content_home shows.
 */
package com.selnelor.applock.pro.ui.home

import android.os.Bundle
import android.os.Handler
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.core.BaseFragment
import com.utils.ext.currentFrag
import com.utils.ext.postNormal
import com.utils.ext.register
import com.utils.ext.unregister
import com.selnelor.applock.pro.R
import com.selnelor.applock.pro.ui.chooseapp.ChooseAppFragment
import com.selnelor.applock.pro.ui.left.LeftFragment
import com.selnelor.applock.pro.ui.setting.SettingFragment
import com.selnelor.applock.pro.utils.event.EventNextHome
import com.selnelor.applock.pro.utils.event.EventNextMain
import com.selnelor.applock.pro.utils.product.newApp
import com.selnelor.applock.pro.utils.product.openInBrowser
import org.greenrobot.eventbus.Subscribe
import org.koin.androidx.viewmodel.ext.android.getViewModel

class HomeFragment : BaseFragment() {

    /**
     * Resolved through Koin on first use, which is in updateUI.
     */
    private val viewModel by lazy { getViewModel<HomeViewModel>() }
    /**
     * Index of the last clicked left-menu item. It stays -1 until a click, and -1 matches no
     * branch in handleSelectedDrawer.
     */
    private var currPos: Int = -1
    /**
     * Set only by a menu click, so closing the drawer by swipe or back runs no action.
     */
    private var isDrawerSelected: Boolean = false

    override fun getLayoutId(): Int = R.layout.fragment_home

    /**
     * Registration is paired with unregister in onStop, so events reach the fragment only while it
     * is started.
     */
    override fun onStart() {
        super.onStart()
        register(this)
    }

    override fun onStop() {
        unregister(this)
        super.onStop()
    }

    @Subscribe
    fun onEventNextHome(eventNextHome: EventNextHome) {
        // Posting queues the fragment transaction as a later message on the calling thread's
        // looper instead of running it inside event delivery.
        Handler().post { openFragment(R.id.content_home, eventNextHome.clazz, eventNextHome.bundle, eventNextHome.isAddToBackStack) }
    }

    override fun updateUI(savedInstanceState: Bundle?) {
        // Runs each time updateUI runs, and always adds the chooser to the back stack; view!!
        // requires the view to exist already.
        Handler().post { openFragment(R.id.content_home, ChooseAppFragment::class.java, null, true) }
        setUpLeftMenu()
        setUpRcv(view!!.findViewById(R.id.rcvImplementation), viewModel.preferencesAdapter)
    }

    /**
     * Goes from navHostHome in the activity's manager to content_home inside it. Only a
     * ChooseAppFragment receives the search; a null link or any other fragment type does nothing.
     */
    private fun query(query: String) {
        val childFragment = activity?.supportFragmentManager
                ?.findFragmentById(R.id.navHostHome)
                ?.childFragmentManager
                ?.findFragmentById(R.id.content_home)

        when (childFragment) {
            is ChooseAppFragment -> {
                childFragment.searchApp(query)
            }
        }
    }

    private fun setUpLeftMenu() {
        (childFragmentManager.findFragmentById(R.id.left_menu) as LeftFragment?)?.run {
            this@HomeFragment.view!!.findViewById<DrawerLayout>(R.id.drawerView).addDrawerListener(object : DrawerLayout.DrawerListener {
                override fun onDrawerStateChanged(newState: Int) {
                }

                override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
                }

                override fun onDrawerOpened(drawerView: View) {

                }

                override fun onDrawerClosed(drawerView: View) {
                    // Closing finishes before the chosen screen opens; clearing the flag
                    // afterwards stops a later close from repeating the action.
                    if (isDrawerSelected) {
                        handleSelectedDrawer()
                        isDrawerSelected = false
                    }
                }
            })
            onLeftMenuListener = (object : LeftFragment.OnLeftMenuListener {

                // Stores the choice and starts closing; onDrawerClosed then performs it.
                override fun onLeftMenuClick(position: Int) {
                    isDrawerSelected = true
                    currPos = position
                    hideDrawer()
                }
            })
        }

        view!!.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { showDrawer() }
    }

    /**
     * Positions map as follows: 0 opens the chooser, 1 sends SettingFragment to the main screen, 2
     * calls newApp with the developer id, and 3 opens a link from resources in a browser. Any
     * other value does nothing.
     */
    private fun handleSelectedDrawer() {
        when (currPos) {
            0 -> {
                // The chooser is already showing, so nothing is opened.
                if (currentFrag(this, R.id.content_home) is ChooseAppFragment) return
                var isDuplicated = false

                (0 until childFragmentManager.backStackEntryCount).forEach {
                    if (childFragmentManager.getBackStackEntryAt(it).name == ChooseAppFragment::class.java.simpleName) {
                        isDuplicated = true
                    }
                }

                onEventNextHome(EventNextHome(ChooseAppFragment::class.java, !isDuplicated))
            }
            1 -> {
                postNormal(EventNextMain(SettingFragment::class.java))
            }
            2 -> {
                newApp(viewModel.dataManager.idDeveloper)
            }
            3 -> {
                activity?.openInBrowser(getString(R.string.link_police))
            }
        }
    }

    private fun hideDrawer() {

        view!!.findViewById<DrawerLayout>(R.id.drawerView).apply {
            // closeDrawer is called only when the start drawer is open.
            if (isDrawerOpen(GravityCompat.START))
                closeDrawer(GravityCompat.START)

        }
    }

    private fun showDrawer() {
        view!!.findViewById<DrawerLayout>(R.id.drawerView).openDrawer(GravityCompat.START)
    }

    private fun lockDrawer() {
        // LOCKED_CLOSED keeps the drawer shut and blocks opening it by swipe.
        view!!.findViewById<DrawerLayout>(R.id.drawerView).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
    }

    private fun unlockDrawer() {
        view!!.findViewById<DrawerLayout>(R.id.drawerView).setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
    }

}
