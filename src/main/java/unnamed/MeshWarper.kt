/*
 * Builds a deformed vertex mesh over a bitmap from landmark points and reshape mappings, then
 * draws the source through that mesh. buildMeshFromEntries sizes a grid and filters the mappings,
 * then returns the last result if nothing changed. Otherwise, for each face it gets a cached
 * SourceState, fills region masks and computes or reuses per-mapping Contributions, and sums their
 * displacements into one accumulator. Triangulation picks a single scale factor, and blendPoints
 * writes base plus scaled displacement. The shared state is currentGrid, the per-face cache or
 * cachedSource, lastConfig and lastResult; the two broad mesh builders and invalidate are
 * @Synchronized.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import kotlin.math.abs
import kotlin.math.ceil

/**
 * Generates mesh warps for bitmaps from already-tracked landmark points.
 */
class MeshWarper(
    val mode: CacheMode = CacheMode.IMAGE,
    val maxCachedFaces: Int = DEFAULT_CACHED_FACES,
    val maxContributionsPerFace: Int = DEFAULT_CONTRIBUTIONS_PER_FACE,
) {
    /**
     * Zero or negative limits are rejected because each LRU map evicts whenever its size exceeds
     * the limit, so a zero limit would drop every entry right after it is inserted.
     */
    init {
        require(maxCachedFaces > 0) { "maxCachedFaces must be positive" }
        require(maxContributionsPerFace > 0) { "maxCachedContributionsPerFace must be positive" }
    }

    /**
     * Access-ordered map (third argument true): each get or put moves the entry to the end, so
     * removeEldestEntry drops the least recently used face. With the default of 4, storing a fifth
     * face evicts the one touched longest ago. Only IMAGE mode uses it.
     */
    val cache = object : LinkedHashMap<Int, SourceState>(16, 0.75f, true) {
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<Int, SourceState>) = size > maxCachedFaces
    }
    /**
     * Reused by obtainGrid while all four dimensions match; replacing it clears the face caches.
     */
    var currentGrid: Grid? = null
    /**
     * Compared with each call's config so that a changed config drops cached contributions and
     * painters.
     */
    var lastConfig: FaceWarpApplyConfig? = null
    /**
     * The single face state kept in STREAM mode, in place of the LRU cache.
     */
    var cachedSource: SourceState? = null
    /**
     * Inputs and output of the last build, returned unchanged when the next call matches them.
     */
    var lastResult: CachedResult? = null

    /**
     * Per-face caches derived from one landmark set and one grid: point contexts, masks, painters
     * and contribution arrays. They stay valid only while landmarks are unchanged, so reset drops
     * them all.
     */
    class SourceState(
        val grid: Grid,
        var source: LandmarkHolder,
        val cacheLimit: Int,
    ) {
        var landmarks = source.landmarks
        val pointContexts = HashMap<Int, PointContext>()
        val masks = HashMap<MaskKey, MaskEntry>()
        val painters = HashMap<ControlPointIndexKey, NeighborIndex>()
        /**
         * Mask arrays handed back by reset; reused without clearing because fillWeights overwrites
         * one value per grid point.
         */
        val freeBuffers = ArrayDeque<FloatArray>()
        /**
         * Contribution arrays from reset or eviction; obtainBuffer zeroes them so a reused array
         * starts out like a fresh one.
         */
        val spareBuffers = ArrayDeque<FloatArray>()
        // Evicted contribution buffers are recycled through spareBuffers.
        val contributions = object : LinkedHashMap<ContributionKey, FloatArray>(16, 0.75f, true) {
            // With cacheLimit 24, the 25th stored key evicts the least recently used array and
            // pushes it onto spareBuffers for reuse.
            override fun removeEldestEntry(eldest: MutableMap.MutableEntry<ContributionKey, FloatArray>) =
                (size > cacheLimit).also { if (it) spareBuffers += eldest.value }
        }

        class MaskEntry(
            val maskFunction: WeightFunction,
            var maskValues: FloatArray? = null,
        )

        /**
         * Pops from the end of the pool. Arrays of the wrong length are discarded, not put back,
         * and a new array is allocated once the pool runs out.
         */
        fun obtainBuffer(size: Int): FloatArray {
            while (spareBuffers.isNotEmpty()) {
                val buffer = spareBuffers.removeLast()
                if (buffer.size != size) continue
                buffer.fill(0f)
                return buffer
            }
            return FloatArray(size)
        }

        /**
         * Same popping rule as obtainBuffer, but the array keeps its old contents.
         */
        fun obtainFreeBuffer(size: Int): FloatArray {
            while (freeBuffers.isNotEmpty()) {
                val buffer = freeBuffers.removeLast()
                if (buffer.size == size) return buffer
            }
            return FloatArray(size)
        }

        /**
         * The arrays are moved to the pools before the maps are cleared; clear() does not run
         * removeEldestEntry, so without these loops the buffers would simply be dropped.
         */
        fun reset(newSource: LandmarkHolder) {
            for (entry in masks.values) entry.maskValues?.let(freeBuffers::addLast)
            for (buffer in contributions.values) spareBuffers.addLast(buffer)
            masks.clear()
            pointContexts.clear()
            painters.clear()
            contributions.clear()
            source = newSource
            landmarks = newSource.landmarks
        }
    }

    /**
     * Base vertex positions in pixels for (gridWidth+1)×(gridHeight+1) points, x and y interleaved
     * row by row. The triangle mesh and three scratch arrays of the same length are built once per
     * grid.
     */
    class Grid(
        val sourceWidth: Int,
        val sourceHeight: Int,
        val gridWidth: Int,
        val gridHeight: Int,
        val landmarks: FloatArray,
    ) {
        val triangles = Triangulation.TriangleMesh.fromGrid(landmarks, gridWidth, gridHeight)
        val accumBuffer = FloatArray(landmarks.size)
        val workBuffer = FloatArray(landmarks.size)
        val outputBuffer = FloatArray(landmarks.size)
    }

    /**
     * Pixel bounds and face frame for one landmark count, memoized by obtainPointContext.
     */
    data class PointContext(val bounds: PixelBounds, val basis: EyeAlignment)

    /**
     * Data classes compare by value, so two mappings with the same point count and region share
     * one mask.
     */
    data class MaskKey(val pointCount: Int, val region: FaceRegion)
    /**
     * Includes the whole config, so a painter is reused only under an equal config.
     */
    data class ControlPointIndexKey(val pointCount: Int, val config: FaceWarpApplyConfig)

    /**
     * Identifies one mapping at one strength; used as the key of each face's contribution cache.
     */
    data class ContributionKey(val mapping: ReshapeMapping, val strength: Int)

    /**
     * One mapping's displacement field, stored as an x,y pair per grid point. isFinal marks values
     * taken from the cache that need no field evaluation. count is how often the key appears in a
     * face's mapping list, and it multiplies the values when they are summed.
     */
    class Contribution(
        val key: ContributionKey,
        val values: FloatArray,
        val path: CurvePointBuffer?,
        val painter: NeighborIndex?,
        val style: ScaleParams?,
        val weights: FloatArray,
        val isFinal: Boolean,
        var count: Int = 0,
    ) {
        companion object {
            val EMPTY_FLOATS = FloatArray(0)
            /**
             * Wraps cached values; weights is empty because accumulateContributions reads weights
             * only when isFinal is false.
             */
            fun create(key: ContributionKey, values: FloatArray) = Contribution(
                key = key,
                values = values,
                path = null,
                painter = null,
                style = null,
                weights = EMPTY_FLOATS,
                isFinal = true,
            )
        }
    }

    /**
     * One face's landmark snapshot plus its non-zero-strength mappings, in input order.
     */
    class LandmarkGroup(val landmarks: LandmarkHolder, val mappings: List<StrengthDataPair>)

    /**
     * The inputs compared by the next build and the mesh it returned.
     */
    class CachedResult(
        val width: Int,
        val height: Int,
        val mappings: List<LandmarkGroup>,
        val config: FaceWarpApplyConfig,
        val result: MeshResult,
    )

    // Smoothstep ramp from 0 to 1 as value approaches edge.
    fun falloff(value: Float, edge: Float, enabled: Boolean): Float {
        /**
         * The ramp works like this: with edge 0.5 and value 0.25, t = 0.5 and the result is
         * 0.25×(3−1) = 0.5. With value 0.4, t = 0.8 and the result is 0.64×1.4 = 0.896. When
         * disabled, or when value ≤ 0, the result is 0; when edge ≤ 0 any positive value gives 1.
         */
        if (!enabled) return 0f
        if (value <= 0f) return 0f
        if (edge <= 0f || value >= edge) return 1f
        val t = (value / edge).coerceIn(0f, 1f)
        return t * t * (3f - 2f * t)
    }

    /**
     * Spreads points evenly over the image in pixels, row by row. With width 100 and columns 2 the
     * x values are 0, 50 and 100. buildMeshFromEntries always passes at least 2 columns and rows.
     */
    fun createUnitGrid(width: Int, height: Int, columns: Int, rows: Int): FloatArray {
        val points = FloatArray((columns + 1) * (rows + 1) * 2)
        var out = 0
        for (row in 0..rows) {
            val y = row.toFloat() / rows * height
            for (column in 0..columns) {
                points[out++] = column.toFloat() / columns * width
                points[out++] = y
            }
        }
        return points
    }

    /**
     * Builds the radius index over the grid's base points and the given curve points, sized by the
     * style.
     */
    fun createPainter(grid: Grid, path: CurvePointBuffer, style: ScaleParams) = NeighborIndex.buildRadiusIndex(
        basePoints = grid.landmarks,
        cols = grid.gridWidth,
        rows = grid.gridHeight,
        width = grid.sourceWidth,
        height = grid.sourceHeight,
        curveBuffer = path,
        scaleParams = style,
    )

    /**
     * Grid has no custom equals, so the grid check is by identity. When both halves of the face
     * key are valid, a matching key alone decides. Otherwise the landmark arrays are compared
     * element by element.
     */
    fun cacheMatches(state: SourceState, grid: Grid, landmarks: LandmarkHolder): Boolean {
        if (state.grid != grid) return false
        val key = landmarks.faceKey
        if (state.source.faceKey != key) return false
        if (!FaceKey(key).isInvalidX() && !FaceKey(key).isInvalidY()) return true
        return state.landmarks.contentEquals(landmarks.landmarks)
    }

    /**
     * STREAM mode reuses the grid's work array, zeroed because accumulateContributions adds into
     * it. IMAGE mode allocates a fresh array each time.
     */
    fun allocateAccumulator(grid: Grid): FloatArray {
        if (mode == CacheMode.STREAM) {
            val buffer = grid.workBuffer
            buffer.fill(0f)
            return buffer
        }
        return FloatArray(grid.landmarks.size)
    }

    /**
     * Not cleared, since blendPoints writes every x,y pair.
     */
    fun getOutputBuffer(grid: Grid): FloatArray {
        if (mode == CacheMode.STREAM) return grid.outputBuffer
        return FloatArray(grid.landmarks.size)
    }

    /**
     * A cached array becomes a final Contribution with no further work. Otherwise the mapping is
     * sampled at the strength and control points are built. The field is evaluated later, into a
     * zeroed buffer, by accumulateContributions. prepareMasks must already have filled the mask
     * for this point count and region, or requireNotNull throws.
     */
    fun computeContribution(
        key: ContributionKey,
        state: SourceState,
        grid: Grid,
        config: FaceWarpApplyConfig,
    ): Contribution {
        state.contributions[key]?.let { return Contribution.create(key, it) }
        val mapping = key.mapping
        val anchor = mapping.sampleAt(key.strength)
        val pointContext = obtainPointContext(state, mapping.pointCount)
        val maskEntry = requireNotNull(state.masks[MaskKey(mapping.pointCount, mapping.settings)])
        val maskValues = requireNotNull(maskEntry.maskValues)
        val path = buildStrokes(
            state.landmarks,
            mapping.pointCount,
            anchor.offsets,
            anchor.confidences,
            grid.sourceWidth,
            grid.sourceHeight,
            pointContext.bounds,
            pointContext.basis,
            maskEntry.maskFunction,
            config,
        )
        // Lower bounds in pixels: with bounds size 100 and influenceRadiusFaceScale 0.1 the width
        // would be 10, so it is raised to 18.
        val minWidth = (pointContext.bounds.size * config.influenceRadiusFaceScale).coerceAtLeast(18f)
        val minHeight = (pointContext.bounds.size * config.maxDisplacementFaceScale).coerceAtLeast(8f)
        val style = ScaleParams(minWidth, minHeight, config)
        // The painter is cached only when fixed control weight is on, keyed by point count and
        // config. Otherwise it is rebuilt for every new contribution.
        val painter = if (config.fixedControlWeight > 0f) {
            val painters = state.painters
            val configKey = ControlPointIndexKey(mapping.pointCount, config)
            painters[configKey] ?: createPainter(grid, path, style).also { painters[configKey] = it }
        } else {
            createPainter(grid, path, style)
        }

        return Contribution(
            key,
            state.obtainBuffer(grid.landmarks.size),
            path,
            painter,
            style,
            maskValues,
            false,
        )
    }

    /**
     * Creates a MaskEntry for any region not yet seen. Entries without values get one float per
     * grid point and are queued, and then all queued masks are evaluated together over the grid in
     * parallel ranges. Masks filled earlier are left alone.
     */
    fun prepareMasks(
        state: SourceState,
        grid: Grid,
        regions: Set<MaskKey>,
    ) {
        val pending = ArrayList<SourceState.MaskEntry>()
        for (region in regions) {
            val masks = state.masks
            val entry = masks[region] ?: SourceState.MaskEntry(
                FaceRegionScorer.INSTANCE.regionScorer(
                    region.region,
                    state.landmarks,
                    region.pointCount,
                    grid.sourceWidth,
                    grid.sourceHeight,
                    obtainPointContext(state, region.pointCount).bounds,
                ),
            ).also { masks[region] = it }
            if (entry.maskValues == null) {
                entry.maskValues = state.obtainFreeBuffer(grid.landmarks.size / 2)
                pending += entry
            }
        }
        if (pending.isEmpty()) return

        val entries = pending.toTypedArray()
        val points = grid.landmarks
        ParallelLoops.INSTANCE.forEachRange(points.size / 2) { start, end ->
            fillWeights(points, entries, start, end)
        }
    }

    /**
     * STREAM mode keeps one state. On a mismatch it is reset in place when the grid is the same,
     * so its buffers are recycled. IMAGE mode keys the LRU cache by the X half of the face key, so
     * a mismatching face replaces the entry under that key.
     */
    fun obtainState(
        grid: Grid,
        landmarks: LandmarkHolder,
    ): SourceState {
        if (mode == CacheMode.STREAM) {
            val cached = cachedSource
            if (cached != null && cacheMatches(cached, grid, landmarks)) return cached
            val sourceData = copySource(landmarks)
            val state = if (cached != null && cached.grid == grid) {
                cached.reset(sourceData)
                cached
            } else {
                SourceState(grid, sourceData, maxContributionsPerFace)
            }
            cachedSource = state
            return state
        }

        val cacheKey = FaceKey(landmarks.faceKey).unpackX()
        val cached = cache[cacheKey]
        if (cached != null && cacheMatches(cached, grid, landmarks)) return cached
        return SourceState(grid, copySource(landmarks), maxContributionsPerFace).also { cache[cacheKey] = it }
    }

    /**
     * Returns the current grid when all four dimensions match. A new grid clears the face caches,
     * because the states hold the old grid and cacheMatches would reject them anyway.
     */
    fun obtainGrid(
        sourceWidth: Int,
        sourceHeight: Int,
        gridWidth: Int,
        gridHeight: Int,
    ): Grid {
        val grid = currentGrid
        if (
            grid != null &&
            grid.sourceWidth == sourceWidth &&
            grid.sourceHeight == sourceHeight &&
            grid.gridWidth == gridWidth &&
            grid.gridHeight == gridHeight
        ) return grid

        return Grid(
            sourceWidth = sourceWidth,
            sourceHeight = sourceHeight,
            gridWidth = gridWidth,
            gridHeight = gridHeight,
            landmarks = createUnitGrid(sourceWidth, sourceHeight, gridWidth, gridHeight),
        ).also {
            currentGrid = it
            clearCache()
        }
    }

    /**
     * Memoized per point count. Bounds and frame come from the state's landmarks, so reset must
     * clear this map when the landmarks change.
     */
    fun obtainPointContext(
        state: SourceState,
        pointCount: Int,
    ): PointContext {
        val map = state.pointContexts
        return map[pointCount] ?: PointContext(
            bounds = PixelBounds.fromLandmarks(
                landmarks = state.landmarks,
                count = pointCount,
                sourceWidth = state.grid.sourceWidth,
                sourceHeight = state.grid.sourceHeight,
            ),
            // Without both eyes and the chin no face frame exists, and the warp cannot be placed.
            basis = requireNotNull(
                EyeAlignment.computeFaceFrame(
                    landmarkXy = state.landmarks,
                    pointCount = pointCount,
                    imageWidth = state.grid.sourceWidth,
                    imageHeight = state.grid.sourceHeight,
                ),
            ) { "no face frame for $pointCount points" },
        ).also { map[pointCount] = it }
    }

    /**
     * Order-sensitive comparison. Mapping data is compared by identity, so an equal but distinct
     * mapping object counts as a change and forces a rebuild.
     */
    fun mappingsEqual(old: List<LandmarkGroup>, new: List<LandmarkGroup>): Boolean {
        if (old.size != new.size) return false
        for (i in old.indices) {
            val oldGroup = old[i]
            val newGroup = new[i]
            if (oldGroup.landmarks != newGroup.landmarks) return false
            val oldMappings = oldGroup.mappings
            val newMappings = newGroup.mappings
            if (oldMappings.size != newMappings.size) return false
            for (j in oldMappings.indices) {
                val oldEntry = oldMappings[j]
                val newEntry = newMappings[j]
                if (oldEntry.strength != newEntry.strength) return false
                if (oldEntry.data !== newEntry.data) return false
            }
        }
        return true
    }

    /**
     * With a valid key the holder is kept as is. Otherwise the landmark array is copied, because
     * cacheMatches compares contents in that case and later writes by the caller to the original
     * array must not alter the snapshot.
     */
    fun copySource(landmarks: LandmarkHolder): LandmarkHolder {
        val key = landmarks.faceKey
        if (!FaceKey(key).isInvalidX() && !FaceKey(key).isInvalidY()) return landmarks
        return LandmarkData(landmarks.landmarks.copyOf(), FaceKey(key).unpackX(), FaceKey(key).unpackY())
    }

    /**
     * Only schema version 1 is accepted, and the landmarks must hold an x,y pair for every mapping
     * point; for example, 68 points need at least 136 floats.
     */
    fun validateMapping(mapping: ReshapeMapping, landmarks: FloatArray) {
        require(mapping.schemaVersion == 1) { "unsupported mapping version ${mapping.schemaVersion}" }
        require(landmarks.size >= mapping.pointCount * 2) {
            "target landmarks do not match ${mapping.pointCount} mapping points"
        }
    }

    /**
     * Handles grid points [start, end), with p = 2×index as the x slot. Non-final contributions
     * first evaluate their field at points with a positive mask weight; points with weight 0 keep
     * the zeroed value. Each contribution then adds values × count into accum. With count 2 and
     * values (3, −1), the point gains (6, −2). Writes to accum stay within this range's slots.
     */
    fun accumulateContributions(
        start: Int,
        end: Int,
        grid: Grid,
        contributions: Array<Contribution>,
        accum: FloatArray,
    ) {
        val points = grid.landmarks
        var index = start
        var p = start * 2
        while (p < end * 2) {
            val x = points[p]
            val y = points[p + 1]
            for (contribution in contributions) {
                if (!contribution.isFinal) {
                    val weight = contribution.weights[index]
                    if (weight > 0f) {
                        FieldSolver.INSTANCE.accumulateField(
                            x,
                            y,
                            requireNotNull(contribution.path),
                            requireNotNull(contribution.painter),
                            index,
                            requireNotNull(contribution.style),
                            weight,
                            contribution.values,
                            p,
                        )
                    }
                }
                accum[p] += contribution.values[p] * contribution.count
                accum[p + 1] += contribution.values[p + 1] * contribution.count
            }
            index++
            p += 2
        }
    }

    // Adds fixed zero-displacement pins along the edges of the expanded face bounds.
    fun addGridLines(
        path: CurvePointBuffer,
        bounds: PixelBounds,
        width: Int,
        height: Int,
        config: FaceWarpApplyConfig,
    ) {
        // With n segments, the top and bottom edges get n+1 points each and the left and right
        // edges n−1 inner points each, since corners are skipped. That makes 4n in total, which
        // matches the edgePinCountPerSide×4 capacity in buildStrokes. For n = 2 this gives 6 + 2 =
        // 8 pins, each with zero offset and weight 1.
        val segments = config.edgePinCountPerSide
        if (segments <= 0) return

        // Bounds are grown by a margin proportional to face size, then clamped to the image.
        val margin = bounds.size * config.edgePinMarginFaceScale
        val left = (bounds.minX - margin).coerceIn(0f, width.toFloat())
        val right = (bounds.maxX + margin).coerceIn(0f, width.toFloat())
        val top = (bounds.minY - margin).coerceIn(0f, height.toFloat())
        val bottom = (bounds.maxY + margin).coerceIn(0f, height.toFloat())
        for (i in 0..segments) {
            val t = i.toFloat() / segments
            val x = left + (right - left) * t
            val y = top + (bottom - top) * t
            path.addPoint(x, top, 0f, 0f, 1f)
            path.addPoint(x, bottom, 0f, 0f, 1f)
            if (i == 0 || i == segments) continue
            path.addPoint(left, y, 0f, 0f, 1f)
            path.addPoint(right, y, 0f, 0f, 1f)
        }
    }

    /**
     * Builds the mesh for one mapping and draws the source through it into a new bitmap.
     */
    fun renderBitmap(source: Bitmap, landmarks: LandmarkHolder, mapping: ReshapeMapping, strength: Int, config: FaceWarpApplyConfig = FaceWarpApplyConfig()): Bitmap {
        require(!source.isRecycled) { "source bitmap is recycled" }
        return drawMesh(
            source = source,
            mesh = buildMeshFromMapping(
                source.width,
                source.height,
                landmarks,
                mapping,
                strength,
                config
            )
        )
    }

    fun renderBitmapFromPoints(source: Bitmap, landmarks: FloatArray, mapping: ReshapeMapping, strength: Int, config: FaceWarpApplyConfig = FaceWarpApplyConfig()) =
        renderBitmap(source, wrapLandmarks(landmarks), mapping, strength, config)

    /**
     * Output has the source's size and config, or ARGB_8888 when the source reports no config.
     */
    fun drawMesh(source: Bitmap, mesh: MeshResult): Bitmap {
        require(!source.isRecycled) { "source bitmap is recycled" }
        val output = Bitmap.createBitmap(
            source.width,
            source.height,
            source.config ?: Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(output)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG or Paint.DITHER_FLAG)
        // The plain source is drawn first, so any pixels the warped mesh leaves uncovered still
        // show the source.
        canvas.drawBitmap(source, 0f, 0f, paint)
        canvas.drawBitmapMesh(source, mesh.columns, mesh.rows, mesh.vertices, 0, null, 0, paint)
        return output
    }

    fun buildMeshFromMapping(
        sourceWidth: Int,
        sourceHeight: Int,
        landmarks: LandmarkHolder,
        mapping: ReshapeMapping,
        strength: Int,
        config: FaceWarpApplyConfig = FaceWarpApplyConfig(),
    ) = buildMeshFromSequences(sourceWidth, sourceHeight, landmarks, sequenceOf(StrengthDataPair(strength, mapping)), config)

    /**
     * Wraps one face and its mappings as a single entry.
     */
    @Synchronized fun buildMeshFromSequences(sourceWidth: Int, sourceHeight: Int, landmarks: LandmarkHolder, mappings: Sequence<StrengthDataPair>, config: FaceWarpApplyConfig = FaceWarpApplyConfig()) =
        buildMeshFromEntries(sourceWidth, sourceHeight, sequenceOf(FaceWarpFaceEffect(landmarks, mappings)), config)

    @Synchronized
    fun buildMeshFromEntries(
        sourceWidth: Int,
        sourceHeight: Int,
        entries: Sequence<FaceWarpFaceEffect>,
        config: FaceWarpApplyConfig = FaceWarpApplyConfig(),
    ): MeshResult {
        require(sourceWidth > 0 && sourceHeight > 0) { "source dimensions must be positive" }

        // Example: width 1000 with meshStepPx 16 gives ceil(62.5) = 63 columns; if maxMeshColumns
        // is 48 it becomes 48. The lower bound 2 keeps the grid non-degenerate.
        val columns = ceil(sourceWidth.toFloat() / config.meshStepPx).toInt().coerceIn(2, config.maxMeshColumns)
        val rows = ceil(sourceHeight.toFloat() / config.meshStepPx).toInt().coerceIn(2, config.maxMeshRows)
        val grid = obtainGrid(sourceWidth, sourceHeight, columns, rows)
        // Cached contributions and painters depend on config, so a config change drops them.
        // lastResult checks config on its own.
        if (lastConfig != config) {
            clearCache()
            lastConfig = config
        }

        // Zero-strength mappings are dropped before validation. Faces left without effects are
        // omitted, and an invalid mapping throws before anything is computed.
        val mappings = ArrayList<LandmarkGroup>()
        for (entry in entries) {
            val landmarks = entry.faceLandmarks.landmarks
            val effects = ArrayList<StrengthDataPair>()
            for (mapping in entry.mappings) {
                if (mapping.strength == 0) continue
                validateMapping(mapping.data, landmarks)
                effects.add(mapping)
            }
            if (effects.isNotEmpty()) {
                mappings.add(LandmarkGroup(copySource(entry.faceLandmarks), effects))
            }
        }
        // Memo check on size, config and mappings, done before any face state is touched.
        val cachedResult = lastResult
        if (
            cachedResult != null &&
            cachedResult.width == sourceWidth &&
            cachedResult.height == sourceHeight &&
            cachedResult.config == config &&
            mappingsEqual(cachedResult.mappings, mappings)
        ) return cachedResult.result

        // Without effects the mesh is the undeformed grid with factor 1, copied so callers don't
        // hold the grid's own array.
        if (mappings.isEmpty()) {
            return MeshResult(1f, columns, rows, grid.landmarks.copyOf()).also {
                lastResult = CachedResult(sourceWidth, sourceHeight, mappings, config, it)
            }
        }

        val accum = allocateAccumulator(grid)
        for (entry in mappings) {
            val state = obtainState(grid, entry.landmarks)
            prepareMasks(state, grid, buildSet {
                for (mapping in entry.mappings) add(MaskKey(mapping.data.pointCount, mapping.data.settings))
            })
            // Repeated keys within a face share one Contribution, and the count keeps how many
            // times the key appeared.
            val contributions = LinkedHashMap<ContributionKey, Contribution>()
            for (effect in entry.mappings) {
                val key = ContributionKey(effect.data, effect.strength)
                val contribution = contributions.getOrPut(key) { computeContribution(key, state, grid, config) }
                contribution.count++
            }

            val values = contributions.values.toTypedArray()
            ParallelLoops.INSTANCE.forEachRange(grid.landmarks.size / 2) { start, end ->
                accumulateContributions(start, end, grid, values, accum)
            }
            // Only freshly computed arrays are stored; storing them may evict older ones into
            // spareBuffers.
            for (contribution in values) {
                if (!contribution.isFinal) {
                    state.contributions[contribution.key] = contribution.values
                }
            }
        }

        // Yields one scale factor for the whole summed displacement, using the area-ratio
        // threshold and backoff count; it is passed as the factor to blendPoints and to
        // MeshResult.
        val topology = Triangulation.TriangleMesh.stableScale(
            triangles = grid.triangles,
            values = accum,
            areaRatioThreshold = config.minimumTriangleAreaRatio,
            backoffIterations = config.topologyBackoffIterations,
            scratchAccum = grid.accumBuffer,
        )
        val output = getOutputBuffer(grid)
        val points = grid.landmarks
        ParallelLoops.INSTANCE.forEachRange(points.size / 2) { start, end ->
            blendPoints(output, points, accum, topology, start, end)
        }
        return MeshResult(topology, columns, rows, output).also {
            lastResult = CachedResult(sourceWidth, sourceHeight, mappings, config, it)
        }
    }

    fun buildMeshFromPointMapping(sourceWidth: Int, sourceHeight: Int, landmarks: FloatArray, mapping: ReshapeMapping, strength: Int, config: FaceWarpApplyConfig = FaceWarpApplyConfig()) =
        buildMeshFromMapping(sourceWidth, sourceHeight, wrapLandmarks(landmarks), mapping, strength, config)

    fun buildMeshFromPointSequences(sourceWidth: Int, sourceHeight: Int, landmarks: FloatArray, mappings: Sequence<StrengthDataPair>, config: FaceWarpApplyConfig = FaceWarpApplyConfig()) =
        buildMeshFromSequences(sourceWidth, sourceHeight, wrapLandmarks(landmarks), mappings, config)

    /**
     * Marks both key halves invalid, so cacheMatches compares contents and copySource copies the
     * array.
     */
    fun wrapLandmarks(landmarks: FloatArray) = LandmarkData(landmarks, FaceKey.INVALID_X, FaceKey.INVALID_Y)

    /**
     * Landmarks are scaled by image size into pixels. The mask weight and the confidence in
     * seconds set each point's role. A point with a positive falloff gets its offset mapped
     * through the face frame and weight confidence × falloff. A masked-in point with low
     * confidence is pinned with weight 0, and any other point is pinned with fixedControlWeight;
     * both pins are added only when fixedControlWeight is positive. Points matching none of these
     * are skipped. Edge pins are then appended.
     */
    fun buildStrokes(
        landmarks: FloatArray,
        pointCount: Int,
        firsts: FloatArray,
        seconds: FloatArray,
        sourceWidth: Int,
        sourceHeight: Int,
        bounds: PixelBounds,
        basis: EyeAlignment,
        weightFn: WeightFunction,
        config: FaceWarpApplyConfig,
    ): CurvePointBuffer {
        val buffer = CurvePointBuffer(config.edgePinCountPerSide * 4 + pointCount)
        for (p in 0 until pointCount) {
            val i5 = p * 2
            val x = landmarks[i5] * sourceWidth
            val i6 = i5 + 1
            val y = landmarks[i6] * sourceHeight
            // Skips infinite and NaN coordinates.
            if (!(abs(x) <= Float.MAX_VALUE) || !(abs(y) <= Float.MAX_VALUE)) continue

            val weight = weightFn.invoke(x, y)
            val anchor = seconds[p]
            // Example: minimumControlConfidence 0.5 and confidence 0.25 give a falloff of 0.5, so
            // the point's weight is 0.125.
            val weightScale = falloff(anchor, config.minimumControlConfidence, weight > 0f)
            if (weightScale > 0f) {
                val sample = basis.toImageSpace(firsts[i5], firsts[i6])
                buffer.addPoint(x, y, sample.x, sample.y, anchor * weightScale)
            } else if (weight > 0f && config.fixedControlWeight > 0f) {
                buffer.addPoint(x, y, 0f, 0f, 0f)
            } else if (config.fixedControlWeight > 0f) {
                buffer.addPoint(x, y, 0f, 0f, config.fixedControlWeight)
            }
        }

        addGridLines(buffer, bounds, sourceWidth, sourceHeight, config)
        return buffer
    }

    /**
     * Drops the grid, config, memo and face caches, so the next build recreates everything.
     */
    @Synchronized fun invalidate() {
        currentGrid = null
        lastConfig = null
        lastResult = null
        clearCache()
    }

    /**
     * Clears only the face states; the grid and lastResult remain.
     */
    fun clearCache() {
        cache.clear()
        cachedSource = null
    }

    companion object {
        /**
         * Defaults for the face LRU limit and the per-face contribution limit.
         */
        private const val DEFAULT_CACHED_FACES = 4
        private const val DEFAULT_CONTRIBUTIONS_PER_FACE = 24

        /**
         * For each point in [start, end), writes every mask's value at the point index; p steps
         * two floats per point.
         */
        fun fillWeights(points: FloatArray, masks: Array<SourceState.MaskEntry>, start: Int, end: Int) {
            var index = start
            var p = start * 2
            while (p < end * 2) {
                val x = points[p]
                val y = points[p + 1]
                for (mask in masks) requireNotNull(mask.maskValues)[index] = mask.maskFunction.invoke(x, y)
                index++
                p += 2
            }
        }

        /**
         * Places each vertex at base + delta × factor; with base 50, delta 4 and factor 0.5 it
         * lands at 52.
         */
        fun blendPoints(out: FloatArray, base: FloatArray, delta: FloatArray, factor: Float, start: Int, end: Int) {
            var p = start * 2
            while (p < end * 2) {
                out[p] = base[p] + delta[p] * factor
                out[p + 1] = base[p + 1] + delta[p + 1] * factor
                p += 2
            }
        }
    }
}
