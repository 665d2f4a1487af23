package com.sydetro.touchretouch.effect.ai

/** The JSON the AI erase signs for its token header: the raw token under "token". */
data class TokenBody(val token: String)
