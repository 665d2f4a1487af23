/*
 * Holds shared mask state: an ObservableMatrix carrying the mask data, canvas and visible sizes,
 * an optional invalidation target, and an observable empty flag with listeners. Writes through
 * changeEmpty go to an ObservableProperty delegate whose afterChange calls notifyListeners with
 * the new value after every assignment, even an unchanged one. addListener immediately replays the
 * current flag to each newly added listener. invalidate forwards to whichever Invalidatable was
 * set last and does nothing before setInvalidator is called.
 */
package com.ralbenex.newphotofix.controller.adjust.mask

import android.content.Context
import android.graphics.Matrix
import androidx.collection.mutableScatterSetOf
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntSize
import kotlin.jvm.JvmName
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty
import unnamed.Invalidatable
import unnamed.LogUtils2
import unnamed.MatrixProvider
import unnamed.ObservableMatrix

/**
 * Density members are delegated to a Density built from the context, so dp and px conversions
 * follow that context's display metrics.
 */
class MaskConstantState(val context: Context) : Density by Density(context),
    Invalidatable {

    //蒙板实际数据的载体
    internal var maskData: ObservableMatrix = ObservableMatrix()


    //父控件绘制画布的大小
    var canvasSize: IntSize = IntSize.Zero
    //蒙板可视范围的大小
    var visibleSize: IntSize = IntSize.Zero


    private var invalidator: Invalidatable? = null

    fun setInvalidator(invalidator: Invalidatable) {
        this.invalidator = invalidator
    }


    /**
     * matrix() returns the maskData object itself, so callers see later edits to it.
     * snapshotMatrix returns whatever getSnapshot produces.
     */
    val matrixHolder: MatrixProvider = object : MatrixProvider {
        override fun matrix(): Matrix = maskData

        override fun snapshotMatrix(): Matrix {
            return maskData.getSnapshot()
        }

    }



    /**
     * The set ignores a listener that is already present. removeListener must be given an equal
     * lambda instance to take one out.
     */
    private val listeners = mutableScatterSetOf<(Boolean) -> Unit>()

    /**
     * Starts as true, so the mask counts as empty until changeEmpty(false) is called.
     */
    private val emptyDelegate = EmptyProperty(true, this)

    private var isEmpty: Boolean by emptyDelegate

    /**
     * Both helpers call the delegate directly with the isEmpty property reference, which is the
     * same path the delegated property takes.
     */
    private fun readEmpty() = emptyDelegate.getValue(this, ::isEmpty)
    private fun writeEmpty(value: Boolean) = emptyDelegate.setValue(this, ::isEmpty, value)


    val currentIsEmpty: Boolean
        @JvmName("currentIsEmpty") get() = readEmpty()

    fun notifyListeners(value: Boolean) {
        listeners.forEach {
            it(value)
        }
    }

    override fun invalidate() {
        invalidator?.invalidate()
    }

    fun addListener(listener: (Boolean) -> Unit) {
        // A repeated add returns early without replaying. A new listener gets the current value at
        // once.
        if (!listeners.add(listener)) return
        listener(readEmpty())
    }

    fun removeListener(listener: (Boolean) -> Unit) {
        listeners.remove(listener)
    }

     /**
      * Logs the old and new value only when LogUtils2 config is enabled. The level is read before
      * the lock, reapplied with offset 10 for this one call, and then restored in finally. The
      * restore is skipped if level or offset changed in the meantime.
      */
     @JvmName("changeEmpty")
     fun changeEmpty(value: Boolean) {
        // Switch the log config for this entry and restore it afterwards unless it was changed meanwhile
        val level = LogUtils2.config.level
        if (LogUtils2.config.isEnabled) {
            val previousLevel: Int
            val previousOffset: Int
            synchronized(LogUtils2.config) {
                previousLevel = LogUtils2.config.level
                previousOffset = LogUtils2.config.offset
            }
            LogUtils2.config.level = level
            LogUtils2.config.offset = 10
            try {
                LogUtils2.dTag("MaskConstantState", "setEmpty ${readEmpty()}--->$value")
            } finally {
                synchronized(LogUtils2.config) {
                    if (LogUtils2.config.level == level && LogUtils2.config.offset == 10) {
                        LogUtils2.config.level = previousLevel
                        LogUtils2.config.offset = previousOffset
                    }
                }
            }
        }
        // The assignment triggers afterChange, so listeners are notified even when value equals
        // the current flag.
        writeEmpty(value)
    }

    private class EmptyProperty(
        value: Boolean,
        private val state: MaskConstantState
    ) : ObservableProperty<Boolean>(value) {
        /**
         * Runs after each assignment and passes only the new value to the listeners.
         */
        override fun afterChange(property: KProperty<*>, oldValue: Boolean, newValue: Boolean) =
            state.notifyListeners(newValue)
    }
}
