/*
 * Compose modifier element that creates a GuidePageNode for its delegate and, on update, hands the
 * current delegate to the existing node, whose setter ignores an unchanged one.
 */
package com.ralbenex.telsatec.mainfragment.ui.guide

import androidx.compose.ui.node.ModifierNodeElement
import androidx.compose.ui.platform.InspectorInfo
import unnamed.BaseDrawNode

data class GuidePageElement(val delegate: BaseDrawNode) : ModifierNodeElement<GuidePageNode>() {
    override fun create(): GuidePageNode {
        return GuidePageNode(delegate)
    }

    override fun update(node: GuidePageNode) {
        node.delegate = delegate
    }

    override fun InspectorInfo.inspectableProperties() {
        name = "GuidePageElement"
        properties["delegate"] = delegate
    }
}
