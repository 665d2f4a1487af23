/*
 * Holds five Compose state flags for a panel and three states derived from them, read and written
 * through plain accessors. Writes go to MutableState, and each derived state is recomputed only
 * when a flag it read changes. With structural equality, readers of a derived state are notified
 * only when its Boolean actually flips. pinnedState feeds none of the derived states.
 */
package unnamed

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.structuralEqualityPolicy
import androidx.compose.ui.graphics.Color

class PanelStateHolder {
    fun getIndicatorColor(): Color {
        // Fully opaque when highlighted, half transparent otherwise.
        return if (isHighlighted()) Color(0xFF3D73FF) else Color(0x803D73FF)
    }

    // Core state flags using mutableStateOf for reactivity
    @JvmField
    val hoveredState: MutableState<Boolean> = mutableStateOf(true)
    @JvmField
    val activeState: MutableState<Boolean> = mutableStateOf(true)
    @JvmField
    val highlightedState: MutableState<Boolean> = mutableStateOf(false)
    @JvmField
    val expandedState: MutableState<Boolean> = mutableStateOf(false)
    @JvmField
    val pinnedState: MutableState<Boolean> = mutableStateOf(false)

    // Derived states, recomputed when the flags they read change
    @JvmField
    val canExpandState: State<Boolean> = derivedStateOf(structuralEqualityPolicy()) {
        computeCanExpand(this)
    }

    @JvmField
    val dimmedState: State<Boolean> = derivedStateOf(structuralEqualityPolicy()) {
        computeDimmed(this)
    }

    @JvmField
    val markedState: State<Boolean> = derivedStateOf(structuralEqualityPolicy()) {
        computeActive(this)
    }

    companion object {
        private fun computeCanExpand(holder: PanelStateHolder): Boolean {
            // Only when not expanded, and either not hovered or highlighted
            return !holder.isExpanded() && (!holder.isHovered() || holder.isHighlighted())
        }

        private fun computeDimmed(holder: PanelStateHolder): Boolean {
            // Dim when expanded and hovered, or when not expanded and not highlighted but hovered
            val expandedAndHovered = holder.isExpanded() && holder.isHovered()
            val notExpandedAndNotHighlightedAndHovered = !holder.isExpanded() && !holder.isHighlighted() && holder.isHovered()
            return expandedAndHovered || notExpandedAndNotHighlightedAndHovered
        }

        private fun computeActive(holder: PanelStateHolder): Boolean {
            // Use the isActive property directly
            return holder.isActive()
        }
    }

    // Public accessors
    fun isHovered() = hoveredState.value
    fun isActive() = activeState.value
    fun isHighlighted() = highlightedState.value
    fun isDimmed() = dimmedState.value
    fun canExpand() = canExpandState.value
    fun isExpanded() = expandedState.value
    fun isMarked() = markedState.value
    fun isPinned() = pinnedState.value

    fun setHovered(value: Boolean) {
        hoveredState.value = value
    }

    fun setActive(value: Boolean) {
        activeState.value = value
    }

    fun setHighlighted(value: Boolean) {
        highlightedState.value = value
    }

    fun setExpanded(value: Boolean) {
        expandedState.value = value
    }

    fun setPinned(value: Boolean) {
        pinnedState.value = value
    }

    /**
     * Only pinned is required. Any flag left out is reset to its default rather than kept, e.g.
     * update(false) sets expanded to true and highlighted to false. Each setter is a separate
     * state write, made in the listed order.
     */
    fun update(
        pinned: Boolean,
        expanded: Boolean = true,
        active: Boolean = true,
        hovered: Boolean = true,
        highlighted: Boolean = false
    ) {
        setPinned(pinned)
        setExpanded(expanded)
        setActive(active)
        setHovered(hovered)
        setHighlighted(highlighted)
    }
}
