/*
 * Provides a modifier that draws one of two bitmaps through a Compose modifier node. resultImage
 * wraps its arguments in an ImagePreviewElement. Compose calls create once to build the
 * ImagePreviewNode. When a later element is unequal to the previous one, Compose calls update to
 * push the new values into the existing node instead of rebuilding it. inspectableProperties
 * exposes the same values to tooling under the element's own field names.
 */
package unnamed

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.node.ModifierNodeElement
import androidx.compose.ui.platform.InspectorInfo

/**
 * Because this is a data class, equals covers all six fields, so a change in any one of them,
 * including a new bitmap instance, makes Compose call update. resultImage passes its arguments by
 * position, so original goes to originalImage and result goes to processedImage.
 */
private data class ImagePreviewElement(
    val originalImage: ImageBitmap?,
    val processedImage: ImageBitmap?,
    val isShowSource: Boolean,
    val contentPadding: PaddingValues,
    val contentScale: ContentScale,
    val alignment: Alignment
) : ModifierNodeElement<ImagePreviewNode>() {
    
    override fun create(): ImagePreviewNode {
        // The original image becomes the node's primary image and the processed image its
        // fallback, and isShowSource picks the primary.
        return ImagePreviewNode(
            primaryImage = originalImage,
            fallbackImage = processedImage,
            usePrimary = isShowSource,
            padding = contentPadding,
            contentScale = contentScale,
            alignment = alignment
        )
    }
    
    override fun update(node: ImagePreviewNode) {
        // This call must map the fields exactly as create does, or an updated node would differ
        // from a freshly created one.
        node.update(
            primaryImage = originalImage,
            fallbackImage = processedImage,
            usePrimary =  isShowSource,
            padding =  contentPadding,
            contentScale = contentScale,
            alignment =  alignment
        )
    }
    
    override fun InspectorInfo.inspectableProperties() {
        name = "ImagePreview"
        properties["originalImage"] = originalImage
        properties["processedImage"] = processedImage
        properties["isShowSource"] = isShowSource
        properties["contentPadding"] = contentPadding
        properties["contentScale"] = contentScale
        properties["alignment"] = alignment
    }
}

/**
 * Draws the result photo, or the original photo while [showOriginal] is set, fitted and centred inside [padding]; both
 * take the result's size.
 */
fun Modifier.resultImage(
    result: ImageBitmap?,
    original: ImageBitmap?,
    showOriginal: Boolean,
    padding: PaddingValues,
): Modifier = this.then(
    ImagePreviewElement(original, result, showOriginal, padding, ContentScale.Fit, Alignment.Center)
)
