/*
 * Holds the outcome of one body pose detection run: the poses found, the mode, block counts and
 * millisecond timings.
 */
package unnamed

data class BodyPoseDetectionReport(
    val poses: List<PoseData>,
    val mode: DetectionMode,
    val blockCount: Int,
    val emptyOrFailedBlockCount: Int,
    val prepareDurationMs: Long,
    val inferenceDurationMs: Long,
    val totalDurationMs: Long
)
