/*
 * Open holder subclass that adds no members to BaseViewHolderAnthi.
 */
package com.selnelor.applock.pro.utils.widget

import android.view.View

open class AdmobHolder(view: View) : BaseViewHolderAnthi(view) {
}
