/*
 * Wraps the placeholder settings in a Compose modifier element. create builds a PlaceholderNode
 * from them, and update pushes them into a node that already exists. equals and hashCode compare
 * all seven settings, so Compose can tell whether an element is new.
 */
package com.google.accompanist.placeholder

import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.node.ModifierNodeElement
import androidx.compose.ui.platform.InspectorInfo

/**
 * shape has a default but parameters without defaults follow it, so callers can only omit shape
 * when they pass the later arguments by name.
 */
internal class PlaceholderElement(
    private val visible: Boolean,
    private val color: Color,
    private val enabledFadeAnima: Boolean,
    private val shape: Shape = RectangleShape,
    private val highlight: PlaceholderHighlight?,
    private val placeholderFadeTransitionSpec: FiniteAnimationSpec<Float>,
    private val contentFadeTransitionSpec: FiniteAnimationSpec<Float>
) : ModifierNodeElement<PlaceholderNode>() {
    /**
     * Arguments are passed in the same order as the constructor, so this stays in step with update
     * below.
     */
    override fun create() = PlaceholderNode(
        visible,
        color,
        enabledFadeAnima,
        shape,
        highlight,
        placeholderFadeTransitionSpec,
        contentFadeTransitionSpec
    )

    /**
     * Only five of the seven settings appear to tooling; the two fade transition specs are left
     * out.
     */
    override fun InspectorInfo.inspectableProperties() {
        name = "placeholder"
        properties["visible"] = visible
        properties["color"] = color
        properties["enabledFadeAnima"] = enabledFadeAnima
        properties["highlight"] = highlight
        properties["shape"] = shape
    }

    /**
     * Reuses the existing node, passing the same seven values in the order create uses.
     */
    override fun update(node: PlaceholderNode) {
        node.update(
            visible,
            color,
            enabledFadeAnima,
            shape,
            highlight,
            placeholderFadeTransitionSpec,
            contentFadeTransitionSpec
        )
    }

    /**
     * Requires the same runtime class, then compares each setting in turn and stops at the first
     * difference.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as PlaceholderElement

        if (visible != other.visible) return false
        if (color != other.color) return false
        if (enabledFadeAnima != other.enabledFadeAnima) return false
        if (shape != other.shape) return false
        if (highlight != other.highlight) return false
        if (placeholderFadeTransitionSpec != other.placeholderFadeTransitionSpec) return false
        if (contentFadeTransitionSpec != other.contentFadeTransitionSpec) return false

        return true
    }

    /**
     * Folds the same seven fields as equals with the usual 31 multiplier, and a null highlight
     * adds 0, so equal elements hash alike.
     */
    override fun hashCode(): Int {
        var result = visible.hashCode()
        result = 31 * result + color.hashCode()
        result = 31 * result + enabledFadeAnima.hashCode()
        result = 31 * result + shape.hashCode()
        result = 31 * result + (highlight?.hashCode() ?: 0)
        result = 31 * result + placeholderFadeTransitionSpec.hashCode()
        result = 31 * result + contentFadeTransitionSpec.hashCode()
        return result
    }
}
