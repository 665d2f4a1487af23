/*
 * Carries a drawable and content scale into Compose: create builds a DrawableNode, and later
 * recompositions pass new values to it through update.
 */
package com.ralbenex.commont.drawable

import android.graphics.drawable.Drawable
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.node.ModifierNodeElement
import androidx.compose.ui.platform.InspectorInfo

data class DrawableElement(
    val drawable: Drawable,
    val contentScale: ContentScale,
) : ModifierNodeElement<DrawableNode>() {

    override fun create(): DrawableNode {
        return DrawableNode(drawable, contentScale)
    }

    override fun InspectorInfo.inspectableProperties() {
        name = "drawable"
        properties["drawable"] = drawable
        properties["contentScale"] = contentScale
    }

    /**
     * Keeps the existing node: a different drawable is detached and swapped in, while the same one
     * just has its bounds recomputed.
     */
    override fun update(node: DrawableNode) {
        node.update(drawable, contentScale)
    }
}
