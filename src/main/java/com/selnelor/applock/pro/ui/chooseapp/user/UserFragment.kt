/*
 * Lists user apps in a RecyclerView through an AppListAdapter that shares UserViewModel's icon
 * cache. Another component supplies the list via updateData, and all rows are rebound on
 * reloadData or when an EventLoadAd arrives on the event bus while the fragment is started.
 */
package com.selnelor.applock.pro.ui.chooseapp.user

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

class UserFragment : BaseFragment() {
    private val viewModel by viewModel<UserViewModel>()
    /**
     * Lazily built, so the first access needs an attached fragment, or context!! throws.
     */
    private val appListAdapter by lazy { AppListAdapter(context!!, viewModel.iconCache) }

    override fun onStart() {
        super.onStart()
        // Paired with unregister in onStop, so EventLoadAd is handled only while the fragment is
        // started.
        register(this)
    }

    override fun onStop() {
        super.onStop()
        unregister(this)
    }

    override fun updateUI(savedInstance: Bundle?) {
        // view!! requires the fragment's view to have been created already.
        val rcvApp = view!!.findViewById<RecyclerView>(R.id.rcvApp)
        rcvApp.setUpRcv(appListAdapter)
    }

    @Subscribe
    fun onEventReloadAd(eventLoadAd: EventLoadAd) {
        appListAdapter.notifyDataSetChanged()
    }

    fun updateData(appInfos: List<AppListModel.AppInfo>) {
        appListAdapter.appInfos = appInfos
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_user
    }

    fun reloadData() {
        appListAdapter.notifyDataSetChanged()
    }
}
