/*
 * Gives Compose the element that creates a WrapContentHeightScaleNode from an alignment and a
 * content scale, and later updates it. Because this is a data class, equality over both values
 * lets Compose skip update when neither value changed.
 */
package com.ralbenex.photoeraser.controller.deleteobject.superresolution

import androidx.compose.ui.Alignment
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.node.ModifierNodeElement
import androidx.compose.ui.platform.InspectorInfo
import unnamed.WrapContentHeightScaleNode

internal data class WrapContentHeightScaleElement(
    val alignment: Alignment,
    val contentScale: ContentScale,
) : ModifierNodeElement<WrapContentHeightScaleNode>() {
    override fun create(): WrapContentHeightScaleNode {
        return WrapContentHeightScaleNode(alignment, contentScale)
    }

    override fun InspectorInfo.inspectableProperties() {
        name = "WrapContentHeightScaleElement"
        properties["alignment"] = alignment
        properties["contentScale"] = contentScale
    }

    /**
     * Updates the node that is already attached rather than building a new one.
     */
    override fun update(node: WrapContentHeightScaleNode) {
        node.update(alignment, contentScale)
    }
}
