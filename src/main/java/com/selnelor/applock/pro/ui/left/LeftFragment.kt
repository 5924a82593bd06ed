/*
 * Shows a side menu list read from a bundled JSON asset and forwards item taps, by position, to
 * whoever set onLeftMenuListener. updateUI first wires the RecyclerView and the click handler and
 * then loads the data, so the adapter is attached before items arrive.
 */
package com.selnelor.applock.pro.ui.left

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.core.BaseFragment
import com.core.OnItemClick
import com.google.gson.Gson
import com.utils.CommonUtils
import com.utils.ListOfSomething
import com.selnelor.applock.pro.R
import com.selnelor.applock.pro.data.model.LeftModel
import com.selnelor.applock.pro.ui.left.adapter.LeftAdapter
import org.koin.android.ext.android.getKoin
import org.koin.androidx.viewmodel.ext.android.getViewModel

class LeftFragment : BaseFragment() {
    private val viewModel: LeftViewModel by lazy {
        getViewModel<LeftViewModel>()
    }

    private val leftAdapter: LeftAdapter by lazy {
        LeftAdapter()
    }

    private val gson: Gson by lazy {
        getKoin().get<Gson>()
    }

    /**
     * Optional; taps are dropped while it is null.
     */
    var onLeftMenuListener: OnLeftMenuListener? = null

    interface OnLeftMenuListener {
        fun onLeftMenuClick(position: Int)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_left
    }

    override fun updateUI(savedInstanceState: Bundle?) {
        // Uses view!!, so this must run only after the fragment view exists.
        view!!.findViewById<RecyclerView>(R.id.rcvLeft).run {
            setUpRcv(this, leftAdapter)
        }
        leftAdapter.setOnItemClick(object : OnItemClick {
            override fun onItemClickListener(view: View, position: Int) {
                onLeftMenuListener?.onLeftMenuClick(position)
            }
        })

        initData()

        // The version label is a fixed string, not read from package info.
        view!!.findViewById<TextView>(R.id.tvVersion).run {
            text = "Version 1.0.2"
        }
    }

    private fun initData() {
        val json: String = CommonUtils.loadJSONFromAsset(context, "left_menu.json")
        // listType names LeftModel as the element class, so Gson reads the JSON array as a list of
        // models.
        val listType = ListOfSomething(LeftModel::class.java)
        val leftMenu: List<LeftModel> = gson.fromJson(json, listType)
        leftAdapter.setItems(leftMenu.toMutableList())
    }
}
