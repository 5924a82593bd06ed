// Stand-in for Kotlin Android Extensions' synthetic accessors (its compiler plugin cannot be loaded
// here): each view of layout fragment_select_ringtone, found by its id.
package kotlinx.android.synthetic.main.fragment_select_ringtone

import androidx.fragment.app.Fragment
import com.selnelor.applock.pro.R

val Fragment.rcvRingtone: androidx.recyclerview.widget.RecyclerView get() = requireView().findViewById(R.id.rcvRingtone)
val Fragment.toolbar: androidx.appcompat.widget.Toolbar get() = requireView().findViewById(R.id.toolbar)
