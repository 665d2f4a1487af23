/*
 * Builds the stack of camera setting controls on the right edge of the screen. Flash, delay and
 * aspect ratio each use ExpandableControl, which shows the current icon and, when its options are
 * shown, fades and stretches a row of choices out to the left of that icon. The grid is a single
 * toggle icon. A tapped option's value travels through onOptionClicked to the untyped onSelect,
 * then to a per-control helper that casts it back to Int or Rational before calling the state
 * object's onSelect. The highlighted option is found by matching its icon with the main icon, so
 * each control's icon mapping and its option list must agree.
 */
package unnamed

import android.util.Rational
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.ralbenex.beautycamera.R

/**
 * Reads the current value and visibility flags from each state object and maps the value to a
 * drawable. All changes go back to the caller through the state callbacks, so nothing is stored
 * here.
 */
@Composable
fun RightSideControls(
    modifier: Modifier = Modifier,
    topPadding: Dp = 86.dp,

    flashControl: FlashControlState,
    delayControl: DelayControlState,
    aspectRatioControl: AspectRatioControlState,
    gridControl: GridControlState
) {

    // Height fill with end alignment right-aligns every control, and the top padding starts the
    // stack below the area above it.
    Column(
        modifier = modifier
            .fillMaxHeight()
            .padding(top = topPadding, end = 15.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.End
    ) {
        // --- Flash ---
        val flashIcon = when (flashControl.flashMode) {
            // Mode 0 is auto and 1 is on. Any other value, including 2 from the off option, shows
            // the off icon.
            0 -> R.drawable.ic_flash_auto
            1 -> R.drawable.ic_flash_on
            else -> R.drawable.ic_flash_off
        }

        // The options are listed as auto, off, on with values 0, 2, 1. The value, not the list
        // position, is what gets passed on. Flash is the only control that passes expanded. When
        // it is false, the options stay hidden and the main icon is dimmed and ignores taps.
        ExpandableControl(
            icon = flashIcon,
            showOptions = flashControl.isShowOptions,
            expanded = flashControl.isExpanded,
            onClick = flashControl.onClick,
            options = listOf(
                ControlOption(R.drawable.ic_flash_auto, 0),
                ControlOption(R.drawable.ic_flash_off, 2),
                ControlOption(R.drawable.ic_flash_on, 1)
            ),
            onSelect = { onFlashSelected(flashControl, it) }
        )
        Spacer(modifier = Modifier.height(18.dp))

        // --- Delay ---
        val delayIcon = when (delayControl.delaySeconds) {
            // A delay other than 0, 3 or 10 also shows the off icon, so the option row would
            // highlight off even though the stored value differs.
            0 -> R.drawable.ic_delay_off
            3 -> R.drawable.ic_delay_3s
            10 -> R.drawable.ic_delay_10s
            else -> R.drawable.ic_delay_off
        }

        // expanded is left at its default of true, so this control depends only on showOptions.
        ExpandableControl(
            icon = delayIcon,
            showOptions = delayControl.showOptions,
            onClick = delayControl.onClick,
            options = listOf(
                ControlOption(R.drawable.ic_delay_off, 0),
                ControlOption(R.drawable.ic_delay_3s, 3),
                ControlOption(R.drawable.ic_delay_10s, 10)
            ),
            onSelect = { onDelaySelected(delayControl, it) }
        )
        Spacer(modifier = Modifier.height(18.dp))

        // --- Aspect ---
        val ratioIcon = when {
            // Matches on the numerator and denominator fields. Any other ratio shows the all icon.
            aspectRatioControl.aspectRatio.numerator == 3 && aspectRatioControl.aspectRatio.denominator == 4 -> R.drawable.ic_aspect_ratio_3_4
            aspectRatioControl.aspectRatio.numerator == 1 && aspectRatioControl.aspectRatio.denominator == 1 -> R.drawable.ic_aspect_ratio_1_1
            aspectRatioControl.aspectRatio.numerator == 9 && aspectRatioControl.aspectRatio.denominator == 16 -> R.drawable.ic_aspect_ratio_9_16
            else -> R.drawable.ic_aspect_ratio_all
        }

        // The first option carries Rational(0, 0), which matches none of the three branches above,
        // so selecting it maps back to the all icon.
        ExpandableControl(
            icon = ratioIcon,
            showOptions = aspectRatioControl.showOptions,
            onClick = aspectRatioControl.onClick,
            options = listOf(
                ControlOption(R.drawable.ic_aspect_ratio_all, Rational(0, 0)),
                ControlOption(R.drawable.ic_aspect_ratio_1_1, Rational(1, 1)),
                ControlOption(R.drawable.ic_aspect_ratio_3_4, Rational(3, 4)),
                ControlOption(R.drawable.ic_aspect_ratio_9_16, Rational(9, 16))
            ),
            onSelect = { onAspectRatioSelected(aspectRatioControl, it) }
        )
        Spacer(modifier = Modifier.height(18.dp))

        // --- Grid Control ---
        val isGridOn = gridControl.isSelected

        // 九宫格按钮
        val gridInteractionSource = remember { MutableInteractionSource() }
        // A plain box rather than ExpandableControl, because the grid has no options. Its 43dp
        // size matches the expandable rows, so the 18dp spacing stays even. The on/off flip is
        // left to gridControl.onClick, and the icon turns blue while isSelected is true.
        Box(
            modifier = Modifier
                .size(43.dp)
                .clickable(
                    interactionSource = gridInteractionSource,
                    indication = null) {
                    gridControl.onClick()
                },
            contentAlignment = Alignment.Center
        ) {
            // 固定使用九宫格图标
            Image(
                painter = painterResource(id = R.drawable.ic_jiugongge),
                contentDescription = null,
                modifier = Modifier.size(34.dp),
                contentScale = ContentScale.Fit,
                colorFilter = ColorFilter.tint(
                    if (isGridOn) Color(0xFF3D73FF) else Color.White
                )
            )
        }


    }
}

/**
 * The cast throws ClassCastException for a non-Int value. Every delay option carries an Int.
 */
private fun onDelaySelected(delayControl: DelayControlState, it: Any) {
    delayControl.onSelect(it as Int)
}


/**
 * Every flash option carries an Int, so the cast holds for the options built above.
 */
private fun onFlashSelected(flashControl: FlashControlState, it: Any) {
    flashControl.onSelect(it as Int)
}


/**
 * Every aspect option carries a Rational, so the cast holds for the options built above.
 */
private fun onAspectRatioSelected(
    aspectRatioControl: AspectRatioControlState,
    it: Any
) {
    aspectRatioControl.onSelect(it as Rational)
}


/**
 * Draws an option row to the left of a fixed main icon inside a 43dp-high row. Alpha and
 * horizontal scale both animate between 0 and 1 over 300ms, and open only while both showOptions
 * and expanded are true. The selected option is the one whose iconRes equals icon.
 */
@Composable
fun ExpandableControl(
    icon: Int,
    showOptions: Boolean,
    expanded: Boolean = true,
    onClick: () -> Unit,
    options: List<ControlOption>,
    onSelect: (Any) -> Unit
) {


    // Remembered so the same source survives recomposition. Passing a null indication on the click
    // removes the ripple.
    val interactionSource = remember { MutableInteractionSource() }
    // Animate alpha when target changes
    val targetAlpha = if (showOptions && expanded) 1f else 0f
    // Kept as State rather than read with by, so applyGraphicsLayer can read .value inside the
    // layer block.
    val animatedAlpha = animateFloatAsState(
        targetValue = targetAlpha,
        animationSpec = tween(durationMillis = 300),
        label = "alpha"
    )
    // Animate scaleX (anchored at the right edge)
    val targetScaleX = if (showOptions && expanded) 1f else 0f
    // Scale 0 collapses the row onto its right edge, next to the main icon.
    val animatedScaleX = animateFloatAsState(
        targetValue = targetScaleX,
        animationSpec = tween(durationMillis = 300),
        label = "scaleX"
    )
    // Container for expandable control: fixed height 43.dp
    Row(
        modifier = Modifier
            .height(43.dp)
            .wrapContentWidth(Alignment.End),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // Options overlay: show when expanded or while still fading out
        if ((showOptions && expanded) || animatedAlpha.value > 0f) {
            // The row stays composed while alpha is still above 0, so the fade-out can finish.
            // Once it reaches 0 with options hidden, the row leaves composition and its width is
            // given back.
            Box(
                modifier = Modifier
                    .fillMaxHeight()
                    .graphicsLayer {

                        // Reading the animated values inside the graphicsLayer lambda updates the
                        // layer without rebuilding the row's content.
                        applyGraphicsLayer(
                            animatedAlpha,
                            animatedScaleX,
                            this
                        )

                    },
                contentAlignment = Alignment.TopStart
            ) {
                // Semi-transparent background for options container
                Box(
                    modifier = Modifier
                        .matchParentSize()
                        .background(Color(0x80ffffff), RoundedCornerShape(21.5.dp))
                )
                // Options row
                Row(
                    modifier = Modifier
                        .fillMaxHeight()
                        .padding(horizontal = 0.dp),
                    horizontalArrangement = Arrangement.spacedBy(0.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Example: with flashMode 1 the main icon is ic_flash_on, so only the option
                    // with value 1 is tinted blue and the rest are black.
                    options.forEach { option ->
                        val isSelected = option.iconRes == icon
                        // Interaction source for option box
                        val optionInteractionSource = remember { MutableInteractionSource() }
                        // Full height plus a 1:1 aspect makes each option a 43dp square, so the
                        // row is 43dp times the option count wide.
                        Box(
                            modifier = Modifier
                                .fillMaxHeight()
                                .aspectRatio(1f)
                                .clickable(
                                    interactionSource = optionInteractionSource,
                                    indication = null
                                ) {
                                    // Forwards the option's stored value, not its icon.
                                    onOptionClicked(onSelect, option)
                                },
                            contentAlignment = Alignment.Center
                        ) {
                            Image(
                                painter = painterResource(id = option.iconRes),
                                contentDescription = null,
                                modifier = Modifier.size(40.dp),
                                contentScale = ContentScale.Fit,
                                colorFilter = ColorFilter.tint(
                                    if (isSelected) Color(0xFF3D73FF) else Color.Black
                                )
                            )
                        }
                    }
                }
            }
        }
        // Main icon box
        Box(
            modifier = Modifier
                .fillMaxHeight()
                .aspectRatio(1f),
            contentAlignment = Alignment.Center
        ) {
            // When expanded is false the icon is drawn at half alpha and its click is disabled.
            // When true, a tap calls the caller's onClick, which decides whether options show.
            Image(
                painter = painterResource(id = icon),
                contentDescription = null,
                modifier = Modifier
                    .size(40.dp)
                    .alpha(if (!expanded) 0.5f else 1f)
                    .clickable(
                        interactionSource = interactionSource,
                        indication = null,
                        enabled = expanded,
                        onClick = onClick
                    ),
                contentScale = ContentScale.Fit,
                colorFilter = ColorFilter.tint(Color.White)
            )
        }
    }
}


/**
 * The !! throws NullPointerException for an option with a null value. Every option built in this
 * file has one.
 */
private fun onOptionClicked(onSelect: (Any) -> Unit, option: ControlOption) {
    onSelect(option.value!!)
}

// Applies the fade and horizontal scale, anchored at the right edge
private fun applyGraphicsLayer(
    alpha: State<Number>,
    scaleX: State<Number>,
    layerScope: GraphicsLayerScope
) {
    // TransformOrigin(1f, 0.5f) is the right edge at mid-height, so the row grows leftward out of
    // the main icon. The Number states are converted with toFloat.
    layerScope.apply {
        this.alpha = alpha.value.toFloat()
        this.scaleX = scaleX.value.toFloat()
        this.transformOrigin = TransformOrigin(1f, 0.5f)
    }
}

/**
 * Shows every control open: flash on auto, delay at 3 seconds, ratio 3:4 and the grid on. The
 * callbacks do nothing, so taps leave the preview unchanged.
 */
@Preview
@Composable
fun RightSideControlsPreview() {


    RightSideControls(
        flashControl = FlashControlState(
            flashMode = 0,
            isShowOptions = true,
            isExpanded = true,
            onClick = {},
            onSelect = {})
        ,
        delayControl = DelayControlState(
            delaySeconds = 3,
            showOptions = true,
            onClick = {},
            onSelect = {}
        ),
        aspectRatioControl = AspectRatioControlState(
            aspectRatio = Rational(3, 4),
            showOptions = true,
            onClick = {},
            onSelect = {}
        ),
        gridControl = GridControlState(
            isSelected = true,
            onClick={}
        )
    )
}
