package com.telsatec.aicore.model

import androidx.annotation.Keep

/** One ControlNet unit of an AiRequestBody (img2img with a mask). */
@Keep
data class ControlNet(
    var enabled: Boolean = true,
    var imageUrl: String? = null,
    var mask: String? = null,
    var module: String? = null,
    var model: String? = null,
    var resize_mode: String? = null,
    var lowvram: Boolean = false,
    var weight: Int = 1,
    var save_detected_map: Boolean = false,
)
