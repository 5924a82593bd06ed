package com.selnelor.applock.pro.ui.home

/**
 * Interface mô tả đầu vào của Home_Fragment (event UI như click, focus, text change,...)
 */
interface HomeInput {

}
