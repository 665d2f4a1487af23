package unnamed

import androidx.compose.runtime.Stable
import com.ralbenex.bodybeautify.controller.skin.ComposeSkinController

/**
 * 皮肤美化内容回调集合
 */
@Stable
data class SkinContentCallbacks(
    /** Indicator 变化：(索引, 是否重置) */
    val onIndicatorChanged: (Int, Boolean) -> Unit,
    /** 重置点击 */
    val onResetClick: () -> Unit,
    /** 效果项点击：(索引, 项) */
    val onItemClick: (Int, ComposeSkinController.SkinEffectItem) -> Unit,
    /** 滑块值变化：(滑块作用域, 值, 是否来自拖动) */
    val onSliderValuesChange: (SliderScope, Float, Boolean) -> Unit,
    /** 滑块拖动开始 */
    val onSliderTouchStart: (SliderScope) -> Unit,
    /** 滑块拖动结束 */
    val onSliderTouchEnd: (SliderScope) -> Unit
)
