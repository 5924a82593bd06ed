/*
 * Receives the new-app dialog's choice, called after the dialog closes.
 */
package com.selnelor.applock.pro.utils.product.callback

interface NewAppCallback {
    fun cancel()
    fun agree()
}
