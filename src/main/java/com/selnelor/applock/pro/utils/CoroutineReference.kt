/*
 * Extension that hands any non-null receiver to the Ref constructor and returns the result.
 */
package com.selnelor.applock.pro.utils

fun <T : Any> T.asReference() =
    Ref(this)
