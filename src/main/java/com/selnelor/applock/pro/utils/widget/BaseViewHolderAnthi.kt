/*
 * Open base for RecyclerView view holders that only wraps the view.
 */
package com.selnelor.applock.pro.utils.widget

import android.view.View
import androidx.recyclerview.widget.RecyclerView

open class BaseViewHolderAnthi(view: View) : RecyclerView.ViewHolder(view)
