package com.ralbenex.stickers

import com.ralbenex.commont.liveeventbus.MessageBus

/**
 * The throwable is never read; only the isDebug flag decides whether the bus hides its loading state.
 */
class ErrorHandler(private val isDebug: Boolean) : (Throwable?) -> Unit {
    override fun invoke(p1: Throwable?) {
        if (isDebug) {
            MessageBus.INSTANCE.hideLoad()
        }
    }
}
