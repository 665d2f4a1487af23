/*
 * Keeps observable UI state for a tool panel: a progress value, its maximum (100 by default), an
 * active flag and a selected index into the items from createDefaultToolItems. Each item's
 * callback forwards its int and this object to function. Selecting a new index moves a status
 * marker, setting the old item to 0 and the new one to 1.
 */
package unnamed

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf

class SelectableProgress(progress: Float = 0f, function: (Int, SelectableProgress) -> Unit) {

    val items: List<FunctionPanelBean> = createDefaultToolItems { function(it, this@SelectableProgress) }
    private var selectedIndex: MutableIntState = mutableIntStateOf(0)
    private val active: MutableState<Boolean> = mutableStateOf(false)
    private val progress: MutableFloatState = mutableFloatStateOf(progress)
    private val max: MutableFloatState = mutableFloatStateOf(100f)

    fun getMax(): Float {
        return max.floatValue
    }

    fun getProgress(): Float {
        return progress.floatValue
    }

    fun getSelectedIndex(): Int {
        return selectedIndex.intValue
    }

    fun getActive(): Boolean {
        return active.value
    }

    fun setItemValue(index: Int, value: Int) {
        items.getOrNull(index)?.status?.value = value
    }

    fun setMax(max: Float) {
        this.max.floatValue = max
    }

    fun setProgress(progress: Float) {
        this.progress.floatValue = progress
    }

    fun setActive(active: Boolean) {
        this.active.value = active
    }

    fun setSelectedIndex(index: Int) {
        val oldIndex = this.selectedIndex.intValue
        // Choosing the same index again does nothing, so the marker is not cleared. An
        // out-of-range index is skipped by getOrNull but is still stored.
        if (oldIndex != index) {
            setItemValue(oldIndex, 0)
            setItemValue(index, 1)
            this.selectedIndex.intValue = index
        }
    }

    fun updateMax(max: Float) {
        setMax(max)
    }

    fun updateProgress(progress: Float) {
        setProgress(progress)
    }

    /**
     * The index is changed before the active flag is set.
     */
    fun select(index: Int, value: Boolean) {
        setSelectedIndex(index)
        setActive(value)
    }
}
