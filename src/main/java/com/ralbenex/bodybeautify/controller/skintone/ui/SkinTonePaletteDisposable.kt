/*
 * Effect cleanup that unregisters the launcher from the holder when the effect leaves composition
 * or restarts.
 */
package com.ralbenex.bodybeautify.controller.skintone.ui

import androidx.compose.runtime.DisposableEffectResult

internal class SkinTonePaletteDisposable(
    private val holder: SkinToneActionHolder,
    private val launcher: ScrollToEndLauncher,
) : DisposableEffectResult {
    override fun dispose() { holder.unregister(launcher) }
}
