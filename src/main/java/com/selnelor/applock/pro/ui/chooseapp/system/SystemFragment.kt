/*
 * Shows a list of apps in a RecyclerView through an AppListAdapter that borrows its icon cache
 * from SystemViewModel. Another component fills the list by calling updateData, and the rows are
 * rebound either by reloadData or by an EventLoadAd from the event bus while the fragment is
 * started.
 */
package com.selnelor.applock.pro.ui.chooseapp.system

import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import com.core.BaseFragment
import com.utils.ext.register
import com.utils.ext.unregister
import com.selnelor.applock.pro.R
import com.selnelor.applock.pro.data.model.AppListModel
import com.selnelor.applock.pro.ui.chooseapp.adapter.AppListAdapter
import com.selnelor.applock.pro.utils.event.EventLoadAd
import org.greenrobot.eventbus.Subscribe
import org.koin.androidx.viewmodel.ext.android.viewModel

class SystemFragment : BaseFragment() {
    private val viewModel by viewModel<SystemViewModel>()
    /**
     * Created lazily on first use, so it must first be touched while the fragment is attached, or
     * context!! throws.
     */
    private val appListAdapter by lazy { AppListAdapter(context!!, viewModel.iconCache) }


    override fun onStart() {
        super.onStart()
        // Because the fragment listens only between onStart and onStop, it misses any EventLoadAd
        // posted while it is stopped.
        register(this)
    }

    override fun onStop() {
        super.onStop()
        unregister(this)
    }

    @Subscribe
    fun onEventReloadAd(eventLoadAd: EventLoadAd) {
        appListAdapter.notifyDataSetChanged()
    }

    override fun updateUI(savedInstance: Bundle?) {
        // view!! means this must run after the fragment's view exists.
        val rcvApp = view!!.findViewById<RecyclerView>(R.id.rcvApp)
        rcvApp.setUpRcv(appListAdapter)
    }

    fun updateData(appInfos: List<AppListModel.AppInfo>) {
        appListAdapter.appInfos = appInfos
    }

    fun reloadData() {
        appListAdapter.notifyDataSetChanged()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_system
    }

}
