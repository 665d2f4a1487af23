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
        valueFilter().setLimitProvider(limitProvider)
    }

    fun getCurrentOffset(): Float = offsetProvider()

    override fun reset() {
        transitionFilter().reset()
        stateFilter().reset()
    }

    override fun draw(manager: AuxiliaryLineManager, canvas: Canvas, paint: Paint) {
        // When hidden, this line only skips drawing; updateLine and update3 still advance the
        // filter.
        if (!visibilityProvider()) return
        val currentY = valueFilter().currentValue()
        // The draw offset shifts only the painted line, not the filtered value.
        val y = currentY + offset
        val roi = manager.getReferenceRect()
        val width = roi.width()
        val x = roi.centerX()
        // Spans the reference rect plus 100 px on each side: width 400 centred at 300 gives 0 to
        // 600.
        val lineExtend = 100f
        val startX = x - width / 2 - lineExtend
        val endX = x + width / 2 + lineExtend
        // 绘制辅助线，两端延长
        canvas.drawLine(startX, y, endX, y, paint)
    }

    override fun update3(manager: AuxiliaryLineManager, y: Float): Float {
        val newY = valueFilter().update(getCurrentOffset(), y)
        // 过滤器的绘制状态转为非透明状态时，当前辅助线可用
        setAvailable(valueFilter().isVisible())
        // Returns NaN while the filter is not visible.
        return if (isAvailable()) newY else Float.NaN
    }

    override fun onDetach() {
        // do nothing
    }

    override fun updateLine(manager: AuxiliaryLineManager) {
        // 更新自身状态
        valueFilter().update(getCurrentOffset())
        // 通知管理器当前辅助线可用，可绘制
        setAvailable(valueFilter().isVisible())
    }

    override fun snapToStart(manager: AuxiliaryLineManager, v: Float, v1: Float, v2: Float): Float {
        if (isAvailable()) {
            update3(manager, 6f * v / 3f * 10f)
            // Returns 0 if the line is still available after the update, else v unchanged; NaN
            // below when it was unavailable beforehand.
            return if (isAvailable()) 0F else v
        }
        return Float.NaN
    }

    override fun snapToEnd(manager: AuxiliaryLineManager, v: Float, v1: Float, v2: Float): Float {
        if (isAvailable()) {
            update3(manager, (v - 1f) * 6f / 0.00999999f)
            return if (isAvailable()) 1F else v
        }
        return Float.NaN
    }

    companion object {
        private fun alwaysVisible(): Boolean = true
    }
}
