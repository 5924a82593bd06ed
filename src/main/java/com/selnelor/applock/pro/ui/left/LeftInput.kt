/*
 * Empty input contract; LeftViewModel implements it and returns itself.
 */
package com.selnelor.applock.pro.ui.left

interface LeftInput {

}
