/*
 * Draws a drag handle that places its Drawable in the handle rectangle over a filled circle with a
 * soft drop shadow. The shadow paint is built once, on first draw, and reused.
 */
package unnamed

import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.Drawable
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.unit.IntSize
import androidx.core.graphics.toColorInt

/*
 * 拖动手柄
 */
abstract class ShadowDrawable(
    private val drawable: Drawable?,
    touchSize: IntSize,
    canvasHost: ChartRenderer
) : PointerDragHandle(touchSize, canvasHost) {

    private val shadowPaint by lazy { createShadowPaint() }

    private fun createShadowPaint() = PaintHelper.newPaint().apply {
        color = "#B3FFFFFF".toColorInt() // 70% opacity white
        // The same dp value is used as both the blur radius and the downward offset, so the shadow
        // falls below the circle.
        val doubleShadowRadius = DensityUtils.dp2px(6f).toFloat()
        setShadowLayer(doubleShadowRadius, 0f, doubleShadowRadius, "#0F000000".toColorInt())
    }

    override fun drawHandle(scope: DrawScope, f: RectF) {
        val canvas = scope.drawContext.canvas

        // When no Drawable was given, nothing is drawn, not even the shadow.
        drawable?.apply {
            setBounds(f.left.toInt(), f.top.toInt(), f.right.toInt(), f.bottom.toInt())
            // 绘制阴影
            canvas.nativeCanvas.drawArc(f, 0f, 360f, true, shadowPaint)
            // 绘制原生 Drawable
            draw(canvas.nativeCanvas)
        }
    }

}
