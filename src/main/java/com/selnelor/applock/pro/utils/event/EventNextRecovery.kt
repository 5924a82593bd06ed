/*
 * Carries a target class with an optional Bundle and a back-stack flag. Constructors that omit the
 * bundle leave it null, and those that omit the flag leave it true. Only the three-argument
 * constructor demands a non-null Bundle.
 */
package com.selnelor.applock.pro.utils.event

import android.os.Bundle

class EventNextRecovery {
    var clazz: Class<*>
    var bundle: Bundle? = null
    var isAddToBackStack: Boolean = true

    constructor(clazz: Class<*>, bundle: Bundle?) {
        this.clazz = clazz
        this.bundle = bundle
    }

    constructor(clazz: Class<*>) {
        this.clazz = clazz
    }

    constructor(clazz: Class<*>, bundle: Bundle, isAddToBackStack: Boolean) {
        this.clazz = clazz
        this.bundle = bundle
        this.isAddToBackStack = isAddToBackStack
    }

    constructor(clazz: Class<*>, isAddToBackStack: Boolean) {
        this.clazz = clazz
        this.isAddToBackStack = isAddToBackStack
    }
}
