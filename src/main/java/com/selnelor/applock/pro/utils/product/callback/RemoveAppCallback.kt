/*
 * Called on the install button; the remove-app dialog stays open.
 */
package com.selnelor.applock.pro.utils.product.callback

interface RemoveAppCallback {
    fun installNow()
}
