/*
 * Draws a quality picker: a group button bound to a QualityOption and, while that option reports a
 * pending custom choice, a dialog for picking a custom quality value with a slider. The dialog
 * seeds its slider from getCustomQualityOrDefault and, on confirm, hands the rounded slider value
 * to setCustomQuality before clearing the pending flag; cancel and outside dismissal only clear
 * it. The slider keeps its own SliderState but overwrites that state's value from its caller on
 * every recomposition, so the caller's state decides the position. Its thumb watches the shared
 * interaction source to enlarge its icon while pressed or dragged.
 */
package unnamed

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.DragInteraction
import androidx.compose.foundation.interaction.Interaction
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.SliderState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.ralbenex.exporter.R
import kotlin.math.roundToInt

/**
 * Everything shown here comes from the state of option; this function keeps no state of its own.
 */
@Composable
fun QualitySelector(modifier: Modifier, option: QualityOption) {
    IndicatorOutlinedGroupButton(modifier, option)

    // The dialog exists only while a custom choice is pending; every exit path calls
    // clearCustomPending, so this turns false and the dialog closes.
    if (option.hasCustomPending()) {
        // Dismissing by back press or an outside tap clears the pending flag without storing
        // anything.
        Dialog(
            onDismissRequest = {
                option.clearCustomPending()
            }
        ) {
            // On confirm the quality is stored first and the pending flag cleared second.
            CustomQuality(
                quality = option.getCustomQualityOrDefault(),
                onDismiss = {
                    option.clearCustomPending()
                },
                onConfirm = { quality ->
                    option.setCustomQuality(quality)
                    option.clearCustomPending()
                }
            )
        }
    }
}

@Preview(showBackground = true)
@Composable
fun QualitySelectorPreview() {

    val defaultModifier = Modifier.padding(10.dp)
    // The provider is remembered across preview recompositions, while the QualityOption and
    // strategy on the next line are built anew each time.
    val provider = remember { ParameterProvider { ContentScope() } }
    QualitySelector(defaultModifier, QualityOption(UnlockCacheStrategy(provider)))
}

/**
 * The defaults let the preview render this alone: the slider starts at 95 and both buttons do
 * nothing.
 */
@Preview
@Composable
fun CustomQuality(
    quality: Int = 95,
    onDismiss: () -> Unit = {},
    onConfirm: (Int) -> Unit = {},
) {

    // Keyed on quality, so passing a different quality resets the slider to it, while the same
    // quality keeps the user's moves across recompositions.
    val sliderState = remember(quality) { mutableFloatStateOf(quality.toFloat()) }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.White, RoundedCornerShape(14.dp)),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {

        Text(
            modifier = Modifier.padding(top = 15.dp),
            text = stringResource(R.string.save_jpg_quality),
            color = TelsaTecColors.instance.textColor,
            fontSize = 15.sp,
            fontWeight = FontWeight.Medium
        )

        // Controlled use: each change is written to sliderState, the recomposition passes it back
        // as value, and QualitySlider copies it into its SliderState.
        QualitySlider(
            modifier = Modifier
                .padding(start = 10.dp, top = 20.dp, end = 10.dp)
                .fillMaxWidth(),
            value = sliderState.floatValue,
            onValueChange = {
                sliderState.floatValue = it
            }
        )

        HorizontalDivider(
            modifier = Modifier.padding(top = 10.dp),
            color = Color(0XFFDFDFDF)
        )

        Row(
            modifier = Modifier.fillMaxWidth().height(50.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {

            // Cancel never reads sliderState, so any slider moves are dropped.
            TextButton(
                onClick = onDismiss,
                modifier = Modifier.fillMaxHeight().weight(1f),
                content = { Text(text = stringResource(com.ralbenex.commont.R.string.dialog_cancel), color = TelsaTecColors.instance.textColor) },
            )

            VerticalDivider(
                color = Color(0XFFDFDFDF)
            )

            // roundToInt rounds to the nearest whole number with ties going up, so 97.5 would
            // become 98.
            TextButton(
                onClick = {
                    onConfirm(sliderState.floatValue.roundToInt())
                },
                modifier = Modifier.fillMaxHeight().weight(1f),
                content = { Text(text = stringResource(com.ralbenex.commont.R.string.dialog_confirm), color = TelsaTecColors.instance.textColor) },
            )
        }
    }
}

/**
 * Range and step count are fixed inside, so callers control only the current value and receive
 * each change through onValueChange.
 */
@Composable
fun QualitySlider(
    modifier: Modifier,
    value: Float,
    onValueChange: (Float) -> Unit
) {

    // The same source is given to the Slider and read by the thumb, so the thumb sees the slider's
    // own press and drag events.
    val interactionSource = remember { MutableInteractionSource() }

    // With 17 steps over 10..100 the thumb snaps to 19 positions 5 apart: (100 - 10) / (17 + 1) =
    // 5, giving 10, 15, ..., 100.
    // The slider's state carries the steps and the range; its value follows [value].
    val state = remember { SliderState(value, 17, 10f..100f) }
    // Without this the state would keep its own value; because the state is remembered without
    // keys, the first value only seeds it, and this line keeps it in step afterwards.
    state.value = value
    // Active and inactive track colors are identical below, so the track shows no filled part; the
    // 2 dp track gets the slider's state so it can place its ticks.
    Slider(
        state = state,
        onValueChange = {
            onValueChange(it)
        },
        modifier,
        interactionSource = interactionSource,
        thumb = {
            val interactions = remember {
                // Holds the presses and drags still in progress; a snapshot list, so reading it in
                // the layer block picks up changes.
                mutableStateListOf<Interaction>()
            }
            LaunchedEffect(interactionSource) {
                // Each Release or Cancel removes the Press it refers to, and each Stop or Cancel
                // removes its Start; other interaction types are ignored, so the list is empty
                // only when no press or drag is open.
                interactionSource.interactions.collect { interaction ->
                    when (interaction) {
                        is PressInteraction.Press -> interactions.add(interaction)
                        is PressInteraction.Release -> interactions.remove(interaction.press)
                        is PressInteraction.Cancel -> interactions.remove(interaction.press)
                        is DragInteraction.Start -> interactions.add(interaction)
                        is DragInteraction.Stop -> interactions.remove(interaction.start)
                        is DragInteraction.Cancel -> interactions.remove(interaction.start)
                    }
                }
            }

            Box(contentAlignment = Alignment.TopStart) {
                // The 22 dp icon sits 18 dp above the thumb's centre; scaling in graphicsLayer
                // redraws only the layer when the list changes.
                Image(
                    painter = painterResource(R.mipmap.save_progress_locate),
                    contentDescription = null,
                    modifier = Modifier
                        .size(22.dp)
                        .offset(y = (-18).dp)
                        .graphicsLayer {
                            // 按下或拖动时放大1.2倍，抬起恢复为1
                            val scale = if (interactions.isEmpty()) 1f else 1.2f
                            scaleX = scale
                            scaleY = scale
                        },
                )

                // toInt drops any fraction (84.6 shows 84), while confirm uses roundToInt, which
                // would give 85.
                Text(
                    modifier = Modifier.align(Alignment.Center).offset(y = (12).dp),
                    text = value.toInt().toString(),
                    color = Color(0xFFE1E1E1),
                    fontSize = 11.sp
                )
            }
        },
        track = {
            SliderDefaults.Track(
                colors = SliderDefaults.colors(
                    disabledActiveTickColor = Color(0XFFA0A3A8),
                    activeTrackColor = Color(0XFFEAEAEA),
                    inactiveTrackColor = Color(0XFFEAEAEA),
                ),
                modifier = Modifier.height(2.dp),
                sliderState = it
            )
        },
    )
}
