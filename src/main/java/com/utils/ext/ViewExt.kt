/*
 * View shortcuts. hide uses GONE, so the view also gives up its layout space. The z-suffixed
 * setters take a color resource id and resolve it through the view's context.
 */
package com.utils.ext

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat

fun View.hide() {
    visibility = View.GONE
}

fun View.show() {
    visibility = View.VISIBLE
}

/**
 * attachToRoot is false, so the parent's layout params apply, but the caller must add the view
 * itself.
 */
fun ViewGroup.inflateExt(layout: Int): View = LayoutInflater.from(context).inflate(layout, this, false)

/**
 * The drawable goes at the end in layout direction, which is the left side in right-to-left text.
 * The zeros clear the other three sides.
 */
fun TextView.setDrawableEnd(drawable: Int) = setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, drawable, 0)

@JvmName("setDrawableEndOf")
fun setDrawableEnd(textView: TextView, drawable: Int) = textView.setDrawableEnd(drawable)

fun View.setBackgroundColorz(color: Int) = setBackgroundColor(ContextCompat.getColor(context, color))

fun TextView.setTextColorz(color: Int) = setTextColor(ContextCompat.getColor(context, color))
