/*
 * Dims everything outside a rounded highlight around the coordinates that the guide state holds
 * under key 4, then draws an icon turned 180 degrees and a text hint. onLayoutChanged recomputes
 * the clip path, text layout and both offsets when flag 4 is set, and drawOverlay only reads those
 * cached values. Subclasses place the text and icon through the two abstract compute methods and
 * may override the icon size, the highlight bounds and text measurement. computeTextOffset's
 * result is stored in shadowOffset and places the text; computeShadowOffset's result is stored in
 * textOffset and places the icon.
 */
package unnamed

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.geometry.isSpecified
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.drawText
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImagePainter

abstract class GuideSplashDrawable(
    guideState: GuideState,
    private val painter: AsyncImagePainter,
    private val text: String,
    private val measurer: TextMeasurer
) : BaseDrawNode(guideState)  {

    private val maxSize = 64.dp
    private var textLayout: TextLayoutResult? = null
    /**
     * Top-left of the icon; it stays Unspecified until a layout pass with flag 4, and until then
     * the icon is skipped.
     */
    private var textOffset: Offset = Offset.Unspecified
    private var shadowOffset: Offset = Offset.Unspecified
    private val clipPath = Path()

    /**
     * Same bit that onLayoutChanged tests and that it passes to state.getCoordinates.
     */
    override fun getLayerMask(): Int = 4

    /**
     * 图标大小
     */
    open fun iconSize(): Dp = maxSize

    /**
     * 调整高亮区域
     */
    open fun adjustBounds(density: Density, parentCoordinates: LayoutCoordinates, bounds: Rect): Rect {
        return bounds
    }

    /**
     * 获取文本大小
     */
    open fun measureText(density: Density, parentCoordinates: LayoutCoordinates, bounds: Rect,
                         measurer: TextMeasurer, text: String
    ): TextLayoutResult {
        return measurer.measure(text)
    }

    /**
     * 重新定位
     */
    abstract fun computeTextOffset(density: Density, parentCoordinates: LayoutCoordinates, bounds: Rect,
                                   layout: TextLayoutResult
    ): Offset

    /**
     * 重新定位
     */
    abstract fun computeShadowOffset(density: Density, parentCoordinates: LayoutCoordinates, bounds: Rect,
                                     sizePx: Float
    ): Offset

    override fun drawOverlay(
        scope: ContentDrawScope
    ) {
        with(scope) {
            // ClipOp.Difference paints highlightColor everywhere except inside clipPath; an empty
            // path leaves the whole area covered.
            withTransform({
                clipPath(clipPath, clipOp = ClipOp.Difference)
            }) {
                drawRect(state.highlightColor)
            }
            // Content is drawn after the scrim, and the icon and text go on top of both.
            drawContent()

            if (textOffset.isSpecified) {
                val sizePx = iconSize().toPx()
                translate(textOffset.x, textOffset.y) {
                    // 绘制旋转 180 度的图标
                    rotate(180f, Offset(sizePx / 2f, sizePx / 2f)) {
                        with(painter) {
                            draw(Size(sizePx, sizePx))
                        }
                    }
                }
            }

            // Text is drawn only when both the layout and its offset exist; onLayoutChanged sets
            // them together.
            textLayout?.takeIf { shadowOffset.isSpecified }?.let { layout ->
                // 文字提示
                drawText(layout, topLeft = shadowOffset)
            }
        }
    }

    override fun onLayoutChanged(
        density: Density, parentCoordinates: LayoutCoordinates, flags: Int
    ) {
        // Layout changes without bit 4 keep the cached path and offsets.
        if ((flags and 4) != 0) {
            state.getCoordinates(4)?.let {
                // Target bounds in the parent's local coordinates, the space the clip path and
                // offsets use.
                val rect = parentCoordinates.localBoundingBoxOf(it)
                // Corner radius in pixels, e.g. 30 px at density 3.
                val radius = with(density) { 10.dp.toPx() }

                // Reset first so an old highlight does not remain; if the target rect is empty,
                // the path stays empty and nothing is cut out.
                clipPath.reset()
                if (!rect.isEmpty) {
                    clipPath.addRoundRect(
                        RoundRect(adjustBounds(density, parentCoordinates, rect), radius, radius)
                    )
                }
                // Text is measured and positioned from the raw rect, not the one adjustBounds
                // returns.
                measureText(density, parentCoordinates, rect, measurer, text).also { layout ->
                    shadowOffset = computeTextOffset(density, parentCoordinates, rect, layout)
                    textLayout = layout
                }

                textOffset = computeShadowOffset(
                    density, parentCoordinates, rect, with(density) { iconSize().toPx() }
                )
            }
        }
    }
}
