/*
 * Empty input contract that MainViewModel implements and returns from getInput.
 */
package com.selnelor.applock.pro.ui.main

interface MainInput {
}
