package com.selnelor.applock.pro.ui.home

/**
 * Interface mô tả đầu ra của của Home_Fragment (phản hồi sự kiện như validate dữ liệu UI, show animation lên màn hình,...)
 */
interface HomeOutput {

}
