/*
 * Turns a set of per-body shaping effects into one warped mesh for a frame size. renderMask and
 * updateCache filter, deduplicate and sort the effects, then fetch each effect's displacement
 * field from a PoseFieldCache. buildMask either copies a single field or averages several into
 * fieldBuffer, limits each vertex displacement, and hands the result to MeshWarper2.warp. The grid
 * layout for a size is kept in cachedSpec, and the summing arrays and fieldBuffer are reused
 * between calls, resized only when the vertex count changes. Because those buffers and builder are
 * shared, the entry points are synchronized, and reset drops all of it so the next call rebuilds.
 */
package unnamed

import androidx.annotation.WorkerThread
import kotlin.math.hypot
import kotlin.math.max

/**
 * Builds and renders distortion-field masks by warping mesh grids.
 *
 * Pipeline:
 *   1) Build or reuse a [GridSpec] describing the mesh stride/scale and base coordinates.
 *   2) Retrieve field grids from [PoseFieldCache].
 *   3) Sum, average, and clamp per-vertex deltas.
 *   4) Warp the base grid using [MeshWarper2.StabilizedWarp.warp] and emit a [BodyWarpMesh].
 *
 * [options] controls the mesh spec, warp stabilization, displacement limiting, and cache limits.
 */
internal class FieldMaskRenderer(
    private val options: WarpOptions = WarpOptions()
) {

    /**
     * Holds per-pose fields; its limit comes from options.cacheLimit and its entries survive until
     * reset.
     */
    private val gridCache = PoseFieldCache(options.cacheLimit)
    /**
     * Workspace passed to every warp call so warping can reuse it across frames.
     */
    private val builder = MeshWarper2.WarpWorkspace()
    /**
     * Last grid layout built by specFor, reused while width and height stay the same.
     */
    private var cachedSpec: GridSpec? = null
    /**
     * Running u and v sums per float slot, kept as doubles so adding many fields loses less
     * precision than float sums would.
     */
    private var accumulatedSums = DoubleArray(0)
    /**
     * Number of effects that gave a non-zero vector at each vertex, used as the divisor when
     * averaging.
     */
    private var counts = IntArray(0)
    /**
     * Marks vertices already listed in touchedIndices so that each vertex is recorded once per
     * accumulation.
     */
    private var touched = BooleanArray(0)
    /**
     * The first touchedCount entries list the vertices holding accumulated data, which lets
     * clearAccumulators reset only those instead of the whole arrays.
     */
    private var touchedIndices = IntArray(0)
    private var touchedCount = 0
    /**
     * Interleaved u,v displacement per vertex that is clamped and then given to the warp; a zero
     * pair means no movement.
     */
    private var fieldBuffer = FloatArray(0)
    /**
     * Set by accumulateFields when a cached grid's size differs from the spec, which tells
     * buildMask to return null.
     */
    private var fieldMismatch = false

    /**
     * Mesh definition used for grid warps.
     *
     * @property width Target width.
     * @property height Target height.
     * @property stride Mesh stride derived from the width.
     * @property scale Mesh scale derived from the height.
     * @property values Base vertex coordinates.
     */
    internal class GridSpec(
        val width: Int,
        val height: Int,
        val stride: Int,
        val scale: Int,
        val values: FloatArray
    ) {
        /**
         * Count of floats, two per vertex, which buildMask uses to size fieldBuffer and the
         * accumulators.
         */
        val valueCount: Int
            get() = values.size
    }

    /** Effect tuple used for cache lookups and deterministic ordering. */
    private data class EffectSnapshot(
        val pose: PoseData,
        val config: BodyShapingConfig,
        val landmarksKey: FloatArrayKey
    )
    /**
     * Normalizes each effect, drops the ones that cannot contribute, removes duplicates for the
     * same body and sorts the rest; returns null when one body arrives with two different states.
     */
    private fun collectEffects(
        effects: Iterable<BodyShapingEffect>,
        includeOnlyEnabled: Boolean
    ): List<EffectSnapshot>? {
        val result = ArrayList<EffectSnapshot>()
        for (effect in effects) {
            val pose = PoseMapper.normalize(effect.pose.toPoseData())
            val config = ConfigFactory.normalize(effect.config)
            // Invalid poses are skipped in both modes, but the enabled and parameter checks apply
            // only when includeOnlyEnabled is set, so updateCache also sees disabled effects.
            if (!pose.isValid()) {
                continue
            }
            if (includeOnlyEnabled && !config.enabled) {
                continue
            }
            if (includeOnlyEnabled && !FaceGeometry.hasNonZeroParams(config)) {
                continue
            }
            val snapshot = EffectSnapshot(
                pose = pose,
                config = config,
                landmarksKey = FloatArrayKey.of(pose.getLandmarks())
            )
            // A body is matched by id, or, when its id is -1, by equal landmarks among other id -1
            // poses. An identical state counts as a duplicate and is dropped. A different state
            // triggers DebugAssert.fail and returns null from collectEffects itself, because any
            // is inline and the return is non-local.
            val conflict = result.any {
                val sameBody = if (snapshot.pose.getId() != -1) {
                    it.pose.getId() == snapshot.pose.getId()
                } else {
                    it.pose.getId() == -1 && it.landmarksKey == snapshot.landmarksKey
                }
                if (!sameBody) return@any false
                if (!it.matchesState(snapshot)) {
                    val message = if (snapshot.pose.getId() != -1) {
                        "effects must contain at most one state for bodyId=${snapshot.pose.getId()}"
                    } else {
                        "effects must contain at most one state for the same unknown body pose"
                    }
                    DebugAssert.fail(message)
                    return null
                }
                true
            }
            if (!conflict) {
                result.add(snapshot)
            }
        }
        /**
         * Sorting makes the output independent of input order: the cache sees the same sequence,
         * and the float averages are summed in the same order every time.
         */
        result.sortWith(orderComparator)
        return result
    }

    /**
     * Two snapshots for one body hold the same state only when both their landmarks and their
     * config are equal.
     */
    private fun EffectSnapshot.matchesState(other: EffectSnapshot): Boolean {
        return landmarksKey == other.landmarksKey && config == other.config
    }

    /** Enabled copy with indexed parameters 0..10 set to 1, keeping the original neck length strength. */
    private fun withUnitWeights(config: BodyShapingConfig): BodyShapingConfig {
        // copy produces a new config, so the setters below do not alter the caller's config
        // object.
        val unit = config.copy(enabled = true)
        // The strength is read before the indexed setters run and written back after them, so
        // whatever those eleven calls write into neckLengthStrength is undone.
        val neckLengthStrength = unit.neckLengthStrength
        ConfigFactory.setStrength(unit, 0, 1f)
        ConfigFactory.setStrength(unit, 1, 1f)
        ConfigFactory.setStrength(unit, 2, 1f)
        ConfigFactory.setStrength(unit, 3, 1f)
        ConfigFactory.setStrength(unit, 4, 1f)
        ConfigFactory.setStrength(unit, 5, 1f)
        ConfigFactory.setStrength(unit, 6, 1f)
        ConfigFactory.setStrength(unit, 7, 1f)
        ConfigFactory.setStrength(unit, 8, 1f)
        ConfigFactory.setStrength(unit, 9, 1f)
        ConfigFactory.setStrength(unit, 10, 1f)
        unit.neckLengthStrength = neckLengthStrength
        return unit
    }

    /**
     * Synchronized because every call writes the shared buffers and cachedSpec. If collectEffects
     * returns null for conflicting states, the !! throws a NullPointerException instead of
     * rendering.
     */
    @WorkerThread
    @Synchronized
    internal fun renderMask(width: Int, height: Int, effects: Iterable<BodyShapingEffect>): BodyWarpMesh? {
        require(width > 0) { "width must be positive" }
        require(height > 0) { "height must be positive" }
        return buildMask(specFor(width, height), collectEffects(effects, includeOnlyEnabled = true)!!)
    }

    /**
     * Returns an unchanged grid with scale 1 when nothing applies, null when a cached grid does
     * not fit the spec, the base grid with scale 0 when the warp fails, and otherwise the warped
     * coordinates with the warp's minimum scale.
     */
    private fun buildMask(spec: GridSpec, effects: List<EffectSnapshot>): BodyWarpMesh? {
        if (effects.isEmpty()) {
            // copyOf keeps the returned mesh from sharing the array stored in cachedSpec.
            return BodyWarpMesh(spec.stride, spec.scale, spec.values.copyOf(), 1f)
        }

        val totalSize = spec.valueCount
        ensureCapacity(totalSize)
        // Cleared on every call because both paths below write only the vertices they cover, and
        // everything else must read as zero displacement.
        fieldBuffer.fill(0f)

        // With one effect there is nothing to average, so its listed ranges are copied straight
        // in; averaging a single source would give the same values.
        if (effects.size == 1) {
            val field = fieldGridFor(spec.width, spec.height, effects[0])
            if (field.width != spec.stride || field.height != spec.scale) {
                Logger8.warn(TAG, "cached field grid does not match current mesh spec")
                return null
            }
            copyFieldGrid(field, fieldBuffer)
        } else {
            fieldMismatch = false
            accumulateFields(effects, spec)
            if (fieldMismatch) return null
        }

        // Clamping runs before the ranges are computed and before warping, so pairs zeroed for
        // being non-finite are seen as zero by both.
        clampVectors(fieldBuffer, spec.width, spec.height)
        val fieldRanges = PolylineRangesKt.toSegmentRanges(fieldBuffer)

        // The base grid, the clamped field and the shared builder go to the warp along with
        // options.triangleAreaRatio and options.backoffLimit.
        val result = MeshWarper2.warp(
            spec.stride,
            spec.scale,
            spec.values,
            fieldBuffer,
            options.triangleAreaRatio,
            options.backoffLimit,
            builder,
            fieldRanges
        )
        val coordinates = result.sampleCoordinates
        val stabilityScale = result.minimumScale
        // A failed warp still yields a mesh, the base grid with scale 0, rather than null.
        if (!result.isValid || coordinates == null) {
            return BodyWarpMesh(spec.stride, spec.scale, spec.values.copyOf(), 0f)
        }
        return BodyWarpMesh(spec.stride, spec.scale, coordinates, stabilityScale)
    }

    /**
     * Warms the cache for every valid effect, enabled or not. It then builds a mask from
     * unit-weight configs so that computeCombinedField runs for each of them; the mesh buildMask
     * returns is not used.
     */
    @WorkerThread
    @Synchronized
    internal fun updateCache(width: Int, height: Int, effects: Iterable<BodyShapingEffect>) {
        require(width > 0) { "width must be positive" }
        require(height > 0) { "height must be positive" }
        val rawEffects = collectEffects(effects, includeOnlyEnabled = false)!!
        for (effect in rawEffects) {
            gridCache.ensureUnitFields(
                width,
                height,
                effect.pose,
                effect.config,
                effect.landmarksKey,
                options.meshSpecRef
            )
        }
        // The data class copy keeps pose and landmarksKey and swaps only the config.
        val unitEffects = rawEffects.map {
            it.copy(config = withUnitWeights(it.config))
        }
        buildMask(specFor(width, height), unitEffects)
    }

    /**
     * Empties the cache and all reusable buffers; the next render rebuilds the spec and
     * reallocates through ensureCapacity.
     */
    @Synchronized
    internal fun reset() {
        gridCache.clear()
        builder.reset()
        cachedSpec = null
        accumulatedSums = DoubleArray(0)
        counts = IntArray(0)
        touched = BooleanArray(0)
        touchedIndices = IntArray(0)
        touchedCount = 0
        fieldBuffer = FloatArray(0)
    }

    /**
     * Looks up or builds one effect's combined field, keyed on frame size, pose, config, landmarks
     * and the mesh spec from options.
     */
    private fun fieldGridFor(width: Int, height: Int, effect: EffectSnapshot): CachedFieldGrid {
        return gridCache.computeCombinedField(
            frameWidth = width,
            frameHeight = height,
            pose = effect.pose,
            config = effect.config,
            poseKey = effect.landmarksKey,
            meshSpec = options.meshSpecRef
        )
    }

    /**
     * Reports the cache's combinedComputes counter.
     */
    val gridCacheCapacity: Int
        get() = gridCache.combinedComputes

    /**
     * Reports the cache's combinedHits counter.
     */
    val gridCacheLimit: Int
        get() = gridCache.combinedHits

    /**
     * Only one spec is kept, so alternating between two sizes rebuilds the grid each time the size
     * changes.
     */
    private fun specFor(width: Int, height: Int): GridSpec {
        cachedSpec?.let { spec ->
            if (spec.width == width && spec.height == height) {
                return spec
            }
        }
        val spec = GridSpec(
            width = width,
            height = height,
            stride = options.meshSpecRef.columnCount(width),
            scale = options.meshSpecRef.rowCount(height),
            values = options.meshSpecRef.buildUvGrid(width, height)
        )
        cachedSpec = spec
        return spec
    }

    /** Scales each displacement pair down to the limit; non-finite pairs are zeroed. */
    private fun clampVectors(buffer: FloatArray, width: Int, height: Int) {
        // The limit is in pixels, a fraction of the longer side. For a 1000x500 frame and a
        // fraction of 0.05 it is 50, so a pair (0.1, 0) measures 100 px, gets scale 0.5 and
        // becomes (0.05, 0).
        val limit = max(width, height) * options.displacementFraction
        // A zero limit allows no movement at all, so the whole buffer is zeroed.
        if (limit == 0f) {
            buffer.fill(0f)
            return
        }
        val widthF = width.toFloat()
        val heightF = height.toFloat()
        var i = 0
        while (i < buffer.size) {
            val u = buffer[i]
            val v = buffer[i + 1]
            if (!u.isFinite() || !v.isFinite()) {
                buffer[i] = 0f
                buffer[i + 1] = 0f
                i += 2
                continue
            }
            if (u == 0f && v == 0f) {
                i += 2
                continue
            }

            // Pairs are stored as fractions of the frame, so they are converted to pixels before
            // being measured; the scale below keeps the direction and only shortens the vector.
            val du = u * widthF
            val dv = v * heightF
            val length = hypot(du, dv).toFloat()
            if (length > limit) {
                val scale = limit / length
                buffer[i] = u * scale
                buffer[i + 1] = v * scale
            }
            i += 2
        }
    }

    /**
     * Reallocates only when the vertex count changes, and resets touchedCount because fresh arrays
     * start empty. When the size is unchanged the old arrays are kept and clearAccumulators resets
     * them.
     */
    private fun ensureCapacity(totalSize: Int) {
        val groupCount = totalSize / 2
        if (fieldBuffer.size == totalSize) {
            return
        }
        accumulatedSums = DoubleArray(totalSize)
        counts = IntArray(groupCount)
        touched = BooleanArray(groupCount)
        touchedIndices = IntArray(groupCount)
        touchedCount = 0
        fieldBuffer = FloatArray(totalSize)
    }

    /**
     * rowSegments holds (start, length) pairs counted in vertices. Each pair is doubled to float
     * offsets and copied to the same position in target, leaving uncovered vertices as they are.
     */
    private fun copyFieldGrid(field: CachedFieldGrid, target: FloatArray) {
        val fieldRanges = field.rowSegments
        val fieldValues = field.values
        var rangeIndex = 0
        while (rangeIndex < fieldRanges.size) {
            val fieldStart = fieldRanges[rangeIndex] * 2
            val fieldLength = fieldRanges[rangeIndex + 1] * 2
            fieldValues.copyInto(target, fieldStart, fieldStart, fieldStart + fieldLength)
            rangeIndex += 2
        }
    }

    /**
     * Averages each vertex only over the effects whose vector there is non-zero. If one effect
     * gives (0.2, 0), another (0, 0) and a third (0.4, 0.2) at a vertex, the sum is (0.6, 0.2)
     * with count 2, giving (0.3, 0.1) rather than a third of the sum.
     */
    private fun accumulateFields(effects: List<EffectSnapshot>, spec: GridSpec) {
        clearAccumulators()
        for (effect in effects) {
            val field = fieldGridFor(spec.width, spec.height, effect)
            // A size mismatch stops accumulation at once and leaves fieldMismatch set for
            // buildMask to see.
            if (field.width != spec.stride || field.height != spec.scale) {
                Logger8.warn(TAG, "cached field grid does not match current mesh spec")
                fieldMismatch = true
                return
            }
            val fieldRanges = field.rowSegments
            val fieldValues = field.values
            var fieldOffset = 0
            while (fieldOffset < fieldRanges.size) {
                val local = fieldRanges[fieldOffset]
                val length = fieldRanges[fieldOffset + 1]
                val end = local + length
                var index = local
                while (index < end) {
                    val offset = index * 2
                    val u = fieldValues[offset]
                    val v = fieldValues[offset + 1]
                    // Zero vectors are neither summed nor counted, so they do not dilute the
                    // average.
                    if (u != 0f || v != 0f) {
                        if (!touched[index]) {
                            touched[index] = true
                            touchedIndices[touchedCount++] = index
                        }
                        accumulatedSums[offset] += u.toDouble()
                        accumulatedSums[offset + 1] += v.toDouble()
                        counts[index]++
                    }
                    index++
                }
                fieldOffset += 2
            }
        }
        // Only touched vertices are written; the rest of fieldBuffer keeps the zeros from
        // buildMask's fill.
        var touchedOffset = 0
        while (touchedOffset < touchedCount) {
            val index = touchedIndices[touchedOffset]
            val offset = index * 2
            val count = counts[index].toDouble()
            if (count > 0.0) {
                fieldBuffer[offset] = (accumulatedSums[offset] / count).toFloat()
                fieldBuffer[offset + 1] = (accumulatedSums[offset + 1] / count).toFloat()
            }
            touchedOffset++
        }
    }

    /**
     * Resets only the vertices recorded in the last accumulation, so the cost follows the number
     * of touched vertices rather than the grid size.
     */
    private fun clearAccumulators() {
        var i = 0
        while (i < touchedCount) {
            val index = touchedIndices[i]
            val offset = index * 2
            accumulatedSums[offset] = 0.0
            accumulatedSums[offset + 1] = 0.0
            counts[index] = 0
            touched[index] = false
            i++
        }
        touchedCount = 0
    }

    /** Stable ordering helpers for effect tuples. */
    private companion object {
        private const val TAG = "FieldMaskRenderer"

        /** The detector's body as the pose data the field cache keys on (as BlockPoseDetector maps it). */
        private fun BodyPose.toPoseData(): PoseData {
            val name = name
            val label = label
            // The four-argument PoseData is used only when both name and label are present;
            // otherwise just landmarks and id carry over.
            return if (name != null && label != null) PoseData(landmarks, id, name, label) else PoseData(landmarks, id)
        }

        private val effectOrder: Comparator<EffectSnapshot> =
            Comparator { left, right -> compareEffects(left, right) }

        /**
         * Orders by body id, then landmarks key, then config values, so two snapshots compare
         * equal only when all three tie.
         */
        private fun compareEffects(left: EffectSnapshot, right: EffectSnapshot): Int {
            val bodyIdCompare = compareValues(left.pose.getId(), right.pose.getId())
            if (bodyIdCompare != 0) return bodyIdCompare
            val landmarksCompare = left.landmarksKey.compareTo(right.landmarksKey)
            if (landmarksCompare != 0) return landmarksCompare
            return EffectComparators.compareConfigs(left.config, right.config)
        }

        val orderComparator: Comparator<EffectSnapshot>
            get() = effectOrder
    }

    /** Comparators used to keep effect ordering deterministic. */
    private object EffectComparators {
        /**
         * Compares the strengths and waist settings one by one in a fixed order and returns at the
         * first difference; enabled breaks the last tie.
         */
        fun compareConfigs(left: BodyShapingConfig, right: BodyShapingConfig): Int {
            val smallHeadCompare = compareFloats(left.smallHeadStrength, right.smallHeadStrength)
            if (smallHeadCompare != 0) return smallHeadCompare
            val headWrapCompare = compareFloats(left.headWrapFaceStrength, right.headWrapFaceStrength)
            if (headWrapCompare != 0) return headWrapCompare
            val waistCompare = compareFloats(left.waistStrength, right.waistStrength)
            if (waistCompare != 0) return waistCompare
            val armCompare = compareFloats(left.armSlimStrength, right.armSlimStrength)
            if (armCompare != 0) return armCompare
            val legLengthCompare = compareFloats(left.legLengthStrength, right.legLengthStrength)
            if (legLengthCompare != 0) return legLengthCompare
            val legSlimCompare = compareFloats(left.legSlimStrength, right.legSlimStrength)
            if (legSlimCompare != 0) return legSlimCompare
            val neckLengthCompare =
                compareFloats(left.neckLengthStrength, right.neckLengthStrength)
            if (neckLengthCompare != 0) return neckLengthCompare
            val swanNeckCompare = compareFloats(left.swanNeckStrength, right.swanNeckStrength)
            if (swanNeckCompare != 0) return swanNeckCompare
            val neckWidthCompare = compareFloats(left.neckWidthStrength, right.neckWidthStrength)
            if (neckWidthCompare != 0) return neckWidthCompare
            val shoulderWidthCompare = compareFloats(left.shoulderWidthStrength, right.shoulderWidthStrength)
            if (shoulderWidthCompare != 0) return shoulderWidthCompare
            val abdomenSlimCompare = compareFloats(left.abdomenSlimStrength, right.abdomenSlimStrength)
            if (abdomenSlimCompare != 0) return abdomenSlimCompare
            val waistCenterCompare = compareFloats(left.waistCenter, right.waistCenter)
            if (waistCenterCompare != 0) return waistCenterCompare
            val waistHeightCompare = compareFloats(left.waistHeight, right.waistHeight)
            if (waistHeightCompare != 0) return waistHeightCompare
            val waistMaxCompare =
                compareFloats(left.waistMaxDisplacement, right.waistMaxDisplacement)
            if (waistMaxCompare != 0) return waistMaxCompare
            return left.enabled.compareTo(right.enabled)
        }

        private fun compareFloats(a: Float, b: Float): Int {
            return a.compareTo(b)
        }
    }

}
