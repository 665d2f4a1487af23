/*
 * Builds the adjustment panel. It shows either a preset pager or a stack made of a reset bar, HSL
 * colour swatches and one seek bar per adjustment label. That stack is laid out for fullscreen
 * (pagerLayoutMode 1) or as a capped, scrolling strip. SliderLayout maps each stored value to a
 * slider position through the selected preset's interpolator, and attaches a remembered
 * SliderChangeListener that writes user moves back into the AdjustmentState. A MutableState shared
 * between the page and contentSection turns off the strip's scrolling while a slider is dragged,
 * and ResetLayout enables its button only when some value rounds to non-zero.
 */
package unnamed

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.foundation.clickable
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralbenex.newphotofix.R
import com.ralbenex.newphotofix.controller.adjust.presets.PresetsFactory
import kotlin.math.roundToInt

/**
 * pagerLayoutMode 1 counts as fullscreen and any other value as the compact strip. In the strip
 * the column is at most 240dp tall and scrolls vertically; fullscreen fills the available space
 * with no scroll.
 */
@Composable
fun AdjustItemPage(
    modifier: Modifier = Modifier,
    pagerLayoutMode: Int,
    adjustEffectEnabled: Boolean,
    repository: PresetRepository,
    usePresetPager: Boolean,
    presetsFactory: Lazy<PresetsFactory>,
    adjustState: AdjustmentState,
    selectedSlotIndex: Int,
    onSliderStart: (Int) -> Unit,
    onSliderEnd: (Int) -> Unit,
    onSliderValue: (Int, Float) -> Unit,
    onHslColorClick: (Int, Int) -> Unit,
    onPresetClick: (Preset) -> Unit,
    onResetClick: (AdjustmentState) -> Unit
) {
    val isFullscreen = pagerLayoutMode == 1
    val scrollState = rememberScrollState()
    // Starts true so the strip can scroll. contentSection sets it false when a slider drag starts
    // and true when it ends, so a vertical movement during a drag is not taken by the scroll
    // container.
    var isDraggingRemember = remember { mutableStateOf(true) }

    val contentModifier = if (isFullscreen) {
        Modifier.fillMaxSize()
    } else {
        Modifier
            .heightIn(min = 0.dp, max = 240.dp)
            .verticalScroll(scrollState, isDraggingRemember.value)
            .animateContentSize()
    }

    Column(
        modifier = modifier.then(contentModifier),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // In preset mode the factory's Lazy is forced here, and a null preset from the pager is
        // dropped rather than passed to onPresetClick.
        if (usePresetPager) {
            PresetPager(
                modifier = Modifier.fillMaxWidth(),
                type = pagerLayoutMode,
                factory = presetsFactory.value,
                onClick = { preset -> preset?.let(onPresetClick) }
            )
        } else {
            // The compact order is reset, swatches, sliders; fullscreen reverses it, so the
            // sliders come first and the reset bar last.
            SimpleReverseColumn(
                reversed = isFullscreen,
                content1 = {
                    resetSection(
                        isFullscreen = isFullscreen,
                        adjustState = adjustState,
                        repository = repository,
                        onResetClick = onResetClick
                    )
                },
                content2 = {
                    channelSection(
                        adjustState = adjustState,
                        isFullscreen = isFullscreen,
                        selectedSlotIndex = selectedSlotIndex,
                        onHslColorClick = onHslColorClick
                    )
                },
                content3 = {
                    contentSection(
                        isFullscreen = isFullscreen,
                        adjustState = adjustState,
                        presetsFactory = presetsFactory,
                        selectedSlotIndex = selectedSlotIndex,
                        adjustEffectEnabled = adjustEffectEnabled,
                        onSliderStart = onSliderStart,
                        onSliderEnd = onSliderEnd,
                        onSliderValue = onSliderValue,
                        isDraggingRemember = isDraggingRemember
                    )
                }

            )
        }
    }
}

/**
 * Adds 20dp above the reset bar only in fullscreen, where it sits at the bottom of the reversed
 * stack.
 */
@Composable
fun resetSection(
    isFullscreen: Boolean,
    adjustState: AdjustmentState,
    repository: PresetRepository,
    onResetClick: (AdjustmentState) -> Unit
) {
    val modifier = if (isFullscreen) {
        Modifier.padding(start = 0.dp, top = 20.dp, end = 0.dp, bottom = 0.dp)
    } else {
        Modifier
    }
    ResetLayout(modifier, adjustState, repository, onResetClick)
}

/**
 * Shows the swatch row only for an ImageFixAdjustState; for any other state this section emits
 * nothing.
 */
@Composable
fun channelSection(
    adjustState: AdjustmentState,
    isFullscreen: Boolean,
    selectedSlotIndex: Int,
    onHslColorClick: (Int, Int) -> Unit
) {
    if (adjustState is ImageFixAdjustState) {
        val modifier = if (isFullscreen) {
            Modifier.padding(start = 0.dp, top = 20.dp, end = 0.dp, bottom = 0.dp)
        } else {
            Modifier
        }
        HSLColorSelector(modifier, selectedSlotIndex, onHslColorClick)
    }
}

/**
 * Wraps the slider callbacks so that drag start and end toggle the shared scroll flag before the
 * caller's callback runs. The spacer goes above the sliders in fullscreen (10dp) and below them in
 * the strip (6dp).
 */
@Composable
fun contentSection(
    isFullscreen: Boolean,
    adjustState: AdjustmentState,
    presetsFactory: Lazy<PresetsFactory>,
    selectedSlotIndex: Int,
    adjustEffectEnabled: Boolean,
    onSliderStart: (Int) -> Unit,
    onSliderEnd: (Int) -> Unit,
    onSliderValue: (Int, Float) -> Unit,
    isDraggingRemember: MutableState<Boolean>
) {
    if (isFullscreen) {
        Spacer(modifier = Modifier.height(10.dp))
    }
    SliderLayout(
        adjustState = adjustState,
        presetsFactory = presetsFactory,
        selectedSlotIndex = selectedSlotIndex,
        adjustEffectEnabled = adjustEffectEnabled,
        onSliderStart = {
            isDraggingRemember.value = false
            onSliderStart(it)
        },
        onSliderEnd = {
            isDraggingRemember.value = true
            onSliderEnd(it)
        },
        onSliderValue = onSliderValue
    )
    if (!isFullscreen) {
        Spacer(modifier = Modifier.height(6.dp))
    }
}

/** The HSL colour swatches; a swatch's position is its colour index (the HSL colour range 0-7). */
val hslSwatchResIds = listOf(
    R.color.hsl_red,
    R.color.hsl_orange,
    R.color.hsl_yellow,
    R.color.hsl_green,
    R.color.hsl_light_blue,
    R.color.hsl_blue,
    R.color.hsl_dark_purple,
    R.color.hsl_purple
)

/**
 * Draws one 25dp square per entry of hslSwatchResIds, evenly spaced, and a click reports both the
 * swatch index and its colour resource id. Only the square whose index equals selectedSlotIndex is
 * marked selected, so an index outside 0-7 leaves none selected.
 */
@Composable
fun HSLColorSelector(
    modifier: Modifier,
    selectedSlotIndex: Int,
    onChannelSelected: (Int, Int) -> Unit
) {
    val swatchResIds = hslSwatchResIds
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(start = 0.dp, top = 10.dp, end = 0.dp, bottom = 0.dp),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.Top
    ) {
        swatchResIds.forEachIndexed { index, resId ->
            val color = colorResource(resId)
            val selected = (selectedSlotIndex == index)
            val modifier = Modifier.size(25.dp)

            ColorSquare(
                color = color,
                selected = selected,
                onClick = { onChannelSelected(index, resId) },
                modifier = modifier
            )
        }
    }
}

/**
 * The all-zero check runs inside derivedStateOf, so the button updates when the check's result
 * changes rather than on every value change; the remember is keyed on adjustState only. When every
 * value rounds to zero, the row is not clickable and is drawn at 40% alpha; otherwise a click
 * passes the current adjustState to onResetClick.
 */
@Composable
fun ResetLayout(
    modifier: Modifier = Modifier,
    adjustState: AdjustmentState,
    repository: PresetRepository,
    onResetClick: (AdjustmentState) -> Unit
) {
    val adjustIsAllZero by remember(adjustState) {
        derivedStateOf { adjustState.isAllZero(repository) }
    }
    val isEnabled = !adjustIsAllZero
    // 高度 44; 背景 半透明白色
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(44.dp)
            .background(Color(0x99FFFFFF)),
        contentAlignment = Alignment.Center
    ) {
        Row(
            modifier = Modifier
                .fillMaxHeight()
                .clickable(
                    enabled = isEnabled,
                    onClick = { onResetClick(adjustState) }
                )
                .alpha(if (adjustIsAllZero) 0.4f else 1.0f)
                .padding(horizontal = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Image(
                painter = painterResource(R.drawable.imagefix_tone_reset),
                contentDescription = null,
                modifier = Modifier.size(24.dp)
            )
            Text(
                text = stringResource(com.ralbenex.commont.R.string.label_photo_reset),
                color = TelsaTecColors.textColor,
                fontSize = 12.sp
            )
        }
    }
}

/**
 * For an ImageFixAdjustState this ignores the receiver's own values and checks every state group
 * in repository.colorAdjust; otherwise it checks the receiver's states. A value counts as zero
 * when roundToInt gives 0: 0.4 and -0.5 pass, but 0.5 rounds to 1 and fails. Empty collections
 * make all() true, which disables the reset.
 */
private fun AdjustmentState.isAllZero(repository: PresetRepository): Boolean {
    return if (this is ImageFixAdjustState) {
        repository.colorAdjust.states.all { entry ->
            val adjustState = entry.value
            adjustState.states.all { floatState ->
                floatState.value.roundToInt() == 0
            }
        }
    } else {
        this.states.all { floatState ->
            floatState.value.roundToInt() == 0
        }
    }
}

/**
 * Each slot is wrapped in a key named after it. When reversed flips, each slot keeps its own
 * remembered state as it moves, instead of taking over the state of whatever was composed at that
 * position before.
 */
@Composable
fun SimpleReverseColumn(
    reversed: Boolean = false,
    content1: @Composable () -> Unit,
    content2: @Composable () -> Unit,
    content3: @Composable () -> Unit
) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        if (reversed) {
            key("content3") { content3() }
            key("content2") { content2() }
            key("content1") { content1() }
        } else {
            key("content1") { content1() }
            key("content2") { content2() }
            key("content3") { content3() }
        }
    }
}

/**
 * Emits one TopTextSeekBar per label id. Wrapping the callbacks with rememberUpdatedState lets a
 * listener remembered across recompositions still call the latest lambdas.
 */
@Composable
fun SliderLayout(
    adjustState: AdjustmentState,
    presetsFactory: Lazy<PresetsFactory>,
    selectedSlotIndex: Int,
    adjustEffectEnabled: Boolean,
    onSliderStart: (Int) -> Unit,
    onSliderEnd: (Int) -> Unit,
    onSliderValue: (Int, Float) -> Unit
) {
    val labelResIds = remember(adjustState) { adjustState.adjustLabelIds }
    val isHslMode = (adjustState is ImageFixAdjustState)
    val isSliderMode = (adjustState is AdjustSliderState)
    val onStartState = rememberUpdatedState(onSliderStart)
    val onEndState = rememberUpdatedState(onSliderEnd)
    val onValueState = rememberUpdatedState(onSliderValue)
    for (index in labelResIds.indices) {
        val labelResId = labelResIds[index]
        val key = remember(adjustState, index) {
            AdjustKeyMapper.toAdjustKey(adjustState.adjustLabelIds[index])
        }
        // Read on every recomposition. With no selected preset the interpolator is null, and that
        // null goes to both toPosition and the listener.
        val selectedPreset = presetsFactory.value.getSelectedPreset()
        // In HSL mode the interpolator also depends on selectedSlotIndex, so choosing another
        // swatch gives the same label a different mapping.
        val interpolator = if (isHslMode) {
            val hslKey = remember(key) {
                AdjustKeyMapper.toHslKey(key)
            }
            selectedPreset?.rememberHSLProgressInterpolator(selectedSlotIndex, hslKey)
        } else {
            selectedPreset?.rememberProgressInterpolator(key)
        }
        // Converts the stored value into a slider position with the same interpolator that the
        // listener uses to convert back.
        val value = toPosition(interpolator, adjustState.states[index].value)
        val minValue = adjustState.minValue
        val maxValue = adjustState.maxValue
        // The first slider gets 10dp above it and each following one 15dp.
        val layoutOffset = if (index == 0) 10.dp else 15.dp
        val sliderModifier = Modifier.padding(start = 0.dp, top = layoutOffset, end = 0.dp, bottom = 0.dp)
        val startColor = if (isHslMode) (adjustState as ImageFixAdjustState).items[index].startColor else null
        val endColor = if (isHslMode) (adjustState as ImageFixAdjustState).items[index].endColor else null
        val grid = if (isSliderMode) (adjustState as AdjustSliderState).grid[index] else null
        // The blue track colour is used only when the state is neither an ImageFixAdjustState nor
        // an AdjustSliderState; both of those get the light grey track.
        val progressColor = if ((!isHslMode) && (!isSliderMode)) {
            "#ff3D73FF"
        } else {
            "#ffEEEEEE"
        }
        // SeekBar
        // The track's colours: the HSL gradient (start to end) or the slider state's grid.
        TopTextSeekBar(
            tips = labelResId,
            value = value,
            valueFrom = minValue,
            valueTo = maxValue,
            modifier = sliderModifier,
            enabled = adjustEffectEnabled,
            tickColor = grid ?: if (startColor != null && endColor != null) intArrayOf(startColor, endColor) else null,
            colorTrack = progressColor,
            listener = rememberSliderChangeListener(key, index, adjustState, interpolator, onValueState, onStartState, onEndState)
        )
    }
}

/**
 * The callbacks arrive as State objects, so one listener instance calls whichever lambdas are
 * current at the moment of each event.
 */
@Composable
fun rememberSliderChangeListener(
    key: Int,
    index: Int,
    adjustState: AdjustmentState,
    interpolator: FloatMapper?,
    onValueState: State<(Int, Float) -> Unit>,
    onStartState: State<(Int) -> Unit>,
    onEndState: State<(Int) -> Unit>
): EffectListener {
    // The listener is rebuilt only when key, adjustState, index or interpolator changes.
    return remember(key, adjustState, index, interpolator) {
        SliderChangeListener(interpolator, adjustState, index, onValueState, onStartState, onEndState)
    }
}
