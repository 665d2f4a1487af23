/*
 * Draws a leg-adjustment panel over a mostly opaque white backing: a tappable legs icon, a
 * vertical divider and two labeled sliders for length and angle. Every user action goes straight
 * to a caller-supplied lambda, so the caller owns all state and this code only reads the two
 * slider states and the flags. The mode argument decides whether the panel fills the available
 * height and how the direction tip is drawn and offset. The preview renders the default mode with
 * the tip hidden.
 */
package unnamed

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.VerticalDivider
import androidx.compose.material3.adaptive.currentWindowAdaptiveInfo
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.window.core.layout.WindowSizeClass.Companion.WIDTH_DP_MEDIUM_LOWER_BOUND

import com.ralbenex.body.R
import com.ralbenex.bodybeautify.controller.longlegs.LongLegsDirectionTipBottom
import com.ralbenex.commont.widget.compose.PopTextTipWithMaxWidth

/**
 * Both sliders share one onValueChange, so the only sign of which slider moved is the SliderScope
 * argument. Null start or end handlers are replaced by no-op handlers rather than skipped.
 */
@Composable
fun LongLegsUI(
    lengthState: PainterSliderState,
    angleState: PainterSliderState,
    isHorizontal: Boolean,
    onLegsClick: () -> Unit,
    onValueChange: (SliderScope, Float, Boolean) -> Unit,
    onStartTouch: ((SliderScope) -> Unit)? = {},
    onEndTouch: ((SliderScope) -> Unit)? = {},
    showDirectionTip: Boolean,
    onDismissRequest: () -> Unit,
    mode: Int = 0 // 1 = tip shown below the icon, anything else = tip shown above
) {
    val widthSizeClass =
        currentWindowAdaptiveInfo().windowSizeClass
    // isTablet can only be true in mode 1, and only when the window is at least the medium width
    // breakpoint.
    val isTablet = mode == 1 && widthSizeClass.isWidthAtLeastBreakpoint(WIDTH_DP_MEDIUM_LOWER_BOUND)
    val isMode1 = mode == 1

    // popTip 偏移量：模式1用正值，其他用负值
    val popTipOffset = when {
        // Traced: mode 1 on a wide window gives (0, 29 dp), mode 1 on a narrow window gives (0, 34
        // dp), and mode 0 gives (0, -34 dp), because isTablet is false whenever mode is not 1.
        isMode1 -> if (isTablet) DpOffset(0.dp, 29.dp) else DpOffset(0.dp, 34.dp)
        else -> if (isTablet) DpOffset(0.dp, (-29).dp) else DpOffset(0.dp, (-34).dp)
    }

    // Height is filled only in mode 1. 0xE6 alpha is about 90 percent opacity, and the bottom
    // padding of 34 dp is larger than the top padding of 10 dp.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .then(if (isMode1) Modifier.fillMaxHeight() else Modifier)
            .background(Color(0xE6FFFFFF))
            .padding(top = 10.dp, bottom = 34.dp),
    ) {
        // Intrinsic minimum height sizes the row to its tallest child, which gives the divider's
        // fillMaxHeight a finite height to fill.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(IntrinsicSize.Min)
                .consumeOtherPointers(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Modifier order matters: the 10 dp start padding sits outside the click area, and the
            // 8 dp padding inside it, so the touch target is 40 dp square around a 24 dp icon.
            Box(
                modifier = Modifier
                    .padding(start = 10.dp)
                    .clickable(
                        onClick = onLegsClick,
                    )
                    .padding(8.dp)
                    .size(24.dp),
            ) {
                // The tip is declared inside the icon box so that it is anchored to the icon. Only
                // onDismissRequest reacts to dismissal, so the caller must clear showDirectionTip
                // for the tip to go away.
                if (showDirectionTip) {
                    if (isMode1) {
                        LongLegsDirectionTipBottom(
                            text = stringResource(R.string.long_legs_direction),
                            widthValuePercent = 0.23f,
                            xyBubbleOffset = popTipOffset,
                            onDismiss = onDismissRequest
                        )
                    } else {
                        PopTextTipWithMaxWidth(
                            text = stringResource(R.string.long_legs_direction),
                            widthFraction = 0.23f,
                            offset = popTipOffset,
                            position = PopPosition.TOP,
                            onDismiss = onDismissRequest,
                        )
                    }
                }

                // The icon follows isHorizontal, and it has no content description.
                Image(
                    painter = painterResource(if (isHorizontal) R.drawable.ic_horizonta_legs else R.drawable.ic_vertical_legs),
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize()
                )
            }

            // The divider's asymmetric padding leaves 10 dp before it and 18 dp after it.
            VerticalDivider(
                modifier = Modifier
                    .padding(start = 10.dp, top = 10.dp, end = 18.dp, bottom = 10.dp)
                    .fillMaxHeight(), //fill the max height
                color = TelsaTecColors.instance.disabledContainerColor
            )

            // weight(1f) gives the sliders all the width left over after the icon and the divider.
            Column(
                modifier = Modifier
                    .padding(end = 18.dp)
                    .weight(1f)
                    .consumeOtherPointers(),
                verticalArrangement = Arrangement.spacedBy(6.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // The length slider uses lengthState and the angle slider uses angleState, so each
                // slider's range comes from the state it is given.
                HorizontalTextSlider(
                    modifier = Modifier
                        .fillMaxWidth(),
                    label = stringResource(R.string.label_length),
                    sliderState = lengthState,
                    onValueChange = onValueChange,
                    onStart = onStartTouch ?: SliderStartNoOp,
                    onEnd = onEndTouch ?: SliderEndNoOp,
                )

                HorizontalTextSlider(
                    modifier = Modifier
                        .fillMaxWidth(),
                    label = stringResource(R.string.label_angle),
                    sliderState = angleState,
                    onValueChange = onValueChange,
                    onStart = onStartTouch ?: SliderStartNoOp,
                    onEnd = onEndTouch ?: SliderEndNoOp,
                )
            }
        }
    }
}

/**
 * The preview uses a 0 to 100 length range and a -90 to 90 angle range, both starting at 0, and
 * leaves mode at 0.
 */
@Composable
@Preview
fun LongLegsUIPreview() {
    LongLegsUI(
        lengthState = createSliderState(0f..100f, 0f..100f, initialValue = 0f),
        angleState = createSliderState(-90f..90f, -90f..90f, initialValue = 0f),
        isHorizontal = true,
        onLegsClick = {},
        onValueChange = {_,_,_-> },
        onStartTouch = {},
        onEndTouch = {},
        showDirectionTip = false,
        onDismissRequest = {}
    )
}
