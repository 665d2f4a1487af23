/*
 * Holds one screen state as a single stable value: the indicator's visibility and index, category
 * and effect lists with their selected indices, an optional slider state, and flags keyed by Int.
 */
package unnamed

import androidx.compose.runtime.Stable
import com.ralbenex.bodybeautify.controller.skin.FuEffectAdapter

@Stable
internal data class FacialRemodelingContentState(
    val showIndicator: Boolean,
    val indicatorSelectedIndex: Int,
    val categoryList: List<CategoryItem>,
    val selectedCategoryIndex: Int,
    val effectsList: List<FuEffectAdapter.FuEffectBean>,
    val selectedEffectIndex: Int,
    val sliderState: PainterSliderState?,
    val effectChangeFlags: Map<Int, Boolean>,
)
