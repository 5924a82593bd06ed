/*
 * Empty interface that UserViewModel implements and hands back as its input.
 */
package com.selnelor.applock.pro.ui.chooseapp.user

interface UserInput {
}
