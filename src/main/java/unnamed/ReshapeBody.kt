package unnamed

import androidx.compose.ui.geometry.Rect

data class ReshapeBody(val poseRef: PoseData, val rectRef: Rect) {
    /**
     * Read from poseRef on every access. Not part of equals or hashCode.
     */
    val poseIndex: Int
        get() = poseRef.getId()
}
