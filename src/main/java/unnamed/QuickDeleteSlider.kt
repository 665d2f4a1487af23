/*
 * Lays out one horizontal row: a labelled slider that fills the leftover width and, when
 * visibility is 1, a thin divider plus a switch button that slide in from the right edge.
 * QuickDeleteSlider forwards every callback and the icon size unchanged to SwitchButton, which is
 * the only code that reads them. showTip and shouldShake are lambdas called during SwitchButton's
 * composition, so their current results decide whether the guide window appears and whether the
 * icon shakes.
 */
package unnamed

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandHorizontally
import androidx.compose.animation.shrinkHorizontally
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ralbenex.commont.R

/**
 * visibility is compared to 1 only; 0, 2 or any other value keeps the switch area hidden.
 */
@Composable
fun QuickDeleteSlider(
    modifier: Modifier = Modifier,
    sliderState: PainterSliderState,
    visibility: Int,
    size: DpSize,
    onSwitchClick: () -> Unit,
    showTip: () -> Boolean,
    onTipDismiss: () -> Unit,
    shouldShake: () -> Boolean

) {


    Row(
        modifier = modifier,
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {


        // weight(1f) gives the slider whatever width the switch area leaves, so it grows to the
        // full row when that area collapses.
        HorizontalTextSlider(
            modifier = Modifier
                .height(44.dp)
                .weight(1f)
                .padding(horizontal = 18.dp),
            sliderState = sliderState,
            label = stringResource(id = R.string.label_photo_size)
        )

        // initialOffsetX = { it } starts the content one full width to the right, sliding it in
        // while it expands; the exit mirrors this, and fillMaxHeight lets the divider span the
        // row's height.
        AnimatedVisibility(
            visible = visibility == 1,
            modifier = Modifier.fillMaxHeight(),
            enter = slideInHorizontally(initialOffsetX = { it }) + expandHorizontally(),
            exit = slideOutHorizontally(targetOffsetX = { it }) + shrinkHorizontally()
        ) {

            Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {

                // 垂直线
                Spacer(
                    modifier = Modifier
                        .width(1.dp)
                        .fillMaxHeight()
                        .padding(top = 16.dp, bottom = 8.dp)
                        .background(Color(0x1A0F172A))
                )

                // 切换效果按钮
                SwitchButton(
                    modifier = Modifier.padding(horizontal = 20.dp), onSwitchClick = onSwitchClick,
                    showTip = showTip,
                    size = size,
                    onTipDismiss = onTipDismiss,
                    shouldShake = shouldShake,
                )
            }

        }
    }

}

/**
 * The whole column is one click target calling onSwitchClick; size defaults to 24 by 24 dp.
 */
@Composable
fun SwitchButton(
    modifier: Modifier,
    onSwitchClick: () -> Unit,
    showTip: () -> Boolean,
    size: DpSize = DpSize(24.dp, 24.dp),
    onTipDismiss: () -> Unit,
    shouldShake: () -> Boolean

) {
    Column(
        modifier = modifier.clickable(onClick = onSwitchClick), verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {

        // The guide window is emitted first in the column, above the icon, and dismissing it calls
        // onTipDismiss.
        if (showTip()) {
            HighlightGuideWindow(
                stringResource(id = com.ralbenex.photoeraser.R.string.pe_pd_swicth_effect_tip),
                onDismiss = onTipDismiss
            )
        }

        Image(
            painter = painterResource(id = com.ralbenex.photoeraser.R.drawable.ic_qd_switch),
            contentDescription = null, modifier = if (shouldShake()) {
                // Both branches apply the same size, so toggling shouldShake only adds or drops
                // the shake modifier.
                Modifier.size(size).shake(0.1f)
            } else Modifier.size(size)
        )
        // The caption sits 4 dp below the icon in 10 sp text.
        Text(
            text = stringResource(id = com.ralbenex.photoeraser.R.string.pe_pd_swicth_effect),
            fontSize = 10.sp,
            color = Color(0xCC0F172A),
            modifier = Modifier.padding(top = 4.dp),
        )
    }

}
