/*
 * Drives snap guides shown while a transformable rect is dragged, zoomed or rotated against a
 * reference rect. Gesture callbacks arrive through onTranslate, onZoom and onRotate. Translation
 * is first clamped so the rect's center stays in a size-dependent range and is then offered to the
 * vertical and horizontal line groups for snapping, while rotation is offered to the angle group.
 * The groups receive this manager and can build a candidate transform in the shared scratch object
 * via fillScratch*, which is rebuilt only after invalidateCache, and runWithMatrixSaved swaps that
 * candidate into the target temporarily. Guides are drawn only while active and after the target's
 * matrix has changed since activation.
 */
package com.telsatec.oneclickcutout.render.auxiliary

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import androidx.core.graphics.withTranslation
import unnamed.AngleAuxiliaryLine
import unnamed.AuxiliaryLine
import unnamed.ClippedLayer
import unnamed.ConditionalLineOverlay
import unnamed.GroupElement
import unnamed.ImageTransform2
import unnamed.Invalidatable
import unnamed.MultiTouchGestureHandler
import unnamed.PaintHelper
import unnamed.ScrollbarAuxiliaryLine
import unnamed.TransformableRect

/**
 * Delegating Density to the supplied density lets the dp.toPx() calls in the field initializers
 * below convert with it.
 */
class AuxiliaryLineManager(
    private val target: TransformableRect,
    val mapper: ClippedLayer,
    val referenceRect: RectF,
    density: Density,
    val drawView: Invalidatable,
) : Density by density, MultiTouchGestureHandler.TransformListener {

    private var active = false
    /**
     * Matrix version captured when the manager becomes active; draw compares against it so guides
     * appear only once the target has actually moved.
     */
    private var lastStamp = target.matrixVersion

    /**
     * Single dashed stroke paint (1dp wide, 4dp dash and 4dp gap) shared by every group; draw
     * recolors it between the shadow pass and the foreground pass.
     */
    private val paint = PaintHelper.newPaint().apply {
        style = Paint.Style.STROKE
        strokeWidth = 1.dp.toPx()
        pathEffect =
            DashPathEffect(floatArrayOf(4.dp.toPx(), 4.dp.toPx()), 0f)
    }
    private val inactiveColor = Color.WHITE
    private val activeColor = Color.parseColor("#FF3D73FF")
    private val offsetX = 1.dp.toPx()
    private val offsetY = 1.dp.toPx()

    val angles = listOf(
        0f,
        45f,
        90f,
        135f,
        180f,
        225f,
        270f,
        315f
    )

    /**
     * One AngleAuxiliaryLine per entry of angles, collected as the base AuxiliaryLine type so the
     * group holds a mutable list of that type.
     */
    private val anglesList = angles.map {
        AngleAuxiliaryLine { it }
    }.toMutableList<AuxiliaryLine>()
    private val angleGroup = GroupElement(anglesList)

    private var dirty = true

    /**
     * Each overlay pairs an active-rect edge with the matching reference edge through lambdas, so
     * every read reflects the current matrix and mapper. The center line also gets
     * hasInactiveHorizontal, which is true unless both top and bottom report snapped.
     */
    private val topLine = ConditionalLineOverlay({ getActiveTop() }, { getReferenceTop() }, offset = 0f)
    private val centerLine = ConditionalLineOverlay(
        { getActiveCenterY() },
        { getReferenceCenterY() },
        { hasInactiveHorizontal() },
        0f)
    private val bottomLine = ConditionalLineOverlay({ getActiveBottom() }, { getReferenceBottom() }, offset = 0f)
    private val horizontalGroup =
        GroupElement(mutableListOf(topLine, centerLine, bottomLine))

    /**
     * Vertical counterpart of the horizontal lines: left, center X and right edges, with the
     * center line also given hasInactiveVertical.
     */
    private val leftLine = ScrollbarAuxiliaryLine({ getActiveLeft() }, { getReferenceLeft() }, offset = 0f)
    private val centerXLine = ScrollbarAuxiliaryLine(
        { getActiveCenterX() },
        { getReferenceCenterX() },
        { hasInactiveVertical() },
        0f)
    private val rightLine = ScrollbarAuxiliaryLine({ getActiveRight() }, { getReferenceRight() }, offset = 0f)
    private val verticalGroup =
        GroupElement(mutableListOf(leftLine, centerXLine, rightLine))

    /**
     * Both edge groups start disabled; only updateVisibility or showAll enable them, while the
     * angle group keeps whatever default it has.
     */
    init {
        horizontalGroup.isEnabled = false
        verticalGroup.isEnabled = false
    }

    /**
     * Lower and upper bounds handed to scaleClampedAt on every zoom step.
     */
    private val minStep = 0.1f
    private val maxStep = 20f

    companion object {
        const val SNAP_THRESHOLD_DP = 6f
        const val SNAP_MARGIN_DP = 3f
        const val SCALE_EPSILON = 1.01f
    }

    /**
     * Marks the scratch as stale so the next fillScratch* call rebuilds it from the target's
     * current matrix.
     */
    private inline fun invalidateCache() {
        fresh = true
    }

    fun getScratch(): ImageTransform2 = scratch
    fun getMatrix(): Matrix = matrix

    /**
     * Candidate transform written by fillScratch* and swapped into the target by
     * runWithMatrixSaved.
     */
    private val scratch = ImageTransform2()
    fun getTarget(): TransformableRect = target
    /**
     * Holds the target's real matrix while runWithMatrixSaved has the scratch matrix installed.
     */
    private val matrix = Matrix()

    /**
     * When false, every fillScratch* call returns scratch unchanged, so repeated calls between
     * invalidations reuse the first result whatever arguments they pass.
     */
    private var fresh = true

    private inline fun observeIfEnabled(block: (GroupElement) -> Unit) {

    }

    fun getHorizontalGroup(): GroupElement = horizontalGroup

    fun getAngleGroup(): GroupElement = angleGroup

    /**
     * Each accessor recomputes its rect on every call, so the line lambdas never see a cached
     * position.
     */
    private inline fun getActiveRect(): RectF = target.getMappedRect2()
    private inline fun getMappedReference(): RectF = mapper.mapRectToBounds(referenceRect)
    private inline fun getActiveTop(): Float = getActiveRect().top
    private inline fun getReferenceTop(): Float = getMappedReference().top
    private inline fun getActiveBottom(): Float = getActiveRect().bottom
    private inline fun getReferenceBottom(): Float = getMappedReference().bottom
    private inline fun getActiveCenterY(): Float = getActiveRect().centerY()
    private inline fun getReferenceCenterY(): Float = getMappedReference().centerY()

    private inline fun getActiveCenterX(): Float = getActiveRect().centerX()
    private inline fun getReferenceCenterX(): Float = getMappedReference().centerX()
    private inline fun getActiveLeft(): Float = getActiveRect().left
    private inline fun getReferenceLeft(): Float = getMappedReference().left
    private inline fun getActiveRight(): Float = getActiveRect().right
    private inline fun getReferenceRight(): Float = getMappedReference().right
    private inline fun hasInactiveHorizontal(): Boolean =
        !topLine.isSnapped() || !bottomLine.isSnapped()

    private inline fun hasInactiveVertical(): Boolean =
        !leftLine.isSnapped() || !rightLine.isSnapped()

    fun getVerticalGroup(): GroupElement {
        return verticalGroup
    }

    fun isActive() = active

    fun resetAll() {
        // Haptics are switched off for the whole reset sequence and set back to true at the end,
        // whatever they were before.
        OffsetAnimator.hapticsEnabled = false
        getTarget().resetMatrix()
        horizontalGroup.resetLine()
        verticalGroup.resetLine()
        angleGroup.resetLine()
        setActive(false)
        refreshGroups()
        OffsetAnimator.hapticsEnabled = true
    }

    fun setActive(value: Boolean) {
        // The stamp is taken only on the false-to-true transition, so repeated setActive(true)
        // calls do not move the baseline.
        if (!active && value) lastStamp = target.matrixVersion
        active = value
    }

    fun updateVisibility(
        showFrames: Boolean = true,
        showBorders: Boolean = true,
        toggle: () -> Unit,
    ) {
        angleGroup.isEnabled = showFrames
        // Edge guides stay off whenever the mapper is a placeholder, even when showBorders is
        // true.
        horizontalGroup.isEnabled = showBorders && !mapper.isPlaceholder
        verticalGroup.isEnabled = showBorders && !mapper.isPlaceholder
        // toggle runs after the flags are set and before the groups are prepared and the view is
        // invalidated.
        toggle()
        refreshGroups()
        drawView.invalidate()
    }

    fun showAll() {
        horizontalGroup.isEnabled = true
        verticalGroup.isEnabled = true
    }

    fun refreshGroups() {
        dirty = true
        horizontalGroup.prepare(this)
        verticalGroup.prepare(this)
        angleGroup.prepare(this)
    }

    override fun onTranslate(dx: Float, dy: Float) {
        // Clamping and snapping are measured from the target's current mapped center, before this
        // delta is applied.
        val cx = getTarget().mappedCenterX
        val cy = getTarget().mappedCenterY
        targetActiveReference(dx, cx, dy, cy)
    }

    /**
     * Returns the allowed center range on x. Reference left 0, right 100, active width 160 gives
     * halfDiff 30 and range -30 to 130; active width 60 gives halfDiff -20, but the coercions
     * widen the range back to 0 to 100, so it is never narrower than the reference edges.
     */
    private fun coerceHorizontal(block: (Float, Float) -> Float): Float {
        val active = getActiveRect()
        val halfDiff = (active.width() / 2f - referenceRect.width() / 2f)
        val minLeft = (referenceRect.left - halfDiff).coerceAtMost(referenceRect.left)
        val maxRight = (referenceRect.right + halfDiff).coerceAtLeast(referenceRect.right)
        return block(minLeft, maxRight)
    }

    private fun coerceVertical(block: (Float, Float) -> Float): Float {
        val active = getActiveRect()
        val halfDiff = (active.height() / 2f - referenceRect.height() / 2f)
        val minTop = (referenceRect.top - halfDiff).coerceAtMost(referenceRect.top)
        val maxBottom = (referenceRect.bottom + halfDiff).coerceAtLeast(referenceRect.bottom)
        return block(minTop, maxBottom)
    }

    fun fillScratchTranslate(dx: Float, dy: Float): ImageTransform2 {
        // Scratch is filled only when fresh: the target's size and matrix are copied and the delta
        // is applied, leaving the target itself untouched.
        if (!fresh) return scratch
        fresh = false
        scratch.setSize(getTarget().width2, getTarget().height)
        scratch.getMatrix().set(getTarget().getMatrix())
        scratch.translateBy(dx, dy)
        return scratch
    }

    fun fillScratchScale(scale: Float, cx: Float, cy: Float): ImageTransform2 {
        if (!fresh) return scratch
        fresh = false
        scratch.setSize(getTarget().width2, getTarget().height)
        scratch.getMatrix().set(getTarget().getMatrix())
        scratch.scaleAroundPoint(scale, scale, cx, cy)
        return scratch
    }

    fun fillScratchRotation(angle: Float, cx: Float, cy: Float): ImageTransform2 {
        if (!fresh) return scratch
        fresh = false
        scratch.setSize(getTarget().width2, getTarget().height)
        scratch.getMatrix().set(getTarget().getMatrix())
        scratch.setRotationAt(angle, cx, cy)
        return scratch
    }

    private inline fun <T> withSnapshot(block: () -> T): T {
        // Each snap call starts from a scratch rebuilt from the target's current matrix.
        invalidateCache()
        return block()
    }

    override fun onZoom(scale: Float, px: Float, py: Float) {
        // Zoom goes straight to the target without snapping and without invalidating the scratch.
        target.scaleClampedAt(scale, px, py, minStep, maxStep)
    }

    override fun onRotate(angle: Float, px: Float, py: Float) {
        invalidateCache()
        // snapAngle returns NaN when no angle guide applies; the raw gesture angle is used then.
        val snapped = angleGroup.snapAngle(this, angle, px, py)
        if (!snapped.isNaN()) {
            getTarget().setRotationAt(snapped, px, py)
        } else {
            getTarget().setRotationAt(angle, px, py)
        }
    }

    // Limits the delta so the center stays within [min, max]; movement back toward the range is still allowed.
    private fun clampAxisDelta(
        delta: Float,
        mappedCenter: Float,
        min: Float,
        max: Float,
    ): Float {
        val predicted = delta + mappedCenter
        // With min 0 and max 100: center 90 with delta 20 returns 10, landing on 100; center 120
        // with delta -5 keeps -5; center 120 with delta 5 returns 0.
        return when {
            predicted < min -> if (mappedCenter > min) min - mappedCenter else if (delta > 0f) delta else 0f
            predicted > max -> if (mappedCenter < max) max - mappedCenter else if (delta < 0f) delta else 0f
            else -> delta
        }
    }

    private inline fun targetActiveReference(dx: Float, cx: Float, dy: Float, cy: Float) {
        val leftcoerceHorizontal = coerceHorizontal { left, _ ->
            left
        }
        val finalDx = clampAxisDelta(dx, cx, leftcoerceHorizontal, coerceHorizontal { _, right ->
            right
        })
        val coercetopVertical = coerceVertical { top, _ ->
            top
        }
        val finalDy = clampAxisDelta(dy, cy, coercetopVertical, coerceVertical { _, bottom ->
            bottom
        })
        // x is clamped and snapped before y. Vertical lines snap the x delta and horizontal lines
        // the y delta. A snapped value replaces the clamped delta and is not clamped again.
        val snappedX = withSnapshot { verticalGroup.snapX(this, finalDx) }
        val adjDx = if (!snappedX.isNaN()) snappedX else finalDx
        val snappedY = withSnapshot { horizontalGroup.snapY(this, finalDy) }
        val adjDy = if (!snappedY.isNaN()) snappedY else finalDy
        target.translateBy(adjDx, adjDy)
    }

    // Temporarily applies the scratch matrix to the target while the block runs.
    inline fun runWithMatrixSaved(block: () -> Unit) {
        // The real matrix is saved into the matrix field before the scratch matrix is copied over
        // it. The finally block restores it even if block throws, and markDirty follows each
        // write.
        val m = getMatrix()
        m.set(getTarget().getMatrix())
        getTarget().getMatrix().set(getScratch().getMatrix())
        getTarget().markDirty()
        try {
            block()
        } finally {
            getTarget().getMatrix().set(m)
            getTarget().markDirty()
        }
    }

    private fun snapToBounds(dx: Float, dy: Float, block: (adjDx: Float, adjDy: Float) -> Unit) {
        val cx = target.mappedCenterX
        val cy = target.mappedCenterY
        val leftcoerceHorizontalCurrent = coerceHorizontal { left, _ ->
            left
        }
        val finalDx = clampAxisDelta(
            delta = dx,
            mappedCenter = cx,
            min = leftcoerceHorizontalCurrent,
            max = coerceHorizontal { _, right ->
                right
            })
        val coercetopVerticalCurrent = coerceVertical { top, _ ->
            top
        }
        val finalDy = clampAxisDelta(
            delta = dy,
            mappedCenter = cy,
            min = coercetopVerticalCurrent,
            max = coerceVertical { _, bottom ->
                bottom
            })
        block(finalDx, finalDy)
    }

    // Draws an offset white copy as a shadow, then the lines in the active color on top.
    fun draw(canvas: Canvas) {
        if (!isActive()) return
        // Suppresses guides right after activation until a gesture changes the target's matrix
        // version.
        if (lastStamp == target.matrixVersion) return
        paint.color = inactiveColor
        canvas.withTranslation(offsetX, offsetY) {
            drawGroups(canvas)
        }
        paint.color = activeColor
        drawGroups(canvas)
    }

    private fun drawGroups(canvas: Canvas) {
        horizontalGroup.draw(this, canvas, paint)
        verticalGroup.draw(this, canvas, paint)
        // Angle guides are drawn only when neither enabled edge group reports ready, so edge and
        // angle guides never render in the same pass.
        if ((horizontalGroup.isEnabled && horizontalGroup.isReady()) ||
            (verticalGroup.isEnabled && verticalGroup.isReady())
        ) return
        angleGroup.draw(this, canvas, paint)
    }
}
