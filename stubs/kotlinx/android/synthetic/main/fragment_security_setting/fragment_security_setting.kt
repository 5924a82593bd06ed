// Stand-in for Kotlin Android Extensions' synthetic accessors (its compiler plugin cannot be loaded
// here): each view of layout fragment_security_setting, found by its id.
package kotlinx.android.synthetic.main.fragment_security_setting

import androidx.fragment.app.Fragment
import com.selnelor.applock.pro.R

val Fragment.toolbar: androidx.appcompat.widget.Toolbar get() = requireView().findViewById(R.id.toolbar)
val Fragment.spinnerQuestion: com.selnelor.applock.pro.utils.widget.CustomSpinnerMc get() = requireView().findViewById(R.id.spinnerQuestion)
val Fragment.btnSaveEmail: android.widget.Button get() = requireView().findViewById(R.id.btnSaveEmail)
val Fragment.btnSaveQuestion: android.widget.Button get() = requireView().findViewById(R.id.btnSaveQuestion)
val Fragment.tvTitleSetting: android.widget.TextView get() = requireView().findViewById(R.id.tvTitleSetting)
val Fragment.edtAnswer: android.widget.EditText get() = requireView().findViewById(R.id.edtAnswer)
val Fragment.edtEmail: android.widget.EditText get() = requireView().findViewById(R.id.edtEmail)
