/*
 * Null or empty text fails before the platform email pattern runs.
 */
package com.utils

import android.util.Patterns

object StringUtils {
    @JvmStatic
    fun isValidEmail(text: String?): Boolean =
        !text.isNullOrEmpty() && Patterns.EMAIL_ADDRESS.matcher(text).matches()
}
