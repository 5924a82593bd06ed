package com.selnelor.applock.pro.ui.chooseapp.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/** Pages the given fragments; the tab titles are read from titles, which callers may rewrite. */
class PagerChooseAdapter(
    fragmentManager: FragmentManager,
    private val fragments: List<Fragment>,
    val titles: MutableList<String>
) : FragmentPagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount(): Int = fragments.size

    override fun getPageTitle(position: Int): CharSequence = titles[position]
}
