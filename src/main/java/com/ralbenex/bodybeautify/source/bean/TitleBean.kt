package com.ralbenex.bodybeautify.source.bean

import androidx.annotation.Keep

/**
 * One material group's title in each language the app shows (see [MaterialGroupBean.getTitleName]),
 * under the group's [key]; [tattoo] marks the tattoo group, blended differently.
 */
@Keep
data class TitleBean @JvmOverloads constructor(
    var key: String? = null,
    /** A text the app does not read; left null where titles are built. */
    var extra: String? = null,
    var it: String? = null,
    var ru: String? = null,
    var en: String? = null,
    var ch: String? = null,
    var ar: String? = null,
    var ja: String? = null,
    var tattoo: Boolean = false,
)
