package com.selnelor.applock.pro.utils.widget

/** How TemplateView draws an ad; the plain builder keeps the template's own look. */
class NativeTemplateStyle private constructor() {
    class Builder {
        fun build() = NativeTemplateStyle()
    }
}
