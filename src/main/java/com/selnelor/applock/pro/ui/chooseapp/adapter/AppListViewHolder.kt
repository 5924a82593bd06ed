/*
 * Binds one installed app to a list row: its name, a tick box saved in the apps preference store,
 * and an icon taken from a shared LruCache or loaded on the IO dispatcher in the holder's own
 * coroutine scope. The packageName field ties these together, since the icon click, the stale-load
 * check and the checkbox listener all read it when they run, not when they were set up.
 */
package com.selnelor.applock.pro.ui.chooseapp.adapter

import android.content.Intent
import android.graphics.drawable.Drawable
import android.util.LruCache
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckBox

import com.selnelor.applock.pro.R
import com.selnelor.applock.pro.data.model.AppListModel
import com.selnelor.applock.pro.utils.MLPreferences
import com.selnelor.applock.pro.utils.asReference
import com.selnelor.applock.pro.utils.widget.BaseViewHolderAnthi

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AppListViewHolder(view: View) : BaseViewHolderAnthi(view), CoroutineScope {

    /**
     * Work launched from bind runs on the main thread under job and switches to IO only for the
     * icon load.
     */
    override val coroutineContext: CoroutineContext get() = Dispatchers.Main + job

    var job: Job = Job()

    var packageName: String? = null

    var appIcon: ImageView = itemView.findViewById(R.id.icon)
    private val appName: TextView = itemView.findViewById(R.id.title)
    private val checkbox: AppCompatCheckBox = itemView.findViewById(R.id.checkbox)

    private val prefsApps =  MLPreferences.getPrefsApps(itemView.context)

    init {
        appIcon.setOnClickListener {
            val launchIntent = it.context.packageManager
                    .getLaunchIntentForPackage(packageName)
            // Tapping the icon opens the bound app; a package with no launch activity is ignored.
            if(launchIntent!=null) {
                launchIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                it.context.startActivity(launchIntent)
            }
        }
    }

    fun bind(app: AppListModel.AppInfo, cache: LruCache<String, Drawable>) {

        packageName = app.packageName

        // Grab the application icon
        // A cached icon is set at once; otherwise it is loaded on IO and applied back on the main
        // thread.
        if(cache.get(packageName)!=null){
            appIcon.setImageDrawable(cache.get(packageName))
        }else{
            launch {
                val ref = appIcon.asReference()
                val draw = withContext(Dispatchers.IO) {
                    app.loadIcon()
                }

                // The holder may have been rebound to another app while loading
                if(packageName == app.packageName) {
                    ref().setImageDrawable(draw)
                }

                // The icon is cached under the package it was loaded for even if the row has moved
                // on, so the next bind of that app finds it at once.
                cache.put(app.packageName,draw)

            }

        }

        appIcon.contentDescription = appIcon.resources.getString(R.string.content_description_applist_icon, app.name)

        // Grab the application name
        appName.text = app.name

        val checked = prefsApps.getBoolean(packageName,false)

        // Update the checkbox
        checkbox.setOnCheckedChangeListener(null)
        // The listener was detached just before, so this programmatic change does not write back
        // to preferences for the newly bound app.
        checkbox.isChecked = checked
        checkbox.setOnCheckedChangeListener { _, isChecked ->
            if(isChecked)
                // Unchecking removes the key instead of storing false; getBoolean with its false
                // default then reads the app as unchecked.
                prefsApps.edit().putBoolean(packageName,true).apply()
            else
                prefsApps.edit().remove(packageName).apply()
        }

    }
}
