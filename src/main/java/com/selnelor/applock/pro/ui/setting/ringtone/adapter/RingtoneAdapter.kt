/*
 * Backs a RecyclerView of ringtone rows, each showing a name and a check mark driven by the
 * model's isSelect flag. The list is swapped through the property setter or setListRingtone, both
 * of which redraw every row. Row taps reach the screen only as an index through listener, and the
 * screen then uses getRingtone or removeItem with that index.
 */
package com.selnelor.applock.pro.ui.setting.ringtone.adapter

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.core.BaseViewHolder
import com.utils.ext.inflateExt
import com.utils.ext.show
import com.selnelor.applock.pro.R
import com.selnelor.applock.pro.data.model.RingtoneModel
import kotlinx.android.synthetic.main.item_ringtone.view.*

class RingtoneAdapter : RecyclerView.Adapter<BaseViewHolder>() {

    var listener : IItemRingtoneSelectedListener? = null
    // Assigning a new list redraws every row, so callers never need to notify on their own after
    // replacing it.
    var listRingtone : MutableList<RingtoneModel> = mutableListOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseViewHolder {
        val view = parent.inflateExt(R.layout.item_ringtone)
        return BaseViewHolder(view)
    }

    override fun getItemCount(): Int {
        return listRingtone.size
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val item = listRingtone[position]
        holder.itemView.apply {
         tv_name_ringtone.text = item.name
            // INVISIBLE rather than GONE keeps the check mark's space, so names stay aligned
            // whether a row is selected or not.
            if (item.isSelect) {
                imv_check.show()
            }
            else imv_check.visibility = View.INVISIBLE

            setOnClickListener {
                // Reads the position at click time so rows shifted by removeItem report their
                // current index. It is -1 until the row is laid out again, and then ignored.
                if (holder.adapterPosition != RecyclerView.NO_POSITION)
                    listener?.onRingtoneSelected(holder.adapterPosition)
            }
        }
    }

    fun setListRingtone(listRingtone: ArrayList<RingtoneModel>) {
        this.listRingtone = listRingtone
        notifyDataSetChanged()
    }

    // The position must be inside the list, or removeAt throws; the full redraw then renumbers
    // every row after it.
    fun removeItem(position: Int) {
        listRingtone.removeAt(position)
        notifyDataSetChanged()
    }

    // Sets isSelect on this item as a side effect and clears no other item's flag, so several rows
    // can show a check until the list is refreshed with new models.
    fun getRingtone(pos : Int) : RingtoneModel {
        listRingtone[pos].isSelect = true
        return listRingtone[pos]
    }
}
