package unnamed

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.node.ModifierNodeElement
import androidx.compose.ui.platform.InspectorInfo

/**
 * Being a data class gives equals over all six fields, so update() runs only when one of them
 * changes between recompositions.
 */
private data class ImagePreviewElement(
    val originalImage: ImageBitmap?,
    val processedImage: ImageBitmap?,
    val isShowSource: Boolean,
    val contentPadding: PaddingValues,
    val contentScale: ContentScale,
    val alignment: Alignment
) : ModifierNodeElement<ImagePreviewNode>() {
    
    /**
     * Called once when the modifier is first applied; later changes go through update() on the
     * same node.
     */
    override fun create(): ImagePreviewNode {
        return ImagePreviewNode(
            originalImage = originalImage,
            processedImage = processedImage,
            isShowSource = isShowSource,
            containerPadding = contentPadding,
            contentScale = contentScale,
            alignment = alignment
        )
    }
    
    /**
     * contentPadding is passed on as the node's containerPadding.
     */
    override fun update(node: ImagePreviewNode) {
        node.update(
            originalImage = originalImage,
            processedImage = processedImage,
            isShowSource =  isShowSource,
            containerPadding =  contentPadding,
            contentScale = contentScale,
            alignment =  alignment
        )
    }
    
    /**
     * Feeds the layout inspector; keep these keys in step with the constructor fields.
     */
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
