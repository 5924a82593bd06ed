/*
 * Listener for a two-way answer, with one method per choice.
 */
package com.selnelor.applock.pro.utils.product.callback

interface YesNoCallback{
    fun yes()
    fun no()
}
