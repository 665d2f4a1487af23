package unnamed

import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import dev.chrisbanes.snapper.SnapperLayoutItemInfo

/**
 * Contains useful defaults for snapping configurations.
 *
 */
@ExperimentalSnapper
object ScrollDefaults {

    /**
     * Default spring spec.
     */
    private val defaultSpec = spring<Float>(
        stiffness = Spring.StiffnessMediumLow
    )

    /**
     * Unbounded maximum fling distance function. This is just an alias for Float.MAX_VALUE.
     */
    @Deprecated(message = "The maximumFlingDistance parameter has been deprecated.")
    val unboundedDistance: (SnapperLayoutItemInfo) -> Float = {
        Float.MAX_VALUE
    }

    /**
     * Bounding function that returns the given maximum unchanged.
     */
    val flingBoundFn: (SnapperLayoutItemInfo, Int, Int) -> Int = { _, _, max -> max }

    /**
     * Returns the default spring spec.
     */
    fun defaultSnappingSpec(): AnimationSpec<Float> = defaultSpec
}
