/*
 * Acts as a Compose parent-data modifier that ignores any incoming parent data and returns its own
 * wrapped value. Equality and hashing depend on that value alone.
 */
package unnamed

import androidx.compose.ui.layout.ParentDataModifier
import androidx.compose.ui.unit.Density

class ParentDataWrapper(
    val parentData: ParentData
) : ParentDataModifier {
    override fun Density.modifyParentData(parentData: Any?): Any = this@ParentDataWrapper.parentData

    override fun equals(other: Any?): Boolean {
        if (other !is ParentDataWrapper) return false
        return parentData == other.parentData
    }

    override fun hashCode(): Int = parentData.hashCode()
}
