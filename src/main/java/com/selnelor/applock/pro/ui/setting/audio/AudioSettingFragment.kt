/*
 * Shows audio settings. The audio row posts an event to open the ringtone picker, and the security
 * row asks a hosting MainActivity to show its play-time dialog. The current play time is read from
 * preferences into a label.
 */
package com.selnelor.applock.pro.ui.setting.audio

import android.os.Bundle
import com.core.BaseFragment
import com.utils.ext.postNormal
import com.selnelor.applock.pro.R
import com.selnelor.applock.pro.ui.main.MainActivity
import com.selnelor.applock.pro.ui.setting.ringtone.SelectRingtoneFragment
import com.selnelor.applock.pro.utils.MLPreferences
import com.selnelor.applock.pro.utils.event.EventNextMain
import kotlinx.android.synthetic.main.fragment_audio_setting.*
import org.koin.androidx.viewmodel.ext.android.getViewModel

class AudioSettingFragment : BaseFragment() {
    private val viewModel by lazy {
        getViewModel<AudioSettingViewModel>()
    }
    private val prefs by lazy {
        // context!! throws if the fragment is not attached when prefs is first read.
        MLPreferences.getPreferences(context!!)
    }

    override fun updateUI(savedInstanceState: Bundle?) {
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        rlAudio.setOnClickListener {
            postNormal(EventNextMain(SelectRingtoneFragment::class.java))
        }
        rlSecurity.setOnClickListener {
            // Any other host activity makes this row do nothing.
            if(activity is MainActivity){
                (activity as MainActivity).showDialogTimeToPlay()
            }

        }
        updateTimeToStop()
    }
    /**
     * Public so the play-time dialog can refresh the label after a change.
     */
    fun updateTimeToStop(){
        // Missing key gives 30, shown as "30s"; -1 means "Never stop".
        val timeToPlay = prefs.getInt("PREF_TIME_TO_PLAY", 30)
        if(timeToPlay!=-1){
            tvDescTimeToPlay.text = "${timeToPlay}s"
        }else{
            tvDescTimeToPlay.text="Never stop"
        }

    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_audio_setting
    }
}
