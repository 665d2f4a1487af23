package com.sydetro.touchretouch.effect.ai

import androidx.annotation.Keep

/** The erase task's body: the uploaded image's and mask's object names. */
@Keep
data class AiEffectRequestBody(val image: String, val mask: String)
