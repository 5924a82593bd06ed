package com.selnelor.applock.pro.utils

enum class AppMode(val value: Int) {
    Dark(0),
    Night(1)
}
