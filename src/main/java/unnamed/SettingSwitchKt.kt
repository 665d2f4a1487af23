/*
 * Draws a Compose toggle switch: a rounded track plus a white circular thumb that slides across
 * it. The switch keeps no checked state of its own. A tap reports the negated value through
 * onCheckedChange, and the thumb only moves once the caller passes the new checked value back in.
 * An animated progress value between 0 and 1 sets the thumb's position.
 */
package unnamed

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import com.ralbenex.commont.R

/**
 * 设置开关：48dp × 22dp，圆角 11dp，thumb 18dp，travel = 48 - 18 - 2 × 2 = 26dp
 */
@Composable
fun SettingSwitch(
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    enabled: Boolean = true,
    modifier: Modifier = Modifier
) {
    val trackWidth   = 48.0f.dp
    val trackHeight  = 22.0f.dp
    val thumbSize    = 18.0f.dp
    val thumbPadding = 2.0f.dp
    val thumbTravel  = trackWidth - thumbSize - thumbPadding * 2

    // Remembered so the same source survives recomposition; it is given to clickable with a null
    // indication, so taps show no ripple.
    val interactionSource = remember { MutableInteractionSource() }
    // Animates for 200 ms toward 1 when checked and toward 0 when unchecked, so the thumb glides
    // while the track colour swaps at once.
    val progress by animateFloatAsState(
        targetValue   = if (checked) 1.0f else 0.0f,
        animationSpec = tween(durationMillis = 200, delayMillis = 0),
        label         = "thumbOffset"
    )

    // Only reports the opposite of the current value and never flips anything locally, so a caller
    // that ignores it leaves the switch unchanged.
    fun toggle() {
        onCheckedChange(!checked)
    }

    val trackBg   = Color(0x30000000)   // 轻透明
    val colorPrimary = androidx.compose.ui.res.colorResource(R.color.select_color)

    Box(
        modifier = modifier
            .width(trackWidth)
            .height(trackHeight)
            .clickable(
                interactionSource = interactionSource,
                indication        = null,
                enabled           = enabled,
                onClick           = ::toggle
            ),
        contentAlignment = Alignment.CenterStart
    ) {
        /* 轨道背景 */
        Box(
            modifier = Modifier
                .width(trackWidth)
                .height(trackHeight)
                .clip(RoundedCornerShape(11.0f.dp))
                .background(if (checked) colorPrimary else trackBg)
        )

        /* thumb 白色圆点 */
        Row(
            modifier = Modifier
                .width(trackWidth)
                .height(trackHeight),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Width is 2 + 26 × progress dp, so the thumb's left edge moves from 2 to 28 dp (15 dp
            // at progress 0.5). Fully checked, its right edge sits at 46 dp, leaving the same 2 dp
            // gap as the left side.
            Spacer(
                modifier = Modifier
                    .width(thumbPadding + thumbTravel * progress)
                    .height(0.0f.dp)
            )
            Box(
                modifier = Modifier
                    .size(thumbSize)
                    .clip(CircleShape)
                    .background(Color.White)
            )
        }
    }
}
