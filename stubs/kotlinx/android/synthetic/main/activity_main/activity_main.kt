// Stand-in for Kotlin Android Extensions' synthetic accessors (its compiler plugin cannot be loaded
// here): each view of layout activity_main, found by its id.
package kotlinx.android.synthetic.main.activity_main

import android.app.Activity
import com.selnelor.applock.pro.R

val Activity.rootView: android.view.ViewGroup get() = findViewById(R.id.rootView)
val Activity.content_main: android.view.View get() = findViewById(R.id.content_main)
