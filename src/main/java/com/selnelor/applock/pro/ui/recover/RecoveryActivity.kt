/*
 * Hosts the recovery flow in one container: it opens SecuritySettingFragment with a forgot-mode
 * flag, then swaps in whatever fragment each EventNextRecovery names. The event subscription lives
 * between onStart and onStop.
 */
package com.selnelor.applock.pro.ui.recover

import android.os.Bundle
import com.core.BaseActivity
import com.utils.ext.register
import com.utils.ext.unregister
import com.selnelor.applock.pro.R
import com.selnelor.applock.pro.ui.setting.security.SecuritySettingFragment
import com.selnelor.applock.pro.utils.event.EventNextRecovery
import org.greenrobot.eventbus.Subscribe

class RecoveryActivity : BaseActivity() {
    override fun onStart() {
        super.onStart()
        // Undone by unregister() in onStop, so the two calls must stay paired.
        register()
    }

    override fun onStop() {
        unregister()
        super.onStop()
    }

    override fun updateUI(savedInstanceState: Bundle?) {
        val bundle = Bundle()
        // Tells SecuritySettingFragment to run in its recovery mode.
        bundle.putBoolean("ISFOGOT_MODE",true)
        openFragment(
            R.id.container_recover,
            SecuritySettingFragment::class.java,bundle, true
        )
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_recovery
    }

    @Subscribe
    fun onEventNextRecovery(eventNextRecovery: EventNextRecovery) {
        openFragment(
            R.id.container_recover,
            eventNextRecovery.clazz,
            eventNextRecovery.bundle, eventNextRecovery.isAddToBackStack
        )
    }

    override fun onBackPressed() {
        // With one fragment left, back closes the activity instead of popping to an empty
        // container.
        if(supportFragmentManager.fragments.size==1){
            finish()
        }else{
            super.onBackPressed()
        }

    }
}
