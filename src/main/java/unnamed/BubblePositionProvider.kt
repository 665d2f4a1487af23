/*
 * Places a popup bubble centred above its anchor, shifted sideways by a shake fraction that the
 * Shake animation writes into Compose state. calculatePosition also writes the arrow's horizontal
 * offset back into the config state. Whatever draws the bubble from getConfig therefore sees the
 * arrow move when the bubble is pushed in from the right window edge.
 */
package unnamed

import androidx.compose.animation.core.InfiniteRepeatableSpec
import androidx.compose.animation.core.TweenSpec
import androidx.compose.animation.core.animate
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.round
import androidx.compose.ui.window.PopupPositionProvider
import kotlin.math.floor

class BubblePositionProvider : PopupPositionProvider, Density {
    private val config = mutableStateOf(
        createConfig(
            cornerRadius = 5.dp,
            alignment = BubbleAlignment.BottomCenter,
            arrowShape = BubbleTriangle.FullTriangle,
            arrowWidth = 10.dp,
            arrowHeight = 5.dp
        )
    )
    private val shakeOffset = mutableFloatStateOf(0f)
    fun getConfig() = config.value
    fun getShakeOffset() = shakeOffset.floatValue
    fun setConfig(r: BubbleState) { config.value = r }
    fun setShakeOffset(f: Float) { shakeOffset.floatValue = f }
    /**
     * toDp in calculatePosition divides by density, so it must be set to the screen's density for
     * arrowOffsetX to match the pixel shift.
     */
    override var density: Float = 1f; override var fontScale: Float = 1f
    // Triangle wave over four segments per eighth of the progress, ranging from -1 to 1.
    private fun triangleWave(x: Float): Float { val v = x * 8; val whole = floor(v).toInt(); val t = v - whole; return when (whole % 4) { 1 -> 1 - t; 2 -> -t; 3 -> t - 1; else -> t } }
    override fun calculatePosition(
        anchorBounds: IntRect,
        windowSize: IntSize,
        layoutDirection: LayoutDirection,
        popupContentSize: IntSize
    ): IntOffset {
        val x = (anchorBounds.left.toFloat() + anchorBounds.width / 2) - (popupContentSize.width / 2)
        val y = anchorBounds.top.toFloat() - popupContentSize.height
        var offset = Offset(x, y); var arrowOffset = 0.dp
        // Only the right edge is checked. A bubble that would overflow it is moved left to sit
        // flush with the window, and the arrow is pushed right by the same amount so it still
        // points at the anchor. Example: window 1000 px, popup 300 px and anchor centre 950 give x
        // 800 and maxX 700, so the bubble moves to 700 and, at density 2, arrowOffset becomes 50
        // dp.
        if (offset.x + popupContentSize.width > windowSize.width) {
            val maxX = windowSize.width - popupContentSize.width
            arrowOffset = -(maxX - offset.x).toDp()
            offset = offset.copy(x = maxX.toFloat())
        }
        if (arrowOffset != getConfig().arrowOffsetX) {
            setConfig(getConfig().copy(arrowOffsetX = arrowOffset))
        }
        // The shake is added after clamping, so a shaking bubble can move past the window edge by
        // up to the shake fraction times its width.
        val shifted = offset + Offset(popupContentSize.width * getShakeOffset(), 0f)
        // Report the position while the logger's state is set to the values read before, then restore it.
        val savedDepth = LogUtils2.state().depth()
        val savedIndex = LogUtils2.state().index()
        // When enabled, the state is set to the values read before this check for the duration of
        // the log call. The earlier values are restored only if the state was not changed
        // meanwhile.
        if (LogUtils2.state().isEnabled()) {
            val (previousDepth, previousIndex) = synchronized(LogUtils2.state()) {
                LogUtils2.state().depth() to LogUtils2.state().index()
            }
            LogUtils2.state().setDepth(savedDepth)
            LogUtils2.state().setIndex(savedIndex)
            try {
                LogUtils2.logPosition(anchorBounds, windowSize, layoutDirection, popupContentSize, shifted, arrowOffset)
            } finally {
                synchronized(LogUtils2.state()) {
                    if (LogUtils2.state().depth() == savedDepth && LogUtils2.state().index() == savedIndex) {
                        LogUtils2.state().setDepth(previousDepth)
                        LogUtils2.state().setIndex(previousIndex)
                    }
                }
            }
        }
        return shifted.round()
    }
    @Composable
    fun Shake(amplitude: Float, duration: Int = 1500, reverse: Boolean = true) {
        // Changing any parameter restarts the animation. Cancelling it resets the shake
        // offset to zero.
        LaunchedEffect(amplitude, duration, reverse) {
            // With reverse, each cycle waits three quarters of duration and then moves for one
            // quarter, for example 375 ms after 1125 ms for 1500. Without it, the tween runs the
            // full duration with no delay. The easing maps progress through two full triangle
            // cycles that start and end at zero.
            val spec = TweenSpec<Float>((if (reverse) (duration * 2) / 8 else duration), (if (reverse) (duration * 6) / 8 else 0), easing = { triangleWave(it) })
            try {
                animate(0f, 1f, animationSpec = InfiniteRepeatableSpec(spec)) { value, _ -> setShakeOffset(value * amplitude) }
            } finally {
                setShakeOffset(0f)
            }
        }
    }
    /**
     * Uses cornerRadius for all four ContentPadding values. arrowOffsetX is overwritten by
     * calculatePosition whenever the bubble is clamped.
     */
    fun createConfig(cornerRadius: Dp = 8.dp, alignment: BubbleAlignment = BubbleAlignment.None, arrowShape: BubbleTriangle = BubbleTriangle.HalfTriangle, arrowOffsetX: Dp = 0.dp, arrowOffsetY: Dp = 0.dp, arrowWidth: Dp = 14.dp, arrowHeight: Dp = 14.dp, drawArrow: Boolean = true) =
        BubbleState(ContentPadding(cornerRadius, cornerRadius, cornerRadius, cornerRadius), alignment, arrowShape, arrowOffsetX, arrowOffsetY, arrowWidth, arrowHeight, drawArrow)

}
