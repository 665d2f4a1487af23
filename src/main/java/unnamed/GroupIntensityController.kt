package unnamed

import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.ralbenex.bodybeautify.controller.onekey.StyleScrollerController
import com.ralbenex.bodybeautify.controller.onekey.data.StyleParameter

/**
 * State of the one-key beauty panel: the styles on offer, the selected one and the intensity of
 * each of its groups. Live changes are reported to the listener through onReset, settled ones
 * (a new style, the end of a slider drag) through onStyleChanged.
 */
@Stable
class GroupIntensityController : StyleParamSource {
    val styles: List<StyleParameterState> = createStyleParameters().map { StyleParameterMapper.toStyleState(it) }

    var selectedStyle: StyleParameterState by mutableStateOf(styles.first())
        private set

    /** Measured height of the adjust layout above the style list, in px. */
    var listWidth: Int by mutableIntStateOf(0)

    val styleScroller = StyleScrollerController()

    private var listener: OnStyleChangeListener? = null

    /** The style as it stood when the running slider drag began. */
    private var styleAtUpdateStart: StyleParameter? = null

    val initialIndex: Int
        get() = styles.indexOf(selectedStyle)

    fun setStyleListener(listener: OnStyleChangeListener?) {
        this.listener = listener
    }

    fun currentStyle(): StyleParameter = selectedStyle.toStyleParameter()

    override fun getStyleParam(): StyleParameter = currentStyle()

    fun hasChanges(): Boolean = !selectedStyle.hasNoStyle

    fun bottomInset(): Int = listWidth

    fun selectStyleParameter(item: StyleParameterState) {
        if (item === selectedStyle) return
        selectedStyle = item
        listener?.onReset()
        listener?.onStyleChanged(currentStyle())
    }

    fun selectOption(styleState: StyleParameterState, group: StyleParameterState.GroupedParameterState) {
        styleState.selectedGroupState.value = group
    }

    fun startUpdateGroupIntensity(group: StyleParameterState.GroupedParameterState) {
        styleAtUpdateStart = currentStyle()
    }

    fun updateGroupIntensity(group: StyleParameterState.GroupedParameterState, value: Float) {
        if (group.intensityState.floatValue == value) return
        group.intensityState.floatValue = value
        listener?.onReset()
    }

    fun endUpdateGroupIntensity(group: StyleParameterState.GroupedParameterState) {
        val before = styleAtUpdateStart
        styleAtUpdateStart = null
        val now = currentStyle()
        if (before != now) {
            listener?.onStyleChanged(now)
        }
    }

    /**
     * Puts a style back as it was recorded (undo/redo): selects its state, restores the group
     * intensities and scrolls the list to it. Nothing is recorded again.
     */
    fun updateStyle(style: StyleParameter) {
        val index = styles.indexOfFirst { it.style == style.style }
        if (index < 0) return
        val state = styles[index]
        for (grouped in style.groupedParameters) {
            state.groupedParameterStates.firstOrNull { it.group == grouped.group }
                ?.intensityState?.floatValue = grouped.groupIntensity
        }
        selectedStyle = state
        styleScroller.dispatchIndex(index)
        listener?.onReset()
    }
}
