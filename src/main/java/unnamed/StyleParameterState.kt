/*
 * Wraps a StyleParameter in Compose state for editing. Each group's intensity lives in a
 * MutableFloatState, and toStyleParameter copies the source with the current intensities written
 * back.
 */
package unnamed

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Stable
import androidx.compose.runtime.mutableStateOf
import com.ralbenex.bodybeautify.controller.onekey.data.StyleParameter

/**
 * Unless given, the selected group starts as the last group, or null when the list is empty.
 */
@Stable
data class StyleParameterState(
    @StringRes val nameRes: Int,
    @DrawableRes val iconRes: Int,
    val limitedTimeOffer: Boolean,
    val groupedParameterStates: List<GroupedParameterState>,
    val selectedGroupState: MutableState<GroupedParameterState?> = mutableStateOf(groupedParameterStates.lastOrNull()),
    val sourceStyleParameter: StyleParameter,
) {
    val style get() = sourceStyleParameter.style
    val isVip get() = sourceStyleParameter.vip
    /**
     * A style of -1 marks the no-style entry.
     */
    val hasNoStyle: Boolean get() = sourceStyleParameter.style == -1


    data class GroupedParameterState(
        @StringRes val nameRes: Int,
        val intensityState: MutableFloatState,
        val sourceGroupedParameter: StyleParameter.GroupedParameter,
    ) {
        val group get() = sourceGroupedParameter.group

        fun toGroupedParameter(): StyleParameter.GroupedParameter {
            // The copy takes the intensity as read at call time; every other field comes from the
            // source.
            return sourceGroupedParameter.copy(groupIntensity = intensityState.floatValue)
        }
    }


    fun toStyleParameter(): StyleParameter {
        // Groups keep their order; only each one's groupIntensity changes.
        return sourceStyleParameter.copy(groupedParameters = groupedParameterStates.map {
            it.toGroupedParameter()
        })
    }

}
