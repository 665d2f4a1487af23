package com.ralbenex.newphotofix.controller.adjust.mask

import android.content.Context
import android.graphics.Canvas
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntSize
import unnamed.AdjustRenderDelegate
import unnamed.FlowAdapter
import unnamed.Invalidatable
import unnamed.MatrixProvider
import unnamed.ObservableMatrix

/**
 * Shared base for masks (the Kotlin form of the compiled-Java BaseMask.java, which stays out of
 * the build: Java cannot override Density's value-class members). Everything a mask needs beyond
 * its visibility flag lives in the shared MaskConstantState, and every Density call is forwarded
 * to that state. Sizes and positions are packed longs: width (x) in the high 32 bits, height (y)
 * in the low 32 bits.
 */
abstract class BaseMask(@JvmField val state: MaskConstantState) : Density by state, Invalidatable,
    ObservableMatrix.ChangeListener, FlowAdapter {

    /** True while the mask is empty. */
    @JvmField
    var visible: Boolean = true

    val config: MatrixProvider get() = state.matrixHolder

    val viewSize: Long get() = pack(state.visibleSize)

    val listener: ObservableMatrix get() = state.maskData

    val isVisible: Boolean get() = visible

    /** The canvas (image) size. */
    val size: Long get() = pack(state.canvasSize)

    val context: Context get() = state.context

    /** A size is empty when either side is zero or negative, e.g. 100 wide by 0 high. */
    fun isEmptySize(size: Long): Boolean = (size shr 32).toInt() <= 0 || size.toInt() <= 0

    open fun onVisibilityChanged(visible: Boolean) {}

    open fun onSizeChanged(size: Long) {}

    open fun onPositionChanged(position: Long) {}

    /** changeEmpty gets the new visibility only when that value differs from state.currentIsEmpty. */
    fun setVisible(visible: Boolean) {
        updateVisibility(visible, visible != state.currentIsEmpty)
    }

    abstract fun attach(delegate: AdjustRenderDelegate)

    abstract fun getMode(): Int

    fun refresh() {
        onPrepare()
    }

    fun onSizeUpdate(size: Long) {
        onSizeChanged(size)
    }

    override fun invalidate() {
        state.invalidate()
    }

    fun onPositionUpdate(position: Long) {
        onPositionChanged(position)
    }

    /**
     * The flag is stored before the callback runs. updateState pushes the value to the shared
     * state even when visibility is unchanged. onVisibilityChanged fires only on an actual change.
     */
    fun updateVisibility(visible: Boolean, updateState: Boolean) {
        val prevVisible = this.visible
        this.visible = visible
        if (updateState) {
            state.changeEmpty(visible)
        }
        if (prevVisible != visible) {
            onVisibilityChanged(visible)
        }
    }

    open fun draw(canvas: Canvas) {}

    /**
     * Order matters: push the current visibility to the shared state first, then let the subclass
     * recompute through onUpdate, and only then request a redraw.
     */
    fun reset2() {
        state.changeEmpty(isVisible)
        onUpdate()
        invalidate()
    }

    abstract fun release()

    /** onPrepare runs through refresh. onUpdate runs through reset2 after the shared empty flag is set. */
    abstract fun onPrepare()

    abstract fun onUpdate()

    private fun pack(size: IntSize): Long = (size.width.toLong() shl 32) or (size.height.toLong() and 0xFFFFFFFFL)
}
