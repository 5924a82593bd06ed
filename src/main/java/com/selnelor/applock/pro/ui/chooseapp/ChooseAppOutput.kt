/*
 * Streams the fragment observes: the loading flag and scanned app lists.
 */
package com.selnelor.applock.pro.ui.chooseapp

import io.reactivex.Observable

interface ChooseAppOutput {

    val isLoading: Observable<Boolean>

    val appLists: Observable<ComLockInfo>

}
