/*
 * Builds the shape-editing toolbar for the puzzle screen: a quit button followed by replace,
 * horizontal flip, vertical flip and delete actions. ShapeFunctionUI reads the currently selected
 * BasePuzzleShape from the view model's touchRender state and wires each action either to the
 * gesture handler or to edits of viewModel.slots. ShapeFunctionLayout only lays out the buttons
 * and forwards clicks, and ItemShape draws one icon-and-label button. Delete and replace first set
 * the shape's enabled and flag to false, then write the slot whose index is the shape's
 * shapeConfig.size.
 */
package unnamed

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ralbenex.codeutils.AppUtils
import com.ralbenex.puzzle.PuzzleViewModel
import com.ralbenex.puzzle.R
import com.ralbenex.puzzle.shape.BasePuzzleShape
import com.ralbenex.puzzle.shape.PuzzleLayoutBean

/**
 *  des: 图案功能
 */

@Composable
fun ShapeFunctionUI(
    modifier: Modifier,viewModel:PuzzleViewModel, values: PaddingValues
) {
    // The outer surface uses history.containerColor. The inner toolbar gets history.color, so the
    // toolbar reads as a rounded strip on top of it.
    Surface(
        modifier = modifier.fillMaxWidth(),
        color = viewModel.history.containerColor
    ) {
        Box {

            // Padding is applied before background, so the caller's padding stays outside the
            // rounded 8dp background and does not become part of it.
            ShapeFunctionLayout(
                modifier = Modifier
                    .padding(values)
                    .fillMaxWidth()
                    .height(68.dp)
                    .background(viewModel.history.color, RoundedCornerShape(8.dp))
                ,  //设置高度 68
                isActive ={
                    (viewModel.touchRender.shapeState.value as BasePuzzleShape?)?.indexValue != 1
                } ,
                onFlipHorizontal = {
                    viewModel.touchRender.gestureHandler?.flipHorizontal()
                },
                onFlipVertical = {
                    viewModel.touchRender.gestureHandler?.flipVertical()
                },
                onQuit = {
                    viewModel.touchRender.gestureHandler?.cancel()
                },
                onDelete = {

                    // 获取当前编辑的形状
                    val shape = viewModel.touchRender.shapeState.value as BasePuzzleShape?
                    if (shape != null) {
                        // 禁用并取消编辑
                        shape.shapeConfig.enabled = false
                        // Both edit flags are cleared before any slot changes, so the shape leaves
                        // edit mode even when the slot work below moves nothing.
                        shape.shapeConfig.flag = false
                        
                        // 获取要删除的形状索引
                        val index = shape.shapeConfig.size
                        
                        // 获取初始 item 数量
                        val initialItem = (viewModel.layoutState.value as PuzzleLayoutBean?)?.content?.size ?: 0
                        
                        // 计算实际选择的 item 数量
                        val selectedItemCount = viewModel.slots.countFilledCells()
                        
                        // 判断是否需要交换
                        if (selectedItemCount > initialItem) {
                            // 在 itemList 中找到第一个有图片且位置不小于 initialItem 的 item
                            for ((itemIndex, item) in viewModel.slots.withIndex()) {
                                // When filled cells outnumber the layout's content cells, at least
                                // one filled slot must sit at or beyond initialItem. This scan
                                // therefore always finds one. Example: content size 3, slots 0, 1,
                                // 2 and 4 filled, deleting the shape at index 1. The count 4 is
                                // greater than 3, slot 3 is empty and slot 4 is filled, so slot
                                // 4's media moves into slot 1 and slot 4 is cleared.
                                if (itemIndex >= initialItem && item.mediaFile != null) {
                                    // 将这个 item 赋值到要删除的图案位置
                                    viewModel.slots[index] = item
                                    
                                    // 清空原位置
                                    viewModel.slots[itemIndex] = MediaFileBean(mediaFile = null)
                                    // Only the first overflow item is moved, so each delete pulls
                                    // in at most one picture.
                                    break
                                }
                            }
                        } else {
                            // 不需要交换，直接清空形状位置
                            viewModel.slots[index] = MediaFileBean(mediaFile = null)
                        }
                    }
                },
                onReplace = {
                    MediaPicker.imageOnly(AppUtils.getApplication())
                        .single()
                        .withStrategyType(1)
                        .withResultListener { file ->
                            val shape = viewModel.touchRender.shapeState.value as BasePuzzleShape?

                            if (shape != null) {
                                // 禁用并取消编辑
                                shape.shapeConfig.enabled = false
                                // The shape is read when the picker returns, not when replace was
                                // tapped. If the selection changed in between, the newly selected
                                // shape receives the file, and with no selection the file is
                                // dropped.
                                shape.shapeConfig.flag = false
                                // Replace writes straight into the shape's slot without the
                                // overflow swap that delete performs.
                                viewModel.slots[shape.shapeConfig.size] = MediaFileBean(file)
                            }
                        }
                        .withCancelListener { /* User canceled */ }
                        .launch()
                },

                )
        }
    }

}

/**
 * The preview can render because every parameter has a default. With isActive defaulting to false,
 * it shows the buttons at full color with no tint.
 */
@Composable
@Preview(
    device = "spec:width=1280dp,height=800dp,dpi=240",
    showBackground = true
)
fun ShapeFunctionLayout(
    modifier: Modifier = Modifier
        .height(68.dp),
    isActive: () -> Boolean = {false},
    onQuit: () -> Unit = {},
    onReplace: () -> Unit = {},
    onFlipHorizontal: () -> Unit = {},
    onFlipVertical: () -> Unit = {},
    onDelete: () -> Unit = {},
) {
    // The caller's modifier sets the height, and fillMaxWidth is added here so the row spans the
    // surface.
    Row(
        modifier = modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // The quit target is a fixed 42dp-wide column at full row height, which gives a larger tap
        // area than its 18dp icon.
        Box(
            modifier = Modifier
                .fillMaxHeight()
                .width(42.dp)
                .clickable(
                    onClick = {
                        onQuit()
                    }
                ),
        ) {
            Image(
                painter = painterResource(R.drawable.ic_puzzle_quit),
                contentDescription = null,
                modifier = Modifier
                    .size(18.dp)
                    .align(Alignment.Center)
            )

        }

        // weight(1f) gives the remaining width to the four actions, and SpaceAround spaces them
        // evenly.
        Row(
            modifier = Modifier
                .weight(1f),
            horizontalArrangement = Arrangement.SpaceAround,
            verticalAlignment = Alignment.Top
        ) {
            val textColor = TelsaTecColors.instance.textColor
            // The lambda is evaluated each time this row composes. In ShapeFunctionUI it returns
            // true when no shape is selected, because null != 1, or when the shape's indexValue is
            // anything but 1.
            val isActive = isActive()
            // When isActive is true, the label color drops to half alpha, for example white
            // becomes white at alpha 0.5.
            val usedTextColor = if (isActive) textColor.copy(alpha = 0.5f) else textColor
            // The tint is keyed only on isActive. A change of textColor alone keeps the tint
            // computed at the last isActive change.
            val filter = remember(isActive) {
                when {
                    !isActive -> null
                    else -> ColorFilter.tint(usedTextColor)
                }
            }

            // Replace always gets a null filter and the unmodified textColor, so it never dims,
            // unlike the other three actions.
            ItemShape(
                modifier = Modifier,
                painter = painterResource(R.drawable.ic_puzzle_replace),
                filter = null,
                color = textColor,
                label = stringResource(R.string.replace),
                onClick = {
                    onReplace()
                }
            )
            // Flip horizontal, flip vertical and delete share the same filter and color, so they
            // dim or return to full color together.
            ItemShape(
                modifier = Modifier,
                painter = painterResource(R.drawable.ic_puzzle_flip_h),
                filter = filter,
                color = usedTextColor,
                label = stringResource(R.string.flip_h),
                onClick = {
                    onFlipHorizontal()
                }
            )

            ItemShape(
                modifier = Modifier,
                painter = painterResource(R.drawable.ic_puzzle_flip_v),
                filter = filter,
                color = usedTextColor,
                label = stringResource(R.string.flip_v),
                onClick = {
                    onFlipVertical()
                }
            )

            //删除
            ItemShape(
                modifier = Modifier,
                painter = painterResource(R.drawable.ic_puzzle_delete),
                filter = filter,
                color = usedTextColor,
                label = stringResource(R.string.delete),
                onClick = {
                    onDelete()
                }
            )
        }

    }

}

/**
 * Renders one toolbar action as an optionally tinted icon above a label, and the whole column
 * forwards taps to onClick.
 */
@Composable
fun ItemShape(
    modifier: Modifier,
    painter: Painter,
    filter: ColorFilter?,
    color: Color,
    label: String,
    onClick: () -> Unit,
) {
    // The column fills the row's height, so the tap area extends below the label down to the bar's
    // bottom.
    Column(
        modifier = modifier
            .fillMaxHeight()
            .clickable(
                onClick = onClick
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        // A null filter draws the drawable in its own colors, while a tint filter recolors every
        // non-transparent pixel.
        Image(
            painter = painter,
            modifier = Modifier
                .padding(top = 11.dp)
                .size(24.dp)
                .align(Alignment.CenterHorizontally),
            colorFilter = filter,
            contentDescription = null
        )

        // Long labels shrink in steps from 11sp down to at least 6sp and may wrap to two lines
        // before being cut.
        Text(
            modifier = Modifier
                .padding(top = 6.dp)
                .align(Alignment.CenterHorizontally),
            color = color,
            text = label,
            fontSize = 11.sp,
            autoSize = TextAutoSize.StepBased(6.sp, maxFontSize = 11.sp),
            maxLines = 2
        )
    }
}

// 统计已选择图片的格子数量
fun List<MediaFileBean>.countFilledCells(): Int = count { it.mediaFile != null }
