/*
 * A DisposableEffect result that, when its effect leaves composition or restarts, removes the
 * given tracker from the camera view's preview size providers.
 */
package com.ralbenex.beautycamera.ui

import androidx.compose.runtime.DisposableEffectResult
import com.ralbenex.beautycamera.widget.beauty.cameraX.BeautyCameraXView
import unnamed.LayoutPositionTracker

/**
 * 视图监听器销毁处理器
 * 当Composable销毁时，自动移除监听器
 *
 * @param view 相机视图实例
 * @param tracker 布局坐标监听器实例
 */
class ViewListenerDisposable(
    private val view: BeautyCameraXView,
    private val tracker: LayoutPositionTracker
) : DisposableEffectResult {
    override fun dispose() {
        // 移除坐标监听器
        view.removePreviewSizeProvider(tracker)
    }
}
