/*
 * Marker for the view model's inputs; it declares no members.
 */
package com.selnelor.applock.pro.ui.chooseapp

interface ChooseAppInput {

}
