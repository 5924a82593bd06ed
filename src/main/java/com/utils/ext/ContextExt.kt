package com.utils.ext

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.fragment.app.Fragment

fun Any.log(msg: String) {
    Log.d(javaClass.simpleName, msg)
}

@JvmName("logOf")
fun log(owner: Any, msg: String) = owner.log(msg)

fun Context.startActivity(clazz: Class<*>, bundle: Bundle? = null) {
    val intent = Intent(this, clazz)
    if (bundle != null) intent.putExtras(bundle)
    startActivity(intent)
}

@JvmName("startActivityOf")
fun startActivity(context: Context, clazz: Class<*>, bundle: Bundle? = null) = context.startActivity(clazz, bundle)

fun Fragment.startActivity(clazz: Class<*>, bundle: Bundle? = null) = requireContext().startActivity(clazz, bundle)

/** The fragment now shown in the parent's child container id, or null. */
fun currentFrag(parent: Fragment, id: Int): Fragment? = parent.childFragmentManager.findFragmentById(id)

/** Reads a fragment argument on first use, or gives the default when it is absent. */
@Suppress("UNCHECKED_CAST")
fun <T> Fragment.argument(key: String, default: T): Lazy<T> = lazy { (arguments?.get(key) as T?) ?: default }
