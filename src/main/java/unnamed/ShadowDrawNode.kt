/*
 * Draws a filled shape with a native shadow layer behind a node's content. The paint setup and
 * outline are built in a cached step. A delegated CacheDrawModifierNode runs onCacheDraw when its
 * cache is rebuilt. That step configures the shared Paint, computes the outline and returns a
 * behind-content draw. update stores new parameters and invalidates the cache only when at least
 * one differs.
 */
package unnamed

import androidx.compose.ui.draw.CacheDrawModifierNode
import androidx.compose.ui.draw.CacheDrawScope
import androidx.compose.ui.draw.DrawResult
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.PaintingStyle
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.drawOutline
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.nativePaint
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.node.DelegatingNode
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

internal class ShadowDrawNode(
    private var shadowRadius: Dp,
    private var shadowDx: Dp = 0.dp,
    private var shadowDy: Dp = 0.dp,
    private var shadowColor: Color,
    private var brush: Brush,
    private var shape: Shape = RectangleShape
) : DelegatingNode() {
    /**
     * Created on the first cache build and then reused; each rebuild overwrites its shadow layer
     * and brush settings.
     */
    private val paint: Paint by lazy(::createPaint)
    private val cacheDrawNode = delegate(
        CacheDrawModifierNode { this.onCacheDraw() }
    )

    fun update(
        shadowRadius: Dp,
        shadowDx: Dp,
        shadowDy: Dp,
        shadowColor: Color,
        brush: Brush,
        shape: Shape,
    ) {
        // Returning early when nothing changed avoids rebuilding the cached paint and outline on
        // calls that repeat the same values.
        if (
            this.shadowRadius != shadowRadius ||
            this.shadowDx != shadowDx ||
            this.shadowDy != shadowDy ||
            this.shadowColor != shadowColor ||
            this.brush != brush ||
            this.shape != shape
        ) {
            this.shadowRadius = shadowRadius
            this.shadowDx = shadowDx
            this.shadowDy = shadowDy
            this.shadowColor = shadowColor
            this.brush = brush
            this.shape = shape
            cacheDrawNode.invalidateDrawCache()
        }
    }

    private fun createPaint(): Paint {
        val paint = Paint()
        paint.style = PaintingStyle.Fill
        return paint
    }

    private fun drawOutline(outline: Outline, shadowDrawNode: ShadowDrawNode, drawScope: DrawScope) {
        drawScope.drawContext.canvas.drawOutline(outline, shadowDrawNode.paint)
    }

    private fun CacheDrawScope.onCacheDraw(): DrawResult {
        // The Dp values are converted with this scope's density, so blur and offset scale with the
        // screen.
        paint.nativePaint.setShadowLayer(
            shadowRadius.toPx(),
            shadowDx.toPx(),
            shadowDy.toPx(),
            shadowColor.toArgb()
        )
        // Alpha 1 applies the brush at full strength; a shader brush is sized to the current
        // bounds here.
        brush.applyTo(size, paint, 1.0F)
        val outline =
            shape.createOutline(size, layoutDirection, this)
        // The outline is computed once per cache build and only replayed on each draw.
        return onDrawBehind { this@ShadowDrawNode.drawOutline(outline, this@ShadowDrawNode, this) }
    }
}
