/*
 * Holds calibrated per-point offset and confidence samples for one face warp effect, keyed by
 * strength, and answers any strength. The constructor sorts and validates the samples. sampleAt
 * clamps the request to the sampled span, returns an exact match directly, or blends the two
 * neighbouring samples linearly.
 */
package unnamed

class ReshapeMapping(
    val schemaVersion: Int = DEFAULT_SCHEMA_VERSION,
    val effectName: String,
    val calibration: StrengthMode,
    val settings: FaceRegion,
    val pointCount: Int,
    val calibrationFaceCount: Int,
    samples: List<PointDeltas>,
) {
    /**
     * Samples are sorted ascending by strength so sampleAt can clamp to the first and last and
     * find neighbours with one forward scan.
     */
    val samples: List<PointDeltas> = samples
        .sortedBy(PointDeltas::strength)
        .map { sample ->
            PointDeltas(
                sample.strength,
                sample.localDeltas,
                sample.confidences,
            )
        }

    init {
        require(schemaVersion > 0) { "schemaVersion must be positive" }
        require(effectName.isNotBlank()) { "effectName must not be blank" }
        require(pointCount > 0) { "pointCount must be positive" }
        require(calibrationFaceCount > 0) { "calibrationFaceCount must be positive" }
        require(this.samples.isNotEmpty()) { "at least one mapping sample is required" }

        val uniqueSamples = this.samples.distinctBy(PointDeltas::strength)
        require(uniqueSamples.size == this.samples.size) { "sample strengths must be unique" }

        // The allowed range comes from an effect spec built from this name, calibration and
        // settings.
        val range = FaceWarpEffectSpec(effectName, calibration, settings).strengthRange
        this.samples.forEach { sample ->
            require(sample.strength in range) { "strength ${sample.strength} is outside $range" }
            require(sample.pointCount == pointCount) {
                "sample point count ${sample.pointCount} does not match $pointCount"
            }
        }
        require(this.samples.any { it.strength == 0 }) { "mapping must contain a neutral sample" }
    }

    fun sampleAt(strength: Int): Sample {
        // A strength outside the sampled span acts as the nearest end, so 100 with samples up to
        // 40 returns the strength-40 sample.
        val clamped = strength.coerceIn(samples.first().strength, samples.last().strength)
        samples.firstOrNull { it.strength == clamped }?.let { sample ->
            return Sample(sample.localDeltas, sample.confidences)
        }

        val upperIndex = samples.indexOfFirst { it.strength > clamped }
        if (upperIndex <= 0) {
            val sample = samples.first()
            return Sample(sample.localDeltas, sample.confidences)
        }

        val lower = samples[upperIndex - 1]
        val upper = samples[upperIndex]
        // With samples at 0 and 40 and a request of 10, the fraction is 10 / 40 = 0.25, a quarter
        // of the way from lower to upper.
        val fraction = (clamped - lower.strength).toFloat() / (upper.strength - lower.strength)
        // Offsets hold two floats per point and confidences one, and blended confidences are kept
        // within 0 to 1.
        return Sample(
            offsets = FloatArray(pointCount * 2) { index ->
                lerp(
                    lower.localDeltas[index],
                    upper.localDeltas[index],
                    fraction,
                )
            },
            confidences = FloatArray(pointCount) { index ->
                lerp(
                    lower.confidences[index],
                    upper.confidences[index],
                    fraction,
                ).coerceIn(0f, 1f)
            },
        )
    }

    companion object {
        const val DEFAULT_SCHEMA_VERSION = 1

        private fun lerp(start: Float, end: Float, fraction: Float): Float =
            start + (end - start) * fraction
    }
}
