/*
 * Draws one of two bitmaps inside padded bounds, always sizing and placing it by the fallback
 * bitmap's dimensions (or the primary's if there is no fallback), so switching between them keeps
 * the same box. The draw pass picks the bitmap, insets the canvas by the padding, and hands off to
 * the scaling helper. Callers change the inputs through update, which redraws only when something
 * differs.
 */
package unnamed

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.node.DrawModifierNode
import androidx.compose.ui.node.invalidateDraw
import androidx.compose.ui.unit.toIntSize

class ImagePreviewNode(
    var primaryImage: ImageBitmap?,
    var fallbackImage: ImageBitmap?,
    var usePrimary: Boolean,
    var padding: PaddingValues,
    var contentScale: ContentScale,
    var alignment: Alignment,
) : DrawModifierNode, Modifier.Node() {
    override fun onMeasureResultChanged() {
        super.onMeasureResultChanged()
    }

    /** Draws [image] scaled to the size that [intrinsicImage] takes under [contentScale]. */
    fun DrawScope.drawScaledImage(
        image: ImageBitmap,
        intrinsicImage: ImageBitmap,
        contentScale: ContentScale
    ) {
        // The source size comes from intrinsicImage rather than image, so a primary bitmap of
        // another resolution is stretched into the same box. Example: an intrinsic size of 100x50
        // in a 200x200 area with Fit gives factor 2 and a scaled size of 200x100, and centred
        // alignment offsets it by (0, 50).
        val intrinsicSize = Size(intrinsicImage.width.toFloat(), intrinsicImage.height.toFloat())
        val srcSize = intrinsicSize
        val dstSize = size
        val scaleFactor = contentScale.computeScaleFactor(srcSize, dstSize)
        val scaledSize = Size(srcSize.width * scaleFactor.scaleX, srcSize.height * scaleFactor.scaleY)
        // The offset uses the node's alignment field, and drawImage stretches the whole bitmap
        // into dstSize.
        drawImage(
            image = image,
            dstOffset = alignment.align(
                size = scaledSize.toIntSize(),
                space = size.toIntSize(),
                layoutDirection = layoutDirection,
            ),
            dstSize = scaledSize.toIntSize(),
        )
    }

    override fun ContentDrawScope.draw() {
        // Nothing is drawn when the chosen bitmap is null, even if the other one exists.
        val image = (if (usePrimary) primaryImage else fallbackImage) ?: return
        val intrinsicImage = (fallbackImage ?: primaryImage) ?: return
        val left = padding.calculateLeftPadding(layoutDirection).toPx()
        val top = padding.calculateTopPadding().toPx()
        val right = padding.calculateRightPadding(layoutDirection).toPx()
        val bottom = padding.calculateBottomPadding().toPx()
        // Padding that leaves no positive width or height would give an empty or negative drawing
        // area, so drawing is skipped.
        if (left + right >= size.width || top + bottom >= size.height) {
            return
        }
        // The inset shrinks the size seen by drawScaledImage, and the finally block restores the
        // transform even if drawing throws, so later drawing in this scope is not shifted.
        drawContext.transform.inset(left, top, right, bottom)
        try {
            drawScaledImage(image, intrinsicImage, contentScale)
        } finally {
            drawContext.transform.inset(-left, -top, -right, -bottom)
        }
    }

    fun update(
        primaryImage: ImageBitmap?,
        fallbackImage: ImageBitmap?,
        usePrimary: Boolean,
        padding: PaddingValues,
        contentScale: ContentScale,
        alignment: Alignment,
    ) {
        // Equal arguments, as on a recomposition that changes nothing, cause no invalidation.
        if (
            this.primaryImage != primaryImage ||
            this.fallbackImage != fallbackImage ||
            this.usePrimary != usePrimary ||
            this.padding != padding ||
            this.contentScale != contentScale ||
            this.alignment != alignment
        ) {
            this.primaryImage = primaryImage
            this.fallbackImage = fallbackImage
            this.usePrimary = usePrimary
            this.padding = padding
            this.contentScale = contentScale
            this.alignment = alignment
            invalidateDraw()
        }
    }
}
