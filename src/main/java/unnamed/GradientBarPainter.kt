/*
 * Draws a horizontal gauge band centred on a y position, reaching value/4 above and below it and
 * widened on both sides by a scaled delta. The band is filled with a vertical gradient running
 * from the element's color at both edges to defaultColor in the middle. A lazily built
 * ShapeShaderBrush stores size, delta and center. The value, progress and offset callbacks push
 * those inputs into the brush, and drawContent reads them back so the filled rect matches the
 * shader's span. drawOutline strokes the band's inner and outer edges, and intersects writes the
 * outer band into a RectF.
 */
package unnamed

import android.graphics.RectF
import android.graphics.Shader
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.LinearGradientShader
import androidx.compose.ui.graphics.TileMode
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Fill
import androidx.compose.ui.graphics.drawscope.Stroke

class GradientBarPainter : GaugeElement(3) {
    override val defaultColor: Color = Color.Red
    /**
     * The brush is created on first access, from either a change callback or a draw.
     */
    private val brushLazy = lazy { createBrush() }

    private fun createBrush(): ShapeShaderBrush = ShapeShaderBrush { shapeSize, shapeDelta, shapeCenter ->
        createGradientShader(shapeSize, shapeDelta, shapeCenter)
    }

    /**
     * Example: size 40, delta 5, center y 100 gives top 85 and bottom 115, so stop1 is 5/30, about
     * 0.167, and stop2 is about 0.833. Only the delta-wide strip at each edge blends from color
     * into defaultColor. When delta is 0 the stops become 0, 0, 1, 1, so the whole band is solid
     * defaultColor.
     */
    private fun createGradientShader(shapeSize: Float, shapeDelta: Float, shapeCenter: Offset): Shader {
        val top = shapeCenter.y - shapeSize / 4 - shapeDelta
        val bottom = shapeCenter.y + shapeSize / 4 + shapeDelta

        val colorList = listOf(
            color, defaultColor, defaultColor, color
        )
        val stops = defaultColor.let { low ->
            val stop1 = shapeDelta / (bottom - top)
            val stop2 = 1f - stop1
            listOf(.0f, stop1, stop2, 1.0f)
        }
        // Both points share x 0, so the gradient varies only vertically. Clamp repeats the edge
        // color beyond top and bottom.
        return LinearGradientShader(
            Offset(
                .0f,
                top
            ),
            Offset(.0f, bottom),
            colorList, stops, TileMode.Clamp
        )
    }

    private val brush get() = brushLazy.value

    override fun drawContent(
        drawScope: DrawScope
    ) = with(drawScope) {
        val pain = brush
        // These are the same top and bottom formulas the shader uses, so the rect covers exactly
        // the gradient's range.
        val top = pain.getShapeCenter().y - pain.getShapeSize() / 4 - pain.getShapeDelta()
        val bottom = pain.getShapeCenter().y + pain.getShapeSize() / 4 + pain.getShapeDelta()
        // The rect spans the full drawing width, starting at x 0.
        drawRect(
            brush = pain.getBrush(),
            topLeft = Offset(x = .0f, y = top),
            size = Size(
                width = size.width,
                height = bottom - top
            ),
            style = Fill
        )
    }

    override fun drawOutline(
        drawScope: DrawScope,
        outlineColor: Brush,
        outlineStyle: Stroke,
        valueStyle: Stroke,
    ) = with(drawScope) {
        // The inner edges sit at offset.y ± value/4 and use the current value rather than the
        // brush's stored size. left and right form the top edge; left1 and right1 form the bottom
        // edge.
        val left = Offset(
            .0f, offset.y - value / 4
        )
        val right = Offset(
            .0f + size.width, offset.y - value / 4
        )
        val left1 = Offset(
            .0f + size.width, offset.y + value / 4
        )
        val right1 = Offset(
            .0f, offset.y + value / 4
        )
        drawLine(
            brush = outlineColor,
            start = left,
            end = right,
            strokeWidth = outlineStyle.width,
            cap = outlineStyle.cap,
            pathEffect = outlineStyle.pathEffect,
        )
        drawLine(
            brush = outlineColor,
            start = left1,
            end = right1,
            strokeWidth = outlineStyle.width,
            cap = outlineStyle.cap,
            pathEffect = outlineStyle.pathEffect,
        )
        // The outer lines move outward by the scaled value: the top one moves up and the bottom
        // one moves down. They are drawn with valueStyle, not outlineStyle.
        val scaledValue = getScaledValue()
        val leftClicks = left.copy(y = left.y - scaledValue)
        val rightClicks = leftClicks.copy(x = .0f + size.width)
        val leftTouches = left1.copy(y = left1.y + scaledValue)
        val rightTouches = leftTouches.copy(x = .0f)
        drawLine(
            brush = outlineColor,
            start = leftClicks,
            end = rightClicks,
            strokeWidth = valueStyle.width,
            cap = valueStyle.cap,
            pathEffect = valueStyle.pathEffect,
        )
        drawLine(
            brush = outlineColor,
            start = leftTouches,
            end = rightTouches,
            strokeWidth = valueStyle.width,
            cap = valueStyle.cap,
            pathEffect = valueStyle.pathEffect,
        )
    }

    override fun intersects(
        size: Size, tempRect: RectF
    ): Boolean {
        // This is the same outer band that drawOutline strokes.
        val scaledValue = getScaledValue()
        // RectF.set(left, top, right, bottom): the band across the whole width. Every check counts
        // as a hit.
        tempRect[.0f, offset.y - value / 4 - scaledValue, size.width] =
            offset.y + value / 4 + scaledValue
        return true
    }

    override fun onOffsetChanged(from: Offset, to: Offset) {
        // x is zeroed because the shader only uses the vertical position.
        brush.setShapeCenter(to.copy(x = .0f))
    }

    override fun onProgressChanged(from: Float, to: Float) {
        brush.setShapeDelta(getScaledValue())
    }

    override fun onValueChanged(from: Float, to: Float) {
        // The delta is recomputed whenever the size changes, so both shader inputs update
        // together.
        brush.setShapeSize(to).setShapeDelta(getScaledValue())
    }
}
