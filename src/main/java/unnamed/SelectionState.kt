/*
 * Holds the detected faces for a Compose UI, plus a selection mode and one current face.
 * onFacesDetected replaces the list with grouped results and marks the state loaded; it forces
 * selection mode off once one or fewer items remain. toggleSelection flips the mode, falls back to
 * the first item when nothing is current, and notifies the listener. items and selectionMode are
 * snapshot state that Compose readers observe, while selectedItem, hasStarted and isLoaded are
 * plain fields.
 */
package unnamed

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList

class SelectionState : ItemContainer, FaceListener {

    private val items: SnapshotStateList<FuFace> = mutableStateListOf()

    private var selectedItem: FuFace? = null

    private val selectionMode: MutableState<Boolean> = mutableStateOf(false)

    /**
     * Recomputed only when the size of items changes; it is true for two or more entries.
     */
    private val multiItemState: State<Boolean> = derivedStateOf { items.size > 1 }

    private var hasStarted = false

    var isLoaded = false

    var listener: SelectionListener? = null

    fun isSelectionMode(): Boolean = selectionMode.value
    fun hasMultipleItems(): Boolean = multiItemState.value
    fun isItemsEmpty(): Boolean = items.isEmpty()
    override fun getItems(): List<FuFace> = items

    /**
     * Leaves items untouched and only replaces the current selection.
     */
    override fun addItem(item: FuFace) {
        val currentSelected = selectedItem
        // 与当前选中项 index 相同时不替换
        if (currentSelected != null && item.faceIndex == currentSelected.faceIndex) return
        selectedItem = item
    }
    override fun getCurrent(): FuFace? = selectedItem

    fun isEmptyAndLoaded(): Boolean = isLoaded && items.isEmpty()
    fun canToggle(): Boolean = true
    fun withListener(listener: SelectionListener): SelectionState {
        this.listener = listener
        return this
    }

    fun toggleSelection() {
        val nextValue = !selectionMode.value
        selectionMode.value = nextValue
        if (nextValue) {
            if (selectedItem == null) {
                // If items is empty, selectedItem stays null, but the mode still turns on and the
                // listener is still told.
                selectedItem = items.firstOrNull()
            }
            listener?.onSelectionStarted(this)
        } else {
            listener?.onSelectionEnded(this)
        }
    }
    override fun onFacesDetected(list: List<FuFace>) {
        // 更新列表
        items.clear()
        items.addAll( BlockGrouper.groupByCenter(list))
        // 如果列表不足两项且当前在选择模式，退出选择模式
        if (items.size <= 1 && selectionMode.value) {
            selectionMode.value = false

            selectedItem = null

            listener?.onSelectionEnded(this)
        }

        // Set after the first detection even for an empty list, which makes isEmptyAndLoaded true.
        isLoaded = true
    }

    /**
     * Because canToggle always returns true, this returns true on the first call and false on
     * every later one.
     */
    fun tryStart(): Boolean{
        if (hasStarted){
            return false
        }

        hasStarted = true
        return canToggle()
    }
    interface SelectionListener {
        fun onSelectionStarted(state: SelectionState)
        fun onSelectionEnded(state: SelectionState)
    }
}
