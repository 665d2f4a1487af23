/*
 * Splits one blend type's materials into nullable male and female lists.
 */
package com.ralbenex.bodybeautify.source.bean

import androidx.annotation.Keep

@Keep
data class MaterialBean @JvmOverloads constructor(
    var blend_type: Int = 0,
    var male: List<DataBean>? = null,
    var female: List<DataBean>? = null,
)
