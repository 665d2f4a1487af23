/*
 * Holds a FilterKey, a FilterName, a flag and a list of ResettableValue items, and reads or writes
 * those items by position by casting them to LabeledStringState, ClampedFloatState or
 * ClampedIntValue. The plain getters throw when an item is missing or of another type. The Or and
 * OrNull variants fall back to the given value or to null, and the setters skip such items. index,
 * layoutInfo and count stay at -1, null and -1 until setLayout fills them.
 */
package unnamed

import androidx.compose.runtime.Stable

open class StableLayoutItem(
    packedSize: FilterKey,
    constraints: FilterName,
    measureFlag: Boolean,
    items: List<ResettableValue<*>>
) : CollectionObserver {
    val packedSize: FilterKey = packedSize
    val constraints: FilterName = constraints
    val measureFlag: Boolean = measureFlag
    val items: List<ResettableValue<*>> = items
    /**
     * Only setLayout can change this, and -1 means no layout has been recorded yet.
     */
    var index: Int = -1
        private set
    var layoutInfo: FilterName? = null
        private set
    var count: Int = -1
        private set

    /**
     * Returns this instance unless a subclass overrides it.
     */
    @Stable
    open val self: Any
        get() = this

    /**
     * Throws if items is empty or its first element is not a LabeledStringState.
     */
    fun firstString(): String = (items.firstOrNull() as LabeledStringState).value

    /**
     * @param [position] item of [items] must be [LabeledStringState]
     */
    fun stringAt(position: Int): String =
        (items.getOrNull(position) as LabeledStringState).value

    /**
     * With three items, stringAtOr(5, "x") gives "x", and so does stringAtOr(1, "x") when index 1
     * holds a non-string state.
     */
    fun stringAtOr(position: Int, stringBase: String): String =
        (items.getOrNull(position) as? LabeledStringState)?.value
            ?: stringBase

    fun firstStringOr(stringBase: String): String =
        (items.firstOrNull() as? LabeledStringState)?.value
            ?: stringBase

    fun firstStringOrNull(): String? =
        (items.firstOrNull() as? LabeledStringState)?.value

    fun stringAtOrNull(position: Int): String? =
        (items.getOrNull(position) as? LabeledStringState)?.value

    /**
     * Built during construction after packedSize has been assigned, so packedWidth() can read it
     * at this point.
     */
    private val baseListener_ = CollectionTrackerState(packedWidth())

    /**
     * Computed once from each item's retained flag at construction, so later changes to those
     * flags are not reflected.
     */
    @Stable
    val hasDynamic: Boolean = items.any { it.retained }

    /**
     * True when packedSize.filterType is -1, unless a subclass redefines it.
     */
    open fun isUnset(): Boolean = packedHeight() == -1

    /**
     * Overwrites all three layout fields together, without checking the values.
     */
    fun setLayout(indexInAdapter: Int, anchorLayoutInfo: FilterName, anchorItemCount: Int) {
        index = indexInAdapter
        layoutInfo = anchorLayoutInfo
        count = anchorItemCount
    }

    /**
     * Does nothing when items is empty or the first element is not a ClampedFloatState; otherwise
     * the value goes through setCoercedValue.
     */
    fun setFirstFloat(value: Float) {
        (items.firstOrNull() as? ClampedFloatState)
            ?.setCoercedValue(value)
    }

    fun setFirstInt(value: Int) {
        (items.firstOrNull() as? ClampedIntValue)
            ?.setClamped(value)
    }

    fun setFloatAt(position: Int, value: Float) {
        (items.getOrNull(position) as? ClampedFloatState)
            ?.setCoercedValue(value)
    }

    fun setIntAt(position: Int, value: Int) {
        (items.getOrNull(position) as? ClampedIntValue)
            ?.setClamped(value)
    }

    fun setStringAt(position: Int, value: String) {
        (items.getOrNull(position) as? LabeledStringState)
            ?.setCurrentValue(value)
    }

    fun setFirstString(value: String) {
        (items.firstOrNull() as? LabeledStringState)
            ?.setCurrentValue(value)
    }


    /**
     * packedWidth and packedHeight return the filterId and filterType of packedSize unchanged.
     */
    fun packedWidth(): Int = packedSize.filterId

    fun packedHeight(): Int =
        packedSize.filterType


    /**
     * @return first item of [items]
     * as cast as [ClampedFloatState]
     */
    fun firstFloat(): Float =
        (items.firstOrNull() as ClampedFloatState).value

    /**
     * @return first item of [items]
     * as cast as [ClampedIntValue]
     */
    fun firstInt(): Int =
        (items.firstOrNull() as ClampedIntValue).value


    /**
     * @param [position] item of [items]
     * must be [ClampedFloatState]
     */
    fun floatAt(position: Int): Float =
        (items.getOrNull(position) as ClampedFloatState).value

    /**
     * An empty list or a first element of another type yields floatBase.
     */
    fun firstFloatOr(floatBase: Float): Float =
        (items.firstOrNull() as? ClampedFloatState)
            ?.value
            ?: floatBase

    fun floatAtOr(position: Int, floatBase: Float): Float =
        (items.getOrNull(position) as? ClampedFloatState)
            ?.value
            ?: floatBase

    fun firstFloatOrNull(): Float? =
        (items.firstOrNull() as? ClampedFloatState)
            ?.value

    fun floatAtOrNull(position: Int): Float? =
        (items.getOrNull(position) as? ClampedFloatState)
            ?.value


    /**
     * @param [position] item of [items]
     * must be [ClampedIntValue]
     */
    fun intAt(position: Int): Int =
        (items.getOrNull(position) as ClampedIntValue).value

    fun firstIntOr(integBase: Int): Int =
        (items.firstOrNull() as? ClampedIntValue)
            ?.value
            ?: integBase

    fun intAtOr(position: Int, integBase: Int): Int =
        (items.getOrNull(position) as? ClampedIntValue)
            ?.value
            ?: integBase

    fun firstIntOrNull(): Int? =
        (items.firstOrNull() as? ClampedIntValue)
            ?.value

    fun intAtOrNull(position: Int): Int? =
        (items.getOrNull(position) as? ClampedIntValue)
            ?.value


    /**
     * Every access returns the same tracker that was created at construction.
     */
    override val baseCollectionListener: CollectionListener get() = baseListener_
}
