/*
 * Every draw call shares one framework Paint. Each public method first rebuilds that paint through
 * preparePaint (colour and shadow), then sets either stroke or fill on it, and then draws on the
 * DrawScope's native canvas. Drawing there is what lets the paint's shadow layer, which Compose
 * draw calls don't offer, show under each shape. Because each call resets the paint first, no
 * setting such as a dash effect carries over from one draw to the next.
 */
package unnamed

import android.graphics.Paint
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.asAndroidPath
import androidx.compose.ui.graphics.asAndroidPathEffect
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toArgb

/**
 * Draws the thin-body outlines, curves and control points into a DrawScope, each under an
 * optional blurred shadow (drawn through the framework paint's shadow layer).
 */
class PathRenderer {
    /**
     * Shared and changed by every call, so two draws must not overlap.
     */
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    private fun preparePaint(color: Color, shadow: Shadow?): Paint {
        // reset also clears the anti-alias flag given at construction, which is why the next line
        // sets it again.
        paint.reset()
        paint.isAntiAlias = true
        paint.color = color.toArgb()
        // A shadow whose blur radius is 0 or less counts as no shadow.
        if (shadow != null && shadow.blurRadius > 0f) {
            paint.setShadowLayer(shadow.blurRadius, shadow.offset.x, shadow.offset.y, shadow.color.toArgb())
        } else {
            paint.clearShadowLayer()
        }
        return paint
    }

    private fun Paint.applyStroke(width: Float, cap: StrokeCap, join: StrokeJoin, miter: Float, pathEffect: PathEffect?) {
        style = Paint.Style.STROKE
        strokeWidth = width
        // Round and Square map directly; Butt and any other cap become BUTT.
        strokeCap = when (cap) {
            StrokeCap.Round -> Paint.Cap.ROUND
            StrokeCap.Square -> Paint.Cap.SQUARE
            else -> Paint.Cap.BUTT
        }
        // Round and Bevel map directly; everything else falls back to MITER.
        strokeJoin = when (join) {
            StrokeJoin.Round -> Paint.Join.ROUND
            StrokeJoin.Bevel -> Paint.Join.BEVEL
            else -> Paint.Join.MITER
        }
        strokeMiter = miter
        // A null effect leaves the stroke solid.
        this.pathEffect = pathEffect?.asAndroidPathEffect()
    }

    /**
     * A member extension, so callers need the renderer in scope, e.g. with(renderer) {
     * drawPath(...) }.
     */
    fun DrawScope.drawPath(path: Path, color: Color, stroke: Stroke, shadow: Shadow?) {
        val p = preparePaint(color, shadow)
        p.applyStroke(stroke.width, stroke.cap, stroke.join, stroke.miter, stroke.pathEffect)
        drawContext.canvas.nativeCanvas.drawPath(path.asAndroidPath(), p)
    }

    /** A filled dot on a control point; its touch box is 2 * touchRadius wide, the dot half that. */
    fun DrawScope.drawPoint(color: Color, touchRadius: Float, point: Offset, shadow: Shadow?) {
        val p = preparePaint(color, shadow)
        p.style = Paint.Style.FILL
        // With touchRadius 24 the dot has radius 12.
        drawContext.canvas.nativeCanvas.drawCircle(point.x, point.y, touchRadius / 2f, p)
    }

    fun drawLine(
        drawScope: DrawScope,
        color: Color,
        start: Offset,
        end: Offset,
        strokeWidth: Float,
        cap: StrokeCap,
        pathEffect: PathEffect?,
        shadow: Shadow?,
    ) {
        val p = preparePaint(color, shadow)
        // The join is fixed because a single segment has no joins, so Miter and the default limit
        // never affect the result.
        p.applyStroke(strokeWidth, cap, StrokeJoin.Miter, Stroke.DefaultMiter, pathEffect)
        drawScope.drawContext.canvas.nativeCanvas.drawLine(start.x, start.y, end.x, end.y, p)
    }
}
