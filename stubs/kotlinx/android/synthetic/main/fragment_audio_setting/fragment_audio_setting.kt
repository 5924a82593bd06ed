// Stand-in for Kotlin Android Extensions' synthetic accessors (its compiler plugin cannot be loaded
// here): each view of layout fragment_audio_setting, found by its id.
package kotlinx.android.synthetic.main.fragment_audio_setting

import androidx.fragment.app.Fragment
import com.selnelor.applock.pro.R

val Fragment.toolbar: androidx.appcompat.widget.Toolbar get() = requireView().findViewById(R.id.toolbar)
val Fragment.rlAudio: android.view.View get() = requireView().findViewById(R.id.rlAudio)
val Fragment.rlSecurity: android.view.View get() = requireView().findViewById(R.id.rlSecurity)
val Fragment.tvDescTimeToPlay: android.widget.TextView get() = requireView().findViewById(R.id.tvDescTimeToPlay)
