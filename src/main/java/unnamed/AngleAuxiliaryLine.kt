package unnamed

import android.graphics.Canvas
import android.graphics.Paint
import com.telsatec.oneclickcutout.render.auxiliary.AuxiliaryLineManager
import com.telsatec.oneclickcutout.render.auxiliary.OffsetAnimator

/** Snaps the image rotation to a fixed angle (degrees) and draws a line through the image at it. */
class AngleAuxiliaryLine(private val angle: () -> Float) : AuxiliaryLine() {

    private val animator = OffsetAnimator(angle, { 3f }, { 10f })

    private fun currentRotation(manager: AuxiliaryLineManager): Float {
        val r = manager.getTarget().getRotation() % 360f
        return if (r < 0f) r + 360f else r
    }

    override fun reset() = animator.resetState()

    override fun refresh(manager: AuxiliaryLineManager) {
        animator.update(currentRotation(manager))
        setSnapped(animator.active)
    }

    // The angle group hands the rotation delta in as x, the pivot as the other pair.
    override fun onAlignX(manager: AuxiliaryLineManager, initialX: Float, top: Float, bottom: Float): Float {
        val result = animator.update(currentRotation(manager), initialX)
        setSnapped(animator.active)
        return if (isSnapped()) result else Float.NaN
    }

    override fun draw(manager: AuxiliaryLineManager, canvas: Canvas, paint: Paint) {
        if (!isSnapped()) return
        val target = manager.getTarget()
        val cx = target.mappedCenterX
        val cy = target.mappedCenterY
        val half = manager.referenceRect.width().coerceAtLeast(manager.referenceRect.height())
        canvas.save()
        canvas.rotate(angle(), cx, cy)
        canvas.drawLine(cx - half, cy, cx + half, cy, paint)
        canvas.restore()
    }
}
