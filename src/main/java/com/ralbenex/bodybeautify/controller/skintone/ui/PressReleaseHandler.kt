package com.ralbenex.bodybeautify.controller.skintone.ui

import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.ui.geometry.Offset
import com.ralbenex.bodybeautify.controller.skintone.SkinToneController

internal class PressReleaseHandler(
    private val controller: SkinToneController,
) {
    suspend fun PressGestureScope.awaitPress(offset: Offset) {
        controller.markActive()
        // markIdle runs on release, on cancel and on coroutine cancellation, so every
        // markActive call is paired with it.
        try {
            tryAwaitRelease()
        } finally {
            controller.markIdle()
        }
    }
}
