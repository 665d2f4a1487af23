package unnamed

import androidx.compose.runtime.Immutable
import com.ralbenex.bodybeautify.controller.skin.ComposeSkinController

/**
 * What the skin panel shows, read by SkinContentPortrait and SkinContentLandscape: the pro-mode
 * indicator (shown while pro mode is available) and its index (the panel mode), the effect list
 * with its selected index, and the slider of the selected effect (none while nothing is selected).
 */
@Immutable
data class SkinContentState(
    val proEnabled: Boolean,
    val panelMode: Int,
    val effectItems: List<ComposeSkinController.SkinEffectItem>,
    val selectedIndex: Int,
    val sliderConfig: PainterSliderState?,
) {
    val isShown: Boolean get() = proEnabled
    val indicatorIndex: Int get() = panelMode
    val effects: List<ComposeSkinController.SkinEffectItem> get() = effectItems
    val selectedIndexValue: Int get() = selectedIndex
    val sliderState: PainterSliderState? get() = sliderConfig
    val sliderStateValue: PainterSliderState? get() = sliderConfig
}
