/*
 * Empty marker type naming the locking type view model's output side.
 */
package com.selnelor.applock.pro.ui.setting.locktype

interface LockingTypeOutput {}
