package com.sydetro.touchretouch.effect

/** A local (on-device) erase effect failed; [cause] is what went wrong. */
class LocalEffectException(cause: Throwable) : Exception(cause)
