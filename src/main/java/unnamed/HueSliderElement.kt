/*
 * Compose modifier element that builds a HueSliderNode from a theme, a hue provider and three
 * callbacks. On recomposition it pushes the current values into the existing node instead of
 * creating a new one.
 */
package unnamed

import androidx.compose.ui.node.ModifierNodeElement
import androidx.compose.ui.platform.InspectorInfo

/**
 * As a data class, equality over all five fields decides whether Compose calls update; lambdas
 * recreated on each composition compare unequal.
 */
internal data class HueSliderElement(
    val theme: HueSliderTheme,
    val hueProvider: () -> Float,
    val onHueDragStart: () -> Unit,
    val onHueDragEnd: () -> Unit,
    val onHueChange: (Float) -> Unit,
) : ModifierNodeElement<HueSliderNode>() {

    /**
     * The theme is handed to the node as its style.
     */
    override fun create(): HueSliderNode = HueSliderNode(
        style = theme,
        hueProvider = hueProvider,
        onDragStart = onHueDragStart,
        onDragEnd = onHueDragEnd,
        onHueChange = onHueChange,
    )

    override fun update(node: HueSliderNode) {
        node.update(
            newStyle = theme,
            newHueProvider = hueProvider,
            newOnDragStart = onHueDragStart,
            newOnDragEnd = onHueDragEnd,
            newOnHueChange = onHueChange,
        )
    }

    /**
     * Reports the element as HueSlider, with every constructor value, to Compose's inspector
     * tooling.
     */
    override fun InspectorInfo.inspectableProperties() {
        name = "HueSlider"
        properties["theme"] = theme
        properties["hueProvider"] = hueProvider
        properties["onHueDragStart"] = onHueDragStart
        properties["onHueDragEnd"] = onHueDragEnd
        properties["onHueChange"] = onHueChange
    }
}
