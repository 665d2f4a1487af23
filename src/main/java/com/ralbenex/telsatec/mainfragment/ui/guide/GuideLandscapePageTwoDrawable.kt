/*
 * Draws a guide overlay with three layers: first a scrim in the state's highlight color with a
 * rounded hole over the area for bit 0x02, then the content, then a vertical gradient line with
 * four circles. onLayoutChanged pulls area positions from the shared GuideState, keyed by bit, and
 * stores them in fields. drawOverlay reads those fields, so positions are only current after
 * onLayoutChanged has run for the relevant bits. The hole path is rebuilt only when the highlight
 * rectangle changes.
 */
package com.ralbenex.telsatec.mainfragment.ui.guide

import androidx.collection.lruCache
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.clipPath
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import unnamed.AppLog
import unnamed.BaseDrawNode
import unnamed.GuideState

class GuideLandscapePageTwoDrawable(state: GuideState) : BaseDrawNode(state) {

    /**
     * 0x1e2 is exactly the union of the area bits onLayoutChanged reads: 0x02, 0x20, 0x40, 0x80
     * and 0x100.
     */
    override fun getLayerMask() = 0x1e2

    private var highlightRect: Rect = Rect.Zero
    /**
     * Horizontal position of the line and its vertical span; startY is the origin that every y in
     * drawOverlay is measured from.
     */
    private var x = 0f
    private var startY = 0f
    private var endY = 0f

    private var y1 = 0f
    private var y2 = 0f
    private var y3 = 0f
    private var y4 = 0f

    private var path = Path()

    override fun onLayoutChanged(density: Density, childLayoutCoordinates: LayoutCoordinates, area: Int) {
        // Each block runs only when its bit is set in area and the state has coordinates for it;
        // otherwise the earlier values are kept.
        if ((area and 0x02) != 0) {
            state.getCoordinates(0x02)?.let {
                val rect = childLayoutCoordinates.localBoundingBoxOf(it)
                // Comparing first skips rebuilding the path when the highlight has not moved,
                // while endY is still refreshed.
                if (rect != highlightRect) {
                    highlightRect = rect
                    updatePath(density)
                }
                endY = highlightRect.top
            }
        }
        if ((area and 0x20) != 0) {
            state.getCoordinates(0x20)?.let {
                val rect = childLayoutCoordinates.localBoundingBoxOf(it)
                y1 = rect.center.y
                // The line starts 60dp above this area and sits at half its left edge, e.g. left
                // 100px gives x = 50px.
                startY = rect.top - with(density) { 60.dp.toPx() }
                x = rect.left / 2f
            }
        }
        if ((area and 0x40) != 0) {
            state.getCoordinates(0x40)?.let {
                val rect = childLayoutCoordinates.localBoundingBoxOf(it)
                y2 = rect.center.y
            }
        }
        if ((area and 0x80) != 0) {
            state.getCoordinates(0x80)?.let {
                val rect = childLayoutCoordinates.localBoundingBoxOf(it)
                y3 = rect.center.y
            }
        }
        if ((area and 0x100) != 0) {
            state.getCoordinates(0x100)?.let {
                val rect = childLayoutCoordinates.localBoundingBoxOf(it)
                y4 = rect.center.y
            }
        }
        // Log with the given settings applied, restoring the previous ones afterwards unless changed meanwhile
        val depth = AppLog.config.depth
        val offset = AppLog.config.offset
        if (!AppLog.config.isEnabled) return
        val savedDepth: Int
        val savedOffset: Int
        synchronized(AppLog.config) {
            savedDepth = AppLog.config.depth
            savedOffset = AppLog.config.offset
        }
        AppLog.config.depth = depth
        AppLog.config.offset = offset
        try {
            AppLog.d(
                "GuideLandscapePageTwoDrawable",
                "area=$area, highlightAreaRect=$highlightRect, x=$x, startY=$startY, endY=$endY, y1=$y1, y2=$y2, y3=$y3, y4=$y4"
            )
        } finally {
            synchronized(AppLog.config) {
                if (AppLog.config.depth == depth && AppLog.config.offset == offset) {
                    AppLog.config.depth = savedDepth
                    AppLog.config.offset = savedOffset
                }
            }
        }
    }

    override fun drawOverlay(scope: ContentDrawScope) = with(scope) {
        val path = path
        // Difference clipping paints the highlight color everywhere except inside the rounded
        // path; drawContent runs afterwards, so the content is drawn over it.
        clipPath(path, ClipOp.Difference) {
            drawRect(state.highlightColor)
        }
        drawContent()

        // Everything is shifted so the line starts at (0, 0), e.g. y1 = 300 with startY = 200 puts
        // the first circle at 100.
        translate(x, startY) {
            drawLine(gradientBrush(endY - startY), Offset.Zero, Offset(0f, endY - startY), strokeWidth = 1.dp.toPx())
            val strokeStyle = Stroke(width = 1.5.dp.toPx())
            val radius = 6.dp.toPx()
            drawCircle(Color.White, radius, Offset(0f, y1 - startY))
            drawCircle(Color.White, radius, Offset(0f, y2 - startY))
            drawCircle(Color.White, radius, Offset(0f, y3 - startY))
            // This circle uses a stroke style and is drawn as an outline; the other three are
            // filled.
            drawCircle(Color.White, radius, Offset(0f, y4 - startY), style = strokeStyle)
        }
    }

    fun updatePath(density: Density) {
        val radius = with(density) { 10.dp.toPx() }
        path.reset()
        path.addRoundRect(
            RoundRect(highlightRect.left, highlightRect.top, highlightRect.right, highlightRect.bottom, radius, radius)
        )
    }

    /**
     * Keeps up to three gradients keyed by line length, so redrawing at an unchanged length reuses
     * the cached brush.
     */
    private val brushCache = lruCache<Float, Brush>(3)

    private fun gradientBrush(size: Float): Brush {
        return brushCache[size] ?: Brush.verticalGradient(listOf(Color.Transparent, Color.White, Color.Transparent), 0f, size)
            .also { brushCache.put(size, it) }
    }
}
