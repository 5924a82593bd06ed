package com.core

import android.view.View

interface OnItemClick {
    fun onItemClickListener(view: View, position: Int)
}
