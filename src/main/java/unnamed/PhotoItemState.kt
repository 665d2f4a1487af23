/*
 * Per-photo selection state: isSelected mirrors whether LevelCalculator2 accepts the item's level
 * for its data type, rechecked by refreshSupported, while tip visibility and a processing guard
 * are tracked beside it. tryStart and reset bracket one piece of work.
 */
package unnamed

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Stable
import androidx.compose.runtime.mutableStateOf

@Stable
class PhotoItemState(
    override val index: Int,
    override val count: Int,
    override val data: SingleParameterData,
    override val isVip: Boolean,
    override val dataType: Int,
    initialTipVisible: Boolean
) : Selectable {

    /**
     * Constructor properties are assigned before this initializer runs, so checkSupported already
     * sees dataType.
     */
    private val supported: MutableState<Boolean> = mutableStateOf(checkSupported(data))

    private val tipVisible: MutableState<Boolean> = mutableStateOf(initialTipVisible)

    /**
     * Plain field, not Compose state, so changing it does not trigger recomposition.
     */
    private var processing = false

    fun reset() {
        processing = false
    }

    fun hideTip() {
        tipVisible.value = false
    }

    fun checkSupported(data: SingleParameterData): Boolean {
        return LevelCalculator2.INSTANCE.isActive(dataType, data.getLevel())
    }

    fun isProcessing() = processing
    override val isSelected: Boolean get() = supported.value
    override val isTipVisible: Boolean get() = tipVisible.value

    /**
     * Returns true once, then false until reset clears the flag.
     */
    fun tryStart(): Boolean {
        if (processing) return false
        processing = true
        return true
    }

    fun refreshSupported() {
        supported.value = checkSupported(data)
    }

    /**
     * Includes the mutable isSelected and isTipVisible, so equality and hashCode change after
     * refreshSupported or hideTip; any Selectable can compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Selectable) return false
        if (index != other.index) return false
        if (count != other.count) return false
        if (data != other.data) return false
        if (isVip != other.isVip) return false
        if (dataType != other.dataType) return false
        if (isTipVisible != other.isTipVisible) return false
        return isSelected == other.isSelected
    }

    override fun hashCode(): Int {
        var result = index
        result = 31 * result + count
        result = 31 * result + data.hashCode()
        result = 31 * result + isVip.hashCode()
        result = 31 * result + dataType
        result = 31 * result + isTipVisible.hashCode()
        result = 31 * result + isSelected.hashCode()
        return result
    }
}
