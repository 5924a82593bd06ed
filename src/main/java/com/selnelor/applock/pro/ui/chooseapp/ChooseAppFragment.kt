/*
 * Shows installed apps in two pager tabs, system and user, and fills them from the view model's
 * scan. updateUI builds the pager first, because the list subscriber reads pager items 0 and 1. It
 * then subscribes to the list and loading streams and only afterwards calls getApps, since the
 * streams do not replay and the first results would otherwise be lost. Each list result also goes
 * to the host activity as the full list. reloadData passes a reload to the same two tabs.
 */
package com.selnelor.applock.pro.ui.chooseapp

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.core.BaseFragment
import com.utils.ext.log
import com.selnelor.applock.pro.R
import com.selnelor.applock.pro.ui.chooseapp.adapter.PagerChooseAdapter
import com.selnelor.applock.pro.ui.chooseapp.system.SystemFragment
import com.selnelor.applock.pro.ui.chooseapp.user.UserFragment
import com.selnelor.applock.pro.ui.main.MainActivity
import kotlinx.android.synthetic.main.fragment_choose_app.*
import org.koin.androidx.viewmodel.ext.android.viewModel

class ChooseAppFragment : BaseFragment() {

    private val viewModel: ChooseAppViewModel by viewModel()
    /**
     * Set only in setupViewPager, so calling reloadData before updateUI throws because this is
     * still unset.
     */
    private lateinit var  viewPagerAdapter : PagerChooseAdapter

    override fun getLayoutId(): Int {
        return R.layout.fragment_choose_app
    }

    override fun updateUI(savedInstanceState: Bundle?) {
        setupViewPager()
        addDispose(
            viewModel.appLists.subscribe {
                (activity as? MainActivity)?.setAppList(it.allApp)
                val systemFm = viewPagerAdapter.getItem(0)
                val userFm = viewPagerAdapter.getItem(1)
                if(systemFm is SystemFragment){
                    systemFm.updateData(it.systemApp)
                }
                if(userFm is UserFragment){
                    userFm.updateData(it.userApp)
                }
                // Titles carry the counts: 12 system apps give "System (12)". Notifying the
                // adapter lets the tabs show the new text.
                viewPagerAdapter.titles[0] = "System (${it.systemApp.size})"
                viewPagerAdapter.titles[1] = "User App (${it.userApp.size})"
                viewPagerAdapter.notifyDataSetChanged()
            },
            viewModel.isLoading.subscribe {
                if (it) showDialog() else hideDialog()
            },
            viewModel.getApps()
        )
        tvSearch.setOnClickListener {
            (activity as? MainActivity)?.showSearchDialog()
        }
    }

    private fun setupViewPager() {
        val listFragment = arrayListOf<Fragment>(SystemFragment(), UserFragment())
        val listName = arrayListOf("System", "User App")
        viewPagerAdapter = PagerChooseAdapter(childFragmentManager, listFragment, listName)
        viewPager.adapter = viewPagerAdapter
        tabLayout.setupWithViewPager(viewPager)
    }

    fun reloadData() {
        log("Reload data home")
        val systemFm = viewPagerAdapter.getItem(0)
        val userFm = viewPagerAdapter.getItem(1)
        if(systemFm is SystemFragment){
            systemFm.reloadData()
        }
        if(userFm is UserFragment){
            userFm.reloadData()
        }
    }

    fun searchApp(text: String) {

    }
}
