package com.selnelor.applock.pro.data.model

/** A device audio file or system ringtone; path is what playRingtone takes. */
class RingtoneModel {
    var name: String? = null
    var path: String? = null
    var id: String? = null
    var isSelect: Boolean = false
}
