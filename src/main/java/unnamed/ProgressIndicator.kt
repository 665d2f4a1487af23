package unnamed

/**
 * A view that shows progress out of a maximum. Written from its implementation, `CircleProgressView`.
 */
interface ProgressIndicator {
    fun setProgress(progress: Int)

    fun setMax(max: Int)
}
