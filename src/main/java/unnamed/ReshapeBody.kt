package unnamed

import androidx.compose.ui.geometry.Rect

data class ReshapeBody(val pose: PoseData, val rect: Rect) {
    /**
     * Read from pose on every access. Not part of equals or hashCode.
     */
    val index: Int
        get() = pose.getId()
}
