/*
 * Draws a bitmap over an optional checkerboard brush, scaling the image so its crop region fills
 * the draw width. The crop is computed once at construction from the bitmap and the packed aspect
 * ratio, and the intrinsic size and image offset both come from it. Each with method returns this
 * painter when its inputs are unchanged; otherwise it builds a new one that shares the same
 * BrushState, so an already built brush carries over. Each draw refreshes the brush for the
 * current density, paints it when visible, then paints the image.
 */
package com.telsatec.aiextension.bean

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import unnamed.AspectRatio
import unnamed.CropRectCalculator
import unnamed.ExtensionRange
import unnamed.CheckerboardBrushKt

class ExtensionPainter(
    private val bitmap: ImageBitmap?,
    private val size: AspectRatio,
    private val brushState: BrushState = BrushState()
) : Painter() {

    private var colorFilter: ColorFilter? = null

    /**
     * Null without a bitmap; intrinsic size and drawing both treat that as nothing to show.
     */
    private val imagePainter: ExtensionRange? = bitmap?.let {
        CropRectCalculator.calculateImageBitmapCrop(it, size.packed)
    }

    /**
     * Reads only fields fixed at construction, so the value stays the same for this instance.
     */
    private val intrinsicSizeState: State<Size> = derivedStateOf {
        computeIntrinsicSize(this)
    }

    /**
     * The crop's top-left, used as the image's destination offset inside the scaled space; it is
     * the origin when there is no crop.
     */
    private val imageOffset = imagePainter?.rect?.topLeft ?: IntOffset.Zero
    /**
     * Plain field rather than state, so a change is only seen on the next draw.
     */
    private var brushVisible = true
    private var alpha = 1f
    override val intrinsicSize: Size
        get() = intrinsicSizeState.value

    /**
     * Returning true means the painter applies alpha itself, here only to the image; the
     * checkerboard is drawn at full opacity.
     */
    override fun applyAlpha(alpha: Float): Boolean {
        this.alpha = alpha
        return true
    }

    override fun applyColorFilter(colorFilter: ColorFilter?): Boolean {
        this.colorFilter = colorFilter
        return true
    }

    // Scales the image so that its range fills the width of the draw area.
    fun drawScaledImage(scope: DrawScope) {
        val image = bitmap
        val destRect = imagePainter
        if (image == null || destRect == null || scope.size.isEmpty()) {
            return
        }

        // The same factor is used on both axes around the top-left; for example, a 1080 px wide
        // area and a 540 px wide crop give 2.
        val scale = scope.size.width / destRect.width
        val scalePivot = Offset.Zero
        val originSize = scope.drawContext.size
        // Saving before scaling and restoring in finally keeps the scale out of later drawing,
        // even if drawImage throws.
        scope.drawContext.canvas.save()
        try {
            val transform = scope.drawContext.transform
            transform.scale(scale, scale, scalePivot)
            scope.drawImage(
                image = image,
                dstOffset = imageOffset,
                alpha = alpha,
                colorFilter = colorFilter
            )
        } finally {
            scope.drawContext.canvas.restore()
            scope.drawContext.size = originSize
        }
    }

    fun isBrushVisible() = brushVisible

    fun updateDensity(density: Density) {
        brushState.updateBrush(density)
    }

    fun setBrushVisible(visible: Boolean) {
        brushVisible = visible
    }

    fun withBitmapAndSize(bitmap: ImageBitmap?, size: AspectRatio): ExtensionPainter {
        if (this.bitmap == bitmap && this.size == size) {
            return this
        }
        return ExtensionPainter(bitmap, size, brushState)
    }

    fun withSize(size: AspectRatio): ExtensionPainter {
        if (this.size == size) {
            return this
        }
        return ExtensionPainter(bitmap, size, brushState)
    }

    fun withBitmap(bitmap: ImageBitmap?): ExtensionPainter {
        if (this.bitmap == bitmap) {
            return this
        }
        return ExtensionPainter(bitmap, size, brushState)
    }

    override fun DrawScope.onDraw() {
        // DrawScope is a Density, so the brush is rebuilt only when the density differs from the
        // last one seen.
        brushState.updateBrush(this)
        if (brushVisible) {
            val brush = brushState.brushState.value
            if (brush != null) {
                drawRect(brush = brush)
            }
        }
        drawScaledImage(this)
    }


    companion object {

        private fun computeIntrinsicSize(painter: ExtensionPainter): Size {
            val destRect = painter.imagePainter ?: return Size.Unspecified
            return Size(
                destRect.width.toFloat(),
                destRect.height.toFloat(),
            )
        }

    }

    // Checkerboard background brush, rebuilt only when the density changes.
    class BrushState {

        /**
         * Observable state that is null until the first update.
         */
        val brushState: MutableState<Brush?> = mutableStateOf(null)

        /**
         * -1 matches no real density, so the first updateBrush call always builds a brush.
         */
        private var density: Float = -1f

        private fun createBrush(density: Density): Brush {
            // Square side in pixels; for example, 7 dp at density 3 rounds to 21 px.
            val checkedSize = with(density) { 7.dp.roundToPx() }
            // default colours (white and light grey)
            return CheckerboardBrushKt.createCheckerboardBrushWithDefaults(checkedSize, 0L, 0L, 6, null)
        }

        fun updateBrush(density: Density) {
            if (this.density == density.density) {
                return
            }
            this.density = density.density
            brushState.value = createBrush(density = density)
        }

    }

}
