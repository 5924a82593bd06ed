/*
 * Reports one of three rating answers: like, dislike or later.
 */
package com.selnelor.applock.pro.utils.product.callback

interface RateAppCallback {
    fun like()
    fun dislike()
    fun later()
}
