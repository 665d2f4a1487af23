package unnamed

/**
 * Per-component cache of the slim data: the last built parameter and the two point arrays it was
 * built from (corner points and curve control points, both already in NDC).
 */
class PathCache {
    private var cachedParameter: SlimExecuteParameter? = null
    private var anchorPoints: FloatArray? = null
    private var borderPoints: FloatArray? = null

    fun getCachedParameter(): SlimExecuteParameter? = cachedParameter

    fun setCachedParameter(parameter: SlimExecuteParameter?) {
        cachedParameter = parameter
    }

    fun getAnchorPoints(): FloatArray? = anchorPoints

    fun setAnchorPoints(points: FloatArray?) {
        anchorPoints = points
    }

    fun getBorderPoints(): FloatArray? = borderPoints

    fun setBorderPoints(points: FloatArray?) {
        borderPoints = points
    }

    fun invalidateParameters() {
        cachedParameter = null
    }

    /** Drops both point arrays; they are rebuilt from the geometry on the next request. */
    fun invalidateAnchors() {
        anchorPoints = null
        borderPoints = null
    }

    fun copyTo(other: PathCache) {
        if (other === this) return
        other.cachedParameter = cachedParameter
        other.anchorPoints = anchorPoints?.copyOf()
        other.borderPoints = borderPoints?.copyOf()
    }
}
