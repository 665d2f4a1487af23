/*
 * Carries the spectrum picker's parameters to a `SpectrumNode`. Compose calls `create` to build
 * the node once, then calls `update` to push new values into that same node. Because this is a
 * data class, equality over every field, `onColorChange` included, decides whether an element
 * counts as changed.
 */
package unnamed

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.node.ModifierNodeElement
import androidx.compose.ui.node.Ref
import androidx.compose.ui.platform.InspectorInfo
import androidx.compose.ui.unit.Dp

import com.ralbenex.commont.widget.colorpicker.widget.SpectrumNode

internal data class SpectrumElement(
    val recoverKey: String,
    /**
     * Be selected color
     */
    val selectedColor: Color,
    /**
     * Corner radius
     */
    val cornerRadius: Dp,
    /**
     * Border stroke width
     */
    val strokeWidth: Dp,
    /**
     * Border Color
     */
    val strokeColor: Color,
    /**
     * Bitmap cache reference object provided externally
     */
    val spectrumBitmapCache: Ref<ImageBitmap>? = null,
    /**
     * Callback when the color changes
     */
    val onColorChange: (Color) -> Unit,
) : ModifierNodeElement<SpectrumNode>() {
    override fun create(): SpectrumNode = SpectrumNode(
        recoverKey,
        selectedColor,
        cornerRadius,
        strokeWidth,
        strokeColor,
        spectrumBitmapCache, onColorChange
    )

    /**
     * Runs when the new element is unequal to the previous one. The existing node is reused rather
     * than rebuilt, and all seven values are passed across each time.
     */
    override fun update(node: SpectrumNode) {
        node.updateParams(
            recoverKey, selectedColor,
            cornerRadius,
            strokeWidth,
            strokeColor,
            spectrumBitmapCache,
            onColorChange
        )
    }

    /**
     * The inspector lists only the four visual values; `recoverKey`, the bitmap cache and the
     * callback are left out.
     */
    override fun InspectorInfo.inspectableProperties() {
        name = "Spectrum"
        properties["selectedColor"] = selectedColor
        properties["cornerRadius"] = cornerRadius
        properties["strokeWidth"] = strokeWidth
        properties["strokeColor"] = strokeColor
    }
}
