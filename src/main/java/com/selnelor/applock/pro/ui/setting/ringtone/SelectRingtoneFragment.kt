/*
 * Builds a list of device audio files followed by system ringtones, marks the entry whose path
 * matches the one saved under "PREF_PATH_AUDIO", and lets the user pick and preview one. updateUI
 * reads the saved path and then asks for storage permission. Only once permission is granted does
 * getAllMediaMp3Files read MediaStore and pass its rows to getRingtone, which appends
 * RingtoneManager entries and hands the combined list to the adapter. Tapping an entry saves its
 * path and plays it, and onStop stops playback.
 */
package com.selnelor.applock.pro.ui.setting.ringtone

import android.Manifest
import android.database.Cursor
import android.media.RingtoneManager
import android.os.Bundle
import android.provider.MediaStore
import com.core.BaseFragment
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.selnelor.applock.pro.AppLockProApplication
import com.selnelor.applock.pro.R
import com.selnelor.applock.pro.data.model.RingtoneModel
import com.selnelor.applock.pro.ui.setting.ringtone.adapter.IItemRingtoneSelectedListener
import com.selnelor.applock.pro.ui.setting.ringtone.adapter.RingtoneAdapter
import com.selnelor.applock.pro.utils.MLPreferences
import kotlinx.android.synthetic.main.fragment_select_ringtone.*
import org.koin.androidx.viewmodel.ext.android.viewModel

class SelectRingtoneFragment : BaseFragment() {

    private val viewModel: SelectRingtoneViewModel by viewModel()

    private val adapter: RingtoneAdapter by lazy {
        RingtoneAdapter()
    }

    /**
     * Holds the saved or most recently tapped path, which each loaded entry is compared against to
     * set isSelect.
     */
    private var path: String? = ""


    override fun getLayoutId() = R.layout.fragment_select_ringtone

    override fun updateUI(savedInstanceState: Bundle?) {
        rcvRingtone.setUpRcv(adapter)
        // Read before loading starts, so the entries built later can be compared with the saved
        // choice.
        path = prefs.getString("PREF_PATH_AUDIO", "")
        checkPermissionStorage()
        adapter.listener = (object : IItemRingtoneSelectedListener {
            override fun onRingtoneSelected(position: Int) {
                // Clears isSelect on every listed entry before the tapped entry's path is stored
                // and played.
                resetAllList()
                path = adapter.getRingtone(position).path
                prefs.edit().putString("PREF_PATH_AUDIO", path).apply()
                AppLockProApplication.instance.playRingtone(path!!, false)
                adapter.notifyDataSetChanged()
            }
        })
        toolbar.setNavigationOnClickListener { onBackPressed() }
    }

    private val prefs by lazy {
        // Created on first access in updateUI, and context is forced non-null there, so the
        // fragment must be attached by then.
        MLPreferences.getPreferences(context!!)
    }


    override fun onStop() {
        super.onStop()
        // Stops the preview whenever the screen stops being visible.
        AppLockProApplication.instance.stopRingtone()
    }

    /**
     * The rationale callback continues the request without showing any explanation. On denial only
     * a toast appears and the adapter never receives a list, so system ringtones are not shown
     * either.
     */
    private fun checkPermissionStorage() {

        Dexter.withActivity(activity)
                .withPermissions(
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                .withListener(object : MultiplePermissionsListener {
                    override fun onPermissionsChecked(report: MultiplePermissionsReport) {

                        if (report.areAllPermissionsGranted()) {
                            getAllMediaMp3Files()
                        } else {
                            toast("Permission denied")
                        }
                    }

                    override fun onPermissionRationaleShouldBeShown(permissions: MutableList<PermissionRequest>, token: PermissionToken) {
                        token.continuePermissionRequest()
                    }

                }).check()
    }

    /**
     * Queries every row of the external audio table with no filter or sort order. A null or empty
     * cursor only shows a toast, and an empty list still goes on to getRingtone.
     */
    private fun getAllMediaMp3Files() {
        val list = mutableListOf<RingtoneModel>()
        val contentResolver = activity?.contentResolver
        val uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
        val cursor: Cursor? = contentResolver?.query(uri, null, null, null, null)
        if (cursor == null) {
            toast("Something Went Wrong.")
        } else if (!cursor.moveToFirst()) {
            toast("No Music Found on SD Card.")
        } else {
            // Column indexes are looked up once before the loop, and the DATA column's file path
            // becomes the path that is saved and compared.
            val titleColumn = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE)
            val musicUri = cursor.getColumnIndex(MediaStore.Audio.Media.DATA)
            val idRingtone = cursor.getColumnIndex(MediaStore.Audio.Media._ID)

            do {
                val ringtone = RingtoneModel()
                ringtone.name = cursor.getString(titleColumn)
                ringtone.path = cursor.getString(musicUri)
                ringtone.id = cursor.getString(idRingtone)
                ringtone.isSelect = path.equals(ringtone.path)

                list.add(ringtone)
            } while (cursor.moveToNext())
        }
        cursor?.close()
        getRingtone(list)
    }

    /**
     * Reads the ringtone cursor by RingtoneManager's fixed column positions: 0 is the id, 1 the
     * title and 2 the base URI. For example, base URI U and id 12 give path U/12, and isSelect is
     * set when that string equals the saved path.
     */
    private fun getRingtone(listRingtone: MutableList<RingtoneModel>) {
        val ringtoneManager = RingtoneManager(context)
        ringtoneManager.setType(RingtoneManager.TYPE_RINGTONE)
        val ringtoneCursor = ringtoneManager.cursor
        if (ringtoneCursor.count > 0) {
            if (ringtoneCursor.moveToFirst()) {
                do {
                    val ringtone = RingtoneModel()
                    ringtone.name = ringtoneCursor.getString(1)
                    // Ringtone URI: base URI column followed by the ringtone id
                    ringtone.path = ringtoneCursor.getString(2) + "/" + ringtoneCursor.getString(0)
                    ringtone.id = ringtoneCursor.getString(0)
                    ringtone.isSelect = path.equals(ringtone.path)
                    listRingtone.add(ringtone)
                } while (ringtoneCursor.moveToNext())
            }
        }
        ringtoneCursor.close()
        adapter.listRingtone = listRingtone
    }
     /**
      * Only changes flags on the current adapter list; the caller redraws afterwards.
      */
     private fun resetAllList() {
        for (ringtone in adapter.listRingtone) {
            ringtone.isSelect = false
        }
    }
}
