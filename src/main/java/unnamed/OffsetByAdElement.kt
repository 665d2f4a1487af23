/*
 * Carries window insets and an optional ad view into an OffsetByAdNode. Compose calls create for a
 * new node and update to push changed values into an existing node. Equality decides whether
 * update runs.
 */
package unnamed

import android.view.View
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.ui.node.ModifierNodeElement
import androidx.compose.ui.platform.InspectorInfo

internal data class OffsetByAdElement(
    val windowInsets: WindowInsets,
    val adView: View?,
) : ModifierNodeElement<OffsetByAdNode>() {
    override fun create(): OffsetByAdNode = OffsetByAdNode(windowInsets, adView)

    override fun update(node: OffsetByAdNode) {
        node.update(windowInsets, adView)
    }

    override fun InspectorInfo.inspectableProperties() {
        name = "OffsetByAd"
        properties["windowInsets"] = windowInsets
        properties["adView"] = adView
    }

    /**
     * Two elements are equal only when both the insets and the ad view match, so update is skipped
     * when neither changed.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OffsetByAdElement) return false

        if (windowInsets != other.windowInsets) return false
        // A null adView equals only another null.
        if (adView != other.adView) return false

        return true
    }

    override fun hashCode(): Int {
        var result = windowInsets.hashCode()
        // A null adView adds 0, so its hash depends on the insets alone.
        result = 31 * result + (adView?.hashCode() ?: 0)
        return result
    }
}
