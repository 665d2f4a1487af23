package unnamed

import android.graphics.RectF
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RadialGradientShader
import androidx.compose.ui.graphics.TileMode
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Fill
import androidx.compose.ui.graphics.drawscope.Stroke

class YellowDotIndicator : GaugeElement(2) {
    val color = Color.Yellow

    val gradient by lazy {
        ShapeShaderBrush { size, delta, offset ->
            val contentSize = size / 2f
            val outRadius = contentSize + delta
            // 内圈为纯色，从内圈边缘向外渐变到 edgeColor
            RadialGradientShader(
                center = offset,
                radius = outRadius,
                colors = listOf(
                    this.defaultColor,
                    this.defaultColor,
                    this.edgeColor,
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

    override fun DrawScope.drawOutline(brush: Brush, stroke: Stroke, strokeInner: Stroke) {
        // Outer ring sits at value / 2; the inner stroke is drawn scaledValue further out.
        drawCircle(brush, radius = value / 2, center = offset, style = stroke)
        drawCircle(
            brush,
            radius = value / 2 + scaledValue,
            center = offset,
            style = strokeInner
        )
    }

    /**
     * 用渐变画刷填充圆形
     */
    override fun DrawScope.drawContent() =
        drawCircle(
            brush = gradient.brush,
            radius = gradient.shapeSize / 2 + gradient.shapeDelta,
            center = gradient.shapeCenter,
            style = Fill
        )

    override val defaultColor: Color
        get() = color

    override fun intersects(offset: Offset, outRect: RectF): Boolean {
        val scaledSize = this.scaledValue
        // Bounds of the square around the outer circle, radius value / 2 + scaledValue.
        outRect.set(
            this.offset.x - this.value / 2 - scaledSize,
            this.offset.y - this.value / 2 - scaledSize,
            this.offset.x + this.value / 2 + scaledSize,
            this.offset.y + this.value / 2 + scaledSize
        )
        // True is returned whatever the offset; only outRect varies.
        return true
    }

    override fun onValueChanged(oldValue: Float, newValue: Float) {
        // Keeps the gradient's size and delta in step, so the filled radius stays value / 2 +
        // scaledValue.
        gradient.shapeSize = newValue
        gradient.shapeDelta = scaledValue
    }

    override fun onProgressChanged(oldProgress: Float, newProgress: Float) {
        // Size is untouched here; only scaledValue is refreshed.
        gradient.shapeDelta = scaledValue
    }

    override fun onOffsetChanged(oldOffset: Offset, newOffset: Offset) {
        gradient.shapeCenter = newOffset
    }
}
