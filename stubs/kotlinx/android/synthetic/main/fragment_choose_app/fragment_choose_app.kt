// Stand-in for Kotlin Android Extensions' synthetic accessors (its compiler plugin cannot be loaded
// here): each view of layout fragment_choose_app, found by its id.
package kotlinx.android.synthetic.main.fragment_choose_app

import androidx.fragment.app.Fragment
import com.selnelor.applock.pro.R

val Fragment.tvSearch: android.view.View get() = requireView().findViewById(R.id.tvSearch)
val Fragment.viewPager: androidx.viewpager.widget.ViewPager get() = requireView().findViewById(R.id.viewPager)
val Fragment.tabLayout: com.google.android.material.tabs.TabLayout get() = requireView().findViewById(R.id.tabLayout)
