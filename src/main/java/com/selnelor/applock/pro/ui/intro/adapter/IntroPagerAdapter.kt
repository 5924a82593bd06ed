/*
 * Supplies intro pages to a ViewPager, each built from the same position in three parallel lists:
 * an image resource, a description and a second text line. Pages are inflated on demand, attached
 * to the pager container and removed again when the pager discards them.
 */
package com.selnelor.applock.pro.ui.intro.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import com.selnelor.applock.pro.R
import com.selnelor.applock.pro.utils.showImageFromResource

class IntroPagerAdapter(
        private val context: Context,
        private val listImage: ArrayList<Int>,
        private val listDesc: ArrayList<String>,
        private val listIntro: ArrayList<String>) : PagerAdapter() {

    /**
     * Page count follows the image list alone, so listDesc and listIntro must hold at least as
     * many entries.
     */
    override fun getCount(): Int = listImage.size

    override fun destroyItem(view: ViewGroup, position: Int, obj: Any) {
        view.removeView(obj as View)
    }

    override fun instantiateItem(collection: ViewGroup, position: Int): Any {
        val inflater = LayoutInflater.from(context)
        // Not attached here because addView below attaches it.
        val layout = inflater.inflate(R.layout.fragment_intro, collection, false)

        val imageView: ImageView = layout.findViewById(R.id.imv_intro)
        val tvDesc: TextView = layout.findViewById(R.id.tvDesc)
        val tvShow: TextView = layout.findViewById(R.id.tv_show)

        imageView.showImageFromResource(listImage[position], R.drawable.no_image)
        tvDesc.text = listDesc[position]
        tvShow.text = listIntro[position]
        collection.addView(layout)
        return layout
    }

    /**
     * The inflated layout is itself the page key returned by instantiateItem, so identity
     * comparison matches a page to its view.
     */
    override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj
}
