/*
 * A no-argument callback that always clears timer seconds by setting them to null.
 */
package com.ralbenex.beautycamera.ui

import unnamed.CameraUiState

/**
 * 重置选择事件处理器
 *
 * @param uiState 拍照界面状态
 */
class ResetSelectionHandler(
    private val uiState: CameraUiState
) : () -> Unit {
    override fun invoke() {
        uiState.setTimerSeconds(null)
    }
}
