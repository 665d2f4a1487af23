/*
 * Holds one snapshot of detected body pose values: a view aspect, float arrays of landmarks and
 * per-joint raw points, validity flags for shoulders, hips and torso, Long-valued joint and
 * midpoint fields, and measured widths and torso length. The data-class constructor supplies copy
 * and componentN. The hand-written equals and hashCode replace the generated ones so the nine
 * FloatArray properties take part by value. Both methods must cover the same property set, or
 * equal poses could hash differently.
 */
package unnamed

/**
 * Body pose snapshot used by BodyWarp. Array properties are compared and hashed by content.
 */
data class BodyWarpRuntimePose(
    val aspect: Float,
    val landmarks: FloatArray,
    val faceBoundsRaw: FloatArray,
    val headAnchorsRaw: FloatArray,
    val shouldersRaw: FloatArray,
    val hipsRaw: FloatArray,
    val elbowsRaw: FloatArray,
    val wristsRaw: FloatArray,
    val kneesRaw: FloatArray,
    val anklesRaw: FloatArray,
    val shouldersValid: Boolean,
    val hipsValid: Boolean,
    val torsoValid: Boolean,
    val leftShoulder: Long,
    val rightShoulder: Long,
    val leftHip: Long,
    val rightHip: Long,
    val bodyY: Long,
    val shoulderWidth: Float,
    val hipWidth: Float,
    val usableTorsoLength: Float,
    val visualLeftShoulder: Long,
    val visualRightShoulder: Long,
    val visualLeftShoulderRaw: Long,
    val visualRightShoulderRaw: Long,
    val detectedShoulderMidRaw: Long,
    val visualShoulderMidRaw: Long,
    val hipMidRaw: Long,
) {
    /**
     * Checks identity first, then exact runtime class, then scalar fields, and only then the
     * arrays. A mismatch in a cheap field returns before any element-by-element array scan runs.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // When other is null, its javaClass is null and cannot match, so false is returned without
        // a cast.
        if (javaClass != other?.javaClass) return false

        // Smart cast, so later lines can read other's properties directly.
        other as BodyWarpRuntimePose

        if (aspect != other.aspect) return false
        if (shouldersValid != other.shouldersValid) return false
        if (hipsValid != other.hipsValid) return false
        if (torsoValid != other.torsoValid) return false
        if (shoulderWidth != other.shoulderWidth) return false
        if (hipWidth != other.hipWidth) return false
        if (usableTorsoLength != other.usableTorsoLength) return false
        // contentEquals needs the same length and equal elements, so two separately built arrays
        // such as [0.1f, 0.2f] match. A reference check would treat them as different.
        if (!landmarks.contentEquals(other.landmarks)) return false
        if (!faceBoundsRaw.contentEquals(other.faceBoundsRaw)) return false
        if (!headAnchorsRaw.contentEquals(other.headAnchorsRaw)) return false
        if (!shouldersRaw.contentEquals(other.shouldersRaw)) return false
        if (!hipsRaw.contentEquals(other.hipsRaw)) return false
        if (!elbowsRaw.contentEquals(other.elbowsRaw)) return false
        if (!wristsRaw.contentEquals(other.wristsRaw)) return false
        if (!kneesRaw.contentEquals(other.kneesRaw)) return false
        if (!anklesRaw.contentEquals(other.anklesRaw)) return false
        // The Long joint and midpoint fields are compared by value, one at a time.
        if (leftShoulder != other.leftShoulder) return false
        if (rightShoulder != other.rightShoulder) return false
        if (leftHip != other.leftHip) return false
        if (rightHip != other.rightHip) return false
        if (bodyY != other.bodyY) return false
        if (visualLeftShoulder != other.visualLeftShoulder) return false
        if (visualRightShoulder != other.visualRightShoulder) return false
        if (visualLeftShoulderRaw != other.visualLeftShoulderRaw) return false
        if (visualRightShoulderRaw != other.visualRightShoulderRaw) return false
        if (detectedShoulderMidRaw != other.detectedShoulderMidRaw) return false
        if (visualShoulderMidRaw != other.visualShoulderMidRaw) return false
        if (hipMidRaw != other.hipMidRaw) return false

        return true
    }

    /**
     * Folds every property compared in equals into one Int, in the same order, as result = 31 *
     * result + next. For example, an aspect hash h followed by shouldersValid gives 31*h + that
     * Boolean's hash. Int overflow wraps silently, which is harmless for a hash.
     */
    override fun hashCode(): Int {
        var result = aspect.hashCode()
        result = 31 * result + shouldersValid.hashCode()
        result = 31 * result + hipsValid.hashCode()
        result = 31 * result + torsoValid.hashCode()
        result = 31 * result + shoulderWidth.hashCode()
        result = 31 * result + hipWidth.hashCode()
        result = 31 * result + usableTorsoLength.hashCode()
        // Array hashes come from elements, not identity, matching the contentEquals checks in
        // equals.
        result = 31 * result + landmarks.contentHashCode()
        result = 31 * result + faceBoundsRaw.contentHashCode()
        result = 31 * result + headAnchorsRaw.contentHashCode()
        result = 31 * result + shouldersRaw.contentHashCode()
        result = 31 * result + hipsRaw.contentHashCode()
        result = 31 * result + elbowsRaw.contentHashCode()
        result = 31 * result + wristsRaw.contentHashCode()
        result = 31 * result + kneesRaw.contentHashCode()
        result = 31 * result + anklesRaw.contentHashCode()
        // Long.hashCode mixes the high and low 32 bits, so values that differ only in the upper
        // half still change the result.
        result = 31 * result + leftShoulder.hashCode()
        result = 31 * result + rightShoulder.hashCode()
        result = 31 * result + leftHip.hashCode()
        result = 31 * result + rightHip.hashCode()
        result = 31 * result + bodyY.hashCode()
        result = 31 * result + visualLeftShoulder.hashCode()
        result = 31 * result + visualRightShoulder.hashCode()
        result = 31 * result + visualLeftShoulderRaw.hashCode()
        result = 31 * result + visualRightShoulderRaw.hashCode()
        result = 31 * result + detectedShoulderMidRaw.hashCode()
        result = 31 * result + visualShoulderMidRaw.hashCode()
        result = 31 * result + hipMidRaw.hashCode()
        return result
    }
}
