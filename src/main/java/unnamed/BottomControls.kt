/*
 * Draws two pieces of camera bottom-bar UI in Compose: a toggle switch whose thumb slides across a
 * bordered track, and a row of mode labels with the current one underlined. Both are stateless.
 * The caller owns the checked flag or the selected index and gets the new value through a
 * callback. Nothing changes on screen until the caller recomposes with that value.
 */
package unnamed

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringArrayResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralbenex.beautycamera.R

/**
 * Tapping reports the opposite of checked, and the thumb only moves once the caller passes the new
 * value back. With these sizes the whole switch is 55dp by 30dp.
 */
@Composable
fun CustomBeautySwitch(
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    enabled: Boolean = true,
    modifier: Modifier = Modifier
) {
    // 高度（外框），
    val trackHeight = 30.dp
    // Inset from the outer size on each side, 30 × 0.25 = 7.5dp. The inner track width and
    // thumbSize are both derived from it.
    val padding = trackHeight * 0.25f
    // 轨道边框宽度
    val trackBorderWidth = 1.dp

    // With the 7.5dp inset, this gives an inner track of 55 − 15 = 40dp.
    val trackWidth = 55.dp

    // 内层轨道宽度
    val innerTrackWidth = trackWidth - padding * 2f

    // 30 − 15 = 15dp is used as the inner track's height and corner radius. The drawn thumb image
    // is sized to the full 30dp trackHeight instead.
    val thumbSize = trackHeight - padding * 2f

    // 轨道总宽度
    val totalWidth = trackWidth

    // 选中时的轨道颜色
    val checkedTrackColor = Color(0xFF2778FB) // 蓝色
    // 未选中时的轨道颜色
    val uncheckedTrackColor = Color(0xFF363C4A) // 深灰蓝色

    // Remembered so the same source survives recomposition. It is passed with indication = null,
    // so taps show no ripple.
    val interactionSource = remember { MutableInteractionSource() }

    // 动画状态
    val animatedProgress by animateFloatAsState(
        targetValue = if (checked) 1f else 0f,
        animationSpec = tween(durationMillis = 200),
        label = "thumbOffset"
    )

    // 可移动区域宽度（总宽度 - 拇指宽度）
    val movableWidth = trackWidth - trackHeight

    // 拇指当前位置（0-1之间，0表示开始位置，1表示结束位置）
    val thumbProgress = animatedProgress

    // 拇指X偏移量（左侧开始）
    val thumbOffsetX = movableWidth * thumbProgress

    // The children stack centred: a white border box of 42dp by 17dp, then the coloured track of
    // 40dp by 15dp, then the thumb layer on top. The track colour swaps at once, while only the
    // thumb position animates.
    Box(
        modifier = modifier
            .width(totalWidth)
            .height(trackHeight)
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                enabled = enabled
            ) {
                // 点击时切换状态
                onCheckedChange(!checked)
            },
        contentAlignment = Alignment.Center
    ) {
        // 轨道边框（外层）
        Box(
            modifier = Modifier
                .width(innerTrackWidth + trackBorderWidth * 2f) // 增加宽度使边框比轨道大
                .height(trackBorderWidth * 2f + thumbSize) // 增加高度
                .clip(RoundedCornerShape((trackBorderWidth * 2f + thumbSize)))
                .background(Color.White)
        )

        // 轨道背景（内层）
        Box(
            modifier = Modifier
                .width(innerTrackWidth)
                .height(thumbSize)
                .clip(RoundedCornerShape(thumbSize))
                .background(if (checked) checkedTrackColor else uncheckedTrackColor)
        )

        // This layer fills the full 55dp by 30dp, so the thumb's travel is measured from the
        // switch's left edge.
        Box(
            modifier = Modifier
                .fillMaxSize(),
            contentAlignment = Alignment.CenterStart
        ) {
            // When unchecked, the spacer is 0dp and the 30dp thumb sits at the left. At progress 1
            // the spacer is 25dp, so the thumb ends flush at 55dp. Halfway through the 200ms
            // tween, it sits at 12.5dp.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // ✅ 用空 Spacer 占位，实现移动效果
                Spacer(modifier = Modifier
                    .width(thumbOffsetX)
                    .height(0.dp))

                // The drawable follows checked directly, so the thumb image changes when the slide
                // starts, not when it ends.
                val vId = if (checked) R.drawable.thumb_check else R.drawable.thumb_uncheck
                Image(
                    painter = painterResource(id = vId),
                    contentDescription = null,
                    modifier = Modifier.size(trackHeight),
                    contentScale = ContentScale.Fit
                )
            }
        }
    }
}







/**
 * The highlight follows selectedIndex from the caller. An index outside the array's range leaves
 * every label unhighlighted.
 */
@Composable
fun ModeSelector(selectedIndex: Int, onSelect: (Int) -> Unit) {
    // The labels and their order come from this string array. A label's position in the array is
    // the index passed to onSelect.
    val options = stringArrayResource(R.array.camera_entries)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 0.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Center
    ) {
        options.forEachIndexed {
                index, text ->
            val isSelected = index == selectedIndex
            Column(
                modifier = Modifier
                    .padding(horizontal = 17.5.dp)
                    .pointerInput(Unit) {
                        // A tap reports this label's index even when it is already selected. The
                        // caller decides whether that changes anything.
                        detectTapGestures(onTap = { onSelect(index) })
                    },
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The selected label is bold and full white. The others use normal weight and a
                // translucent white.
                Text(
                    text = text,
                    color = if (isSelected) Color.White else Color(0x8AFFFFFF),
                    fontSize = 12.sp,
                    fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal
                )

                // ✅ 添加选中小横条
                if (isSelected) {
                    // The bar is composed only for the selected label, which makes that column 5dp
                    // taller. The Row centres each column vertically, so the selected text sits
                    // 2.5dp higher than the others.
                    Spacer(modifier = Modifier.height(4.dp))
                    Box(
                        modifier = Modifier
                            .width(12.dp)
                            .height(1.dp)
                            .background(Color.White)
                    )
                }
            }
        }
    }
}
