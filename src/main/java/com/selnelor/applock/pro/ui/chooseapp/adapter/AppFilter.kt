package com.selnelor.applock.pro.ui.chooseapp.adapter

import android.content.SharedPreferences
import android.widget.Filter
import com.selnelor.applock.pro.data.model.AppListModel
import java.util.Locale

/** Narrows the adapter to the backed-up apps whose name contains the query, ignoring case. */
class AppFilter(
    private val adapter: AppListAdapter,
    private val prefs: SharedPreferences,
    private val prefsApps: SharedPreferences
) : Filter() {
    private var onResultBack: OnResultBack? = null

    interface OnResultBack {
        fun onResult(count: Int)
    }

    fun setOnResultBack(onResultBack: OnResultBack) {
        this.onResultBack = onResultBack
    }

    override fun performFiltering(constraint: CharSequence?): FilterResults {
        val query = constraint?.toString()?.trim()?.toLowerCase(Locale.getDefault()) ?: ""
        val apps = adapter.backUpApp.filter { it.name.toLowerCase(Locale.getDefault()).contains(query) }
        return FilterResults().apply {
            values = apps
            count = apps.size
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun publishResults(constraint: CharSequence?, results: FilterResults) {
        adapter.appInfos = results.values as List<AppListModel.AppInfo>
        onResultBack?.onResult(results.count)
    }
}
