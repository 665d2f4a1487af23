/*
 * Compose modifier element that builds a ToneCurveNode once and, on later recompositions, passes
 * the current manager and padding into that same node. Because it is a data class, equality over
 * these two values lets Compose skip the update when both are unchanged.
 */
package com.ralbenex.newphotofix.ui.curve

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.ui.node.ModifierNodeElement
import androidx.compose.ui.platform.InspectorInfo
import unnamed.ToneCurveManager

internal data class ToneCurveElement(
    private val manager: ToneCurveManager,
    private val contentPadding: PaddingValues,
) : ModifierNodeElement<ToneCurveNode>() {
    override fun create(): ToneCurveNode = ToneCurveNode(
        manager = manager,
        contentPadding = contentPadding
    )

    override fun update(node: ToneCurveNode) {
        node.update(
            manager = manager,
            contentPadding = contentPadding
        )
    }

    /**
     * This exposes the modifier name and both inputs to layout inspection tools.
     */
    override fun InspectorInfo.inspectableProperties() {
        name = "ToneCurve"
        properties["manager"] = manager
        properties["contentPadding"] = contentPadding
    }
}
