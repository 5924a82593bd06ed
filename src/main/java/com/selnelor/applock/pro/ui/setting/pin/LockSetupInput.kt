/*
 * Marker interface for the lock setup input side; it declares no members.
 */
package com.selnelor.applock.pro.ui.setting.pin

interface LockSetupInput {


}
