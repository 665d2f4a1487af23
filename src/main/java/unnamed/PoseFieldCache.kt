/*
 * Caches body-warp displacement fields at three levels, so frames that repeat the same pose, frame
 * size, mesh and settings skip recomputation. A pose runtime from FaceGeometry.analyzeFace feeds
 * unit fields: one per effect index 0 to 10, each computed at strength 1 and stored compressed. A
 * combined field per body slot is built by handing each needed unit field its configured strength
 * as the weight. buildField is the main entry: it normalizes input, returns an all-zero field when
 * nothing would move, and otherwise copies the combined grid. prefetchFields and ensureUnitFields
 * fill missing unit fields in one batch, so a later combine only accumulates.
 */
package unnamed

import kotlin.math.abs
import kotlin.math.min

/**
 * maxCachedFields must be positive; it sizes the unit cache directly and caps the other two caches
 * (see init).
 */
class PoseFieldCache(maxCachedFields: Int) {
    /**
     * Counts FaceGeometry.analyzeFace calls, that is, runtime cache misses. clear() does not reset
     * this or the other counters.
     */
    var runtimeCreates: Int = 0
        private set
    /**
     * Incremented once per unit field generated, both by getOrComputeUnitField and by each stored
     * result of ensureUnitFields.
     */
    var unitComputes: Int = 0
        private set
    /**
     * Incremented each time computeCombinedField rebuilds a combined grid instead of returning the
     * cached one.
     */
    var combinedComputes: Int = 0
        private set
    /**
     * Incremented when computeCombinedField returns a cached grid unchanged.
     */
    var combinedHits: Int = 0
        private set

    /**
     * Pairs the body id with its landmark values, so the same id at a new position counts as a new
     * pose.
     */
    private data class PoseKey(
        val bodyId: Int,
        val landmarks: FloatArrayKey,
    )

    /**
     * Identifies one runtime: the same pose at a different frame size gets a separate analysis.
     */
    private data class RuntimeKey(
        val poseKey: PoseKey,
        val width: Int,
        val height: Int,
    )

    /**
     * Key of one unit field. Mesh layout and effect index are included because the field's size
     * and content depend on both.
     */
    private data class EffectFieldSlotKey(
        val runtimeKey: RuntimeKey,
        val meshSpec: BodyWarpMeshSpec,
        val effect: Int,
    )

    /**
     * Snapshot of every setting that can change a combined field. A combined entry is reused only
     * when all fields match exactly.
     */
    private data class ConfigSignature(
        val enabled: Boolean,
        val smallHead: Int,
        val headWrapFace: Int,
        val waist: Int,
        val armSlim: Int,
        val legLength: Int,
        val legSlim: Int,
        val neckLength: Int,
        val swanNeck: Int,
        val neckWidth: Int,
        val shoulderWidth: Int,
        val abdomenSlim: Int,
        val waistCenter: Int,
        val waistHeight: Int,
        val waistMaxDisplacement: Int,
    ) {
        companion object {
            /**
             * Floats are stored via toRawBits, so equality is exact bit equality: 0.0f and -0.0f
             * differ, and any tiny change in a strength misses the cache.
             */
            fun fromPose(pose: BodyShapingConfig): ConfigSignature {
                return ConfigSignature(
                    enabled = pose.enabled,
                    smallHead = pose.smallHeadStrength.toRawBits(),
                    headWrapFace = pose.headWrapFaceStrength.toRawBits(),
                    waist = pose.waistStrength.toRawBits(),
                    armSlim = pose.armSlimStrength.toRawBits(),
                    legLength = pose.legLengthStrength.toRawBits(),
                    legSlim = pose.legSlimStrength.toRawBits(),
                    neckLength = pose.neckLengthStrength.toRawBits(),
                    swanNeck = pose.swanNeckStrength.toRawBits(),
                    neckWidth = pose.neckWidthStrength.toRawBits(),
                    shoulderWidth = pose.shoulderWidthStrength.toRawBits(),
                    abdomenSlim = pose.abdomenSlimStrength.toRawBits(),
                    waistCenter = pose.waistCenter.toRawBits(),
                    waistHeight = pose.waistHeight.toRawBits(),
                    waistMaxDisplacement = pose.waistMaxDisplacement.toRawBits(),
                )
            }
        }
    }

    /**
     * Extra settings that shape one effect's unit field beyond its strength. Unused slots default
     * to 0, so effects without extra inputs share one empty signature.
     */
    private data class EffectShapeSignature(
        val first: Int = 0,
        val second: Int = 0,
        val third: Int = 0,
    )

    // Landmarks are only part of the key for untracked bodies (id == -1).
    private data class BodySlotKey(
        val bodyId: Int,
        val landmarks: FloatArrayKey?,
    )

    /**
     * Keeps the key used to store the runtime next to the runtime, so unit and combined entries
     * can be tagged with it and compared later.
     */
    private data class CachedRuntime(
        val key: RuntimeKey,
        val pose: BodyWarpRuntimePose,
    )

    /**
     * A unit field is valid only while its shapeSignature still matches the current config for
     * that effect.
     */
    private data class UnitFieldEntry(
        val shapeSignature: EffectShapeSignature,
        val field: WeightedDeltaMatrix,
    )

    /**
     * All three of runtimeKey, meshSpec and configSignature must equal the current call's values
     * for a cache hit.
     */
    private data class CombinedFieldEntry(
        val runtimeKey: RuntimeKey,
        val meshSpec: BodyWarpMeshSpec,
        val configSignature: ConfigSignature,
        val field: CachedFieldGrid,
    )

    /**
     * Access-ordered LRU of pose analyses. Lookups with [] also refresh recency.
     */
    private val runtimes: LinkedHashMap<RuntimeKey, BodyWarpRuntimePose>
    /**
     * LRU of compressed strength-1 fields. One pose and mesh can need up to eleven entries, so a
     * capacity below eleven cannot hold all of them at once.
     */
    private val unitFields: LinkedHashMap<EffectFieldSlotKey, UnitFieldEntry>
    /**
     * One combined grid per body slot. With tracked ids the landmarks are not in the key, so a
     * moving body overwrites its own slot instead of adding entries.
     */
    private val combinedFields: LinkedHashMap<BodySlotKey, CombinedFieldEntry>

    init {
        require(maxCachedFields > 0) { "maxCachedFields must be positive" }
        /**
         * For example, maxCachedFields = 100 gives runtime capacity 16, unit capacity 100 and
         * combined capacity 4; maxCachedFields = 3 gives 3, 3 and 3.
         */
        runtimes = createLruMap(min(maxCachedFields, RUNTIME_CACHE_LIMIT))
        unitFields = createLruMap(maxCachedFields)
        combinedFields = createLruMap(min(maxCachedFields, SLOT_CACHE_LIMIT))
    }

    /**
     * Empties all three caches but leaves the counters untouched.
     */
    fun clear() {
        runtimes.clear()
        unitFields.clear()
        combinedFields.clear()
    }

    /**
     * Returns a field the caller owns. Its values are copied, so later reuse of the cached buffer
     * cannot change them.
     */
    fun buildField(
        frameWidth: Int,
        frameHeight: Int,
        pose: PoseData,
        config: BodyShapingConfig,
        meshSpec: BodyWarpMeshSpec,
    ): Field2D {
        val meshWidth = meshSpec.columnCount(frameWidth)
        val meshHeight = meshSpec.rowCount(frameHeight)
        // Pose and config are normalized before any check or key, so equivalent inputs map to the
        // same cache entries.
        val normalizedPose = PoseMapper.normalize(pose)
        val normalizedConfig = ConfigFactory.normalize(config)
        // A disabled config, a config with no non-zero parameters, or an invalid normalized pose
        // skips the caches entirely.
        if (!normalizedConfig.enabled || !FaceGeometry.hasNonZeroParams(normalizedConfig) || !normalizedPose.isValid()) {
            // Two floats per mesh node, so a 10 x 8 mesh gives an array of 160 zeros. A new array
            // is allocated each time.
            return Field2D(meshWidth, meshHeight, FloatArray(meshWidth * meshHeight * 2))
        }

        // The normalized landmarks become the cache key, so the same body in the same position
        // hits the runtime and slot caches.
        val poseKey = FloatArrayKey.of(normalizedPose.getLandmarks())
        val combined =
            computeCombinedField(frameWidth, frameHeight, normalizedPose, normalizedConfig, poseKey, meshSpec)
        // Copying is required because computeCombinedField may zero-fill and rewrite this same
        // buffer on a later call for the same slot.
        return Field2D(combined.width, combined.height, combined.values.copyOf())
    }

    /**
     * Expects a pose and config already normalized; buildField does this, but direct callers must
     * do it themselves. The returned grid is shared with the cache, so its values can be
     * overwritten by the next miss for the same body slot.
     */
    fun computeCombinedField(
        frameWidth: Int,
        frameHeight: Int,
        pose: PoseData,
        config: BodyShapingConfig,
        poseKey: FloatArrayKey,
        meshSpec: BodyWarpMeshSpec,
    ): CachedFieldGrid {
        // Always resolved first, because its key decides whether the cached combined grid is still
        // valid.
        val runtime = getOrCreateRuntime(frameWidth, frameHeight, pose, poseKey)
        val bodySlotKey = BodySlotKey(
            bodyId = pose.getId(),
            landmarks = if (pose.getId() == -1) poseKey else null,
        )
        // Taken from config as passed, so any bit-level change in any strength or waist setting
        // forces a rebuild.
        val configSignature = ConfigSignature.fromPose(config)
        // This [] lookup also marks the slot as recently used in the access-ordered map.
        val cached = combinedFields[bodySlotKey]
        val meshWidth = meshSpec.columnCount(frameWidth)
        val meshHeight = meshSpec.rowCount(frameHeight)
        val fieldLength = meshWidth * meshHeight * 2

        if (
            cached != null &&
            cached.runtimeKey == runtime.key &&
            cached.meshSpec == meshSpec &&
            cached.configSignature == configSignature
        ) {
            combinedHits += 1
            return cached.field
        }

        // Reuse the previous buffer for this slot when its size still fits.
        val combinedValues = cached?.field?.values?.takeIf { it.size == fieldLength } ?: FloatArray(fieldLength)
        // Zeroing is needed because a reused buffer still holds the previous weighted sum, and the
        // effects below only add to it.
        combinedValues.fill(0f)

        // Effect indices 0 to 10 match the strength order used by ConfigFactory.strengthAt.
        // Strengths with absolute value below EPSILON (0.001) are skipped, so their unit fields
        // are never computed or fetched.
        val smallHeadStrength = ConfigFactory.strengthAt(config, 0)
        if (!(abs(smallHeadStrength) < EPSILON)) {
            getOrComputeUnitField(frameWidth, frameHeight, runtime, config, meshSpec, 0)
                .field
                .addWeightedDelta(combinedValues, smallHeadStrength)
        }
        val headWrapFaceStrength = ConfigFactory.strengthAt(config, 1)
        if (!(abs(headWrapFaceStrength) < EPSILON)) {
            getOrComputeUnitField(frameWidth, frameHeight, runtime, config, meshSpec, 1)
                .field
                .addWeightedDelta(combinedValues, headWrapFaceStrength)
        }
        val waistStrength = ConfigFactory.strengthAt(config, 2)
        if (!(abs(waistStrength) < EPSILON)) {
            getOrComputeUnitField(frameWidth, frameHeight, runtime, config, meshSpec, 2)
                .field
                .addWeightedDelta(combinedValues, waistStrength)
        }
        val armSlimStrength = ConfigFactory.strengthAt(config, 3)
        if (!(abs(armSlimStrength) < EPSILON)) {
            getOrComputeUnitField(frameWidth, frameHeight, runtime, config, meshSpec, 3)
                .field
                .addWeightedDelta(combinedValues, armSlimStrength)
        }
        val legLengthStrength = ConfigFactory.strengthAt(config, 4)
        if (!(abs(legLengthStrength) < EPSILON)) {
            getOrComputeUnitField(frameWidth, frameHeight, runtime, config, meshSpec, 4)
                .field
                .addWeightedDelta(combinedValues, legLengthStrength)
        }
        val legSlimStrength = ConfigFactory.strengthAt(config, 5)
        if (!(abs(legSlimStrength) < EPSILON)) {
            getOrComputeUnitField(frameWidth, frameHeight, runtime, config, meshSpec, 5)
                .field
                .addWeightedDelta(combinedValues, legSlimStrength)
        }
        val neckLengthStrength = ConfigFactory.strengthAt(config, 6)
        if (!(abs(neckLengthStrength) < EPSILON)) {
            getOrComputeUnitField(frameWidth, frameHeight, runtime, config, meshSpec, 6)
                .field
                .addWeightedDelta(combinedValues, neckLengthStrength)
        }
        val swanNeckStrength = ConfigFactory.strengthAt(config, 7)
        if (!(abs(swanNeckStrength) < EPSILON)) {
            getOrComputeUnitField(frameWidth, frameHeight, runtime, config, meshSpec, 7)
                .field
                .addWeightedDelta(combinedValues, swanNeckStrength)
        }
        val neckWidthStrength = ConfigFactory.strengthAt(config, 8)
        if (!(abs(neckWidthStrength) < EPSILON)) {
            getOrComputeUnitField(frameWidth, frameHeight, runtime, config, meshSpec, 8)
                .field
                .addWeightedDelta(combinedValues, neckWidthStrength)
        }
        val shoulderWidthStrength = ConfigFactory.strengthAt(config, 9)
        if (!(abs(shoulderWidthStrength) < EPSILON)) {
            getOrComputeUnitField(frameWidth, frameHeight, runtime, config, meshSpec, 9)
                .field
                .addWeightedDelta(combinedValues, shoulderWidthStrength)
        }
        val abdomenSlimStrength = ConfigFactory.strengthAt(config, 10)
        if (!(abs(abdomenSlimStrength) < EPSILON)) {
            getOrComputeUnitField(frameWidth, frameHeight, runtime, config, meshSpec, 10)
                .field
                .addWeightedDelta(combinedValues, abdomenSlimStrength)
        }

        // rowSegments is derived from the final summed values, so it is recomputed on every
        // rebuild, never reused.
        val combined = CachedFieldGrid(
            width = meshWidth,
            height = meshHeight,
            values = combinedValues,
            rowSegments = PolylineRangesKt.toSegmentRanges(combinedValues),
        )
        // Replaces any stale entry for this slot, and its runtime key and signature become the
        // reference for the next hit test.
        combinedFields[bodySlotKey] = CombinedFieldEntry(
            runtimeKey = runtime.key,
            meshSpec = meshSpec,
            configSignature = configSignature,
            field = combined,
        )
        combinedComputes += 1
        return combined
    }

    /**
     * Landmarks, id and frame size all form the key, so any landmark change triggers a new
     * analyzeFace call.
     */
    private fun getOrCreateRuntime(
        frameWidth: Int,
        frameHeight: Int,
        pose: PoseData,
        poseKey: FloatArrayKey,
    ): CachedRuntime {
        val runtimeKey = RuntimeKey(
            poseKey = PoseKey(pose.getId(), poseKey),
            width = frameWidth,
            height = frameHeight,
        )
        // Found entries are refreshed in LRU order; on a miss the new runtime may evict the least
        // recently used one.
        var runtime = runtimes[runtimeKey]
        if (runtime == null) {
            runtimeCreates += 1
            runtime = FaceGeometry.analyzeFace(frameWidth, frameHeight, pose)
            runtimes[runtimeKey] = runtime
        }
        return CachedRuntime(runtimeKey, runtime)
    }

    /**
     * Returns the strength-1 field for one effect, computing it only when absent or when its shape
     * signature changed.
     */
    private fun getOrComputeUnitField(
        frameWidth: Int,
        frameHeight: Int,
        runtime: CachedRuntime,
        config: BodyShapingConfig,
        meshSpec: BodyWarpMeshSpec,
        effect: Int,
    ): UnitFieldEntry {
        val fieldKey = EffectFieldSlotKey(runtime.key, meshSpec, effect)
        val shapeSignature = shapeSignatureFor(config, effect)
        val cached = unitFields[fieldKey]
        // A matching key with a different signature, for example a changed waistHeight for effect
        // 2, falls through and is recomputed under the same key.
        if (cached != null && cached.shapeSignature == shapeSignature) return cached

        unitComputes += 1
        // The single-effect config isolates this effect at strength 1, so the result can be scaled
        // by any strength later.
        val computed = WarpFieldGenerator.createFieldFiltered(
            frameWidth,
            frameHeight,
            runtime.pose,
            buildSingleEffectConfig(config, effect),
            meshSpec,
            effect,
        )
        // Stored compressed, replacing any stale entry for the key, and returned so the caller can
        // accumulate from it directly.
        return UnitFieldEntry(
            shapeSignature = shapeSignature,
            field = WeightedDeltaMatrix.COMPRESSOR.compress(computed.values),
        ).also { unitFields[fieldKey] = it }
    }

    /**
     * Warms all eleven unit fields for a pose, including effects whose current strength is zero.
     * Validity is checked on the raw pose here and again on the normalized pose inside
     * ensureUnitFields.
     */
    fun prefetchFields(
        frameWidth: Int,
        frameHeight: Int,
        pose: PoseData,
        config: BodyShapingConfig,
        meshSpec: BodyWarpMeshSpec,
    ) {
        // An invalid pose returns before normalization or any cache work.
        if (!pose.isValid()) return
        val normalizedPose = PoseMapper.normalize(pose)
        val poseKey = FloatArrayKey.of(normalizedPose.getLandmarks())
        ensureUnitFields(
            frameWidth,
            frameHeight,
            normalizedPose,
            ConfigFactory.normalize(config),
            poseKey,
            meshSpec,
        )
    }

    /**
     * Batch form of getOrComputeUnitField: finds every stale or absent unit field for this pose
     * and mesh, then generates them in one createFields call.
     */
    fun ensureUnitFields(
        frameWidth: Int,
        frameHeight: Int,
        pose: PoseData,
        config: BodyShapingConfig,
        poseKey: FloatArrayKey,
        meshSpec: BodyWarpMeshSpec,
    ) {
        if (!pose.isValid()) return

        val runtime = getOrCreateRuntime(frameWidth, frameHeight, pose, poseKey)
        // Three parallel lists: index i in each refers to the same effect, in ascending effect
        // order.
        val missingKeys = mutableListOf<EffectFieldSlotKey>()
        val missingShapes = mutableListOf<EffectShapeSignature>()
        val pendingConfigs = mutableListOf<WarpFieldGenerator.SelectedWarpConfig>()
        val sekey0 = EffectFieldSlotKey(runtime.key, meshSpec, 0)
        val sig0 = shapeSignatureFor(config, 0)
        // A null entry yields a null signature, which never equals sig0, so absent entries are
        // treated like stale ones.
        if (unitFields[sekey0]?.shapeSignature != sig0) {
            missingKeys.add(sekey0)
            missingShapes.add(sig0)
            pendingConfigs.add(
                WarpFieldGenerator.SelectedWarpConfig(
                    0,
                    buildSingleEffectConfig(config, 0),
                )
            )
        }
        val sekey1 = EffectFieldSlotKey(runtime.key, meshSpec, 1)
        val sig1 = shapeSignatureFor(config, 1)
        if (unitFields[sekey1]?.shapeSignature != sig1) {
            missingKeys.add(sekey1)
            missingShapes.add(sig1)
            pendingConfigs.add(
                WarpFieldGenerator.SelectedWarpConfig(
                    1,
                    buildSingleEffectConfig(config, 1),
                )
            )
        }
        val sekey2 = EffectFieldSlotKey(runtime.key, meshSpec, 2)
        val sig2 = shapeSignatureFor(config, 2)
        if (unitFields[sekey2]?.shapeSignature != sig2) {
            missingKeys.add(sekey2)
            missingShapes.add(sig2)
            pendingConfigs.add(
                WarpFieldGenerator.SelectedWarpConfig(
                    2,
                    buildSingleEffectConfig(config, 2),
                )
            )
        }
        val sekey3 = EffectFieldSlotKey(runtime.key, meshSpec, 3)
        val sig3 = shapeSignatureFor(config, 3)
        if (unitFields[sekey3]?.shapeSignature != sig3) {
            missingKeys.add(sekey3)
            missingShapes.add(sig3)
            pendingConfigs.add(
                WarpFieldGenerator.SelectedWarpConfig(
                    3,
                    buildSingleEffectConfig(config, 3),
                )
            )
        }
        val sekey4 = EffectFieldSlotKey(runtime.key, meshSpec, 4)
        val sig4 = shapeSignatureFor(config, 4)
        if (unitFields[sekey4]?.shapeSignature != sig4) {
            missingKeys.add(sekey4)
            missingShapes.add(sig4)
            pendingConfigs.add(
                WarpFieldGenerator.SelectedWarpConfig(
                    4,
                    buildSingleEffectConfig(config, 4),
                )
            )
        }
        val sekey5 = EffectFieldSlotKey(runtime.key, meshSpec, 5)
        val sig5 = shapeSignatureFor(config, 5)
        if (unitFields[sekey5]?.shapeSignature != sig5) {
            missingKeys.add(sekey5)
            missingShapes.add(sig5)
            pendingConfigs.add(
                WarpFieldGenerator.SelectedWarpConfig(
                    5,
                    buildSingleEffectConfig(config, 5),
                )
            )
        }
        val sekey6 = EffectFieldSlotKey(runtime.key, meshSpec, 6)
        val sig6 = shapeSignatureFor(config, 6)
        if (unitFields[sekey6]?.shapeSignature != sig6) {
            missingKeys.add(sekey6)
            missingShapes.add(sig6)
            pendingConfigs.add(
                WarpFieldGenerator.SelectedWarpConfig(
                    6,
                    buildSingleEffectConfig(config, 6),
                )
            )
        }
        val sekey7 = EffectFieldSlotKey(runtime.key, meshSpec, 7)
        val sig7 = shapeSignatureFor(config, 7)
        if (unitFields[sekey7]?.shapeSignature != sig7) {
            missingKeys.add(sekey7)
            missingShapes.add(sig7)
            pendingConfigs.add(
                WarpFieldGenerator.SelectedWarpConfig(
                    7,
                    buildSingleEffectConfig(config, 7),
                )
            )
        }
        val sekey8 = EffectFieldSlotKey(runtime.key, meshSpec, 8)
        val sig8 = shapeSignatureFor(config, 8)
        if (unitFields[sekey8]?.shapeSignature != sig8) {
            missingKeys.add(sekey8)
            missingShapes.add(sig8)
            pendingConfigs.add(
                WarpFieldGenerator.SelectedWarpConfig(
                    8,
                    buildSingleEffectConfig(config, 8),
                )
            )
        }
        val sekey9 = EffectFieldSlotKey(runtime.key, meshSpec, 9)
        val sig9 = shapeSignatureFor(config, 9)
        if (unitFields[sekey9]?.shapeSignature != sig9) {
            missingKeys.add(sekey9)
            missingShapes.add(sig9)
            pendingConfigs.add(
                WarpFieldGenerator.SelectedWarpConfig(
                    9,
                    buildSingleEffectConfig(config, 9),
                )
            )
        }
        val sekey10 = EffectFieldSlotKey(runtime.key, meshSpec, 10)
        val sig10 = shapeSignatureFor(config, 10)
        if (unitFields[sekey10]?.shapeSignature != sig10) {
            missingKeys.add(sekey10)
            missingShapes.add(sig10)
            pendingConfigs.add(
                WarpFieldGenerator.SelectedWarpConfig(
                    10,
                    buildSingleEffectConfig(config, 10),
                )
            )
        }

        // Generates all pending effects against the same runtime pose; results are expected in the
        // order of pendingConfigs.
        val computedFields = WarpFieldGenerator.createFields(
            frameWidth,
            frameHeight,
            runtime.pose,
            pendingConfigs,
            meshSpec,
        )

        // Loops over the results actually returned and pairs result i with missingKeys[i] and
        // missingShapes[i]. This relies on createFields keeping input order.
        val missingKeysSize = computedFields.size
        for (i in 0 until missingKeysSize) {
            unitComputes += 1
            unitFields[missingKeys[i]] = UnitFieldEntry(
                shapeSignature = missingShapes[i],
                field = WeightedDeltaMatrix.COMPRESSOR.compress(computedFields[i].values),
            )
        }
    }

    /**
     * Current number of combined grids, at most the combined cache capacity.
     */
    fun getCombinedCount(): Int = combinedFields.size

    fun getUnitCount(): Int = unitFields.size

    fun getRuntimeCount(): Int = runtimes.size

    companion object {
        /**
         * Caps the runtime cache at 16 even when maxCachedFields is larger.
         */
        private const val RUNTIME_CACHE_LIMIT: Int = 16
        /**
         * At most four body slots keep combined grids at once.
         */
        private const val SLOT_CACHE_LIMIT: Int = 4
        /**
         * Strength threshold below which an effect is left out of the combined sum.
         */
        private const val EPSILON: Float = 0.001f

        // Access-ordered map that evicts the least recently used entry beyond the capacity.
        fun <K, V> createLruMap(capacity: Int): LinkedHashMap<K, V> = object : LinkedHashMap<K, V>(16, 0.75f, true) {
                // Called by LinkedHashMap after each insertion. Putting an existing key does not
                // grow size, so it never evicts; the fifth distinct key in a capacity-4 map
                // removes the least recently accessed one.
                override fun removeEldestEntry(eldest: MutableMap.MutableEntry<K, V>?): Boolean {
                    return size > capacity
                }
            }

        /**
         * Lists, per effect, the config values other than its own strength that change its unit
         * field; the effect is 2, 8 or 10, or any other index.
         */
        private fun shapeSignatureFor(pose: BodyShapingConfig, effect: Int): EffectShapeSignature {
            return when (effect) {
                2 -> EffectShapeSignature(
                    pose.waistCenter.toRawBits(),
                    pose.waistHeight.toRawBits(),
                    pose.waistMaxDisplacement.toRawBits(),
                )

                // Effect 10 depends on the waist center and height but not on the maximum
                // displacement.
                10 -> EffectShapeSignature(
                    pose.waistCenter.toRawBits(),
                    pose.waistHeight.toRawBits(),
                )

                // Effect 8 depends on neckLengthStrength, which buildSingleEffectConfig keeps in
                // its unit config.
                8 -> EffectShapeSignature(pose.neckLengthStrength.toRawBits())
                else -> EffectShapeSignature()
            }
        }

        // Config with only the given effect at full strength.
        private fun buildSingleEffectConfig(pose: BodyShapingConfig, effect: Int): BodyShapingConfig {
            // The copy is forced to enabled, so a disabled source config still yields a usable
            // unit field.
            return pose.copy(enabled = true).apply {
                // Clears every strength index 0 to 10, so no other effect leaks into this unit
                // field.
                for (index in 0..10) ConfigFactory.setStrength(this, index, 0f)
                // For effect 8 the neck length strength is put back after clearing, because this
                // effect's field depends on it. This matches its shape signature.
                if (effect == 8) {
                    neckLengthStrength = pose.neckLengthStrength
                }
                // Set last so the chosen effect ends at exactly 1 even if an earlier step changed
                // it.
                ConfigFactory.setStrength(this, effect, 1f)
            }
        }
    }
}
