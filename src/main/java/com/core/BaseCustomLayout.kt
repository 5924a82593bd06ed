package com.core

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

/**
 * A layout inflated from getLayoutId. The attributes of getStyleableId are read while constructing;
 * once inflated from XML they go to initDataFromStyleable, then updateUI runs, so subclass fields
 * are initialised by then.
 */
abstract class BaseCustomLayout(context: Context, attributeSet: AttributeSet?) :
    FrameLayout(context, attributeSet) {
    private val styledAttributes = getStyleableId()?.let { context.obtainStyledAttributes(attributeSet, it) }

    abstract fun getLayoutId(): Int

    open fun getStyleableId(): IntArray? = null

    open fun initDataFromStyleable(typedArray: TypedArray) {}

    open fun updateUI() {}

    override fun onFinishInflate() {
        super.onFinishInflate()
        LayoutInflater.from(context).inflate(getLayoutId(), this, true)
        styledAttributes?.let {
            initDataFromStyleable(it)
            it.recycle()
        }
        updateUI()
    }
}
