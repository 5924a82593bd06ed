package com.selnelor.applock.pro.utils

import java.lang.ref.WeakReference
import kotlin.coroutines.cancellation.CancellationException

/** A weak reference for coroutines: invoking it after the object is gone cancels the caller. */
class Ref<T : Any>(obj: T) {
    private val weakRef = WeakReference(obj)

    operator fun invoke(): T = weakRef.get() ?: throw CancellationException()
}
