/*
 * Feeds a RecyclerView with installed-app rows and, once there are more than three apps, one
 * native-ad row fixed at position 3. Positions after that slot are shifted back by one when
 * reading appInfos, so getItemCount, getItemViewType, onBindViewHolder and getItemId all rely on
 * the same mapping. Filtering is handed to one AppFilter built with this adapter and both
 * preference stores.
 */
package com.selnelor.applock.pro.ui.chooseapp.adapter

import android.content.Context
import android.content.SharedPreferences
import android.graphics.drawable.Drawable
import android.util.LruCache
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable

import androidx.recyclerview.widget.RecyclerView

import com.utils.ext.hide
import com.utils.ext.show
import com.selnelor.applock.pro.R
import com.selnelor.applock.pro.data.model.AppListModel
import com.selnelor.applock.pro.utils.MLPreferences
import com.selnelor.applock.pro.utils.product.admob.NativeUtils
import com.selnelor.applock.pro.utils.widget.AdmobHolder
import com.selnelor.applock.pro.utils.widget.BaseViewHolderAnthi
import com.selnelor.applock.pro.utils.widget.NativeTemplateStyle
import com.selnelor.applock.pro.utils.widget.TemplateView

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * The cache is handed to every AppListViewHolder, so an icon loaded once for a package name is
 * reused by any row.
 */
class AppListAdapter(context: Context, private val cache: LruCache<String, Drawable>):
    RecyclerView.Adapter<BaseViewHolderAnthi>(), Filterable, KoinComponent {

    companion object {
        const val TYPE_NORMAL = 2
        const val TYPE_BANNER = 1
    }

    private val prefs: SharedPreferences = MLPreferences.getPreferences(context)
    private val prefsApps: SharedPreferences = MLPreferences.getPrefsApps(context)

    private val filter = AppFilter(this, prefs, prefsApps)
    private val nativeUtils: NativeUtils by inject()

    var backUpApp: List<AppListModel.AppInfo> = ArrayList()

    var appInfos: List<AppListModel.AppInfo> = ArrayList()
        set(value) {
            // Assigning a list, even the same one, rebinds every row; no finer change notification
            // is sent.
            field = value
            notifyDataSetChanged()
        }

    init{
        // The ad row gets a fixed id in getItemId, so it keeps its identity across data changes.
        setHasStableIds(true)
    }

    fun setResultCallBack(onResultBack: AppFilter.OnResultBack){
        filter.setOnResultBack(onResultBack)
    }

    override fun getItemViewType(position: Int): Int {
        // The itemCount check keeps short lists free of a banner: with 3 apps itemCount is 3, so
        // position 3 never exists, while with 4 apps itemCount is 5 and position 3 is the ad.
        return if(itemCount > 3 && position == 3) TYPE_BANNER else TYPE_NORMAL
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolderAnthi {
        return if(viewType == TYPE_BANNER){
            AdmobHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_admob,parent,false)
            )
        }else AppListViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.app_list_item, parent, false)
        )
    }

    override fun onBindViewHolder(holder: BaseViewHolderAnthi, position: Int) {
        if(getItemViewType(position) == TYPE_BANNER){
            // Loai Banner
            if(holder is AdmobHolder){
                val layout = holder.itemView
                // Without loaded native ads the ad view is hidden, but the row still takes
                // position 3.
                if(nativeUtils.nativeAds.isEmpty()){
                    layout.findViewById<TemplateView>(R.id.adView).hide()
                }else{
                    layout.findViewById<TemplateView>(R.id.adView).show()
                    val styles = NativeTemplateStyle.Builder().build()
                    layout.findViewById<TemplateView>(R.id.adView).setStyles(styles)
                    layout.findViewById<TemplateView>(R.id.adView).setNativeAd(nativeUtils.getNextNativeAd())
                }
            }
        }else{
            // Loai app
            val appIndex = if(position<3) position else position-1
            // Positions after the ad slot are one past their app index, so position 5 reads
            // appInfos[4].
            val data = appInfos[appIndex]
            if(holder is AppListViewHolder){
                holder.bind(data,cache)
            }
        }
    }

    override fun onViewRecycled(holder: BaseViewHolderAnthi) {
        if(holder is AppListViewHolder) {
            // Clearing the icon keeps a reused row from showing the previous app while bind loads
            // a new one.
            holder.appIcon.setImageDrawable(null)
        }
    }

    override fun getItemId(position: Int): Long {
        return if(TYPE_NORMAL == getItemViewType(position)){
            // Type App
            if(position<3) {
                appInfos[position].id
            }else{
                appInfos[position-1].id
            }
        }else{
            // Type Banner
            999999L
        }
    }

    override fun getItemCount(): Int {
        return if(appInfos.isNotEmpty()){
            if(appInfos.size>3){
                // One extra slot is added for the ad only above three apps, matching
                // getItemViewType.
                appInfos.size+1
            }else appInfos.size
        }else{
            0
        }

    }

    override fun getFilter(): Filter {
        return filter
    }

}
