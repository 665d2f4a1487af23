/*
 * A snapping guide line. In init, its first animator is given the limit provider as its target.
 * refresh and snapPos feed the current offset into that animator and mark the line snapped
 * whenever the animator is active. draw paints a horizontal line at the animator's target value
 * plus a fixed offset, unless the visibility provider returns false. clampStart and clampEnd act
 * only on a line that is already snapped.
 */
package unnamed

import android.graphics.Canvas
import android.graphics.Paint
import com.telsatec.oneclickcutout.render.auxiliary.AuxiliaryLineManager

/**
 * 条件辅助线覆盖类
 *
 * 在AuxiliaryLine基础上增加可选的显示条件
 *
 * @param offsetProvider 偏移量提供函数
 * @param limitProvider 应用偏移后的位置限制提供函数
 * @param visibilityProvider 可见性条件提供函数（可选，默认始终可见）
 * @param offset 绘制时附加的纵向偏移
 */
class ConditionalLineOverlay(
    private val offsetProvider: () -> Float,
    limitProvider: () -> Float,
    private val visibilityProvider: () -> Boolean = ::alwaysVisible,
    private val offset: Float,
) : AuxiliaryLine() {
    init {
        // 用于实现吸附动画的过滤器
        firstAnimator().setTarget(limitProvider)
    }

    fun getCurrentOffset(): Float = offsetProvider()

    override fun reset() {
        firstAnimator().reset()
        secondAnimator().reset()
    }

    override fun draw(manager: AuxiliaryLineManager, canvas: Canvas, paint: Paint) {
        // When hidden, this line only skips drawing; refresh and snapPos still advance the
        // filter.
        if (!visibilityProvider()) return
        val currentY = firstAnimator().targetValue
        val y = currentY + offset
        val roi = manager.referenceRect
        val width = roi.width()
        val x = roi.centerX()
        val lineExtend = 100f
        // Spans the reference rect plus 100 on each side; width 200 and centerX 150 give -50 to
        // 350.
        val startX = x - width / 2 - lineExtend
        val endX = x + width / 2 + lineExtend
        // 绘制辅助线，两端延长
        canvas.drawLine(startX, y, endX, y, paint)
    }

    override fun snapPos(manager: AuxiliaryLineManager, y: Float): Float {
        val newY = firstAnimator().update(getCurrentOffset(), y)
        // 过滤器的绘制状态转为非透明状态时，当前辅助线可用
        setSnapped(firstAnimator().active)
        // NaN tells the caller this line did not snap.
        return if (isSnapped()) newY else Float.NaN
    }

    override fun onDetach() {
        // do nothing
    }

    override fun refresh(manager: AuxiliaryLineManager) {
        // 更新自身状态
        firstAnimator().update(getCurrentOffset())
        // 通知管理器当前辅助线可用，可绘制
        setSnapped(firstAnimator().active)
    }

    override fun clampStart(manager: AuxiliaryLineManager, v: Float, v1: Float, v2: Float): Float {
        if (isSnapped()) {
            // The probe is v scaled by 20 (v = 0.5 gives 10); the result is 0 if the line stays
            // snapped, otherwise v unchanged.
            snapPos(manager, 6f * v / 3f * 10f)
            return if (isSnapped()) 0F else v
        }
        return Float.NaN
    }

    override fun clampEnd(manager: AuxiliaryLineManager, v: Float, v1: Float, v2: Float): Float {
        if (isSnapped()) {
            // At v = 1 the probe is 0. The result is 1 if the line stays snapped.
            snapPos(manager, (v - 1f) * 6f / 0.00999999f)
            return if (isSnapped()) 1F else v
        }
        return Float.NaN
    }

    companion object {
        private fun alwaysVisible(): Boolean = true
    }
}
