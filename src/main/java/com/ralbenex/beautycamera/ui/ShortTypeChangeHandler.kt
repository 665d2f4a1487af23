/*
 * An (Int) -> Unit callback that, unless the UI state reports the lock as enabled, stores the
 * short type as the countdown and passes it to the camera view.
 */
package com.ralbenex.beautycamera.ui

import com.ralbenex.beautycamera.widget.beauty.cameraX.BeautyCameraXView
import unnamed.CameraUiState

/**
 * 短视频类型变化事件处理器
 *
 * @param uiState 拍照界面状态
 * @param cameraView 相机视图实例
 */
class ShortTypeChangeHandler(
    private val uiState: CameraUiState,
    private val cameraView: BeautyCameraXView
) : (Int) -> Unit {
    override fun invoke(shortType: Int) {
        // While locked, the value is dropped rather than deferred.
        if (!uiState.isLockEnabled()) {
            uiState.setCountdown(shortType)
            cameraView.setShortType(shortType)
        }
    }
}
