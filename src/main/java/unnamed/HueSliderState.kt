/*
 * Keeps a hue slider's position as a 0..1 fraction in Compose state and converts it to and from a
 * hue angle offset by a 315° start. It also holds the drawing settings: knob, track and ring
 * sizes, colors, a lazily built hue gradient and a cached stroke. Drag handling goes through
 * `computeDragFraction`, which returns the target angle or NaN. The caller then passes that angle
 * to `updateAngle`, which stores the new fraction only when it differs.
 */
package unnamed

import androidx.annotation.FloatRange
import androidx.compose.runtime.Stable
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * 色相滑块状态管理
 */
@Stable
class HueSliderState(
    @FloatRange(from = 0.0, to = 360.0) initialAngle: Float = 0f,
) {
    /**
     * The angle at fraction 0. `toAngle(0f)` returns 315 and `toFraction(315f)` returns 0.
     */
    private val startAngle: Float = 315f // 起始角度

    // Compose 相关配置
    val knobSize: Dp = 16.dp          // 旋钮大小
    val trackWidth: Dp = 3.dp        // 轨道宽度
    val outlineWidth: Dp = 2.5.dp     // 轮廓描边宽度  

    // 状态管理
    private val fractionState = mutableFloatStateOf(toFraction(initialAngle))

    /**
     * 获取当前角度
     */
    val angle: Float get() = toAngle(fraction)

    // 视觉效果颜色
    val glowColor = Color(49, 101, 246, 51)    // 发光效果颜色（带透明度）
    val ringColor = Color(0xFF3d73ff)     // 环绕效果颜色

    val ringStrokeWidth: Dp = 2.5.dp      // 环绕效果描边宽度  

    // 使用懒加载创建渐变
    private val gradientLazy = lazy { createGradient() }
    /**
     * The gradient is built once on first read and then reused.
     */
    val gradient: Brush get() = gradientLazy.value

    /**
     * 创建水平渐变画笔
     */
    private fun createGradient(): Brush {
        val hueColors = buildHueColors()
        return Brush.horizontalGradient(
            colors = hueColors,
        )
    }

    /**
     * 构建色相颜色数组
     */
    private fun buildHueColors(): List<Color> {

        // Entry `i` takes hue `(315 + i) % 361`. Index 0 is 315, index 45 is 360 and index 46
        // wraps to 0, so the gradient starts at the 315° start angle.
        return List(361) {
            val hue = ((startAngle.toInt() + it) % 361)
                .toFloat()
                .coerceIn(0f, 360f)

            Color.hsl(hue, 1.0f, 0.5f)
        }
    }

    /**
     * 根据进度计算色相角度
     */
    fun toAngle(fraction: Float): Float {
        // Example: fraction 0.5 gives `(180 + 315) % 361 = 134`. Fraction 1 gives `675 % 361 =
        // 314`.
        return ((fraction * 360f + startAngle) % 361f).coerceIn(0f, 360f)
    }

    /**
     * 根据角度计算对应进度
     */
    fun toFraction(@FloatRange(from = 0.0, to = 360.0) angle: Float): Float {
        // The `+1` matches the `% 361` wrap in `toAngle`. Angle 0 gives `46 / 360 ≈ 0.128`, and
        // `toAngle` turns that back into `361 % 361 = 0`.
        return (((angle + 360f - startAngle + 1) % 361f) / 360f).coerceIn(0f, 1f)
    }

    // 当前进度值 (0.0 to 1.0)
    val fraction: Float get() = fractionState.floatValue

    // 缓存 Stroke 对象，避免每次重绘都创建新对象
    private var cachedStroke: Stroke? = null

    /**
     * 获取缓存的 Stroke 对象
     */
    fun getStroke(density: Density): Stroke {
        // The stroke is reused while the pixel width for the passed density stays the same,
        // and rebuilt when it changes.
        val widthPx = with(density) { ringStrokeWidth.toPx() }
        return cachedStroke?.takeIf { it.width == widthPx } ?: Stroke(
            width = widthPx
        ).also { cachedStroke = it }
    }

    /**
     * 计算指定尺寸下的旋钮中心位置
     * @param density 密度单位
     * @param trackSize 轨道尺寸
     * @return 旋钮中心点相对于起始位置的偏移量
     */
    fun computeThumbX(
        density: Density,
        trackSize: Float
    ): Float {
        val knobSizePx = with(density) { knobSize.toPx() }
        val knobHalfSizePx = knobSizePx / 2f
        // Travel length excludes one knob width, so the knob stays inside the track at both ends.
        val fullLength = trackSize - knobSizePx
        // Example: a 200 px track with a 32 px knob gives 168 px of travel. At fraction 0.5 the
        // center is `84 + 16 = 100`.
        val knobPositionXFromStart = fullLength * fraction + knobHalfSizePx
        return knobPositionXFromStart
    }

    /**
     * 更新角度，进度未变化时返回 false
     */
    fun updateAngle(@FloatRange(from = 0.0, to = 360.0) newAngle: Float): Boolean {
        val newFraction = toFraction(newAngle)
        // A `false` result tells the caller that nothing changed, so it can skip further work.
        if (newFraction != fraction) {
            setFraction(newFraction)
            return true
        }
        return false
    }

    /**
     * 设置滑块新进度值
     */
    fun setFraction(newFraction: Float) {
        // Writing the state value recomposes readers of `fraction`, `angle` and the thumb
        // position.
        fractionState.floatValue = newFraction
    }

    /**
     * 根据拖拽偏移量计算新的角度
     * @param deltaDragOffset 拖拽偏移量（像素）
     * @return 如果角度发生变化则返回新角度，否则返回NaN
     */
    fun computeDragFraction(density: Density, trackSize: Float, deltaDragOffset: Float): Float {
        // 计算可拖动长度
        val knobSizePx = with(density) { knobSize.toPx() }
        val fullLength = trackSize - knobSizePx
        // The pixel delta becomes a fraction of travel length. With 168 px of travel, a 42 px drag
        // adds 0.25.
        val fraction = fraction + (deltaDragOffset / fullLength)
        val coerceFraction = fraction.coerceIn(0f, 1f)
        // 检查进度变化
        if (coerceFraction != this.fraction) {
            // 检查是否到达边界(0或1)
            if (coerceFraction == 0f || coerceFraction == 1f) {
                // Vibrates only when a change lands exactly on an end, not on repeated drags past
                // an end that was already reached.
                Haptics.vibrate(100)
            }

            return toAngle(coerceFraction)
        }
        // NaN also comes back when the clamped fraction equals the current one, such as when
        // dragging further past an end.
        return Float.NaN // 如果未触发一个新值，就返回NaN
    }

}
