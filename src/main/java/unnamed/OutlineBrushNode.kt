/*
 * A Compose draw modifier node that fills the node's shape outline with a repeating bitmap shader,
 * then draws the content over it. The bitmap comes from MaskBitmapGenerator at the rounded pixel
 * size, with the two colors passed as ARGB ints. Both pieces are cached. The outline is kept until
 * the size, layout direction or shape changes. The brush is rebuilt only after invalidateBrush
 * sets its flag. update stores new values and requests a redraw, but it does not mark the brush
 * stale. A new size or new colors therefore reach the bitmap only if invalidateBrush is also
 * called.
 */
package unnamed

import android.graphics.BitmapShader
import android.graphics.Shader
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.ShaderBrush
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.drawOutline
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.node.DrawModifierNode
import androidx.compose.ui.node.invalidateDraw
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection

/**
 * 用平铺位图填充形状轮廓的绘制节点，位图按尺寸和两种颜色生成。
 */
class OutlineBrushNode(
    private var brushSizeDp: Dp,
    private var brushTipColor: Color,
    private var brushRimColor: Color,
    private var brushShape: Shape
) : Modifier.Node(), DrawModifierNode {
    private var cachedOutline: Outline? = null
    private var cachedSize: Size? = null
    private var cachedLayoutDirection: LayoutDirection? = null
    private var fillBrush: Brush = SolidColor(Color.Black)
    /**
     * Starts true so the first draw builds the brush; only invalidateBrush sets it again, update
     * does not.
     */
    private var brushNeedsUpdate: Boolean = true

    private fun ensureOutline(shape: Shape, size: Size, layoutDirection: LayoutDirection, density: Density): Outline {
        val existing = cachedOutline
        val sameSize = cachedSize == size
        val sameLayout = cachedLayoutDirection == layoutDirection
        // The outline is reused only while size and layout direction match; update clears it when
        // the shape changes.
        if (existing != null && sameSize && sameLayout) return existing
        val outline = shape.createOutline(size, layoutDirection, density)
        cachedOutline = outline
        cachedSize = size
        cachedLayoutDirection = layoutDirection
        return outline
    }

    fun invalidateBrush() {
        brushNeedsUpdate = true
    }

    fun update(nodeBrushSizeDp: Dp, nodeBrushTipColor: Color, nodeBrushRimColor: Color, nodeBrushShape: Shape) {
        brushSizeDp = nodeBrushSizeDp
        brushTipColor = nodeBrushTipColor
        brushRimColor = nodeBrushRimColor
        if (brushShape != nodeBrushShape) cachedOutline = null
        brushShape = nodeBrushShape
        invalidateDraw()
    }

    private fun ensureBrush(density: Density) {
        if (!brushNeedsUpdate) return
        // Cleared before building, so a size that rounds to zero keeps the transparent brush until
        // invalidateBrush is called again; for example, 0.4dp at density 1 rounds to 0 px.
        brushNeedsUpdate = false
        with(density) {
            val sizePx = brushSizeDp.roundToPx()
            if (sizePx <= 0) {
                fillBrush = SolidColor(Color.Transparent)
                return
            }
            val bitmap =
                MaskBitmapGenerator.instance.generate(
                    size = sizePx,
                    tipColor = brushTipColor.toArgb(),
                    rimColor = brushRimColor.toArgb()
                )
            // REPEAT on both axes tiles the generated bitmap across the whole outline, however
            // large the node is.
            val shader = BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
            fillBrush = ShaderBrush(shader)
        }
    }

    override fun ContentDrawScope.draw() {
        val density = this
        ensureBrush(density)
        val outline = ensureOutline(brushShape, size, layoutDirection, density)
        // The fill is drawn first, so the node's content is painted on top of it.
        drawOutline(outline, fillBrush)
        drawContent()
    }

    override fun onMeasureResultChanged() {
        super.onMeasureResultChanged()
    }
}
