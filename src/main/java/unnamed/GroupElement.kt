/*
 * GroupElement combines several AuxiliaryLine children into one guide, forwarding reset, prepare
 * and draw to every child while keeping one selected child for alignment. prepare refreshes all
 * children first, then keeps the current selection if it is still ready or else picks the first
 * ready child. The onAlign overrides go through findChildResult, which prefers the selected child
 * and otherwise tries enabled children in order. The group reports ready only when its selected
 * child is ready.
 */
package unnamed

import android.graphics.Canvas
import android.graphics.Paint
import com.telsatec.oneclickcutout.render.auxiliary.AuxiliaryLineManager

class GroupElement(
    private val children: MutableList<AuxiliaryLine> = mutableListOf()
) : AuxiliaryLine() {

    /**
     * Child used for alignment; stays null until prepare or findChildResult finds a ready child.
     */
    private var selected: AuxiliaryLine? = null

    override fun reset() {
        children.forEach { it.reset() }
    }

    override fun setEnabled(enabled: Boolean) {
        // not support
    }

    override fun prepare(manager: AuxiliaryLineManager) {
        if (!isEnabled) return
        children.forEach { it.prepare(manager) }

        val current = selected
        // Children are prepared before this check, so isReady reflects their fresh state; a
        // still-ready selection is kept rather than replaced by an earlier child.
        if (current == null || !current.isReady()) {
            selected = children.find(AuxiliaryLine::isReady)
        }
    }

    fun addChild(child: AuxiliaryLine) {
        children.add(child)
    }

    fun alignSelectedX(
        manager: AuxiliaryLineManager,
        initialX: Float,
        top: Float,
        bottom: Float
    ): Float {
        if (!isEnabled) return Float.NaN

        // NaN means no alignment; unlike onAlignX, this never falls back to other children when
        // nothing is selected.
        return selected?.alignX(manager, initialX, top, bottom) ?: Float.NaN
    }

    fun alignSelectedY(
        manager: AuxiliaryLineManager,
        initialY: Float,
        left: Float,
        right: Float
    ): Float {
        if (!isEnabled) return Float.NaN

        return selected?.alignY(manager, initialY, left, right) ?: Float.NaN
    }

    override fun onAlignX(
        manager: AuxiliaryLineManager,
        initialX: Float,
        top: Float,
        bottom: Float
    ): Float {
        return findChildResult { child ->
            child.alignX(manager, initialX, top, bottom)
        } ?: Float.NaN
    }

    override fun onAlignY(
        manager: AuxiliaryLineManager,
        initialY: Float,
        left: Float,
        right: Float
    ): Float {
        return findChildResult { child ->
            child.alignY(manager, initialY, left, right)
        } ?: Float.NaN
    }

    override fun onAlignWidth(manager: AuxiliaryLineManager, initialWidth: Float): Float {
        return findChildResult { child ->
            child.alignWidth(manager, initialWidth)
        } ?: Float.NaN
    }

    override fun onAlignHeight(manager: AuxiliaryLineManager, initialHeight: Float): Float {
        return findChildResult { child ->
            child.alignHeight(manager, initialHeight)
        } ?: Float.NaN
    }

    /**
     * Runs [call] on the selected child if it is enabled and ready; otherwise on each enabled
     * child until one is ready, which then becomes the selected child. Returns null if none is ready.
     */
    private inline fun <T> findChildResult(call: (AuxiliaryLine) -> T): T? {
        val current = selected
        if (current != null && current.isEnabled && current.isReady()) {
            return call(current)
        }
        children.forEach { line ->
            if (line.isEnabled) {
                // Readiness is checked only after the call, so enabled children that are not ready
                // are still called but their results are dropped.
                val result = call(line)
                if (line.isReady()) {
                    selected = line
                    return result
                }
            }
        }
        return null
    }

    override fun onDraw(manager: AuxiliaryLineManager, canvas: Canvas, paint: Paint) {
        children.forEach { it.draw(manager, canvas, paint) }
    }

    /**
     * With no selection, the group is never ready.
     */
    override fun isReady(): Boolean = selected?.isReady() ?: false

    override fun onAttach() {
        // no-op
    }

    override fun onDetach() {
        // no-op
    }
}
