package com.selnelor.applock.pro.data.model

/** The remote config; a field missing from the answer stays null. */
data class ResponseSever(
    val idDeveloper: String? = null,
    val intervalShowAds: Int? = null,
    val oldUser: Boolean? = null,
    val linkNewApp: String? = null,
    val titleNewApp: String? = null,
    val messageNewApp: String? = null,
    val linkImageNewApp: String? = null,
    val showDialogRemoveApp: Boolean? = null,
    val titleRemoveApp: String? = null,
    val messageRemoveApp: String? = null,
    val linkImageAppReplace: String? = null,
    val linkAppReplace: String? = null
)
