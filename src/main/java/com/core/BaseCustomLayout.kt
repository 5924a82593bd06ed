package com.core

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

/**
 * A layout inflated from getLayoutId. Once inflated from XML, the attributes of getStyleableId go to
 * initDataFromStyleable, then updateUI runs; subclass fields are initialised by then.
 */
abstract class BaseCustomLayout(context: Context, private val attributeSet: AttributeSet?) :
    FrameLayout(context, attributeSet) {
    abstract fun getLayoutId(): Int

    open fun getStyleableId(): IntArray? = null

    open fun initDataFromStyleable(typedArray: TypedArray) {}

    open fun updateUI() {}

    override fun onFinishInflate() {
        super.onFinishInflate()
        LayoutInflater.from(context).inflate(getLayoutId(), this, true)
        getStyleableId()?.let {
            val typedArray = context.obtainStyledAttributes(attributeSet, it)
            initDataFromStyleable(typedArray)
            typedArray.recycle()
        }
        updateUI()
    }
}
