/*
 * Empty interface that SystemViewModel implements and returns as its own input.
 */
package com.selnelor.applock.pro.ui.chooseapp.system

interface SystemInput {
}
