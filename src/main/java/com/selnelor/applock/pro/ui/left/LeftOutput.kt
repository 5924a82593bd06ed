/*
 * Empty output contract; LeftViewModel implements it and returns itself.
 */
package com.selnelor.applock.pro.ui.left

interface LeftOutput {

}
