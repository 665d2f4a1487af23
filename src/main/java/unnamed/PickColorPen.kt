/*
 * Shows a full-screen popup while the handler reports picking, and lets a drag choose a point on a
 * screen snapshot while a ring shows the colour there. All of its functions cast the
 * ColorScrollState to PickColorPenHandlerImpl, which holds the shared snapshot size, view offset,
 * picked offset and colour. The required order is: the canvas lays out with a nonzero size, which
 * sets the ready flag; the effect captures the snapshot; and only then do drawing and gestures
 * act, since both check isSnapshotReady.
 */
package unnamed

import android.app.Activity
import android.view.View
import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.toSize
import androidx.compose.ui.window.Popup
import com.ralbenex.commont.widget.colorpicker.widget.PickColorPenHandlerImpl
import kotlinx.coroutines.flow.first

/** 供 DrawScope 调用的绘制函数，接口类型 [ColorScrollState]，实现强转到 [PickColorPenHandlerImpl]。 */
private fun drawPenOverlay(handler: ColorScrollState, drawScope: DrawScope) {
    // Any other ColorScrollState makes this cast throw ClassCastException. Nothing is drawn before
    // the snapshot exists or while the offset is Unspecified.
    val impl = handler as PickColorPenHandlerImpl
    if (!impl.isSnapshotReady) return
    val pos = impl.pickedOffset.takeIf { it != Offset.Unspecified } ?: return
    val color = impl.pickedColor
    drawScope.drawCircle(
        color = Color.Black,
        radius = 5f,
        center = pos
    )
    // The 84-wide stroke sits under the 80-wide one on the same radius, leaving a 2-pixel
    // contrasting edge on each side; it is white only when the picked colour equals Color.Black
    // exactly.
    drawScope.drawCircle(
        color = if (color == Color.Black) Color.White else Color.Black,
        radius = 200f,
        center = pos,
        style = Stroke(width = 84f)
    )
    drawScope.drawCircle(
        color = color,
        radius = 200f,
        center = pos,
        style = Stroke(width = 80f)
    )
}

private fun onPenLayoutChanged(
    handler: ColorScrollState,
    decorView: View?,
    view: View?,
    coordinates: LayoutCoordinates,
    ready: MutableState<Boolean>
) {
    val impl = handler as PickColorPenHandlerImpl
    impl.snapshotSize = coordinates.size.toSize()
    if (decorView != null && view != null) impl.updateViewOffset(decorView, view)
    // The flag only ever goes from false to true, on the first layout with both sides above zero,
    // which is what releases the waiting effect.
    if (!ready.value && coordinates.size.width > 0 && coordinates.size.height > 0) ready.value = true
}

@Composable
private fun PickColorPenCanvas(activity: Activity?, pen: ColorScrollState) {
    val impl = pen as PickColorPenHandlerImpl
    val view = LocalView.current
    // Stays null without an activity; then updateViewOffset is skipped on each layout.
    val decorView = remember(activity) { activity?.window?.decorView }
    val ready = remember(pen) { mutableStateOf(false) }
    LaunchedEffect(activity, pen) {
        // 等待 Popup 的 Canvas 布局完成
        snapshotFlow { ready.value }.first { it }
        // Runs only after the canvas has a real size, so snapshotSize is set before capture.
        impl.captureScreenSnapshot(activity)
        // These values are read before the lock and then written back unchanged, so the log call
        // runs with the current settings.
        val methodCount = AppLogger.config.methodCount
        val methodOffset = AppLogger.config.methodOffset
        if (AppLogger.config.isEnabled) {
            // 临时套用日志配置，输出后恢复
            val (savedCount, savedOffset) = synchronized(AppLogger.config) {
                AppLogger.config.methodCount to AppLogger.config.methodOffset
            }
            AppLogger.config.methodCount = methodCount
            AppLogger.config.methodOffset = methodOffset
            try {
                AppLogger.d(
                    "PickColorPen",
                    "LaunchedEffect: screen snapshot ready, isScreenSnapshotReady = ${impl.isSnapshotReady}"
                )
            } finally {
                synchronized(AppLogger.config) {
                    // Restores the saved values only if nothing else changed them during the log
                    // call; a newer setting from elsewhere is kept.
                    if (AppLogger.config.methodCount == methodCount && AppLogger.config.methodOffset == methodOffset) {
                        AppLogger.config.methodCount = savedCount
                        AppLogger.config.methodOffset = savedOffset
                    }
                }
            }
        }
    }
    val modifier = Modifier
        .fillMaxSize()
        .onGloballyPositioned { coordinates ->
            onPenLayoutChanged(pen, decorView, view, coordinates, ready)
        }
        .pointerInput(pen) {
            awaitEachGesture {
                // The press is taken even if another handler has already consumed it.
                val down = awaitFirstDown(requireUnconsumed = false)
                // Touches that arrive before the snapshot is ready are ignored for the whole
                // gesture.
                if (!impl.isSnapshotReady) return@awaitEachGesture
                impl.moveOffset(down.position)
                var event = awaitPointerEvent()
                while (true) {
                    val change = event.changes.firstOrNull() ?: break
                    impl.moveOffset(change.position)
                    change.consume()
                    if (event.changes.none { it.pressed }) break
                    event = awaitPointerEvent()
                }
                // Runs once at the end of every gesture that got past the readiness check.
                impl.resetOffset()
            }
        }
    Canvas(modifier = modifier, onDraw = { drawPenOverlay(pen, this) })
}


@Composable
fun PickColorPen(pen: ColorScrollState) {
    // Only PickColorPenHandlerImpl instances are accepted; any other ColorScrollState throws
    // here.
    val impl = pen as? PickColorPenHandlerImpl
        ?: throw IllegalArgumentException("PickColorPen only supports handlers created by PickColorPenHandler() or rememberPickColorPenHandler().")
    // When not picking, no popup is composed, so the canvas, its effect and the ready flag leave
    // composition.
    if (!impl.isPicking) return
    val activity = LocalActivity.current
    // A dismiss request outside the popup calls cancelAll on the handler.
    Popup(
        popupPositionProvider = impl.popupPositionProvider,
        onDismissRequest = impl::cancelAll,
        properties = impl.popupProperties
    ) {
        PickColorPenCanvas(activity, pen)
    }
}


/** 创建取色笔 Handler（不 remember），在同步上下文中可用；Compose 中建议用 rememberPickColorPenHandler()。 */
fun PickColorPenHandler(): ColorScrollState = PickColorPenHandlerImpl()
/**
 * With no keys, one handler is kept for this call site until it leaves composition.
 */
@Composable
fun rememberPickColorPenHandler(): ColorScrollState =
    remember { PickColorPenHandlerImpl() }
