/*
 * Carries the fields of one request body; every field except prompt and init_images has a default,
 * so callers may pass just those two.
 */
package com.telsatec.aicore.model

import androidx.annotation.FloatRange
import androidx.annotation.Keep

/**
 * The FloatRange bounds only guide lint; nothing here rejects values outside them at runtime.
 */
@Keep
data class AiRequestBody(
    val queue: Boolean? = true,
    val oss_io: Boolean = true,
    val prompt: String,
    val negative_prompt: String = "",
    val steps: Int? = 28,
    val width: Int? = null,
    val height: Int? = null,
    val seed: Int? = -1,
    @FloatRange(from = 1.0, to = 30.0) val cfg_scale: Float? = 10.5f,
    @FloatRange(from = 0.0, to = 1.0) val denoising_strength: Float? = 0.55f,
    val batch_size: Int? = 1,
    val sampler_index: String? = "DPM++ SED Karras",
    val mask_blur: Int? = 10,
    val restore_faces: Boolean? = null,
    val init_images: List<String>?,
    val interrogate: String? = null,
    val control_net: List<ControlNet>? = null
)
