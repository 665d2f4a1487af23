/*
 * A click callback that, when BaseActivity.isFastClick() returns false, sets the UI state's timer
 * seconds to 0 and writes a log entry.
 */
package com.ralbenex.beautycamera.ui

import com.ralbenex.commont.base.activity.BaseActivity
import unnamed.CameraUiState
import unnamed.Logger3

/**
 * 滤镜点击事件处理器
 *
 * @param uiState 拍照界面状态
 */
class FilterClickHandler(
    private val uiState: CameraUiState
) : () -> Unit {
    override fun invoke() {
        if (!BaseActivity.isFastClick()) {
            uiState.setTimerSeconds(0)
            Logger3.log("test_", "Filter clicked")
        }
    }
}
