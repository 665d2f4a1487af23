/*
 * Groups a Compose scrollbar's settings: padding, the thumb's shape, thickness and two colors, its
 * side and selection behaviour, and how far, after what delay, with which easing and over how long
 * it hides and shows.
 */
package unnamed

import androidx.compose.animation.core.Easing
import androidx.compose.runtime.Stable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp

@Stable
internal data class ScrollbarState(
    val scrollbarPadding: Dp,
    val thumbShape: Shape, // 滚动条属性
    val thumbThickness: Dp,
    val thumbUnselectedColor: Color,
    val thumbSelectedColor: Color,
    val side: ScrollbarSide,
    val selectionActionable: ScrollbarSelectionActionable,
    val hideDisplacement: Dp,
    val hideDelayMillis: Int,
    val hideEasingAnimation: Easing,
    val durationAnimationMillis: Int, // 显示和隐藏的动画持续时间（以毫秒为单位）
) {
    override fun toString(): String =
        "ScrollbarLayoutSettings(scrollbarPadding=$scrollbarPadding, thumbShape=$thumbShape" +
                ", thumbThickness=$thumbThickness, thumbUnselectedColor=$thumbUnselectedColor" +
                ", thumbSelectedColor=$thumbSelectedColor, side=$side, selectionActionable=$selectionActionable" +
                ", hideDisplacement=$hideDisplacement, hideDelayMillis=$hideDelayMillis" +
                ", hideEasingAnimation=$hideEasingAnimation, durationAnimationMillis=$durationAnimationMillis)"
}
