/*
 * When the composable leaves composition, stops the manager's AI animation and then clears its
 * scope.
 */
package com.ralbenex.photoeraser.controller.deleteobject.ui

import androidx.compose.runtime.DisposableEffectResult
import unnamed.EffectStateManager

class EffectStateDisposer(
    private val manager: EffectStateManager
) : DisposableEffectResult {
    override fun dispose() {
        // 当Composable从屏幕上移除时，自动清理资源
        manager.stopAiAnimation()
        manager.scope = null
    }
}
