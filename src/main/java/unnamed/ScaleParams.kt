/*
 * Precomputes, at construction, the squared, reciprocal and max values of a threshold, a scale and
 * a FaceWarpApplyConfig. Callers can then read them without recomputing. All fields are immutable
 * once the constructor returns.
 */
package unnamed

/**
 * 笔刷样式：所需参数均在创建时算好。
 */
class ScaleParams {

    val thresholdSquared: Float
    val scaleSquared: Float
    val rangeSquared: Float
    val minValue: Float
    val inverseThreshold: Float

    val scale: Float

    /** 与 [FaceWarpApplyConfig.falloffPower] 一致 */
    val maxRange: Float

    /** 与 [FaceWarpApplyConfig.similarityBlend] 一致 */
    val width: Float

    /** [maxRange] 是否为默认值 [DEFAULT_SCALE] */
    val usesDefaultScale: Boolean

    /** 阈值与命中半径中的较大者 */
    val maxExtent: Float
    val maxExtentSquared: Float

    constructor(threshold: Float, scale: Float, config: FaceWarpApplyConfig) {
        this.thresholdSquared = threshold * threshold
        // Float division does not throw: a threshold of 0 gives Infinity here.
        this.inverseThreshold = 1f / threshold
        this.rangeSquared = config.controlHitRadiusPx * config.controlHitRadiusPx
        this.scaleSquared = scale * scale
        this.minValue = config.weightRegularizationPxSquared
        this.scale = scale
        this.maxRange = config.falloffPower
        this.width = config.similarityBlend
        // Exact float equality, so only a falloffPower of exactly 2.5f counts as the default.
        this.usesDefaultScale = (config.falloffPower == DEFAULT_SCALE)
        // For example, threshold 10 and hit radius 24 give maxExtent 24 and maxExtentSquared 576.
        this.maxExtent = maxOf(threshold, config.controlHitRadiusPx)
        this.maxExtentSquared = maxExtent * maxExtent
    }

    companion object {
        /** 默认衰减指数 */
        const val DEFAULT_SCALE = 2.5f
    }
}
