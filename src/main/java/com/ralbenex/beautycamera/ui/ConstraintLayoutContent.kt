/*
 * A composable body for a ConstraintLayout camera screen. Each composition writes the recompose
 * signal, sets the composition source, clears the scope, and then lays out a top control bar and a
 * right-side panel. Every callback in those two parts is a handler object built from uiState and
 * cameraView. After composition, a SideEffect snapshots the filled scope through
 * ConstraintSetCapture, which either seeds initialSet and latestSet or sends the snapshot to the
 * channel. The ten constructor values are shared state held by the caller, and this class reads or
 * writes them in that order.
 */
package com.ralbenex.beautycamera.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.node.Ref
import androidx.constraintlayout.compose.CompositionSource
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.RawConstraintSet
import com.ralbenex.beautycamera.widget.beauty.cameraX.BeautyCameraXView
import kotlinx.coroutines.channels.Channel
import unnamed.AspectRatioControlState
import unnamed.CameraUiState
import unnamed.DelayControlState
import unnamed.FlashControlState
import unnamed.GridControlState
import unnamed.LayoutPositionTracker
import unnamed.RightSideControls
import unnamed.TopControlBar

/**
 * 约束布局内容组合函数
 *
 * @param uiState 拍照界面状态
 * @param cameraView 相机视图实例
 * @param onAction 动作触发回调
 * @param positionTracker 布局坐标监听器
 */
class ConstraintLayoutContent(
    private val recomposeSignal: MutableState<Unit>,
    private val compositionSource: Ref<CompositionSource>,
    private val scope: ConstraintLayoutScope,
    private val channel: Channel<RawConstraintSet>,
    private val initialSet: MutableState<RawConstraintSet?>,
    private val latestSet: MutableState<RawConstraintSet?>,
    private val uiState: CameraUiState,
    private val cameraView: BeautyCameraXView,
    private val onAction: () -> Unit,
    private val positionTracker: LayoutPositionTracker
) {
    /**
     * Runs on every recomposition, so all handler objects and control-state values below are
     * rebuilt each time from the current uiState.
     */
    @Composable
    operator fun invoke() {
        // 重新组合内容
        recomposeSignal.value = Unit
        // Only the Unknown value is replaced, so a source already set to any other value is kept
        // across recompositions.
        if (compositionSource.value == CompositionSource.Unknown) {
            compositionSource.value = CompositionSource.Content
        }

        // 重置约束作用域
        scope.reset()
        
        // The scope is cleared just before createRefs, which drops the previous pass's refs and
        // constraints, so the snapshot taken at the end reflects only this composition.
        with(scope) {
            // 创建约束引用
            val (topBar, rightPanel) = createRefs()

            // 顶部控制栏
            Box(
                modifier = Modifier.constrainAs(topBar, FillWidthConstraints),
                contentAlignment = Alignment.TopStart
            ) {
                // The top bar reads items, the error message and the metering flag, and each click
                // goes to its own handler instance; the timer-menu visibility change goes to a
                // SecondaryLayoutReporter built around positionTracker.
                TopControlBar(
                    items = uiState.items,
                    error = uiState.errorMessage,
                    showActions = uiState.isMeteringEnabled,
                    onSettingsClick = GuardedCallback(onAction),
                    onIdleClick = IdleShowAction(uiState, cameraView),
                    onSelectionClick = CameraSelectionHandler(uiState, cameraView),
                    onResetClick = CaptureRestartAction(uiState, cameraView),
                    onCaptureClick = CaptureStartAction(cameraView, uiState),
                    onTimerMenuVisibilityChange = SecondaryLayoutReporter(positionTracker)
                )
            }

            // 右侧控制面板
            RightSideControls(
                modifier = Modifier.constrainAs(rightPanel, WrapContentTopEndConstraints),
                flashControlState = FlashControlState(
                    exposure = uiState.exposureIndex,
                    hdrEnabled = uiState.isHdrEnabled,
                    stabilizationEnabled = uiState.isStabilizationEnabled,
                    onStabilizationToggle = ConditionalRunAction(uiState),
                    onExposureChange = PrimaryIndexHandler(uiState, cameraView)
                ),
                delayControlState = DelayControlState(
                    brightness = uiState.brightness,
                    recording = uiState.isRecordingActive,
                    onRecordingToggle = StateResetAction(uiState),
                    onBrightnessChange = SecondaryIndexHandler(uiState, cameraView)
                ),
                aspectRatioControlState = AspectRatioControlState(
                    selectedRatio = uiState.aspectRatio,
                    videoMode = uiState.isVideoMode,
                    onRatioSelected = SimpleActionDelegate(uiState),
                    onVideoModeChange = AspectRatioHandler(uiState, cameraView)
                ),
                gridControlState = GridControlState(
                    gridEnabled = uiState.isFlashEnabled,
                    onGridToggle = GridToggleAction(uiState, cameraView)
                )
            )
        }

        // SideEffect runs after each successful composition, so the capture sees the scope only
        // after every constrainAs call above has been applied.
        SideEffect(ConstraintSetCapture(scope, initialSet, latestSet, channel))
    }
}
