/*
 * Puts the saturation/value panel on screen as a modifier node attached to an empty Spacer.
 * HueSliderContent wraps the current hue, saturation and value in lambdas and builds the element.
 * Compose calls create on the first composition and update on later ones whose element is not
 * equal, passing the same seven values to SaturationValuePanelNode.
 */
package unnamed

import androidx.compose.foundation.layout.Spacer
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.node.ModifierNodeElement
import androidx.compose.ui.platform.InspectorInfo

/**
 * As a data class, its equality compares all seven fields, with lambdas compared by identity;
 * Compose uses that equality to decide whether update must run.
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
    /**
     * Builds the node only when the modifier is first attached.
     */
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
     * Hands the new values to the existing node, so the same node instance is reused instead of
     * being recreated.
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

    /**
     * These entries appear in the layout inspector under this name; the providers show as function
     * objects, not as their current values.
     */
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

/**
 * The saturation/value panel of the colour palette for [hue]: a drag on it reports the new
 * saturation and value. [onPrimaryClick] and [onTertiaryClick] are told when a drag starts and ends.
 * The panel sizes itself from [state] (PaletteState.panelSize, its padding and thumb).
 */
@Composable
fun HueSliderContent(
    modifier: Modifier,
    state: PaletteState,
    hue: Float,
    saturation: Float,
    value: Float,
    onPrimaryClick: () -> Unit,
    onTertiaryClick: () -> Unit,
    onHsvChange: (Float, Float) -> Unit,
) {
    // A Spacer has no content of its own, so everything drawn and every drag handled here comes
    // from the element in modifier.
    Spacer(
        modifier = modifier.then(
            SaturationValuePanelElement(
                theme = state,
                hueProvider = { hue },
                saturationProvider = { saturation },
                valueProvider = { value },
                onSaturationValueDragStart = onPrimaryClick,
                onSaturationValueDragEnd = onTertiaryClick,
                onSaturationValueChange = onHsvChange,
            )
        )
    )
}
