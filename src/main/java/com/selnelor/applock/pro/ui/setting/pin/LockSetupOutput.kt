/*
 * Marker interface for the lock setup output side; it declares no members.
 */
package com.selnelor.applock.pro.ui.setting.pin

interface LockSetupOutput {

}
