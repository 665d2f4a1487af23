/*
 * Compose modifier element that attaches a PagerAutoScrollNode carrying a pager state and a delay
 * in milliseconds. Compose calls create to build the node once. On recomposition it compares the
 * new element with the previous one through equals, and when they differ it calls update to push
 * both values into the existing node instead of rebuilding it.
 */
package unnamed

import androidx.compose.foundation.pager.PagerState
import androidx.compose.ui.node.ModifierNodeElement
import androidx.compose.ui.platform.InspectorInfo

internal class AutoInfinitePagerScrollElement(
    private val pagerState: PagerState,
    private val delayMillis: Long
) : ModifierNodeElement<PagerAutoScrollNode>() {

    private fun getPagerState(): PagerState = this.pagerState

    fun getDelayMillis(): Long = this.delayMillis

    fun copy(pagerState: PagerState = this.pagerState, delayMillis: Long = this.delayMillis): AutoInfinitePagerScrollElement {
        return AutoInfinitePagerScrollElement(pagerState, delayMillis)
    }

    override fun create(): PagerAutoScrollNode {
        return PagerAutoScrollNode(this.pagerState, this.delayMillis)
    }

    /**
     * Equality and the hash below cover exactly pagerState and delayMillis, so changing either one
     * triggers update; for example, the same pager with delay 3000 and then 5000 gives unequal
     * elements.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AutoInfinitePagerScrollElement) return false
        if (this.pagerState != other.pagerState) return false
        return this.delayMillis == other.delayMillis
    }

    override fun hashCode(): Int {
        var result: Int
        result = this.pagerState.hashCode()
        result = 31 * result + this.delayMillis.hashCode()
        return result
    }

    override fun InspectorInfo.inspectableProperties() {
        name = "autoInfinitePagerScroll"
        properties["pagerState"] = this@AutoInfinitePagerScrollElement.pagerState
        properties["delayMillis"] = this@AutoInfinitePagerScrollElement.delayMillis
    }

    override fun toString(): String {
        return "AutoInfinitePagerScrollModifier(pagerState=${this.pagerState}, delayMillis=${this.delayMillis})"
    }

    override fun update(node: PagerAutoScrollNode) {
        node.update(this.pagerState, this.delayMillis)
    }
}
