/*
 * Finds body poses in a bitmap in one of two ways: by running PoseDetector once on a size-limited
 * copy of the whole image, or by splitting the image into blocks with ImageHelperKit, detecting
 * poses in each resized block and merging the results. In block mode, each block's landmarks are
 * remapped to full-image fractions and wrapped as a PoseCandidate with a bounding box.
 * filterDuplicates then greedily drops overlapping candidates, preferring poses with more valid
 * landmarks. Both paths return a BodyPoseDetectionReport whose timings are split into preparation
 * and inference. Temporary bitmaps are recycled in finally blocks, and each recycle is guarded by
 * an identity check against the input bitmap.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import android.os.SystemClock
import com.ralbenex.imagehelper.ImageHelperKit
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * blockMode is fixed at construction and chooses the detection path for every detect call; outcome
 * is only forwarded to the shared PoseDetector.
 */
internal class BlockPoseDetector(
    private val context: Context,
    outcome: PoseDetector.Outcome,
    private val blockMode: Boolean,
) {

    private val detector = PoseDetector(
        outcome = outcome,
        threshold = POSE_SCORE,
        filterThreshold = LANDMARK_SCORE,
    )

    suspend fun detect(bitmap: Bitmap): BodyPoseDetectionReport {
        // Taken before the mode is chosen, so totalDurationMs covers splitting, cropping,
        // inference and merging.
        val startedAt = SystemClock.elapsedRealtime()
        return if (blockMode) {
            detectBlocks(bitmap, startedAt)
        } else {
            detectWholeImage(bitmap, startedAt)
        }
    }

    // Detects poses per image block and maps them back to full-image coordinates.
    private suspend fun detectBlocks(
        bitmap: Bitmap,
        startedAt: Long,
    ): BodyPoseDetectionReport {
        var prepareDuration = 0L
        var inferenceDuration = 0L
        var failedCount = 0
        val candidates = mutableListOf<PoseCandidate>()
        val splitStartedAt = SystemClock.elapsedRealtime()
        // Splitting time counts as preparation, as does cropping later; only detector calls count
        // as inference.
        val blocks = ImageHelperKit.INSTANCE.splitImageBlocks(
            bitmap,
            BLOCK_MIN_SHORT_SIDE,
            BLOCK_MAX_SHORT_SIDE,
            4,
            BLOCK_MIN_PERSON_SCORE,
        )
        prepareDuration += SystemClock.elapsedRealtime() - splitStartedAt

        for (block in blocks) {
            // Once the kept candidates already reach MAX_FINAL_POSE_COUNT distinct poses, the
            // remaining blocks are skipped. The loop still iterates over them, and the filtering
            // runs again for every block.
            if (filterDuplicates(candidates).size >= MAX_FINAL_POSE_COUNT) continue

            val cropStartedAt = SystemClock.elapsedRealtime()
            // A crop or scale that throws counts as a failed block and contributes nothing; the
            // exception is not rethrown.
            val cropResult = runCatching {
                cropAndScale(bitmap, block)
            }
            prepareDuration += SystemClock.elapsedRealtime() - cropStartedAt
            val crop = cropResult.getOrElse {
                failedCount++
                continue
            }

            try {
                val inferenceStartedAt = SystemClock.elapsedRealtime()
                // An inference failure is counted and then treated as an empty result. A block
                // that succeeds with no poses is not counted.
                val result = runCatching {
                    detector.detect(context, crop)
                }
                if (result.isFailure) {
                    failedCount++
                }
                inferenceDuration += SystemClock.elapsedRealtime() - inferenceStartedAt

                result.getOrDefault(emptyList())
                    .forEach { pose ->
                        val mapped = remapPose(
                            pose = pose,
                            block = block,
                            fullWidth = bitmap.width,
                            fullHeight = bitmap.height,
                        )
                        // Poses with fewer than BLOCK_MIN_LANDMARK_LOCK usable landmarks, or with
                        // a flat bounding box, are dropped here.
                        PoseCandidate.fromPose(mapped)?.let(candidates::add)
                    }
            } finally {
                // Bitmap.createBitmap can hand back the source bitmap itself when the block covers
                // it entirely, and cropAndScale can return that crop unchanged. The identity check
                // keeps the caller's bitmap alive in that case.
                if (crop !== bitmap && !crop.isRecycled) {
                    crop.recycle()
                }
            }
        }

        // The strongest poses are kept first, because filterDuplicates orders by landmark count,
        // then area. Only afterwards are they reordered left to right, then top to bottom, and the
        // new position becomes each pose's id.
        return BodyPoseDetectionReport(
            poses = filterDuplicates(candidates)
                .take(MAX_FINAL_POSE_COUNT)
                .sortedWith(
                    compareBy<PoseCandidate> { candidate -> candidate.bounds.centerX }
                        .thenBy { candidate -> candidate.bounds.centerY }
                )
                .mapIndexed { index, candidate -> candidate.pose.withRank(index).toPoseData() },
            mode = DetectionMode.IMAGE_BLOCKS,
            blockCount = blocks.size,
            emptyOrFailedBlockCount = failedCount,
            prepareDurationMs = prepareDuration,
            inferenceDurationMs = inferenceDuration,
            totalDurationMs = SystemClock.elapsedRealtime() - startedAt,
        )
    }

    private suspend fun detectWholeImage(
        bitmap: Bitmap,
        startedAt: Long,
    ): BodyPoseDetectionReport {
        val prepareStartedAt = SystemClock.elapsedRealtime()
        // The identity check below suggests scaleToFit may return the input bitmap itself; only a
        // distinct copy is recycled.
        val image = with(BitmapUtils) { bitmap.scaleToFit(WHOLE_IMAGE_MAX_SIDE) }
        val prepareDuration = SystemClock.elapsedRealtime() - prepareStartedAt
        val inferenceStartedAt = SystemClock.elapsedRealtime()
        // Unlike block mode, a detector exception here propagates to the caller, after the scaled
        // copy is recycled.
        val poses = try {
            detector.detect(context, image)
        } finally {
            if (image !== bitmap) {
                image.recycle()
            }
        }

        return BodyPoseDetectionReport(
            poses = poses.map { it.toPoseData() },
            mode = DetectionMode.WHOLE_IMAGE,
            blockCount = 1,
            emptyOrFailedBlockCount = 0,
            prepareDurationMs = prepareDuration,
            inferenceDurationMs = SystemClock.elapsedRealtime() - inferenceStartedAt,
            totalDurationMs = SystemClock.elapsedRealtime() - startedAt,
        )
    }

    private fun cropAndScale(
        bitmap: Bitmap,
        block: Rect,
    ): Bitmap {
        val crop = Bitmap.createBitmap(bitmap, block.left, block.top, block.width(), block.height())
        val longEdge = max(crop.width, crop.height)
        val shortEdge = min(crop.width, crop.height)
        // The long-side limit takes precedence over upscaling. A 2000×600 block scales by 0.512 to
        // 1024×307. A 200×500 block scales by 1.28 to 256×640. A 3000×200 block shrinks to
        // 1024×68, even though its short side ends up below the target.
        val scale = when {
            longEdge > BLOCK_LONG_SIDE_LIMIT -> BLOCK_LONG_SIDE_LIMIT / longEdge.toFloat()
            shortEdge < BLOCK_SHORT_SIDE_TARGET -> BLOCK_SHORT_SIDE_TARGET / shortEdge.toFloat()
            else -> 1f
        }
        val width = (crop.width * scale).roundToInt()
        val height = (crop.height * scale).roundToInt()
        if (width == crop.width && height == crop.height) {
            return crop
        }

        val scaled = Bitmap.createScaledBitmap(crop, width, height, true)
        // Recycling the intermediate crop is skipped when it is the source bitmap or when it is
        // the returned bitmap itself.
        if (crop !== bitmap && crop !== scaled && !crop.isRecycled) {
            crop.recycle()
        }
        return scaled
    }

    /**
     * Greedy selection: candidates are visited from most valid landmarks to fewest, with ties
     * broken by larger area. Each candidate is kept only if it duplicates none already kept. The
     * sort is stable, so full ties keep insertion order. An empty input gives an empty list.
     */
    private fun filterDuplicates(candidates: List<PoseCandidate>): List<PoseCandidate> {
        val filtered = mutableListOf<PoseCandidate>()
        candidates
            .sortedWith(
                compareByDescending<PoseCandidate> { it.validLandmarkCount }
                    .thenByDescending { it.bounds.area }
            )
            .forEach { candidate ->
                if (filtered.none { existing -> isDuplicatePose(candidate, existing) }) {
                    filtered.add(candidate)
                }
            }
        return filtered
    }

    // Two poses are duplicates when their bounds mostly overlap, their centers are close
    // and their shared landmarks lie near each other.
    private fun isDuplicatePose(
        candidate: PoseCandidate,
        keeper: PoseCandidate,
    ): Boolean {
        val intersection = candidate.bounds.intersectionArea(keeper.bounds)
        if (intersection <= 0f) return false

        // Dividing by the smaller box measures how much of it lies inside the other. For example,
        // areas 0.04 and 0.02 with an intersection of 0.018 give a containment of 0.9, which
        // passes the 0.75 threshold.
        val smallerArea = min(candidate.bounds.area, keeper.bounds.area)
        if (smallerArea <= 0f) return false

        val containment = intersection / smallerArea
        if (containment < DUPLICATE_CONTAINMENT) return false

        val maxDiagonal = max(candidate.bounds.diagonal, keeper.bounds.diagonal)
        if (maxDiagonal <= 0f) return false

        val centerDistance = hypot(
            (candidate.bounds.centerX - keeper.bounds.centerX).toDouble(),
            (candidate.bounds.centerY - keeper.bounds.centerY).toDouble(),
        ).toFloat()
        // With a larger diagonal of 0.5, the centers must be within 0.125 of each other.
        if (centerDistance > maxDiagonal * DUPLICATE_CENTER_DISTANCE_RATIO) {
            return false
        }

        val candidateLandmarks = candidate.pose.landmarks
        val keeperLandmarks = keeper.pose.landmarks
        val landmarkCount = min(candidateLandmarks.size, keeperLandmarks.size)
        var totalDistance = 0f
        var validPairs = 0
        // Landmarks are read as x,y pairs at matching indices. Stopping one short of landmarkCount
        // skips a trailing unpaired value.
        for (index in 0 until landmarkCount - 1 step 2) {
            val x1 = candidateLandmarks[index]
            val y1 = candidateLandmarks[index + 1]
            val x2 = keeperLandmarks[index]
            val y2 = keeperLandmarks[index + 1]
            if (!CoordinateBounds.isWithinExtendedBounds(x1, y1) ||
                !CoordinateBounds.isWithinExtendedBounds(x2, y2)
            ) {
                continue
            }

            totalDistance += hypot((x1 - x2).toDouble(), (y1 - y2).toDouble()).toFloat()
            validPairs++
        }

        // With too few comparable pairs to average, the decision falls back to a stricter
        // containment of 0.95.
        if (validPairs < BLOCK_MIN_LANDMARK_LOCK) {
            return containment >= DUPLICATE_CONTAINMENT_SPARSE
        }

        val averageDistance = totalDistance / validPairs
        // With a larger diagonal of 0.5, the average landmark distance must be at most 0.09.
        return averageDistance <= maxDiagonal * DUPLICATE_AVERAGE_DISTANCE_RATIO
    }

    private fun remapPose(
        pose: BodyPose,
        block: Rect,
        fullWidth: Int,
        fullHeight: Int,
    ): BodyPose {
        // The copy leaves the detector's pose untouched. Points rejected by isWithinExtendedBounds
        // are copied through unmapped.
        val remapped = pose.landmarks.copyOf()
        for (index in 0 until remapped.size - 1 step 2) {
            val x = remapped[index]
            val y = remapped[index + 1]
            if (!CoordinateBounds.isWithinExtendedBounds(x, y)) continue

            // Converts a fraction of the block into a fraction of the full image. Scaling the crop
            // does not affect this, because the fractions are relative. For example, left 100,
            // width 400, full width 1000 and x 0.5 give (100 + 200) / 1000 = 0.3.
            remapped[index] = (block.left + x * block.width()) / fullWidth
            remapped[index + 1] = (block.top + y * block.height()) / fullHeight
        }
        return BodyPose(
            landmarks = remapped,
            id = pose.id,
            name = pose.name,
            label = pose.label,
        )
    }

    /**
     * Only the id changes; the landmark array is shared with the original pose, not copied.
     */
    private fun BodyPose.withRank(id: Int): BodyPose {
        return BodyPose(
            landmarks = landmarks,
            id = id,
            name = name,
            label = label,
        )
    }

    /** The report's form of a pose; a pose without a name or label keeps PoseData's own. */
    private fun BodyPose.toPoseData(): PoseData {
        // Local copies allow a smart cast to non-null before both values are passed on.
        val name = name
        val label = label
        return if (name != null && label != null) PoseData(landmarks, id, name, label) else PoseData(landmarks, id)
    }

    private data class PoseCandidate(
        val pose: BodyPose,
        val bounds: PoseBounds,
        val validLandmarkCount: Int,
    ) {

        companion object {
            fun fromPose(pose: BodyPose): PoseCandidate? {
                val landmarks = pose.landmarks
                // With no valid landmarks, the infinite starting values leave right below left, so
                // the pose is rejected below.
                var left = Float.POSITIVE_INFINITY
                var top = Float.POSITIVE_INFINITY
                var right = Float.NEGATIVE_INFINITY
                var bottom = Float.NEGATIVE_INFINITY
                var landmarkCount = 0
                for (index in 0 until landmarks.size - 1 step 2) {
                    val x = landmarks[index]
                    val y = landmarks[index + 1]
                    if (!CoordinateBounds.isWithinExtendedBounds(x, y)) continue

                    left = min(left, x)
                    top = min(top, y)
                    right = max(right, x)
                    bottom = max(bottom, y)
                    landmarkCount++
                }

                // A flat box, where all points share an x or a y, is rejected. This also keeps
                // area and diagonal positive for the duplicate checks.
                if (landmarkCount < BLOCK_MIN_LANDMARK_LOCK || right <= left || bottom <= top) {
                    return null
                }

                return PoseCandidate(
                    pose = pose,
                    bounds = PoseBounds(left, top, right, bottom),
                    validLandmarkCount = landmarkCount,
                )
            }
        }
    }

    private data class PoseBounds(
        val left: Float,
        val top: Float,
        val right: Float,
        val bottom: Float,
    ) {
        val area: Float get() = (right - left) * (bottom - top)
        val centerX: Float get() = (left + right) * 0.5f
        val centerY: Float get() = (top + bottom) * 0.5f
        val diagonal: Float get() = hypot(
            (right - left).toDouble(),
            (bottom - top).toDouble(),
        ).toFloat()

        fun intersectionArea(other: PoseBounds): Float {
            val width = min(right, other.right) - max(left, other.left)
            val height = min(bottom, other.bottom) - max(top, other.top)
            // Negative overlap is clamped, so disjoint boxes give 0. For example, [0,0.4] and
            // [0.3,0.7] on both axes give 0.1 × 0.1 = 0.01.
            return max(0f, width) * max(0f, height)
        }
    }

    private companion object {
        const val BLOCK_MIN_SHORT_SIDE = 256
        const val BLOCK_MAX_SHORT_SIDE = 1024
        const val BLOCK_SHORT_SIDE_TARGET = 256f
        const val BLOCK_LONG_SIDE_LIMIT = 1024f
        const val BLOCK_MIN_PERSON_SCORE = 0.01f
        const val BLOCK_MIN_COUNT = 2
        /**
         * Serves both as the minimum number of valid landmarks a candidate needs and as the
         * minimum number of landmark pairs needed for the distance test.
         */
        const val BLOCK_MIN_LANDMARK_LOCK = 4
        const val POSE_SCORE = 0.5f
        const val LANDMARK_SCORE = 0.5f
        const val WHOLE_IMAGE_MAX_SIDE = 1024
        /**
         * Caps both the early skipping of blocks and the length of the final pose list.
         */
        const val MAX_FINAL_POSE_COUNT = 4
        const val DUPLICATE_CONTAINMENT = 0.75f
        const val DUPLICATE_CONTAINMENT_SPARSE = 0.95f
        /**
         * Both ratios are measured against the larger of the two boxes' diagonals.
         */
        const val DUPLICATE_CENTER_DISTANCE_RATIO = 0.25f
        const val DUPLICATE_AVERAGE_DISTANCE_RATIO = 0.18f
    }
}
