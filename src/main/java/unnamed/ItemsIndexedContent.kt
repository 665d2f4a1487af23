/*
 * Draws one entry of a lazy list of grouped parameters as a text label in a box. An entry is
 * selected when it equals parameterState.selectedState's value, which adds a border and switches
 * the label to the primary colour. A tap reports the entry through onSelect and then centres it in
 * the list through listState on the given coroutine scope.
 */
package unnamed

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ItemsIndexedContent(
    private val items: List<StyleParameterState.GroupedParameterState>,
    private val parameterState: StyleParameterState,
    private val onSelect: (StyleParameterState.GroupedParameterState) -> Unit,
    private val coroutineScope: CoroutineScope,
    private val listState: LazyListState
): @Composable (LazyItemScope, Int) -> Unit {
    /**
     * 渲染列表项内容（选中样式+点击交互）
     * @param index 项索引，自动聚焦到中心位置
     */
    @Composable
    fun itemContent(
        itemScope: LazyItemScope,
        index: Int,
    ) {
        val item = items[index]
        val isSelected = parameterState.selectedState.value == item

        // Modifier order matters here: clickable comes first, so taps anywhere in the padded,
        // bordered box count, and the null interaction source and indication show no ripple.
        // Because widthIn precedes padding, the 56 dp minimum includes 12 dp on each side, leaving
        // at least 32 dp for the text.
        Box(
            modifier = Modifier
                .clickable(
                    interactionSource = null,
                    indication = null
                ) {
                    onSelect(item)
                    // 自动将点击项聚焦到列表中心
                    coroutineScope.launch {
                        ListScrollHelper.scrollToItemCentered(
                            listState,
                            index
                        )
                    }
                }
                .fillMaxHeight()
                .then(
                    if (isSelected) {
                        Modifier.solidBorderDefaults(
                            horizontalPadding = 4.dp,
                            thickness = 2.dp,
                            color = Color(0x26333333),
                            innerColor = Color(0xFFFAFAFB),
                            shape = CircleShape
                        )
                    } else {
                        // Unselected entries add nothing here, so the border is the only modifier
                        // that differs by selection.
                        Modifier
                    }
                )
                .widthIn(min = 56.dp) // 确保最小点击区域
                .padding(horizontal = 12.dp),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = stringResource(item.nameResId),
                color = if (isSelected) {
                    TelsaTecColors.primaryColor
                } else {
                    TelsaTecColors.textColor
                },
                fontSize = 12.sp,
            )
        }
    }

    override fun invoke(p1: LazyItemScope, p2: Int) = itemContent(
        itemScope = p1,
        index = p2
    )

}
