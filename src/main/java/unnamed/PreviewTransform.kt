package unnamed

import androidx.compose.animation.core.AnimationVector3D
import androidx.compose.animation.core.TwoWayConverter
import androidx.compose.ui.geometry.Offset

/** Pan [offset] and zoom [scale] of the definition preview, animated as one value. */
data class PreviewTransform(
    val offset: Offset,
    val scale: Float,
)

/** Animates a [PreviewTransform] as the vector (offset x, offset y, scale). */
class PreviewTransformConverter : TwoWayConverter<PreviewTransform, AnimationVector3D> {
    override val convertToVector: (PreviewTransform) -> AnimationVector3D = {
        AnimationVector3D(it.offset.x, it.offset.y, it.scale)
    }
    override val convertFromVector: (AnimationVector3D) -> PreviewTransform = {
        PreviewTransform(Offset(it.v1, it.v2), it.v3)
    }
}
