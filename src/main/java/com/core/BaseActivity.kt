package com.core

import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper

/**
 * Sets the layout from getLayoutId, then calls updateUI. Fragments are added on top of each other,
 * so the fragment manager's list grows with every screen opened.
 */
abstract class BaseActivity : AppCompatActivity() {
    abstract fun getLayoutId(): Int

    abstract fun updateUI(savedInstanceState: Bundle?)

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        updateUI(savedInstanceState)
    }

    fun openFragment(containerId: Int, clazz: Class<*>, bundle: Bundle?, addToBackStack: Boolean) {
        val fragment = supportFragmentManager.fragmentFactory.instantiate(classLoader, clazz.name)
        fragment.arguments = bundle
        addFragment(supportFragmentManager, containerId, fragment, addToBackStack)
    }
}

internal fun addFragment(
    manager: androidx.fragment.app.FragmentManager, containerId: Int, fragment: Fragment, addToBackStack: Boolean
) {
    val transaction = manager.beginTransaction().add(containerId, fragment, fragment.javaClass.simpleName)
    if (addToBackStack) transaction.addToBackStack(fragment.javaClass.simpleName)
    transaction.commitAllowingStateLoss()
}
