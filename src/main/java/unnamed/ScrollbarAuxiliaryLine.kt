/*
 * Vertical guide line drawn at the animator's target value plus offset, which reports snapping
 * through OffsetAnimator. refresh and snapPos feed the current value into the animator and copy
 * its active flag into the snapped state. The clamp methods act only once the line is already
 * snapped.
 */
package unnamed

import android.graphics.Canvas
import android.graphics.Paint
import com.telsatec.oneclickcutout.render.auxiliary.AuxiliaryLineManager
import com.telsatec.oneclickcutout.render.auxiliary.OffsetAnimator

class ScrollbarAuxiliaryLine(
    private val valueSupplier: () -> Float,
    targetSupplier: () -> Float,
    private val visibleSupplier: () -> Boolean = { true },
    private val offset: Float,
) : AuxiliaryLine() {
    private val auxLine =
        OffsetAnimator(
            targetSupplier,
            { 6f },
            { 12f },
        )

    override fun reset() = auxLine.resetState()

    override fun refresh(manager: AuxiliaryLineManager) {
        auxLine.update(valueSupplier())
        setSnapped(auxLine.active)
    }

    override fun draw(
        manager: AuxiliaryLineManager,
        canvas: Canvas,
        paint: Paint,
    ) {
        if (!visibleSupplier()) return
        // The line spans the reference rect's full height plus 100 px beyond each edge, centred on
        // centerY.
        val lineX = auxLine.targetValue + offset
        val y = manager.referenceRect.height()
        val h = manager.referenceRect.centerY()
        canvas.drawLine(
            /* startX = */ lineX,
            /* startY = */ h - y / 2f - 100f,
            /* stopX = */ lineX,
            /* stopY = */ h + y / 2f + 100f,
            /* paint = */ paint,
        )
    }

    override fun onDetach() {
    }

    override fun resetAll() {
        firstAnimator().resetState()
        secondAnimator().resetState()
    }

    override fun snapPos(
        manager: AuxiliaryLineManager,
        initialPos: Float,
    ): Float {
        val result = auxLine.update(valueSupplier(), initialPos)
        setSnapped(auxLine.active)
        // NaN tells the caller that this line gives no snap position.
        return if (isSnapped()) result else Float.NaN
    }

    override fun clampStart(
        manager: AuxiliaryLineManager,
        distance: Float,
        currentStart: Float,
        currentEnd: Float,
    ): Float {
        if (!isSnapped()) return Float.NaN
        // The probe position works out to 20 times distance; for example, distance 0.5 gives 10.
        snapPos(manager, 6f * distance / 3f * 10f)
        // While snapped, the start is pinned to 0; otherwise distance passes through unchanged.
        return if (isSnapped()) 0f else distance
    }

    override fun clampEnd(
        manager: AuxiliaryLineManager,
        distance: Float,
        currentStart: Float,
        currentEnd: Float,
    ): Float {
        if (!isSnapped()) return Float.NaN
        // About 600 times (distance − 1); for example, distance 0.9 gives roughly −60.
        val targetPos = (distance - 1f) * 6f / 0.00999999f
        snapPos(manager, targetPos)
        return if (isSnapped()) 1f else distance
    }
}
