package com.ralbenex.photorecover.volcanoEngine.bean

import androidx.annotation.Keep

/** The restoration service's answer: the restored image, Base64-encoded, or null on failure. */
@Keep
data class Data(
    val image: String? = null,
)
