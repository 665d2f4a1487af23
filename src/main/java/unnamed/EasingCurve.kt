package unnamed

/**
 * An easing curve: maps the elapsed fraction of an animation (0..1) to its progress. Written from its
 * callers (`animateFloatValue`, `DecelerateEasing`, `IdentityInterpolator`).
 */
fun interface EasingCurve {
    fun getInterpolation(input: Float): Float
}
