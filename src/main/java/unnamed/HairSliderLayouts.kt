/*
 * Shows the hair colour sliders in Compose and links them to the current hairstyle colour state.
 * HairSliderLayout turns the current stack state into a SliderController, then animates the panel
 * in or out based on that controller's enabledState. HairSliderPanel passes the controller's index
 * list, value access and touch callbacks on to HairSliderColumn, which draws one HairSlider for
 * each index. rememberHairColorSliderState sets busy, indexState and enabledState on the colour
 * state's shared slider controller during composition, before the panel reads them.
 */
package unnamed

import android.util.SparseArray
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandIn
import androidx.compose.animation.shrinkOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.Stable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.structuralEqualityPolicy
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.ralbenex.bodybeautify.controller.hairstyle.state.HairstyleColorState

@Composable
fun HairSliderLayout(
    modifier: Modifier = Modifier,
    state: HairstyleColorState,
) {
    // Keyed on state, so a new HairstyleColorState rebuilds the derivation; structural equality
    // recomposes only when currentStackState returns an unequal value.
    val source by remember(state) {
        derivedStateOf(structuralEqualityPolicy()) { state.currentStackState() }
    }
    // Null for any source the when in rememberHairSliderState does not match, and then the layout
    // shows nothing.
    val controllerState = rememberHairSliderState(source)
    if (controllerState != null) {
        // The lambdas return the full height, so the panel slides in from below its own height and
        // leaves the same way.
        AnimatedVisibility(
            visible = controllerState.enabledState.value,
            modifier = modifier.fillMaxWidth(),
            enter = slideInVertically { it } + expandIn(),
            exit = shrinkOut() + slideOutVertically { it },
        ) {
            HairSliderPanel(modifier = modifier, controller = controllerState)
        }
    }
}

@Composable
fun HairSliderPanel(
    modifier: Modifier = Modifier,
    controller: SliderController,
) {
    // Reading indexState.value here means a changed option list recomposes the column with the new
    // sliders.
    HairSliderColumn(
        modifier = modifier,
        config = controller.host,
        list = controller.indexState.value,
        getProgress = controller::getValueFor,
        setProgress = controller::setValue,
        onTouchStart = controller::notifyStart,
        onTouchEnd = controller::notifyEnd
    )
}

@Composable
@Preview(showBackground = true, backgroundColor = 0xF00)
fun HairSliderPreview() {
    val config = remember { HairSliderConfig() }
    // The preview keeps each slider's progress in memory, keyed by slider index, so dragging
    // updates the preview without a controller.
    val array = remember(config) { SparseArray<MutableFloatState>() }
    HairSliderColumn(
        config = config,
        getProgress = { index ->
            var progress = array[index]
            if (progress == null) {
                // The first read of an index seeds its state from the config's default value;
                // later reads return the stored state.
                progress = mutableFloatStateOf(config.getSliderValue(index))
                array.put(index, progress)
            }
            progress.floatValue
        },
        setProgress = { index, value ->
            val progress = array[index]
            if (progress != null) {
                progress.floatValue = value
            } else {
                // A write that comes before any read for that index creates the entry directly.
                array.put(index, mutableFloatStateOf(value))
            }
        }
    )
}

@Composable
fun HairSliderColumn(
    modifier: Modifier = Modifier,
    config: HairSliderConfig,
    list: List<Int> = config.fullOptionTypes,
    getProgress: (Int) -> Float,
    setProgress: (Int, Float) -> Unit,
    onTouchStart: (Int) -> Unit = { },
    onTouchEnd: (Int) -> Unit = { },
) {
    // Slider currently being dragged, -1 when none is
    val selected = remember(config, list) { mutableIntStateOf(-1) }
    Column(
        modifier = modifier
            .fillMaxWidth()
            .drawWithContent {
                // The translucent white backdrop is drawn only while no slider is dragged, so a
                // drag leaves just the dragged slider on screen.
                if (selected.intValue == -1) {
                    drawRect(Color(0x99FFFFFF))
                }
                drawContent()
            }
            .padding(
                start = 18.dp,
                top = 6.dp,
                end = 18.dp,
                bottom = 14.dp
            ),
        verticalArrangement = Arrangement.spacedBy(5.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // Each item is captured by its own lambdas, so the callbacks report the option index
        // rather than the position in the list.
        list.forEach { item ->
            HairSlider(
                modifier = Modifier
                    .fillMaxWidth()
                    // While dragging, only the dragged slider stays visible
                    .drawWithContent {
                        if (selected.intValue == item || selected.intValue == -1) {
                            drawContent()
                        }
                    },
                index = item,
                config = config,
                progress = { getProgress(item) },
                valueChange = { value -> setProgress(item, value) },
                dragStart = {
                    selected.intValue = item
                    onTouchStart(item)
                },
                dragEnd = {
                    selected.intValue = -1
                    onTouchEnd(item)
                }
            )
        }
    }
}

@Composable
private fun HairSlider(
    modifier: Modifier = Modifier,
    index: Int,
    config: HairSliderConfig,
    progress: () -> Float,
    valueChange: (Float) -> Unit,
    dragStart: () -> Unit,
    dragEnd: () -> Unit
) {
    // Remembered per config and index, so an index that stays in the list keeps its slider state
    // across recompositions.
    val slider = rememberSliderState(
        config = config,
        index = index,
    )
    val title = rememberSliderName(
        config = config,
        index = index,
    )
    // progress() is read during composition, so a change in the backing float state recomposes
    // this slider with the new value.
    HorizontalTextSliderWithValue(
        label = title,
        modifier = modifier,
        sliderState = slider,
        value = progress(),
        onValueChange = { _, value, _ ->
            valueChange(value)
        },
        onStart = {
            dragStart()
        },
        onEnd = {
            dragEnd()
        }
    )
}

@Composable
@Stable
fun rememberSliderState(
    config: HairSliderConfig,
    index: Int
): PainterSliderState {
    // The initial value is taken only when this entry is created; a later change to config values
    // does not reach an existing state until config or index changes.
    return remember(config, index) {
        // Slider 3 is the hue slider
        val s = if (index == 3) {
            // The hue slider is given the config's default hue as an offset instead of a value
            // range.
            HueSlider2(hueOffset = config.defaultHue)
        } else {
            createSliderState(
                valueRange = config.getValueRange(index)!!,
                mappedRange = config.getDisplayRange(index),
                initialValue = config.getSliderValue(index)
            )
        }

        s.apply {
            setTracking(true)
        }
    }
}

@Stable
@Composable
fun rememberSliderName(
    config: HairSliderConfig,
    index: Int
) = stringResource(with(config) { index.labelResId })

/**
 * HairstyleState is checked first and cast to HairColorState, which throws if it is not one;
 * HairApplyPresenter uses its controller with busy set.
 */
@Composable
@Stable
private fun rememberHairSliderState(
    source: HairSliderSource?,
): SliderController? = when (source) {
    is HairstyleState -> rememberHairColorSliderState(
        colorState = source as HairColorState,
        busy = false
    )

    is HairColorState -> rememberHairColorSliderState(
        colorState = source,
        busy = false
    )

    is HairApplyPresenter -> rememberHairColorSliderState(
        colorState = source.controller,
        busy = true
    )

    else -> null
}

@Composable
@Stable
private fun rememberHairColorSliderState(
    colorState: HairColorState,
    busy: Boolean
): SliderController {
    val sliderState = colorState.sliderState
    val collectAsState = colorState.getSelectedStateFlow().collectAsState()
    // Written on every composition, so the most recent caller's flag is what the index derivation
    // reads.
    sliderState.busy.value = busy
    // The derived states are remembered per colorState but assigned again on each composition,
    // replacing whatever the shared controller held before.
    sliderState.indexState = remember(colorState) {
        derivedStateOf(structuralEqualityPolicy()) {
            // The option list depends on the selected colour and the busy flag; structural
            // equality stops an equal list from recomposing the panel.
            sliderState.host.getOptionTypes(collectAsState.value, sliderState.busy.value)
        }
    }
    sliderState.enabledState = remember(colorState) {
        derivedStateOf(structuralEqualityPolicy()) {
            // The panel is enabled only when the selection is not NoneColor and pending is true.
            !(collectAsState.value is ColorChoice.NoneColor) && sliderState.pending.value
        }
    }
    return sliderState
}
