package com.ralbenex.beautycamera.ui

import unnamed.CameraUiState

/**
 * 选择清除事件处理器
 *
 * @param showActions 是否显示操作按钮
 * @param uiState 拍照界面状态
 */
class SelectionClearHandler(
    private val showActions: Boolean,
    private val uiState: CameraUiState
) : () -> Unit {
    override fun invoke() {
        // When showActions is false this does nothing. The flag is fixed at construction.
        if (showActions) {
            uiState.setTimerSeconds(null)
        }
    }
}
