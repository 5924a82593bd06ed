package com.selnelor.applock.pro.utils

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import java.util.concurrent.atomic.AtomicBoolean

/**
 * A lifecycle-aware observable that sends only new updates after subscription, used for events like
 * navigation and Snackbar messages.
 *
 * This avoids a common problem with events: on configuration change (like rotation) an
 * update can be emitted if the observer is active. This LiveData only calls the observable
 * once.
 */
class GenericEventLiveData<T> : MutableLiveData<T>() {

  private val pending = AtomicBoolean(false)

  override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {

    // Skip if an observer is already active
    if (hasActiveObservers()) {
      return
    }

    super.observe(owner, Observer<T> { t ->
      if (pending.compareAndSet(true, false)) {
        observer.onChanged(t)
        setValue(null)
      }
    })
  }

  /**
   * Marks the event as pending and sets it as the new value.
   */
  fun call(event: T) {
    // setValue must run on the main thread, so call() has that rule too.
    pending.set(true)
    setValue(event)
  }
}
