/*
 * Has no state, so an instance conveys nothing beyond its type.
 */
package com.selnelor.applock.pro.utils.event

class EventReloadCheckMark {
}
