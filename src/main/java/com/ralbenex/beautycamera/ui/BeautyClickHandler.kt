/*
 * A no-argument callback that, when BaseActivity.isFastClick() returns false, enables auto focus
 * in the UI state, calls the camera view's beauty toggle with true, sets timer seconds to 1 and
 * writes a log entry.
 */
package com.ralbenex.beautycamera.ui

import com.ralbenex.beautycamera.widget.beauty.cameraX.BeautyCameraXView
import com.ralbenex.commont.base.activity.BaseActivity
import unnamed.CameraUiState
import unnamed.Logger3

/**
 * 美颜点击事件处理器
 *
 * @param uiState 拍照界面状态
 * @param cameraView 相机视图实例
 */
class BeautyClickHandler(
    private val uiState: CameraUiState,
    private val cameraView: BeautyCameraXView
) : () -> Unit {
    override fun invoke() {
        if (!BaseActivity.isFastClick()) {
            uiState.setAutoFocusEnabled(true)
            cameraView.onBeautyToggled(true)
            uiState.setTimerSeconds(1)
            Logger3.log("test_", "Beauty clicked")
        }
    }
}
