/*
 * Records which pointer began a drag and optionally where, printed compactly by toString.
 */
package unnamed

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerId

data class StartDrag(val pointerId: PointerId, val offset: Offset? = null) {
    override fun toString(): String {
        return "StartDrag(id=$pointerId, offset=$offset)"
    }
}
