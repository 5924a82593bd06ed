// Stand-in for Kotlin Android Extensions' synthetic accessors (its compiler plugin cannot be loaded
// here): each view of layout item_ringtone, found by its id.
package kotlinx.android.synthetic.main.item_ringtone.view

import android.view.View
import com.selnelor.applock.pro.R

val View.tv_name_ringtone: android.widget.TextView get() = findViewById(R.id.tv_name_ringtone)
val View.imv_check: android.widget.ImageView get() = findViewById(R.id.imv_check)
