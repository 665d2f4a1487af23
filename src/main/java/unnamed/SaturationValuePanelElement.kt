package unnamed

import androidx.compose.ui.node.ModifierNodeElement
import androidx.compose.ui.platform.InspectorInfo

/**
 * As a data class, equality covers every field. Lambdas compare by reference, so new lambda
 * instances make Compose call update instead of skipping it.
 */
private data class SaturationValuePanelElement(
    val theme: PaletteState,
    val hueProvider: () -> Float,
    val saturationProvider: () -> Float,
    val valueProvider: () -> Float,
    val onSaturationValueDragStart: () -> Unit,
    val onSaturationValueDragEnd: () -> Unit,
    val onSaturationValueChange: (Float, Float) -> Unit,
) : ModifierNodeElement<SaturationValuePanelNode>() {
    override fun create() = SaturationValuePanelNode(
        theme,
        hueProvider,
        saturationProvider,
        valueProvider,
        onSaturationValueDragStart,
        onSaturationValueDragEnd,
        onSaturationValueChange
    )

    /**
     * Pushes the current values into the existing node rather than creating a new one, so the node
     * instance is reused.
     */
    override fun update(node: SaturationValuePanelNode) {
        node.update(
            theme,
            hueProvider,
            saturationProvider,
            valueProvider,
            onSaturationValueDragStart,
            onSaturationValueDragEnd,
            onSaturationValueChange
        )
    }

    override fun InspectorInfo.inspectableProperties() {
        name = "SaturationValuePanel"
        properties["theme"] = theme
        properties["hueProvider"] = hueProvider
        properties["saturationProvider"] = saturationProvider
        properties["valueProvider"] = valueProvider
        properties["onSaturationValueDragStart"] = onSaturationValueDragStart
        properties["onSaturationValueDragEnd"] = onSaturationValueDragEnd
        properties["onSaturationValueChange"] = onSaturationValueChange
    }
}
