// Stand-in for Kotlin Android Extensions' synthetic accessors (its compiler plugin cannot be loaded
// here): each view of layout fragment_lock_setup, found by its id.
package kotlinx.android.synthetic.main.fragment_lock_setup.view

import android.view.View
import com.selnelor.applock.pro.R

val View.pinInputView: android.widget.EditText get() = findViewById(R.id.pinInputView)
val View.button_cancel: android.widget.Button get() = findViewById(R.id.button_cancel)
val View.button_positive: android.widget.Button get() = findViewById(R.id.button_positive)
val View.toolbar: androidx.appcompat.widget.Toolbar get() = findViewById(R.id.toolbar)
