/*
 * Describes a selection over a collection item and forwards every CollectionListener call to the
 * collection's baseCollectionListener. At construction it picks up to two retained
 * ClampedFloatState items as start and end handles, and caches whether each exists and its range's
 * upper bound. Hover and focus live in Compose state, so composables that read them recompose on
 * change. Handle values are read live and fall back to 0 when a handle is missing.
 */
package unnamed

import androidx.compose.runtime.mutableStateOf

abstract class CollectionSelectionState(
    val collection: StableLayoutItem,
    val multiSelect: Boolean = collection.measureFlag,
    var selectedIndex: Int
) : CollectionListener {
    var isDragging: Boolean = false
    var isSelecting: Boolean = false
    private val hoveredState = mutableStateOf(false)
    private val focusedState = mutableStateOf(false)
    /**
     * maxCount and isReversed are read once at construction and do not follow later changes to
     * collection.
     */
    val maxCount: Int = collection.packedWidth()
    val isReversed: Boolean = collection.isUnset()
    val startHandle: ClampedFloatState?
    val endHandle: ClampedFloatState?
    val isStartEnabled: Boolean
    val isEndEnabled: Boolean
    val startMax: Float
    val endMax: Float

    /**
     * Unlike the cached flags above, this reads collection.hasDynamic on every access.
     */
    val isLocked: Boolean get() = collection.hasDynamic

    override val collectionGenerationId: Int get() = collection.baseCollectionListener.collectionGenerationId

    override val collectionId: Int get() = collection.baseCollectionListener.collectionId

    override fun hasCollection(): Boolean = collection.baseCollectionListener.hasCollection()

    override fun onCollectionChange(collectionId: Int, collected: Boolean) {
        collection.baseCollectionListener.onCollectionChange(
            collectionId,
            collected
        )
    }

    override fun safeHasCollection(): Boolean = collection.baseCollectionListener.safeHasCollection()

    init {
        // The safe cast yields null when no item is both a ClampedFloatState and retained.
        val startHandle = collection.items.firstOrNull { it is ClampedFloatState && it.retained } as? ClampedFloatState
        this.startHandle = startHandle
        // The end handle is the first ranged handle other than the start handle
        val endHandle = collection.items.firstOrNull {
            // An identity check skips the start instance, so a list with one retained handle gives
            // a null end handle and isEndEnabled false.
            it !== startHandle && it is ClampedFloatState && it.retained
        } as? ClampedFloatState
        this.endHandle = endHandle
        this.isStartEnabled = startHandle != null
        this.isEndEnabled = endHandle != null
        // Uses endInclusive of the handle's range at construction, or 0f without a handle.
        val startMax = startHandle?.range?.endInclusive ?: 0f
        this.startMax = startMax
        val endMax = endHandle?.range?.endInclusive ?: 0f
        this.endMax = endMax
    }

    /**
     * A non-Number value reads as 0f; an Int 5 reads as 5f.
     */
    val startValue: Float get() = (startHandle?.value as? Number)?.toFloat() ?: 0f
    val endValue: Float get() = (endHandle?.value as? Number)?.toFloat() ?: 0f

    var isHovered: Boolean
        get() = hoveredState.value
        set(value) {
            hoveredState.value = value
        }

    var isFocused: Boolean
        get() = focusedState.value
        set(value) {
            focusedState.value = value
        }

    fun setStartValue(value: Float) {
        // Does nothing when no start handle was found.
        startHandle?.setCoercedValue(value)
    }

    fun setEndValue(value: Float) {
        endHandle?.setCoercedValue(value)
    }
}
