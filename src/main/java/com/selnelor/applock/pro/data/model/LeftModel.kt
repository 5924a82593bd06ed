package com.selnelor.applock.pro.data.model

import com.google.gson.annotations.Expose

/** One drawer entry of assets/left_menu.json. */
class LeftModel {
    @Expose
    var name: String = ""
}
