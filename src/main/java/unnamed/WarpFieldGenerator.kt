/*
 * Builds 2D displacement grids for body shaping from pose landmarks. createField validates the
 * size, normalizes the config and either returns an all-zero grid or passes an analyzed pose to
 * createFieldFiltered. createFieldFiltered fills one interleaved x,y float array row by row,
 * serially or through a parallel IntStream for large grids. createFields does the same for several
 * effect/config pairs in one pass. Each sample point goes through computeEffects, which sums every
 * enabled effect, or through computeWarp, which runs one effect by index; each effect helper
 * builds a local frame from landmarks and shapes its offset with smoothstep bands. Every row
 * writes only its own slice of the shared arrays, so rows can be filled in any order or
 * concurrently.
 */
package unnamed

import java.util.stream.IntStream
import kotlin.math.abs
import kotlin.math.max

/**
 * Builds 2D displacement fields for body shaping. Points are packed into a Long, read back with
 * LongUtils.xOf and yOf. Sampling and pose geometry use an x axis multiplied by
 * pose.aspect, and x offsets are divided by it again before they are stored.
 */
object WarpFieldGenerator {

    // Grid size (columns * rows) from which rows are computed in parallel.
    const val PARALLEL_THRESHOLD = 8192

    /**
     * Invokes function with index. createFields calls it from the parallel row stream, so each
     * worker runs the same row-filling lambda that the serial loop calls directly.
     */
    fun runIndex(function: (Int) -> Unit, index: Int) {
        function(index)
    }

    /**
     * Forwards to fillRange with the row moved to the front; createFieldFiltered uses it as the
     * parallel row body. The parameter order here is columns then rows, the reverse of
     * fillConfigRow, so callers must match each signature.
     */
    fun fillRow(columns: Int, rows: Int, pose: BodyWarpRuntimePose, config: BodyShapingConfig, effect: Int?, output: FloatArray, row: Int) {
        fillRange(row, columns, rows, pose, config, effect, output)
    }

    /**
     * Fills one row of every selection's output in a single sweep. Each sample point is built once
     * and passed through computeWarp for each SelectedWarpConfig, and the results go to
     * outputs[configIndex] at the same interleaved index. Parameter order is rows then columns.
     */
    fun fillConfigRow(rows: Int, columns: Int, pose: BodyWarpRuntimePose, selections: List<SelectedWarpConfig>, outputs: Array<FloatArray>, row: Int) {
        // Normalized vertical position, from 0 at the first row to 1 at the last; for rows = 5,
        // row 2 gives 0.5. Rows and columns must each be at least two, because a count of one
        // makes this float division by zero give NaN or infinity.
        val rowPosition = row.toFloat() / (rows - 1)
        val columnStep = 1.0F / (columns - 1)
        // Each grid point takes two floats, so row r starts at r * columns * 2. For columns = 5,
        // row 2 occupies indices 20 to 29, a slice that no other row writes.
        var index = row * columns * 2
        for (col in 0 until columns) {
            // x is stretched by pose.aspect so that distances along both axes are measured in the
            // same units. With columnStep 0.25 and aspect 1.5, column 3 samples x = 1.125.
            val samplePoint = FaceGeometry.pack(col * columnStep * pose.aspect, rowPosition)
            val size = selections.size
            for (configIndex in 0 until size) {
                val selection = selections[configIndex]
                val offset = computeWarp(samplePoint, pose, selection.config, selection.effect)
                // The x offset is divided by aspect again, which returns it to the unstretched
                // 0..1 grid in which the field is stored; y needs no conversion.
                outputs[configIndex][index] = LongUtils.xOf(offset) / pose.aspect
                outputs[configIndex][index + 1] = LongUtils.yOf(offset)
            }
            index += 2
        }
    }

    /**
     * One requested output of createFields: an effect index as understood by computeWarp, paired
     * with the config that this effect reads its strengths from.
     */
    data class SelectedWarpConfig(val effect: Int, val config: BodyShapingConfig)

    /**
     * Effect 10. The torso runs from the mid-shoulder to the mid-hip. Around a point at
     * waistCenter of that length, an ellipse scales the offset of each sample point. The
     * result is zero when the strength is below 0.001 or when a shoulder or hip pair is out of
     * range.
     */
    fun pinchWarp(point: Long, leftShoulder: Long, rightShoulder: Long, leftHip: Long, rightHip: Long, pose: BodyWarpRuntimePose, config: BodyShapingConfig): Long {
        /**
         * The 0.001 strength floor matches isEffectEnabled, so computeWarp(10) returns zero for
         * tiny strengths even though computeWarp does not call isEffectEnabled.
         */
        if (!(abs(config.abdomenSlimStrength) < 0.001F) && FaceGeometry.bothInRange(leftShoulder, rightShoulder) && FaceGeometry.bothInRange(leftHip, rightHip)) {
            val shoulderA = FaceGeometry.scaleXBy(leftShoulder, pose.aspect)
            val shoulderB = FaceGeometry.scaleXBy(rightShoulder, pose.aspect)
            val hipA = FaceGeometry.scaleXBy(leftHip, pose.aspect)
            val hipB = FaceGeometry.scaleXBy(rightHip, pose.aspect)
            // Midpoints of the aspect-scaled shoulders and hips. torsoAxis runs from the
            // mid-shoulder to the mid-hip, and its length sets the scale of the ellipse.
            val shoulderMid = LongUtils.multiply(LongUtils.add(shoulderA, shoulderB), 0.5F)
            val torsoAxis = LongUtils.subtract(LongUtils.multiply(LongUtils.add(hipA, hipB), 0.5F), shoulderMid)
            val torsoLength = FaceGeometry.length(torsoAxis)
            // A torso shorter than 0.02 returns zero before the division into axisDir, which would
            // otherwise produce a huge or undefined direction.
            if (torsoLength < 0.02F) {
                return FaceGeometry.getZeroPoint()
            }
            val axisDir = LongUtils.divide(torsoAxis, torsoLength)
            // (y, -x) is the axis direction turned a quarter turn; it serves as the across
            // direction of the ellipse.
            val axisNormal = FaceGeometry.pack(LongUtils.yOf(axisDir), -LongUtils.xOf(axisDir))
            // Body width blends 34% of the shoulder span toward 52% of the hip span with weight
            // 0.65, with a floor of 0.02. A 0.3 shoulder span and a 0.2 hip span give 0.102 and
            // 0.104 as the two ends of the blend.
            val bodyWidth = max(FaceGeometry.lerp(FaceGeometry.distance(shoulderA, shoulderB) * 0.34F, FaceGeometry.distance(hipA, hipB) * 0.52F, 0.65F), 0.02F)
            // Offset from the waist center, which sits at waistCenter * torsoLength along the
            // axis from the mid-shoulder.
            val offset = LongUtils.subtract(point, LongUtils.add(shoulderMid, LongUtils.multiply(axisDir, config.waistCenter * torsoLength)))
            // Across radius is bodyWidth * 1.12. Along radius is torsoLength * waistHeight * 1.35
            // with a floor of 0.035; torsoLength 0.4 and waistHeight 0.1 give 0.054.
            val radii = FaceGeometry.pack(
                bodyWidth * 1.12F,
                max(torsoLength * config.waistHeight * 1.35F, 0.035F)
            )
            // The offset is expressed in ellipse units: the across component over the x radius and
            // the along component over the y radius. falloff is 1 minus smoothstep between 0.18
            // and 1.08 of that length, so the weight depends only on the point's elliptical
            // distance from the waist center.
            val falloff = 1.0F - FaceGeometry.smoothstep(
                0.18F,
                1.08F,
                FaceGeometry.length(
                    FaceGeometry.pack(
                        FaceGeometry.dot(offset, axisNormal) / LongUtils.xOf(radii),
                        FaceGeometry.dot(offset, axisDir) / LongUtils.yOf(radii)
                    )
                )
            )
            // The result points along the offset from the waist center, so points move radially
            // toward or away from it depending on the sign of abdomenSlimStrength. The factor 0.18
            // scales the whole result together with strength and falloff.
            return LongUtils.multiply(offset, config.abdomenSlimStrength * 0.18F * falloff)
        }
        return FaceGeometry.getZeroPoint()
    }

    /**
     * Arm slimming. Sums armWarp over four segments, shoulder to elbow and elbow to wrist on each
     * side, then multiplies the sum by edgeFalloff so that it depends on how far the point lies
     * outside the face box.
     */
    fun armSegmentWarp(point: Long, pose: BodyWarpRuntimePose, config: BodyShapingConfig): Long {
        // Radii follow the shoulder width and have floors. A width of 0.1 gives 0.013 and 0.0105,
        // which are raised to 0.018 and 0.015.
        val upperRadius = max(pose.shoulderWidth * 0.13F, 0.018F)
        val lowerRadius = max(pose.shoulderWidth * 0.105F, 0.015F)
        // Each Raw array holds two points as x,y pairs: indices 0..1 for the first side and 2..3
        // for the second. They stay unscaled here because armWarp applies the aspect itself.
        val shoulder1 = FaceGeometry.pack(
            pose.shouldersRaw[0],
            pose.shouldersRaw[1]
        )
        val shoulder2 = FaceGeometry.pack(
            pose.shouldersRaw[2],
            pose.shouldersRaw[3]
        )
        val elbow1 = FaceGeometry.pack(
            pose.elbowsRaw[0],
            pose.elbowsRaw[1]
        )
        val elbow2 = FaceGeometry.pack(
            pose.elbowsRaw[2],
            pose.elbowsRaw[3]
        )
        val wrist1 = FaceGeometry.pack(
            pose.wristsRaw[0],
            pose.wristsRaw[1]
        )
        val wrist2 = FaceGeometry.pack(
            pose.wristsRaw[2],
            pose.wristsRaw[3]
        )
        // Upper segments use upperRadius with scale 0.15, and lower segments use lowerRadius with
        // scale 0.14. The four terms are added onto the zero point, so a segment whose joints are
        // out of range adds nothing.
        return LongUtils.multiply(
            LongUtils.add(
                LongUtils.add(
                    LongUtils.add(
                        LongUtils.add(
                            FaceGeometry.getZeroPoint(),
                            armWarp(
                                point,
                                shoulder1,
                                elbow1,
                                config.armSlimStrength,
                                upperRadius,
                                0.15F,
                                pose
                            )
                        ),
                        armWarp(
                            point,
                            elbow1,
                            wrist1,
                            config.armSlimStrength,
                            lowerRadius,
                            0.14F,
                            pose
                        )
                    ),
                    armWarp(
                        point,
                        shoulder2,
                        elbow2,
                        config.armSlimStrength,
                        upperRadius,
                        0.15F,
                        pose
                    )
                ),
                armWarp(
                    point,
                    elbow2,
                    wrist2,
                    config.armSlimStrength,
                    lowerRadius,
                    0.14F,
                    pose
                )
            ),
            edgeFalloff(point, pose)
        )
    }

    // Offset of a single effect, selected by its index.
    fun computeWarp(point: Long, pose: BodyWarpRuntimePose, config: BodyShapingConfig, effect: Int): Long {
        // Each branch passes the same landmarks and strengths as the matching block in
        // computeEffects. Each warp's own 0.001 strength test matches the gate there, so a
        // single-index field equals that effect's term in the full sum.
        return when (effect) {
            0 -> shoulderWarp(point, pose, config)
            1 -> neckWarp(point, pose, config)
            // Effect 2 receives the raw visual shoulders and the raw hip pairs; legSlimWarp
            // applies scaleXBy to them itself.
            2 -> legSlimWarp(
                point,
                pose.visualLeftShoulderRaw,
                pose.visualRightShoulderRaw,
                FaceGeometry.pack(
                    pose.hipsRaw[0],
                    pose.hipsRaw[1]
                ),
                FaceGeometry.pack(
                    pose.hipsRaw[2],
                    pose.hipsRaw[3]
                ),
                pose,
                config
            )
            3 -> armSegmentWarp(point, pose, config)
            4 -> hipWarp(point, pose, config)
            5 -> kneeWarp(point, pose, config)
            6 -> waistWarp(
                point,
                config.neckLengthStrength,
                pose.detectedShoulderMidRaw,
                pose.hipMidRaw,
                pose
            )
            // Effects 7 and 9 use visualLeftShoulder, visualRightShoulder and bodyY as they are,
            // without scaleXBy. They run only while shouldersValid holds and otherwise give the
            // zero point.
            7 -> if (pose.shouldersValid)
                swanNeckWarp(
                    point,
                    config.swanNeckStrength,
                    pose.visualLeftShoulder,
                    pose.visualRightShoulder,
                    pose.bodyY,
                    pose.usableTorsoLength
                )
            else FaceGeometry.getZeroPoint()
            // Effect 8 passes the visual shoulder midpoint, while effect 6 passes the detected
            // one. Both fall back to an axis built from the head anchors when hipMidRaw is out of
            // range.
            8 -> armWarp2(
                point,
                pose.visualShoulderMidRaw,
                pose.hipMidRaw,
                pose,
                config
            )
            9 -> if (pose.shouldersValid)
                headWarp(
                    point,
                    config.shoulderWidthStrength,
                    pose.visualLeftShoulder,
                    pose.visualRightShoulder,
                    pose.bodyY,
                    pose.usableTorsoLength,
                    pose
                )
            else FaceGeometry.getZeroPoint()
            10 -> pinchWarp(
                point,
                pose.visualLeftShoulderRaw,
                pose.visualRightShoulderRaw,
                FaceGeometry.pack(
                    pose.hipsRaw[0],
                    pose.hipsRaw[1]
                ),
                FaceGeometry.pack(
                    pose.hipsRaw[2],
                    pose.hipsRaw[3]
                ),
                pose,
                config
            )
            else -> FaceGeometry.getZeroPoint()
        }
    }

    // Sum of all enabled effects, or only of the given one when effect is not null.
    fun computeEffects(point: Long, pose: BodyWarpRuntimePose, config: BodyShapingConfig, effect: Int?): Long {
        // partial collects effects 0 and 1, and total collects the rest. The additions run in the
        // order 0, 1, 2, 10, 3, 4, 5, 6, 7, 8, 9, which affects only float rounding.
        var partial = FaceGeometry.getZeroPoint()
        if (isEffectEnabled(effect, 0, config.smallHeadStrength)) {
            partial = LongUtils.add(partial, shoulderWarp(point, pose, config))
        }
        if (isEffectEnabled(effect, 1, config.headWrapFaceStrength)) {
            partial = LongUtils.add(partial, neckWarp(point, pose, config))
        }
        // isEffectEnabled filters by effect index and also skips the warp when its strength is
        // below 0.001. With effect = 5, only kneeWarp runs and every other term stays zero.
        var total = if (isEffectEnabled(effect, 2, config.waistStrength))
            LongUtils.add(
                partial,
                legSlimWarp(
                    point,
                    pose.visualLeftShoulderRaw,
                    pose.visualRightShoulderRaw,
                    FaceGeometry.pack(
                        pose.hipsRaw[0],
                        pose.hipsRaw[1]
                    ),
                    FaceGeometry.pack(
                        pose.hipsRaw[2],
                        pose.hipsRaw[3]
                    ),
                    pose,
                    config
                )
            )
        else partial
        if (isEffectEnabled(effect, 10, config.abdomenSlimStrength)) {
            total = LongUtils.add(
                total,
                pinchWarp(
                    point,
                    pose.visualLeftShoulderRaw,
                    pose.visualRightShoulderRaw,
                    FaceGeometry.pack(
                        pose.hipsRaw[0],
                        pose.hipsRaw[1]
                    ),
                    FaceGeometry.pack(
                        pose.hipsRaw[2],
                        pose.hipsRaw[3]
                    ),
                    pose,
                    config
                )
            )
        }
        if (isEffectEnabled(
                effect,
                3,
                config.armSlimStrength
            )
        ) {
            total = LongUtils.add(total, armSegmentWarp(point, pose, config))
        }
        if (isEffectEnabled(
                effect,
                4,
                config.legLengthStrength
            )
        ) {
            total = LongUtils.add(total, hipWarp(point, pose, config))
        }
        if (isEffectEnabled(
                effect,
                5,
                config.legSlimStrength
            )
        ) {
            total = LongUtils.add(total, kneeWarp(point, pose, config))
        }
        if (isEffectEnabled(
                effect,
                6,
                config.neckLengthStrength
            )
        ) {
            total = LongUtils.add(
                total,
                waistWarp(
                    point,
                    config.neckLengthStrength,
                    pose.detectedShoulderMidRaw,
                    pose.hipMidRaw,
                    pose
                )
            )
        }
        // Effects 7 and 9 also need pose.shouldersValid. It is tested first, so invalid shoulders
        // skip isEffectEnabled and the warp call entirely.
        if (pose.shouldersValid && isEffectEnabled(
                effect,
                7,
                config.swanNeckStrength
            )
        ) {
            total = LongUtils.add(
                total,
                swanNeckWarp(
                    point,
                    config.swanNeckStrength,
                    pose.visualLeftShoulder,
                    pose.visualRightShoulder,
                    pose.bodyY,
                    pose.usableTorsoLength
                )
            )
        }
        if (isEffectEnabled(
                effect,
                8,
                config.neckWidthStrength
            )
        ) {
            total = LongUtils.add(
                total,
                armWarp2(
                    point,
                    pose.visualShoulderMidRaw,
                    pose.hipMidRaw,
                    pose,
                    config
                )
            )
        }
        if (pose.shouldersValid && isEffectEnabled(
                effect,
                9,
                config.shoulderWidthStrength
            )
        ) {
            // Returning here adds effect 9 last. When effect 9 is off, the accumulated total is
            // returned below instead.
            return LongUtils.add(
                total,
                headWarp(
                    point,
                    config.shoulderWidthStrength,
                    pose.visualLeftShoulder,
                    pose.visualRightShoulder,
                    pose.bodyY,
                    pose.usableTorsoLength,
                    pose
                )
            )
        }
        return total
    }

    /**
     * Entry point from raw pose data. It validates the size, normalizes the config and analyzes
     * the pose only when there is something to warp.
     */
    fun createField(
        width: Int,
        height: Int,
        poseData: PoseData,
        config: BodyShapingConfig,
        meshSpec: BodyWarpMeshSpec = BodyWarpMeshSpec()
    ): Field2D? {
        // If Preconditions3.illegalArgument returns instead of throwing, a non-positive width or
        // height yields null.
        if (width <= 0) {
            Preconditions3.illegalArgument("width must be positive")
            return null
        }
        if (height <= 0) {
            Preconditions3.illegalArgument("height must be positive")
            return null
        }
        // Grid dimensions come from meshSpec rather than directly from width and height; the
        // default BodyWarpMeshSpec applies when the caller passes none.
        val columns = meshSpec.columnCount(width)
        val rows = meshSpec.rowCount(height)
        // An all-zero grid of the same dimensions stands for no displacement, so callers receive a
        // grid of the expected size whether or not anything is warped.
        val emptyField = Field2D(
            columns,
            rows,
            FloatArray(columns * rows * 2)
        )
        // All three checks read the normalized config. analyzeFace runs only after they pass, so
        // disabled or parameterless configs and invalid pose data never reach it.
        val resolvedConfig = ConfigFactory.normalize(config)
        if (resolvedConfig.enabled && FaceGeometry.hasNonZeroParams(resolvedConfig) && poseData.isValid()) {
            // effect = null requests the sum of every enabled effect.
            return createFieldFiltered(
                width,
                height,
                FaceGeometry.analyzeFace(width, height, poseData),
                resolvedConfig,
                meshSpec,
                null
            )
        }
        return emptyField
    }

    /**
     * Computes the field for an already analyzed pose and does no size checks of its own. effect
     * selects one computeWarp index, or the full computeEffects sum when it is null.
     */
    fun createFieldFiltered(
        width: Int,
        height: Int,
        pose: BodyWarpRuntimePose,
        config: BodyShapingConfig,
        meshSpec: BodyWarpMeshSpec,
        effect: Int? = null
    ): Field2D {
        val columns = meshSpec.columnCount(width)
        val rows = meshSpec.rowCount(height)
        val count = columns * rows
        val output = FloatArray(count * 2)
        // With PARALLEL_THRESHOLD at 8192, a 100 x 82 grid (8200 points) goes parallel on a
        // machine with more than one processor, while a 90 x 90 grid (8100) stays serial. Rows are
        // independent because each writes only its own slice of output.
        if (count >= PARALLEL_THRESHOLD && Runtime.getRuntime().availableProcessors() > 1) {
            IntStream.range(0, rows).parallel().forEach { row ->
                fillRow(columns, rows, pose, config, effect, output, row)
            }
        } else {
            // The serial path calls fillRange directly. fillRow only reorders the arguments, so
            // both paths produce identical values.
            for (row in 0 until rows) {
                fillRange(row, columns, rows, pose, config, effect, output)
            }
        }
        return Field2D(columns, rows, output)
    }

    /**
     * Fills one row of output. For each column it builds the aspect-stretched sample point,
     * evaluates one effect or all of them, and stores the offset as an x,y pair.
     */
    fun fillRange(
        row: Int,
        columns: Int,
        rows: Int,
        pose: BodyWarpRuntimePose,
        config: BodyShapingConfig,
        effect: Int?,
        output: FloatArray
    ) {
        // Same mapping as fillConfigRow: row 0 maps to y = 0, row rows - 1 maps to y = 1, and
        // columns span x from 0 to aspect.
        val rowPosition = row.toFloat() / (rows - 1)
        val columnStep = 1.0F / (columns - 1)
        var index = row * columns * 2
        for (col in 0 until columns) {
            val samplePoint = FaceGeometry.pack(col * columnStep * pose.aspect, rowPosition)
            // A null effect sums every enabled effect. Otherwise computeWarp runs the single index
            // without isEffectEnabled, relying on each warp's own strength test.
            val offset: Long = if (effect == null) {
                computeEffects(
                    samplePoint,
                    pose,
                    config,
                    null
                )
            } else {
                computeWarp(samplePoint, pose, config, effect)
            }
            // The y slot is taken before index advances by two, so x lands at even positions and y
            // at odd positions within the row's slice.
            val yIndex = index + 1
            output[index] = LongUtils.xOf(offset) / pose.aspect
            index += 2
            output[yIndex] = LongUtils.yOf(offset)
        }
    }

    /**
     * Builds one field per selection in a single pass over the grid. Every field shares columns,
     * rows and sample points, and the list comes back in selection order.
     */
    fun createFields(
        width: Int,
        height: Int,
        pose: BodyWarpRuntimePose,
        selections: List<SelectedWarpConfig>,
        meshSpec: BodyWarpMeshSpec
    ): List<Field2D> {
        // An empty selection list returns before meshSpec is consulted or any array is allocated.
        if (selections.isEmpty()) {
            return emptyList()
        }
        val columns = meshSpec.columnCount(width)
        val rows = meshSpec.rowCount(height)
        val size = selections.size
        // The empty placeholders are replaced at once by full-size arrays, one per selection, so
        // parallel rows write to distinct arrays and distinct slices.
        val outputs = Array(size) { FloatArray(0) }
        for (i in 0 until size) {
            outputs[i] = FloatArray(columns * rows * 2)
        }
        // One lambda serves both the parallel and the serial branch, so both fill identical
        // values.
        val function: (Int) -> Unit = { row -> fillConfigRow(rows, columns, pose, selections, outputs, row) }
        if (columns * rows >= PARALLEL_THRESHOLD && Runtime.getRuntime().availableProcessors() > 1) {
            IntStream.range(0, rows).parallel().forEach { row -> runIndex(function, row) }
        } else {
            for (row in 0 until rows) {
                function(row)
            }
        }
        // Each Field2D receives the array filled for the selection at the same position in
        // selections.
        val fields = ArrayList<Field2D>(size)
        for (i in 0 until size) {
            val output = outputs[i]
            fields.add(
                Field2D(
                    columns,
                    rows,
                    output
                )
            )
        }
        return fields
    }

    /**
     * Weight for arm slimming based on distance outside the face box. It returns 1 when a box
     * corner is out of range, so the arm warp then stays at full scale.
     */
    fun edgeFalloff(point: Long, pose: BodyWarpRuntimePose): Float {
        val boundsMin = FaceGeometry.pack(
            pose.faceBoundsRaw[0],
            pose.faceBoundsRaw[1]
        )
        val boundsMax = FaceGeometry.pack(
            pose.faceBoundsRaw[2],
            pose.faceBoundsRaw[3]
        )
        if (!FaceGeometry.bothInRange(boundsMin, boundsMax)) {
            return 1.0F
        }
        val scaledMin = FaceGeometry.scaleXBy(boundsMin, pose.aspect)
        val scaledMax = FaceGeometry.scaleXBy(boundsMax, pose.aspect)
        // overshoot is the largest distance past any side of the box, clamped at zero, so every
        // point inside the box shares overshoot 0. With the scaled box spanning x 0.4..0.6 and a
        // point at x 0.65 that lies inside in y, overshoot is 0.05.
        val overshoot = max(
            max(
                LongUtils.xOf(scaledMin) - LongUtils.xOf(point),
                LongUtils.xOf(point) - LongUtils.xOf(scaledMax)
            ),
            max(
                LongUtils.yOf(scaledMin) - LongUtils.yOf(point),
                LongUtils.yOf(point) - LongUtils.yOf(scaledMax)
            )
        ).coerceAtLeast(0.0F)
        // The ramp ends at shoulderWidth * 0.08, with a floor of 0.012. shoulderWidth 0.25 gives
        // 0.02, so the 0.05 overshoot above lies past the ramp.
        return FaceGeometry.smoothstep(0.0F, max(pose.shoulderWidth * 0.08F, 0.012F), overshoot)
    }

    /**
     * Effect 1. Displaces points around the first head anchor inside an ellipse sized from the
     * face box, mostly sideways, with strength headWrapFaceStrength.
     */
    fun neckWarp(point: Long, pose: BodyWarpRuntimePose, config: BodyShapingConfig): Long {
        val anchors = pose.headAnchorsRaw
        val bounds = pose.faceBoundsRaw
        // Requires both head anchors and both face box corners in range, although only the first
        // anchor feeds the geometry below.
        if (!(abs(config.headWrapFaceStrength) < 0.001F) && FaceGeometry.isInRange(
                FaceGeometry.pack(
                    anchors[0],
                    anchors[1]
                )
            ) && FaceGeometry.isInRange(FaceGeometry.pack(anchors[2], anchors[3])) &&
            FaceGeometry.bothInRange(
                FaceGeometry.pack(
                    bounds[0],
                    bounds[1]
                ), FaceGeometry.pack(bounds[2], bounds[3])
            )
        ) {
            val boundsMin = FaceGeometry.scaleXBy(
                FaceGeometry.pack(
                    bounds[0],
                    bounds[1]
                ), pose.aspect
            )
            val boundsMax = FaceGeometry.scaleXBy(
                FaceGeometry.pack(
                    bounds[2],
                    bounds[3]
                ),
                pose.aspect
            )
            val anchor = FaceGeometry.scaleXBy(
                FaceGeometry.pack(
                    anchors[0],
                    anchors[1]
                ), pose.aspect
            )
            // Radii are half the box size on each axis, with floors of 0.025 and 0.035. A 0.2 by
            // 0.3 box gives 0.1 and 0.15.
            val radii = FaceGeometry.maxPoint(
                LongUtils.multiply(LongUtils.subtract(boundsMax, boundsMin), 0.5F), FaceGeometry.pack(
                    0.025F,
                    0.035F
                )
            )
            // local is the offset from the anchor in radius units, so a length of 1 lies on the
            // box-sized ellipse.
            val local = FaceGeometry.pack(
                (LongUtils.xOf(point) - LongUtils.xOf(anchor)) / LongUtils.xOf(radii),
                (LongUtils.yOf(point) - LongUtils.yOf(anchor)) / LongUtils.yOf(radii)
            )
            // outer fades across local lengths 0.8..1.16. inner measures a smaller ellipse, with x
            // scaled by 0.92 and y by 1.2, between 0.28 and 0.62.
            val outer = 1.0F - FaceGeometry.smoothstep(
                0.8F,
                1.16F,
                FaceGeometry.length(local)
            )
            val inner = 1.0F - FaceGeometry.smoothstep(
                0.28F,
                0.62F,
                FaceGeometry.length(
                    FaceGeometry.pack(
                        LongUtils.xOf(local) * 0.92F,
                        LongUtils.yOf(local) * 1.2F
                    )
                )
            )
            // weight multiplies several terms: outer; a side window on |x| over 0.18..0.56; a
            // lower cutoff on y over -0.62..-0.18; two upper fades on y over 0.78..1.06 and
            // 0.92..1.3; and 1 - 0.88 * inner, which drops to 0.12 where inner is 1.
            val weight =
                outer * FaceGeometry.smoothstep(
                    0.18F,
                    0.56F,
                    abs(LongUtils.xOf(local))
                ) *
                    FaceGeometry.smoothstep(
                        -0.62F,
                        -0.18F,
                        LongUtils.yOf(local)
                    ) * (1.0F - FaceGeometry.smoothstep(
                0.78F,
                1.06F,
                LongUtils.yOf(local)
            )) * (1.0F - FaceGeometry.smoothstep(
                0.92F,
                1.3F,
                LongUtils.yOf(local)
            )) * (1.0F - inner * 0.88F)
            // The displacement keeps the full x offset but only 18% of the y offset. An offset of
            // (0.05, 0.02) from the anchor becomes (0.05, 0.0036) before it is multiplied by
            // headWrapFaceStrength * 0.095 * weight.
            return LongUtils.multiply(
                FaceGeometry.pack(
                    LongUtils.xOf(point) - LongUtils.xOf(anchor),
                    (LongUtils.yOf(point) - LongUtils.yOf(anchor)) * 0.18F
                ), config.headWrapFaceStrength * 0.095F * weight
            )
        }
        return FaceGeometry.getZeroPoint()
    }

    /**
     * True when effect is null or equals index, and the strength magnitude is at least 0.001.
     * Negative strengths count, so -0.5 enables an effect while 0.0005 does not.
     */
    fun isEffectEnabled(effect: Int?, index: Int, strength: Float): Boolean {
        return (effect == null || effect == index) && abs(strength) >= 0.001F
    }

    /**
     * Effect 4. Shifts points along each leg segment with limbWarp, hip to knee and knee to ankle
     * on both sides, with strength legLengthStrength and no edge factor.
     */
    fun hipWarp(point: Long, pose: BodyWarpRuntimePose, config: BodyShapingConfig): Long {
        // hipWidth 0.1 gives 0.026 and 0.02, which are raised to the floors 0.034 and 0.026.
        val upperRadius = max(pose.hipWidth * 0.26F, 0.034F)
        val lowerRadius = max(pose.hipWidth * 0.2F, 0.026F)
        val hip1 = FaceGeometry.pack(
            pose.hipsRaw[0],
            pose.hipsRaw[1]
        )
        val hip2 = FaceGeometry.pack(
            pose.hipsRaw[2],
            pose.hipsRaw[3]
        )
        val knee1 = FaceGeometry.pack(
            pose.kneesRaw[0],
            pose.kneesRaw[1]
        )
        val knee2 = FaceGeometry.pack(
            pose.kneesRaw[2],
            pose.kneesRaw[3]
        )
        val ankle1 = FaceGeometry.pack(
            pose.anklesRaw[0],
            pose.anklesRaw[1]
        )
        val ankle2 = FaceGeometry.pack(
            pose.anklesRaw[2],
            pose.anklesRaw[3]
        )
        // Upper segments use scale 0.05 and lower segments 0.055. The first hip, knee and ankle
        // are paired with one another, and the second set likewise.
        return LongUtils.add(
            LongUtils.add(
                LongUtils.add(
                    LongUtils.add(
                        FaceGeometry.getZeroPoint(),
                        limbWarp(
                            point,
                            hip1,
                            knee1,
                            config.legLengthStrength,
                            upperRadius,
                            0.05F,
                            pose
                        )
                    ),
                    limbWarp(
                        point,
                        knee1,
                        ankle1,
                        config.legLengthStrength,
                        lowerRadius,
                        0.055F,
                        pose
                    )
                ),
                limbWarp(
                    point,
                    hip2,
                    knee2,
                    config.legLengthStrength,
                    upperRadius,
                    0.05F,
                    pose
                )
            ),
            limbWarp(
                point,
                knee2,
                ankle2,
                config.legLengthStrength,
                lowerRadius,
                0.055F,
                pose
            )
        )
    }

    /**
     * Effect 5. Uses the same joints as hipWarp but pushes points across each segment with
     * armWarp, with strength legSlimStrength.
     */
    fun kneeWarp(point: Long, pose: BodyWarpRuntimePose, config: BodyShapingConfig): Long {
        // hipWidth 0.2 gives radii 0.04 and 0.029, which are above the floors of 0.026 and 0.02.
        val upperRadius = max(pose.hipWidth * 0.2F, 0.026F)
        val lowerRadius = max(pose.hipWidth * 0.145F, 0.02F)
        val hip1 = FaceGeometry.pack(
            pose.hipsRaw[0],
            pose.hipsRaw[1]
        )
        val hip2 = FaceGeometry.pack(
            pose.hipsRaw[2],
            pose.hipsRaw[3]
        )
        val knee1 = FaceGeometry.pack(
            pose.kneesRaw[0],
            pose.kneesRaw[1]
        )
        val knee2 = FaceGeometry.pack(
            pose.kneesRaw[2],
            pose.kneesRaw[3]
        )
        val ankle1 = FaceGeometry.pack(
            pose.anklesRaw[0],
            pose.anklesRaw[1]
        )
        val ankle2 = FaceGeometry.pack(
            pose.anklesRaw[2],
            pose.anklesRaw[3]
        )
        // Scales are 0.26 for upper and 0.24 for lower segments, against 0.15 and 0.14 in
        // armSegmentWarp.
        return LongUtils.add(
            LongUtils.add(
                LongUtils.add(
                    LongUtils.add(
                        FaceGeometry.getZeroPoint(),
                        armWarp(
                            point,
                            hip1,
                            knee1,
                            config.legSlimStrength,
                            upperRadius,
                            0.26F,
                            pose
                        )
                    ),
                    armWarp(
                        point,
                        knee1,
                        ankle1,
                        config.legSlimStrength,
                        lowerRadius,
                        0.24F,
                        pose
                    )
                ),
                armWarp(
                    point,
                    hip2,
                    knee2,
                    config.legSlimStrength,
                    upperRadius,
                    0.26F,
                    pose
                )
            ),
            armWarp(
                point,
                knee2,
                ankle2,
                config.legSlimStrength,
                lowerRadius,
                0.24F,
                pose
            )
        )
    }

    /**
     * Effect 6. Moves points along the body axis near the shoulders and head, using the largest of
     * three weights: a falloff around the face box, an ellipse around the head anchors, and a band
     * along a segment that runs from the shoulder point back against the axis.
     */
    fun waistWarp(point: Long, strength: Float, shoulderMid: Long, hipMid: Long, pose: BodyWarpRuntimePose): Long {
        val anchors = pose.headAnchorsRaw
        val bounds = pose.faceBoundsRaw
        // Needs the second anchor, the shoulder midpoint and the face box in range, and returns
        // the zero point otherwise.
        if (!(abs(strength) < 0.001F) && FaceGeometry.isInRange(FaceGeometry.pack(anchors[2], anchors[3])) && FaceGeometry.isInRange(
                shoulderMid
            ) &&
            FaceGeometry.bothInRange(
                FaceGeometry.pack(
                    bounds[0],
                    bounds[1]
                ), FaceGeometry.pack(bounds[2], bounds[3])
            )
        ) {
            val secondAnchor = FaceGeometry.scaleXBy(
                FaceGeometry.pack(
                    anchors[2],
                    anchors[3]
                ), pose.aspect
            )
            val shoulderPoint = FaceGeometry.scaleXBy(
                shoulderMid,
                pose.aspect
            )
            // The axis runs from the shoulder point to the hip midpoint. When hipMid is out of
            // range, it instead continues the direction from the second anchor through the
            // shoulder point, with length shoulderWidth * 1.35 (0.405 for a width of 0.3).
            val bodyAxis =
                LongUtils.subtract(
                    if (FaceGeometry.isInRange(
                            hipMid
                        )
                    ) FaceGeometry.scaleXBy(
                        hipMid, pose.aspect
                    ) else LongUtils.add(
                        shoulderPoint,
                        LongUtils.multiply(
                            FaceGeometry.normalize(
                                LongUtils.subtract(
                                    shoulderPoint,
                                    secondAnchor
                                )
                            ), pose.shoulderWidth * 1.35F
                        )
                    ),
                    shoulderPoint
                )
            // A very short axis returns zero instead of deriving a direction from it.
            if (FaceGeometry.length(bodyAxis) < 0.02F) {
                return FaceGeometry.getZeroPoint()
            }
            val axisDir = FaceGeometry.adjustPoint(bodyAxis)
            val axisNormal = FaceGeometry.pack(LongUtils.yOf(axisDir), -LongUtils.xOf(axisDir))
            // reach is how far the second anchor lies behind the shoulder point against the axis,
            // with a floor of shoulderWidth * 0.36. With width 0.3 the floor is 0.108, so an
            // anchor 0.15 back gives reach 0.15.
            val reach = max(
                -FaceGeometry.dot(LongUtils.subtract(secondAnchor, shoulderPoint), axisDir),
                pose.shoulderWidth * 0.36F
            )
            // The segment starts reach back from the shoulder point and ends max(0.52 * reach,
            // 0.145 * width) back. For reach 0.15 and width 0.3 that end is 0.078, which beats
            // 0.0435.
            val segmentStart =
                LongUtils.subtract(shoulderPoint, LongUtils.multiply(axisDir, reach))
            val segmentEnd = LongUtils.subtract(
                shoulderPoint,
                LongUtils.multiply(
                    axisDir, max(
                        0.52F * reach,
                        pose.shoulderWidth * 0.145F
                    )
                )
            )
            // along is 0 at segmentStart and 1 one segmentLength further along the axis, where
            // segmentLength has a floor of 0.22 shoulder widths. across is the signed distance
            // from the nearest point on the segment, found by clamping along to 0..1.
            val segmentLength = max(
                FaceGeometry.distance(segmentStart, segmentEnd),
                pose.shoulderWidth * 0.22F
            )
            val along = FaceGeometry.dot(LongUtils.subtract(point, segmentStart), axisDir) / segmentLength
            val across = FaceGeometry.dot(
                LongUtils.subtract(
                    point, FaceGeometry.lerpPoint(
                        segmentStart,
                        segmentEnd,
                        along.coerceIn(0.0F, 1.0F)
                    )
                ), axisNormal
            )
            // halfWidth is max(0.145 * width, 0.02). The across weight fades between 0.7 and 1.58
            // half-widths, and the along weight rises over 0..0.12 and ends over 0.44..0.5, so
            // this band covers roughly the first half of the segment.
            val halfWidth = max(
                pose.shoulderWidth * 0.145F,
                0.02F
            )
            val acrossFalloff = 1.0F - FaceGeometry.smoothstep(
                0.7F * halfWidth,
                halfWidth * 1.58F,
                abs(across)
            )
            val endFade = 1.0F - FaceGeometry.smoothstep(
                0.44F,
                0.5F,
                along
            )
            val alongWeight = FaceGeometry.smoothstep(0.0F, 0.12F, along) * endFade
            val boundsMin = FaceGeometry.scaleXBy(
                FaceGeometry.pack(
                    bounds[0],
                    bounds[1]
                ), pose.aspect
            )
            val boundsMax = FaceGeometry.scaleXBy(
                FaceGeometry.pack(
                    bounds[2],
                    bounds[3]
                ), pose.aspect
            )
            val firstAnchor = FaceGeometry.scaleXBy(
                FaceGeometry.pack(
                    anchors[0],
                    anchors[1]
                ), pose.aspect
            )
            // Box size uses floors of 0.035 and 0.052. anchorDistance is the anchor spacing, with
            // a floor of 42% of the box height.
            val boundsWidth = max(
                LongUtils.xOf(boundsMax) - LongUtils.xOf(boundsMin),
                0.035F
            )
            val boundsHeight =
                max(LongUtils.yOf(boundsMax) - LongUtils.yOf(boundsMin), 0.052F)
            val anchorDistance = max(
                FaceGeometry.length(LongUtils.subtract(secondAnchor, firstAnchor)),
                boundsHeight * 0.42F
            )
            val anchorDir = FaceGeometry.normalize(LongUtils.subtract(secondAnchor, firstAnchor))
            val anchorNormal = FaceGeometry.pack(LongUtils.yOf(anchorDir), -LongUtils.xOf(anchorDir))
            // The ellipse starts 1.18 spacings beyond the first anchor, on the side away from the
            // second anchor, and its center lies 56% of the way from there to the second anchor.
            val ellipseStart = LongUtils.subtract(
                firstAnchor,
                LongUtils.multiply(
                    anchorDir,
                    anchorDistance * 1.18F
                )
            )
            val ellipseCenter = FaceGeometry.lerpPoint(ellipseStart, secondAnchor, 0.56F)
            // Across radius is max(1.18 box widths, 0.44 shoulder widths). Along radius is
            // max(1.12 times the start-to-second-anchor distance, 1.38 box heights).
            val ellipseRadii = FaceGeometry.pack(
                max(
                    boundsWidth * 1.18F,
                    pose.shoulderWidth * 0.44F
                ), max(
                    FaceGeometry.distance(ellipseStart, secondAnchor) * 1.12F,
                    boundsHeight * 1.38F
                )
            )
            // The ellipse distance is measured in the anchor frame: the across component over the
            // x radius and the along component over the y radius.
            val relative = LongUtils.subtract(point, ellipseCenter)
            val ellipseDistance = FaceGeometry.length(
                FaceGeometry.pack(
                    FaceGeometry.dot(relative, anchorNormal) / LongUtils.xOf(ellipseRadii),
                    FaceGeometry.dot(relative, anchorDir) / LongUtils.yOf(ellipseRadii)
                )
            )
            // depth is the axis position relative to the second anchor. depthFade ends the ellipse
            // term between 0.035 and 0.145 shoulder widths past that anchor.
            val depth = FaceGeometry.dot(LongUtils.subtract(point, secondAnchor), axisDir)
            val depthFade = 1.0F - FaceGeometry.smoothstep(
                pose.shoulderWidth * 0.035F,
                pose.shoulderWidth * 0.145F, depth
            )
            // The displacement runs along axisDir, scaled by strength * 0.12 * reach and by the
            // largest of the three weights. The box term fades over max(0.18 width, 0.45 reach,
            // 0.024) outside the face box; for width 0.3 and reach 0.15 that is 0.0675.
            return LongUtils.multiply(
                axisDir, strength * 0.12F * reach * max(
                    max(
                        1.0F - FaceGeometry.smoothstep(
                            0.0F,
                            maxOf(
                                0.18F * pose.shoulderWidth, 0.45F * reach, 0.024F
                            ),
                            max(
                                max(
                                    LongUtils.xOf(boundsMin) - LongUtils.xOf(point), LongUtils.xOf(point) - LongUtils.xOf(boundsMax)
                                ), max(
                                    LongUtils.yOf(boundsMin) - LongUtils.yOf(point), LongUtils.yOf(point) - LongUtils.yOf(boundsMax)
                                )
                            ).coerceAtLeast(0.0F)
                        ),
                        (1.0F - FaceGeometry.smoothstep(
                            1.08F,
                            1.42F,
                            ellipseDistance
                        )) * depthFade
                    ),
                    acrossFalloff * alongWeight * endFade
                )
            )
        }
        return FaceGeometry.getZeroPoint()
    }

    /**
     * Effect 8. Pushes points sideways from a segment that runs from near a target by the second
     * head anchor to the shoulder point, in proportion to their distance from it, with strength
     * neckWidthStrength. neckLengthStrength sets how far the target shifts.
     */
    fun armWarp2(point: Long, shoulderMid: Long, hipMid: Long, pose: BodyWarpRuntimePose, config: BodyShapingConfig): Long {
        val anchors = pose.headAnchorsRaw
        val bounds = pose.faceBoundsRaw
        // Needs both head anchors and the shoulder midpoint in range. The face box only changes
        // the width further down.
        if (!(abs(config.neckWidthStrength) < 0.001F) && FaceGeometry.isInRange(
                FaceGeometry.pack(
                    anchors[2],
                    anchors[3]
                )
            ) &&
            FaceGeometry.isInRange(FaceGeometry.pack(anchors[0], anchors[1])) && FaceGeometry.isInRange(
                shoulderMid
            )
        ) {
            val secondAnchor = FaceGeometry.scaleXBy(
                FaceGeometry.pack(
                    anchors[2],
                    anchors[3]
                ), pose.aspect
            )
            val firstAnchor = FaceGeometry.scaleXBy(
                FaceGeometry.pack(
                    anchors[0],
                    anchors[1]
                ), pose.aspect
            )
            val shoulderPoint = FaceGeometry.scaleXBy(
                shoulderMid,
                pose.aspect
            )
            // Same axis construction as in waistWarp, including the fallback through the shoulder
            // point from the second anchor.
            val bodyAxis =
                LongUtils.subtract(
                    if (FaceGeometry.isInRange(
                            hipMid
                        )
                    ) FaceGeometry.scaleXBy(
                        hipMid, pose.aspect
                    ) else LongUtils.add(
                        shoulderPoint,
                        LongUtils.multiply(
                            FaceGeometry.normalize(
                                LongUtils.subtract(
                                    shoulderPoint,
                                    secondAnchor
                                )
                            ), pose.shoulderWidth * 1.35F
                        )
                    ),
                    shoulderPoint
                )
            val axisLength = FaceGeometry.length(bodyAxis)
            if (axisLength < 0.02F) {
                return FaceGeometry.getZeroPoint()
            }
            val axisDir = FaceGeometry.adjustPoint(bodyAxis)
            // target sits back from the second anchor by neckLengthStrength * 0.13 * axisLength,
            // along a direction blended 18% toward the anchor direction. axisLength 0.5 and
            // strength 1 give 0.065.
            val target = LongUtils.subtract(
                secondAnchor, LongUtils.multiply(
                    FaceGeometry.normalize(
                        FaceGeometry.lerpPoint(
                            axisDir, FaceGeometry.normalize(
                                LongUtils.subtract(
                                    secondAnchor,
                                    firstAnchor
                                )
                            ), 0.18F
                        )
                    ), config.neckLengthStrength * 0.13F * axisLength
                )
            )
            // segmentStart projects the target onto the axis and then steps a further 8% of the
            // axis length back.
            val segmentStart = LongUtils.add(
                shoulderPoint, LongUtils.multiply(
                    axisDir, FaceGeometry.dot(
                        LongUtils.subtract(
                            target,
                            shoulderPoint
                        ), axisDir
                    ) - axisLength * 0.08F
                )
            )
            val segment =
                LongUtils.subtract(LongUtils.add(shoulderPoint, LongUtils.multiply(axisDir, 0.0F)), segmentStart)
            val segmentLength = FaceGeometry.length(segment)
            // A segment under 0.02 returns zero before the division into segmentDir.
            if (segmentLength < 0.02F) {
                return FaceGeometry.getZeroPoint()
            }
            val segmentDir = LongUtils.divide(segment, segmentLength)
            val segmentNormal = FaceGeometry.pack(LongUtils.yOf(segmentDir), -LongUtils.xOf(segmentDir))
            // along is 0 at segmentStart. targetAlong measures the axis position from the target
            // in units of 0.66 axis lengths, with a floor of 0.02.
            val along = FaceGeometry.dot(LongUtils.subtract(point, segmentStart), segmentDir) / segmentLength
            val targetAlong = FaceGeometry.dot(
                LongUtils.subtract(point, target),
                axisDir
            ) / max(0.66F * axisLength, 0.02F)
            // across is the signed distance from the nearest point on the segment, computed with
            // along clamped to 0..1.
            val across = FaceGeometry.dot(
                LongUtils.subtract(
                    point, LongUtils.add(
                        segmentStart, LongUtils.multiply(
                            segmentDir, segmentLength * along.coerceIn(0.0F, 1.0F)
                        )
                    )
                ), segmentNormal
            )
            val acrossAbs = abs(across)
            val boundsWidth: Float
            // The width basis is the scaled face box width with a floor of 0.035, or shoulderWidth
            // * 0.34 when a box corner is out of range.
            if (FaceGeometry.bothInRange(
                    FaceGeometry.pack(
                        bounds[0],
                        bounds[1]
                    ), FaceGeometry.pack(bounds[2], bounds[3])
                )
            ) {
                val boundsMin = FaceGeometry.scaleXBy(
                    FaceGeometry.pack(
                        bounds[0],
                        bounds[1]
                    ), pose.aspect
                )
                boundsWidth = max(
                    LongUtils.xOf(
                        FaceGeometry.scaleXBy(
                            FaceGeometry.pack(
                                bounds[2],
                                bounds[3]
                            ), pose.aspect
                        )
                    ) - LongUtils.xOf(boundsMin),
                    0.035F
                )
            } else {
                boundsWidth = pose.shoulderWidth * 0.34F
            }
            // halfWidth widens along the segment from max(0.23 box widths, 0.122 shoulder widths)
            // to max(0.27 box widths, 0.15 shoulder widths). With a box width of 0.12 and
            // shoulders 0.3 apart, it goes from 0.0366 to 0.045.
            val halfWidth = FaceGeometry.lerp(
                max(
                    0.23F * boundsWidth,
                    pose.shoulderWidth * 0.122F
                ),
                max(
                    boundsWidth * 0.27F,
                    pose.shoulderWidth * 0.15F
                ),
                FaceGeometry.smoothstep(
                    0.02F,
                    0.9F,
                    along.coerceIn(0.0F, 1.0F)
                )
            )
            // alongWeight starts over -0.06..0.08 of both targetAlong and along, and ends over
            // 0.78..1.04 of along.
            val alongWeight = FaceGeometry.smoothstep(-0.06F, 0.08F, targetAlong) * FaceGeometry.smoothstep(
                -0.06F,
                0.08F,
                along
            ) *
                (1.0F - FaceGeometry.smoothstep(0.78F, 1.04F, along))
            // innerFade rises over 0.035..0.14 half-widths from the centerline. outerFade ends
            // over 0.76..1.18 half-widths, and a secondary lobe at 0.42 spans 0.72 to 1.58
            // half-widths; the larger of outerFade and the lobe is used.
            val innerFade = FaceGeometry.smoothstep(
                0.035F * halfWidth,
                0.14F * halfWidth, acrossAbs
            )
            val outerFade = 1.0F - FaceGeometry.smoothstep(
                0.76F * halfWidth,
                1.18F * halfWidth, acrossAbs
            )
            val edge = halfWidth * 1.0F
            val profile = innerFade * maxOf(
                outerFade,
                FaceGeometry.smoothstep(0.72F * halfWidth, edge, acrossAbs) * (1.0F - FaceGeometry.smoothstep(
                    edge,
                    halfWidth * 1.58F,
                    acrossAbs
                )) * 0.42F
            )
            // Multiplying by the signed across makes the shift grow with distance from the
            // centerline and point in opposite directions on the two sides, so the region narrows
            // or widens according to the sign of neckWidthStrength.
            return LongUtils.multiply(
                segmentNormal,
                across * (config.neckWidthStrength * 0.2F * alongWeight * profile)
            )
        }
        return FaceGeometry.getZeroPoint()
    }

    /**
     * Shared sideways push used by the arm and knee effects, taking unscaled start and end
     * landmarks. Points on either side of the segment move along its normal in opposite
     * directions, by an amount shaped by bands rather than proportional to distance.
     */
    fun armWarp(
        point: Long,
        start: Long,
        end: Long,
        strength: Float,
        radius: Float,
        scale: Float,
        pose: BodyWarpRuntimePose
    ): Long {
        if (!(abs(strength) < 0.001F) && FaceGeometry.bothInRange(start, end)) {
            val startScaled = FaceGeometry.scaleXBy(
                start,
                pose.aspect
            )
            val segment = LongUtils.subtract(
                FaceGeometry.scaleXBy(
                    end, pose.aspect
                ), startScaled
            )
            val segmentLength = FaceGeometry.length(segment)
            // A segment under 0.02 returns zero before its length is used as a divisor.
            if (segmentLength < 0.02F) {
                return FaceGeometry.getZeroPoint()
            }
            val segmentDir = LongUtils.divide(segment, segmentLength)
            val segmentNormal = FaceGeometry.pack(LongUtils.yOf(segmentDir), -LongUtils.xOf(segmentDir))
            // along is 0 at start and 1 at end. across is measured from the nearest point on the
            // segment, with along clamped to 0..1, so points beyond the ends are measured from the
            // end points.
            val along = FaceGeometry.dot(LongUtils.subtract(point, startScaled), segmentDir) / segmentLength
            val across = FaceGeometry.dot(
                LongUtils.subtract(
                    point, LongUtils.add(
                        startScaled, LongUtils.multiply(
                            segmentDir, segmentLength * along.coerceIn(0.0F, 1.0F)
                        )
                    )
                ), segmentNormal
            )
            val acrossAbs = abs(across)
            // weight is strength * scale * radius times a window on along (rising over -0.1..0.12,
            // ending over 0.88..1.1) and a ring on |across| (rising over 0.16r..0.72r, ending over
            // 1.16r..2.08r). For radius 0.03 the ring spans 0.0048 to 0.0624.
            val weight = strength * scale * radius * (FaceGeometry.smoothstep(
                -0.1F,
                0.12F,
                along
            ) * (1.0F - FaceGeometry.smoothstep(
                0.88F,
                1.1F,
                along
            ))) * FaceGeometry.smoothstep(
                0.16F * radius,
                0.72F * radius, acrossAbs
            ) *
                (1.0F - FaceGeometry.smoothstep(1.16F * radius, 2.08F * radius, acrossAbs))
            // sign(across) sends the two sides of the segment in opposite directions along the
            // normal.
            return LongUtils.multiply(segmentNormal, FaceGeometry.sign(across) * weight)
        }
        return FaceGeometry.getZeroPoint()
    }

    /**
     * Shared lengthwise shift used by hipWarp. Points move against the segment direction by an
     * amount that grows with along and with the segment's length.
     */
    fun limbWarp(
        point: Long,
        start: Long,
        end: Long,
        strength: Float,
        radius: Float,
        scale: Float,
        pose: BodyWarpRuntimePose
    ): Long {
        if (!(abs(strength) < 0.001F) && FaceGeometry.bothInRange(start, end)) {
            val startScaled = FaceGeometry.scaleXBy(
                start,
                pose.aspect
            )
            val segment = LongUtils.subtract(
                FaceGeometry.scaleXBy(
                    end, pose.aspect
                ), startScaled
            )
            val segmentLength = FaceGeometry.length(segment)
            // The minimum segment length here is 0.03, against 0.02 in armWarp.
            if (segmentLength < 0.03F) {
                return FaceGeometry.getZeroPoint()
            }
            val segmentDir = LongUtils.divide(segment, segmentLength)
            val segmentNormal = FaceGeometry.pack(LongUtils.yOf(segmentDir), -LongUtils.xOf(segmentDir))
            val along = FaceGeometry.dot(LongUtils.subtract(point, startScaled), segmentDir) / segmentLength
            // acrossFade ends the effect between 0.8 and 1.9 radii from the nearest point on the
            // segment.
            val acrossFade = 1.0F - FaceGeometry.smoothstep(
                0.8F * radius,
                1.9F * radius,
                abs(
                    FaceGeometry.dot(
                        LongUtils.subtract(
                            point, LongUtils.add(
                                startScaled, LongUtils.multiply(
                                    segmentDir, along.coerceIn(0.0F, 1.0F) * segmentLength
                                )
                            )
                        ), segmentNormal
                    )
                )
            )
            // The magnitude is strength * scale * segmentLength times a window on along (rising
            // over -0.05..0.16, ending over 1.02..1.2) and a ramp over 0.08..1. Strength 1, scale
            // 0.05 and length 0.2 give a factor of 0.01. For positive strength the minus sign
            // points the shift from end toward start.
            return LongUtils.multiply(
                segmentDir,
                -(strength * scale * segmentLength * (FaceGeometry.smoothstep(
                    -0.05F,
                    0.16F,
                    along
                ) * (1.0F - FaceGeometry.smoothstep(
                    1.02F,
                    1.2F,
                    along
                ))) * FaceGeometry.smoothstep(0.08F, 1.0F, along) * acrossFade)
            )
        }
        return FaceGeometry.getZeroPoint()
    }

    /**
     * Effect 7. Shifts points along bodyAxis in two lobes beside the shoulder midpoint. The
     * landmarks are used without scaleXBy.
     */
    fun swanNeckWarp(
        point: Long,
        strength: Float,
        leftShoulder: Long,
        rightShoulder: Long,
        bodyAxis: Long,
        torsoLength: Float
    ): Long {
        if (abs(strength) < 0.001F) {
            return FaceGeometry.getZeroPoint()
        }
        // across is the position along the shoulder line from the midpoint, and vertical is the
        // position along bodyAxis. ratio expresses across in shoulder widths, where the width has
        // a floor of 0.02.
        val mid = LongUtils.multiply(LongUtils.add(leftShoulder, rightShoulder), 0.5F)
        val shoulderDir = FaceGeometry.normalize(LongUtils.subtract(rightShoulder, leftShoulder))
        val shoulderWidth = max(FaceGeometry.distance(leftShoulder, rightShoulder), 0.02F)
        val across = FaceGeometry.dot(LongUtils.subtract(point, mid), shoulderDir)
        val vertical = FaceGeometry.dot(LongUtils.subtract(point, mid), bodyAxis)
        val ratio = abs(across) / shoulderWidth
        // The first lobe spans ratio 0.04..0.56 and vertical -0.14..0.135 torso lengths. The
        // second spans ratio 0.14..0.72 and vertical 0..0.145 torso lengths, at weight 0.58. A
        // point 0.06 from the middle of shoulders 0.3 apart has ratio 0.2, which lies inside both
        // lobes.
        val band = FaceGeometry.smoothstep(0.04F, 0.12F, ratio) *
                (1.0F - FaceGeometry.smoothstep(0.3F, 0.56F, ratio))
        val verticalBand = FaceGeometry.smoothstep(
            -torsoLength * 0.14F,
            0.01F * torsoLength, vertical
        ) *
                (1.0F - FaceGeometry.smoothstep(
                    0.095F * torsoLength,
                    0.135F * torsoLength,
                    vertical
                ))
        // fade, over ratio 0.08..0.22, multiplies whichever lobe is larger.
        val fade = FaceGeometry.smoothstep(0.08F, 0.22F, ratio)
        // For positive strength the result runs against bodyAxis, scaled by 0.022 * torsoLength.
        return LongUtils.multiply(
            bodyAxis,
            -strength * 0.022F * torsoLength * (maxOf(
                band * verticalBand,
                FaceGeometry.smoothstep(0.14F, 0.28F, ratio) *
                        (1.0F - FaceGeometry.smoothstep(
                            0.5F,
                            0.72F,
                            ratio
                        )) *
                        FaceGeometry.smoothstep(
                            0.0F * torsoLength,
                            0.045F * torsoLength,
                            vertical
                        ) *
                        (1.0F - FaceGeometry.smoothstep(
                            0.105F * torsoLength,
                            0.145F * torsoLength,
                            vertical
                        )) * 0.58F
            ) * fade)
        )
    }

    /**
     * Effect 9. Moves each shoulder region along the shoulder line, the two sides in opposite
     * directions. Each side uses a cap ellipse at the lifted shoulder, a band along the upper arm
     * and a side band, whichever is largest.
     */
    fun headWarp(
        point: Long,
        strength: Float,
        leftShoulder: Long,
        rightShoulder: Long,
        bodyAxis: Long,
        torsoLength: Float,
        pose: BodyWarpRuntimePose
    ): Long {
        if (abs(strength) < 0.001F) {
            return FaceGeometry.getZeroPoint()
        }
        val mid = LongUtils.multiply(LongUtils.add(leftShoulder, rightShoulder), 0.5F)
        // The horizontal blend weight is 0.72 times 1 - smoothstep(0.035, 0.16) of the slope |dy|
        // / max(|dx|, 0.001). A span of (0.3, 0.015) has slope 0.05, near the start of that ramp.
        val shoulderSpan = LongUtils.subtract(rightShoulder, leftShoulder)
        // Shoulder direction, pulled towards the horizontal when the shoulders are nearly level.
        val shoulderDir = FaceGeometry.normalize(
            FaceGeometry.lerpPoint(
                shoulderSpan, FaceGeometry.pack(
                    FaceGeometry.sign(
                        LongUtils.xOf(shoulderSpan)
                    ) * FaceGeometry.length(shoulderSpan), 0.0F
                ), (1.0F - FaceGeometry.smoothstep(
                    0.035F,
                    0.16F,
                    abs(LongUtils.yOf(shoulderSpan)) / max(abs(LongUtils.xOf(shoulderSpan)), 0.001F)
                )) * 0.72F
            )
        )
        val shoulderWidth = max(FaceGeometry.distance(leftShoulder, rightShoulder), 0.02F)
        // The midpoint and both shoulders move back along bodyAxis by 5% of the torso length
        // before anything is measured from them.
        val lift = LongUtils.multiply(bodyAxis, torsoLength * 0.05F)
        val liftedMid = LongUtils.subtract(mid, lift)
        val liftedLeft = LongUtils.subtract(leftShoulder, lift)
        val liftedRight = LongUtils.subtract(rightShoulder, lift)
        // Sizes with floors: shoulders 0.3 apart and a torso of 0.5 give a cap of 0.102 by 0.08
        // and an arm width of 0.0705.
        val capWidth = max(shoulderWidth * 0.34F, 0.038F)
        val capHeight = max(torsoLength * 0.16F, 0.032F)
        val armWidth = max(0.235F * shoulderWidth, 0.03F)
        val across = FaceGeometry.dot(
            LongUtils.subtract(point, liftedMid),
            shoulderDir
        )
        val vertical = FaceGeometry.dot(
            LongUtils.subtract(point, liftedMid),
            bodyAxis
        )
        // sideBand covers |across| from 0.16 to 1.12 shoulder widths. verticalBand covers -0.28 to
        // 0.34 torso lengths along bodyAxis.
        val sideBand = FaceGeometry.smoothstep(
            shoulderWidth * 0.16F,
            0.44F * shoulderWidth, abs(across)
        ) *
                (1.0F - FaceGeometry.smoothstep(
                    0.7F * shoulderWidth,
                    1.12F * shoulderWidth,
                    abs(across)
                ))
        val negTorso = -torsoLength
        val verticalBand = FaceGeometry.smoothstep(0.28F * negTorso, negTorso * 0.02F, vertical) *
                (1.0F - FaceGeometry.smoothstep(0.1F * torsoLength, torsoLength * 0.34F, vertical))
        // step(0, across) splits the side band between the two sides; leftWeight and rightWeight
        // always sum to sideBand * verticalBand.
        val leftWeight = (1.0F - FaceGeometry.step(0.0F, across)) * sideBand * verticalBand
        val rightWeight = FaceGeometry.step(0.0F, across) * sideBand * verticalBand
        val leftOffset =
            LongUtils.subtract(point, liftedLeft)
        // Cap ellipse around the lifted shoulder: the component along shoulderDir over capWidth
        // and the component along bodyAxis over capHeight, fading over 0.64..1.36.
        val leftCap =
            1.0F - FaceGeometry.smoothstep(
                0.64F,
                1.36F,
                FaceGeometry.length(
                    FaceGeometry.pack(
                        FaceGeometry.dot(
                            leftOffset,
                            shoulderDir
                        ) / capWidth, FaceGeometry.dot(leftOffset, bodyAxis) / capHeight
                    )
                )
            )
        val leftArm: Long
        // The upper arm vector runs from the shoulder argument to the scaled elbow when the raw
        // shoulder and elbow are in range; otherwise it is 0.36 torso lengths along bodyAxis. Its
        // reach has a floor of 0.2 torso lengths.
        if (FaceGeometry.bothInRange(
                FaceGeometry.pack(pose.shouldersRaw[0], pose.shouldersRaw[1]),
                FaceGeometry.pack(pose.elbowsRaw[0], pose.elbowsRaw[1])
            )
        ) {
            leftArm = LongUtils.subtract(
                FaceGeometry.scaleXBy(
                    FaceGeometry.pack(
                        pose.elbowsRaw[0],
                        pose.elbowsRaw[1]
                    ), pose.aspect
                ), leftShoulder
            )
        } else {
            leftArm = LongUtils.multiply(bodyAxis, torsoLength * 0.36F)
        }
        val leftArmLength = FaceGeometry.length(leftArm)
        val minArmLength = 0.2F * torsoLength
        val leftArmReach = max(leftArmLength, minArmLength)
        val leftArmDir = FaceGeometry.normalize(leftArm)
        val leftArmNormal = FaceGeometry.pack(LongUtils.yOf(leftArmDir), -LongUtils.xOf(leftArmDir))
        // along is measured from the lifted shoulder in reach units, with a window rising over
        // -0.16..0.05 and ending over 0.5..0.98. The across weight fades between 0.96 and 2.25 arm
        // widths.
        val leftAlong = FaceGeometry.dot(leftOffset, leftArmDir) / leftArmReach
        val leftAcross = abs(FaceGeometry.dot(leftOffset, leftArmNormal))
        val leftAlongWeight = FaceGeometry.smoothstep(
            -0.16F,
            0.05F,
            leftAlong
        ) * (1.0F - FaceGeometry.smoothstep(0.5F, 0.98F, leftAlong))
        val armInner = 0.96F * armWidth
        val armOuter = 2.25F * armWidth
        // Each side takes the largest of the cap, the arm band at 0.66 and the side band at 0.52.
        val leftTotal = max(
            max(
                leftCap,
                leftAlongWeight * (1.0F - FaceGeometry.smoothstep(
                    armInner,
                    armOuter,
                    leftAcross
                )) * 0.66F
            ), leftWeight * 0.52F
        )
        val rightOffset =
            LongUtils.subtract(point, liftedRight)
        val rightCap =
            1.0F - FaceGeometry.smoothstep(
                0.64F,
                1.36F,
                FaceGeometry.length(
                    FaceGeometry.pack(
                        FaceGeometry.dot(
                            rightOffset,
                            shoulderDir
                        ) / capWidth, FaceGeometry.dot(rightOffset, bodyAxis) / capHeight
                    )
                )
            )
        val rightArm: Long
        // Mirror of the left side, using the second raw shoulder and elbow.
        if (FaceGeometry.bothInRange(
                FaceGeometry.pack(pose.shouldersRaw[2], pose.shouldersRaw[3]),
                FaceGeometry.pack(pose.elbowsRaw[2], pose.elbowsRaw[3])
            )
        ) {
            rightArm =
                LongUtils.subtract(
                    FaceGeometry.scaleXBy(
                        FaceGeometry.pack(
                            pose.elbowsRaw[2],
                            pose.elbowsRaw[3]
                        ), pose.aspect
                    ), rightShoulder
                )
        } else {
            rightArm = LongUtils.multiply(bodyAxis, torsoLength * 0.36F)
        }
        val rightArmReach = max(FaceGeometry.length(rightArm), minArmLength)
        val rightArmDir = FaceGeometry.normalize(rightArm)
        val rightArmNormal = FaceGeometry.pack(LongUtils.yOf(rightArmDir), -LongUtils.xOf(rightArmDir))
        val rightAlong =
            FaceGeometry.dot(
                rightOffset,
                rightArmDir
            ) / rightArmReach
        val rightAcross =
            abs(
                FaceGeometry.dot(
                    rightOffset,
                    rightArmNormal
                )
            )
        val rightTotal = max(
            max(
                rightCap,
                FaceGeometry.smoothstep(
                    -0.16F,
                    0.05F,
                    rightAlong
                ) *
                        (1.0F - FaceGeometry.smoothstep(
                            0.5F,
                            0.98F,
                            rightAlong
                        )) *
                        (1.0F - FaceGeometry.smoothstep(
                            armInner,
                            armOuter,
                            rightAcross
                        )) * 0.66F
            ),
            rightWeight * 0.52F
        )
        // The left side moves along +shoulderDir and the right side along -shoulderDir, with the
        // same scale strength * 0.064 * shoulderWidth; width 0.3 and strength 1 give 0.0192.
        return LongUtils.add(
            LongUtils.multiply(shoulderDir, strength * 0.064F * shoulderWidth * leftTotal),
            LongUtils.multiply(shoulderDir, -strength * 0.064F * shoulderWidth * rightTotal)
        )
    }

    /**
     * Effect 0. Scales points radially about a center placed between the face box middle and the
     * head anchors, with strength smallHeadStrength.
     */
    fun shoulderWarp(point: Long, pose: BodyWarpRuntimePose, config: BodyShapingConfig): Long {
        val anchors = pose.headAnchorsRaw
        val bounds = pose.faceBoundsRaw
        if (!(abs(config.smallHeadStrength) < 0.001F) && FaceGeometry.isInRange(
                FaceGeometry.pack(
                    anchors[0],
                    anchors[1]
                )
            ) &&
            FaceGeometry.isInRange(FaceGeometry.pack(anchors[2], anchors[3])) && FaceGeometry.bothInRange(
                FaceGeometry.pack(
                    bounds[0],
                    bounds[1]
                ), FaceGeometry.pack(bounds[2], bounds[3])
            )
        ) {
            val boundsMin = FaceGeometry.scaleXBy(
                FaceGeometry.pack(
                    bounds[0],
                    bounds[1]
                ), pose.aspect
            )
            val boundsMax =
                FaceGeometry.scaleXBy(
                    FaceGeometry.pack(
                        bounds[2],
                        bounds[3]
                    ), pose.aspect
                )
            val anchorA =
                FaceGeometry.scaleXBy(
                    FaceGeometry.pack(
                        anchors[0],
                        anchors[1]
                    ), pose.aspect
                )
            val anchorB =
                FaceGeometry.scaleXBy(
                    FaceGeometry.pack(
                        anchors[2],
                        anchors[3]
                    ), pose.aspect
                )
            // center lies 48% of the way from the box center to the point 35% of the way from
            // anchorA to anchorB.
            val center = FaceGeometry.lerpPoint(
                LongUtils.multiply(
                    LongUtils.add(boundsMin, boundsMax), 0.5F
                ),
                FaceGeometry.lerpPoint(anchorA, anchorB, 0.35F), 0.48F
            )
            val boundsSize = LongUtils.subtract(boundsMax, boundsMin)
            // Radii are 0.48 of the box width and 0.42 of the box height, with floors of 0.025 and
            // 0.036. A 0.2 by 0.25 box gives 0.096 and 0.105.
            val radii = FaceGeometry.maxPoint(
                FaceGeometry.pack(
                    LongUtils.xOf(boundsSize) * 0.48F,
                    LongUtils.yOf(boundsSize) * 0.42F
                ), FaceGeometry.pack(
                    0.025F,
                    0.036F
                )
            )
            val local = FaceGeometry.pack(
                (LongUtils.xOf(point) - LongUtils.xOf(
                    center
                )) / LongUtils.xOf(radii),
                (LongUtils.yOf(point) - LongUtils.yOf(center)) / LongUtils.yOf(radii)
            )
            // yScale takes 0.98 or 0.46 depending on step(0, local y), so the ellipse reaches
            // different distances on the two sides of the center in y.
            val yScale = FaceGeometry.lerp(
                0.98F,
                0.46F, 1.0F - FaceGeometry.step(0.0F, LongUtils.yOf(local))
            )
            // outer fades across 0.98..1.9. verticalFade ends far out on the negative y side
            // (1.34..3.68) and close in on the positive side (1.1..1.42).
            val outer = 1.0F - FaceGeometry.smoothstep(
                0.98F,
                1.9F,
                FaceGeometry.length(
                    FaceGeometry.pack(
                        LongUtils.xOf(local) * 0.96F, yScale * LongUtils.yOf(local)
                    )
                )
            )
            val verticalFade = (1.0F - FaceGeometry.smoothstep(
                1.34F,
                3.68F,
                -LongUtils.yOf(local)
            )) * (1.0F - FaceGeometry.smoothstep(
                1.1F,
                1.42F,
                LongUtils.yOf(local)
            ))
            // A smaller ellipse 30% of the way between the anchors, with 0.52 and 0.46 of the
            // radii and floors of 0.02, lowers the weight by 0.42 where its smoothstep is 0.
            val innerCenter =
                FaceGeometry.lerpPoint(anchorA, anchorB, 0.3F)
            val innerRadii = FaceGeometry.maxPoint(
                FaceGeometry.pack(
                    LongUtils.xOf(radii) * 0.52F, LongUtils.yOf(radii) * 0.46F
                ), FaceGeometry.pack(0.02F, 0.02F)
            )
            val weight = outer * verticalFade * (1.0F - (1.0F - FaceGeometry.smoothstep(
                0.34F,
                0.82F,
                FaceGeometry.length(
                    FaceGeometry.pack(
                        (LongUtils.xOf(point) - LongUtils.xOf(innerCenter)) / LongUtils.xOf(
                            innerRadii
                        ),
                        (LongUtils.yOf(point) - LongUtils.yOf(innerCenter)) / LongUtils.yOf(
                            innerRadii
                        )
                    )
                )
            )) * 0.42F)
            // The displacement is the offset from center times smallHeadStrength * 0.12 * weight,
            // so points spread from or gather toward the center depending on the sign of the
            // strength.
            return LongUtils.multiply(
                LongUtils.subtract(point, center),
                config.smallHeadStrength * 0.12F * weight
            )
        }
        return FaceGeometry.getZeroPoint()
    }

    /**
     * Effect 2. Pushes points across the torso axis, the two sides in opposite directions, shaped
     * by a Gaussian along the torso and by bands across it.
     */
    fun legSlimWarp(
            point: Long,
            leftShoulder: Long,
            rightShoulder: Long,
            leftHip: Long,
            rightHip: Long,
            pose: BodyWarpRuntimePose,
            config: BodyShapingConfig
    ): Long {
        if (!(abs(config.waistStrength) < 0.001F) && FaceGeometry.bothInRange(
                leftShoulder,
                rightShoulder
            ) && FaceGeometry.bothInRange(leftHip, rightHip)
        ) {
            val shoulderA = FaceGeometry.scaleXBy(
                leftShoulder,
                pose.aspect
            )
            val shoulderB =
                FaceGeometry.scaleXBy(
                    rightShoulder,
                    pose.aspect
                )
            val hipA =
                FaceGeometry.scaleXBy(
                    leftHip,
                    pose.aspect
                )
            val hipB =
                FaceGeometry.scaleXBy(
                    rightHip,
                    pose.aspect
                )
            val shoulderMid =
                LongUtils.multiply(
                    LongUtils.add(shoulderA, shoulderB),
                    0.5F
                )
            val torsoAxis =
                LongUtils.subtract(
                    LongUtils.multiply(
                        LongUtils.add(hipA, hipB),
                        0.5F
                    ), shoulderMid
                )
            val torsoLength = FaceGeometry.length(torsoAxis)
            if (torsoLength < 0.02F) {
                return FaceGeometry.getZeroPoint()
            }
            // A torso shorter than 0.02 has already returned zero, so this division is never by a
            // near-zero length.
            val axisDir = LongUtils.divide(torsoAxis, torsoLength)
            val axisNormal = FaceGeometry.pack(
                LongUtils.yOf(
                    axisDir
                ), -LongUtils.xOf(axisDir)
            )
            // along is 0 at the mid-shoulder and 1 at the mid-hip. band opens over 0.22..0.38 and
            // closes over 1.02..1.16.
            val along = FaceGeometry.dot(
                LongUtils.subtract(point, shoulderMid),
                axisDir
            ) / torsoLength
            val band = FaceGeometry.smoothstep(
                            0.22F,
                            0.38F,
                            along
            ) *
                (1.0F - FaceGeometry.smoothstep(
                    1.02F,
                    1.16F,
                    along
                ))
            // gaussian centers the profile at waistCenter with width waistHeight, both in torso
            // lengths; waistCenter 0.6 puts the center 60% of the way from the mid-shoulder to the
            // mid-hip.
            val profile = FaceGeometry.gaussian(
                along,
                config.waistCenter, config.waistHeight
            ) * band
            // across is the signed distance from the unclamped axis line, so points past either
            // end of the torso are still measured from that line.
            val across = FaceGeometry.dot(
                LongUtils.subtract(
                    point, LongUtils.add(
                        shoulderMid,
                        LongUtils.multiply(
                            axisDir, along * torsoLength
                        )
                    )
                ), axisNormal
            )
            val acrossAbs =
                abs(
                    across
                )
            // The same width as in pinchWarp. innerFade rises over 0.2..0.76 widths and outerFade
            // ends over 1.38..2.1 widths; bodyWidth 0.1 gives 0.02..0.076 and 0.138..0.21.
            val bodyWidth = max(
                FaceGeometry.lerp(
                    FaceGeometry.distance(
                        shoulderA, shoulderB
                    ) * 0.34F, FaceGeometry.distance(hipA, hipB) * 0.52F, 0.65F
                ), 0.02F
            )
            val innerFade =
                FaceGeometry.smoothstep(
                    0.2F * bodyWidth,
                    0.76F * bodyWidth,
                    acrossAbs
                )
            val outerFade = 1.0F - FaceGeometry.smoothstep(
                1.38F * bodyWidth,
                2.1F * bodyWidth,
                acrossAbs
            )
            // amount grows with waistMaxDisplacement and bodyWidth, so wider bodies move further
            // for the same strength. sign(across) then sends the two sides in opposite directions
            // along axisNormal.
            val amount =
                config.waistStrength * config.waistMaxDisplacement * bodyWidth * profile * innerFade *
                    outerFade
            return LongUtils.multiply(axisNormal, FaceGeometry.sign(across) * amount)
        }
        return FaceGeometry.getZeroPoint()
    }
}
