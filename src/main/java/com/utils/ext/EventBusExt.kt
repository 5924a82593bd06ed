/*
 * Wrappers over the default EventBus. Most extension forms have a JvmName-renamed top-level twin
 * for Java callers.
 */
package com.utils.ext

import org.greenrobot.eventbus.EventBus

fun Any.register() {
    // The check makes repeated calls harmless, since EventBus throws when a subscriber registers
    // twice.
    if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
}

@JvmName("registerOf")
fun register(subscriber: Any) = subscriber.register()

fun Any.unregister() = EventBus.getDefault().unregister(this)

@JvmName("unregisterOf")
fun unregister(subscriber: Any) = subscriber.unregister()

fun Any.postNormal() = EventBus.getDefault().post(this)

@JvmName("postNormalOf")
fun postNormal(event: Any) = event.postNormal()

fun postSticky(event: Any) = EventBus.getDefault().postSticky(event)

fun removeAllStickyEvents() = EventBus.getDefault().removeAllStickyEvents()
