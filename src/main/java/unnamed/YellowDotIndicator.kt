/*
 * Draws a yellow circular gauge marker: an outline of two concentric rings and a circle filled
 * with a radial gradient. The gradient brush is built lazily once. The value, progress and offset
 * callbacks keep its size, delta and center up to date, so drawContent only reads what they
 * stored. intersects writes the square that bounds the outer ring and returns true.
 */
package unnamed

import android.graphics.RectF
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RadialGradientShader
import androidx.compose.ui.graphics.TileMode
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Fill
import androidx.compose.ui.graphics.drawscope.Stroke

class YellowDotIndicator : GaugeElement(2) {
    private val fillColor = Color.Yellow

    val gradient by lazy {
        ShapeShaderBrush { size, delta, offset ->
            val contentSize = size / 2f
            // Example: size 40 and delta 5 give contentSize 20 and outRadius 25, so the middle
            // stop is 0.8. Solid defaultColor fills out to radius 20 and then fades to color at
            // 25.
            val outRadius = contentSize + delta
            // 内圈为纯色，从内圈边缘向外渐变到 edgeColor
            RadialGradientShader(
                center = offset,
                radius = outRadius,
                colors = listOf(
                    this.defaultColor,
                    this.defaultColor,
                    this.color,
                ),
                colorStops = listOf(
                    0f,
                    contentSize / outRadius,
                    1f
                ),
                tileMode = TileMode.Clamp
            )
        }
    }

    override fun drawOutline(scope: DrawScope, brush: Brush, stroke: Stroke, strokeInner: Stroke) = scope.run {
        // Outer ring sits at value / 2; the inner stroke is drawn getScaledValue() further out.
        drawCircle(brush, radius = value / 2, center = offset, style = stroke)
        drawCircle(
            brush,
            radius = value / 2 + getScaledValue(),
            center = offset,
            style = strokeInner
        )
    }

    /**
     * 用渐变画刷填充圆形
     */
    override fun drawContent(scope: DrawScope) = scope.run {
        // This radius equals the shader's outRadius (size / 2 + delta), so the gradient's last
        // stop falls exactly on the circle's edge.
        drawCircle(
            brush = gradient.getBrush(),
            radius = gradient.getShapeSize() / 2 + gradient.getShapeDelta(),
            center = gradient.getShapeCenter(),
            style = Fill
        )
    }

    /**
     * This is also the solid inner colour of the gradient, because the shader lambda reads
     * this.defaultColor.
     */
    override val defaultColor: Color
        get() = fillColor

    override fun intersects(size: Size, outRect: RectF): Boolean {
        // Example: with value 40, scaled value 5 and offset (100, 100), the bounds run from 75 to
        // 125 on both axes.
        val scaledSize = this.getScaledValue()
        // Bounds of the square around the outer circle, radius value / 2 + getScaledValue().
        outRect.set(
            this.offset.x - this.value / 2 - scaledSize,
            this.offset.y - this.value / 2 - scaledSize,
            this.offset.x + this.value / 2 + scaledSize,
            this.offset.y + this.value / 2 + scaledSize
        )
        return true
    }

    override fun onValueChanged(oldValue: Float, newValue: Float) {
        // Keeps the gradient's size and delta in step, so the filled radius stays value / 2 +
        // getScaledValue().
        gradient.setShapeSize(newValue)
        gradient.setShapeDelta(getScaledValue())
    }

    override fun onProgressChanged(oldProgress: Float, newProgress: Float) {
        // Size is untouched here; only getScaledValue() is refreshed.
        gradient.setShapeDelta(getScaledValue())
    }

    override fun onOffsetChanged(oldOffset: Offset, newOffset: Offset) {
        // Only the gradient center is stored here; drawOutline reads offset directly each time it
        // draws.
        gradient.setShapeCenter(newOffset)
    }
}
