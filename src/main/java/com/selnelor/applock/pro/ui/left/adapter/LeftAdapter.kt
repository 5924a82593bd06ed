package com.selnelor.applock.pro.ui.left.adapter

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.core.BaseViewHolder
import com.core.OnItemClick
import com.utils.ext.inflateExt
import com.selnelor.applock.pro.R
import com.selnelor.applock.pro.data.model.LeftModel

class LeftAdapter : RecyclerView.Adapter<BaseViewHolder>() {
    private var items: MutableList<LeftModel> = mutableListOf()
    private var onItemClick: OnItemClick? = null

    fun setItems(items: MutableList<LeftModel>) {
        this.items = items
        notifyDataSetChanged()
    }

    fun setOnItemClick(onItemClick: OnItemClick) {
        this.onItemClick = onItemClick
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = BaseViewHolder(parent.inflateExt(R.layout.item_left))

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.tvLeftTitle).text = items[position].name
        holder.itemView.setOnClickListener { onItemClick?.onItemClickListener(it, holder.adapterPosition) }
    }
}
