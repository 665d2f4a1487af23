/*
 * Builds a Compose brush panel for an image editor: a function panel with a pen toggle, plus three
 * sliders for strength, size and hardness. The sliders sit beside the panel in landscape and above
 * it in portrait. One BasicPaintAndSwapStateHolder is remembered per AbstractStrokeView and shared
 * by the layout, the slider callbacks and togglePaintAndSwap. Slider drags write both to the
 * stroke view and to the holder. The first pen toggle enables painting and reads which sliders to
 * show from a NativePaintCanvas. Later toggles only flip the paint flag. The read, write and
 * tracking helpers send work to a NativePaintCanvas, or run the caller's fallback for any other
 * view type.
 */
package unnamed

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.snap
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.Stable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat

import com.ralbenex.codeutils.ContextHolder
import com.ralbenex.newphotofix.R

/**
 * Entry point that creates the shared holder, reacts to pro status and picks a layout. An
 * orientation of 1 selects landscape; any other value, including the default -1, selects portrait.
 * initialPaintEnabled only chooses the pen's selected icon; the holder's own starting paint flag
 * comes from the editor.
 */
@Composable
fun BasicPaintAndSwap(
    nativeImageEditor: AbstractStrokeView,
    responseList: List<Int>,
    strokeSizeList: List<Int>,
    hardnessList: List<Int>,
    modifier: Modifier = Modifier,
    orientation: Int = -1,
    isPro: Boolean = true,
    initialPaintEnabled: Boolean = true,
    horizontalArrangement: Arrangement.Horizontal = Arrangement.SpaceEvenly,
    isShowSlider: Boolean = false,
    onPaintEnabledChanged: ((Int, Boolean) -> Unit)? = null,
    onBrushSelectionChanged: ((Int, Boolean) -> Unit)? = null,
) {
    // The holder starts painting when the editor's eraser is off, whatever initialPaintEnabled
    // says.
    val stateHolder = rememberBasicPaintAndSwapStateHolder(
        initialPaintEnabled = !nativeImageEditor.isEraserEnabled(),
        responseList = responseList,
        strokeSizeList = strokeSizeList,
        hardnessList = hardnessList,
        strokeData = nativeImageEditor,
        onBrushSelectionChanged = onBrushSelectionChanged,
    )

    // Runs on first composition and again whenever isPro changes. When the user is not pro and a
    // paint session is syncing, it fires the first panel item's click with 0. first() throws if
    // the holder returns no states, so at least one panel item must exist.
    LaunchedEffect(isPro) {
        if (!isPro && stateHolder.isSyncing()) {
            stateHolder.getStates().first().onClick.invoke(0)
        }
    }

    if (orientation == 1) {
        LandscapeContent(
            modifier = modifier,
            stateHolder = stateHolder,
            strokeData = nativeImageEditor,
            isPro = isPro,
            initPaintEnabled = initialPaintEnabled,
            arrangement = horizontalArrangement,
            onPaintEnabledChanged = onPaintEnabledChanged
        )
    } else {
        PortraitContent(
            modifier = modifier,
            stateHolder = stateHolder,
            strokeData = nativeImageEditor,
            isPro = isPro,
            initPaintEnabled = initialPaintEnabled,
            arrangement = horizontalArrangement,
            isShowSlider = isShowSlider,
            onPaintEnabledChanged = onPaintEnabledChanged,
        )
    }
}

/**
 * In landscape, all three SliderItems are always composed under the panel, and each one hides
 * itself through its own enabled flag. No outer visibility tied to the paint state wraps them
 * here, unlike in portrait.
 */
@Composable
fun LandscapeContent(
    modifier: Modifier = Modifier,
    stateHolder: BasicPaintAndSwapStateHolder,
    strokeData: AbstractStrokeView,
    isPro: Boolean,
    initPaintEnabled: Boolean,
    arrangement: Arrangement.Horizontal,
    onPaintEnabledChanged: ((Int, Boolean) -> Unit)? = null,
) {
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(Color.White),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {

        // The busy check here only greys the panel at composition time; togglePaintAndSwap checks
        // isBusy again when the click arrives.
        FunctionPanel(
            modifier = Modifier
                .height(80.dp),
            list = stateHolder.getStates(),
            enabled = !strokeData.isBusy(),
            iconRes = R.drawable.imagefix_common_restore_eraser,
            selectedIconRes = if (initPaintEnabled) {
                R.drawable.imagefix_common_restore_eraser_sel
            } else {
                R.drawable.imagefix_common_restore_eraser
            },
            textRes = R.string.imagefix_common_pen,
            onClick = {
                togglePaintAndSwap(
                    strokeData = strokeData,
                    stateHolder = stateHolder,
                    onBrushSelectionChanged = onPaintEnabledChanged,
                )
            },
            selected = stateHolder.isPaintEnabled(),
            horizontalArrangement = arrangement,
        )
        // remember keeps the same three-index list across recompositions; the indices follow the
        // strength, size, hardness mapping noted above isItemEnabled.
        val sliderItems = remember { listOf(0, 1, 2) }
        Spacer(modifier = Modifier.height(5.dp))
        sliderItems.forEach { item ->
            val range = getSliderRange(item)
            SliderItem(
                itemId = item,
                labelRes = getSliderLabelRes(item),
                start = range.start,
                end = range.endInclusive,
                vipIconRes = getVipBadgeRes(item),
                showVipThumb = isHardnessItem(item),
                enabled = isItemEnabled(stateHolder, item),
                currentValue = getSliderValue(stateHolder, item),
                progressOffset = getSliderOffset(stateHolder, item),
                showTooltip = !strokeData.isBusy(),
                strokeData = strokeData,
                stateHolder = stateHolder,
            )
        }
    }
}

/**
 * In portrait, the slider block is drawn above the panel. It appears while painting is enabled, or
 * always when isShowSlider is true, and it slides in from its own full height below.
 */
@Composable
fun PortraitContent(
    modifier: Modifier = Modifier,
    stateHolder: BasicPaintAndSwapStateHolder,
    strokeData: AbstractStrokeView,
    isPro: Boolean,
    initPaintEnabled: Boolean,
    arrangement: Arrangement.Horizontal,
    isShowSlider: Boolean = false,
    onPaintEnabledChanged: ((Int, Boolean) -> Unit)? = null
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        AnimatedVisibility(
            visible = stateHolder.isPaintEnabled() || isShowSlider,
            enter = slideInVertically(initialOffsetY = { it }),
            exit = slideOutVertically(targetOffsetY = { it }) + shrinkVertically(animationSpec = snap(), clip = false)
        ) {
            // The slider block gets a translucent white backdrop (alpha 0x99 of 0xff) so the image
            // shows through.
            Column(
                modifier = Modifier
                    .background(Color(0x99ffffff))
                    .padding(top = 5.dp, bottom = 5.dp),
                verticalArrangement = Arrangement.SpaceEvenly,
                horizontalAlignment = Alignment.Start
            ) {
                val sliderItems = remember { listOf(0, 1, 2) }
                sliderItems.forEach { item ->
                    val range = getSliderRange(item)
                    SliderItem(
                        itemId = item,
                        labelRes = getSliderLabelRes(item),
                        start = range.start,
                        end = range.endInclusive,
                        vipIconRes = getVipBadgeRes(item),
                        showVipThumb = isHardnessItem(item),
                        enabled = isItemEnabled(stateHolder, item),
                        currentValue = getSliderValue(stateHolder, item),
                        progressOffset = getSliderOffset(stateHolder, item),
                        showTooltip = !strokeData.isBusy(),
                        strokeData = strokeData,
                        stateHolder = stateHolder,
                    )
                }
            }
        }
        Surface {
            FunctionPanel(
                modifier = Modifier
                    .background(Color.White)
                    .height(80.dp),
                list = stateHolder.getStates(),
                enabled = !strokeData.isBusy(),
                iconRes = R.drawable.imagefix_common_restore_eraser,
                selectedIconRes = if (initPaintEnabled) {
                    R.drawable.imagefix_common_restore_eraser_sel
                } else {
                    R.drawable.imagefix_common_restore_eraser
                },
                textRes = R.string.imagefix_common_pen,
                onClick = {
                    togglePaintAndSwap(
                        strokeData = strokeData,
                        stateHolder = stateHolder,
                        onBrushSelectionChanged = onPaintEnabledChanged,
                    )
                },
                selected = stateHolder.isPaintEnabled(),
                horizontalArrangement = arrangement,
            )
        }
    }
}

/**
 * One labelled slider. enabled decides whether the slider is shown at all, while showTooltip,
 * which callers set to the editor not being busy, is passed as the seek bar's own enabled flag.
 */
@Composable
fun SliderItem(
    itemId: Int,
    labelRes: Int,
    start: Float,
    end: Float,
    vipIconRes: Int,
    showVipThumb: Boolean,
    enabled: Boolean,
    currentValue: Float,
    progressOffset: Int,
    showTooltip: Boolean,
    strokeData: AbstractStrokeView,
    stateHolder: BasicPaintAndSwapStateHolder,
) {
    // Only the hardness slider loads the VIP thumb drawable, and remember loads it once rather
    // than on every recomposition; the other sliders pass null.
    val thumbDrawable = if (showVipThumb) {
        remember {
            ContextCompat.getDrawable(
                ContextHolder.getContext(),
                R.drawable.icon_vip_thumb,
            )
        }
    } else {
        null
    }

    AnimatedVisibility(
        visible = enabled,
        enter = fadeIn() + expandVertically(),
        exit = fadeOut() + shrinkVertically()
    ) {
        // progressOffset becomes bottom padding; for example the size slider gets 12 dp while the
        // hardness slider below it is hidden.
        TopTextSeekBar(
            tips = labelRes,
            value = currentValue,
            valueFrom = start,
            valueTo = end,
            modifier = Modifier.padding(
                top = 5.dp,
                bottom = progressOffset.dp
            ),
            iconTips = vipIconRes,
            enabled = showTooltip,
            valueDrawable = thumbDrawable,
            listener = rememberSeekBarListener(
                strokeData,
                stateHolder,
                itemId,
                factory = { sliderCallbacksFor(itemId, strokeData, stateHolder) }
            ),
        )
    }
}

/**
 * The holder is created once per strokeData instance. The lists, the initial flag and the callback
 * only count at that first creation; new values passed later are ignored until a different editor
 * instance arrives.
 */
@Composable
fun rememberBasicPaintAndSwapStateHolder(
    initialPaintEnabled: Boolean,
    responseList: List<Int>,
    strokeSizeList: List<Int>,
    hardnessList: List<Int>,
    strokeData: AbstractStrokeView,
    onBrushSelectionChanged: ((Int, Boolean) -> Unit)? = null,
): BasicPaintAndSwapStateHolder {
    val stateHolder = remember(strokeData) {
        BasicPaintAndSwapStateHolder(
            initialPaintEnabled,
            responseList,
            strokeSizeList,
            hardnessList,
            strokeData,
            onBrushSelectionChanged
        )
    }
    return stateHolder
}


/**
 * Any id other than 1 or 2 gets the strength callbacks, the same fallback that getSliderLabelRes
 * and getSliderValue use.
 */
fun sliderCallbacksFor(
    sliderId: Int,
    strokeData: AbstractStrokeView,
    stateHolder: BasicPaintAndSwapStateHolder,
): SliderListener {
    return when (sliderId) {
        0 -> strengthSliderCallbacks(strokeData, stateHolder)
        1 -> sizeSliderCallbacks(strokeData, stateHolder)
        2 -> hardnessSliderCallbacks(strokeData, stateHolder)
        else -> strengthSliderCallbacks(strokeData, stateHolder)
    }
}

/**
 * Strength drags apply only when fromUser is true, so values set from code never reach the editor.
 * Each user drag sets the editor's stroke size and stores the value in both of the holder's
 * strength fields.
 */
fun strengthSliderCallbacks(
    strokeData: AbstractStrokeView,
    stateHolder: BasicPaintAndSwapStateHolder,
): SliderListener {
    return object : SliderListener {
        override fun onValueChanged(event: RangeSliderIcon, value: Float, fromUser: Boolean) {
            if (fromUser) {
                strokeData.setStrokeSize(value)
                stateHolder.setStrength(value)
                stateHolder.setActiveStrength(value)
            }
        }

        override fun onStart(event: RangeSliderIcon) {
        }

        /**
         * When a drag ends, the editor re-applies its stroke width from its own base value, not
         * from the last slider value.
         */
        override fun onEnd(event: RangeSliderIcon) {
            strokeData.applyStrokeWidth(strokeData.getStrokeBaseValue())
        }
    }
}

/**
 * Size drags show a circle cursor while the finger moves and hide it in onEnd, so the cursor is
 * visible only during a drag.
 */
fun sizeSliderCallbacks(
    strokeData: AbstractStrokeView,
    stateHolder: BasicPaintAndSwapStateHolder,
): SliderListener {
    return object : SliderListener {
        override fun onValueChanged(event: RangeSliderIcon, value: Float, fromUser: Boolean) {
            if (fromUser) {
                strokeData.enableCircleCursor()
                // The value is pushed into the editor's live data and float state, then adjust and
                // invalidate make the view redraw with the new size.
                strokeData.getStrokeLiveData().value = value
                strokeData.getStrokeFloatState().floatValue = value
                strokeData.adjustStroke(value)
                stateHolder.setSize(value)
                strokeData.invalidate()
                stateHolder.setActiveSize(value)
            }
        }

        override fun onStart(event: RangeSliderIcon) {
        }

        override fun onEnd(event: RangeSliderIcon) {
            strokeData.disableCircleCursor()
        }
    }
}

/**
 * Hardness updates the holder only for user drags. A NativePaintCanvas, however, is told about
 * every change as parameter 2 along with the fromUser flag, and gets tracking start and stop as
 * well. Other view types receive no hardness update at all.
 */
fun hardnessSliderCallbacks(
    strokeData: AbstractStrokeView,
    stateHolder: BasicPaintAndSwapStateHolder,
): SliderListener {
    return object : SliderListener {
        override fun onValueChanged(event: RangeSliderIcon, value: Float, fromUser: Boolean) {
            if (fromUser) {
                stateHolder.setHardness(value)
                stateHolder.setActiveHardness(value)
            }
            if (strokeData !is NativePaintCanvas) {
                return
            }
            strokeData.onParamChanged(2, value, fromUser)
        }

        override fun onStart(event: RangeSliderIcon) {
            if (strokeData !is NativePaintCanvas) {
                return
            }
            strokeData.onParamTrackingStart(2)
        }

        override fun onEnd(event: RangeSliderIcon) {
            Logger3.log("onStopTrackingTouch", "hardness slider stop tracking")
            if (strokeData !is NativePaintCanvas) {
                return
            }
            strokeData.onParamTrackingStop(2)
        }
    }
}

/**
 * Does nothing, not even the callback, while the editor is busy. The first toggle turns painting
 * on, marks the holder as syncing and reads which sliders to show. Later toggles only flip
 * painting: on, off, on.
 */
fun togglePaintAndSwap(
    strokeData: AbstractStrokeView,
    stateHolder: BasicPaintAndSwapStateHolder,
    onBrushSelectionChanged: ((Int, Boolean) -> Unit)?,
) {
    if (strokeData.isBusy()) {
        return
    }
    if (stateHolder.isSyncing()) {
        stateHolder.setPaintEnabled(!stateHolder.isPaintEnabled())
    } else {
        stateHolder.setPaintEnabled(true)
        stateHolder.setSyncing(true)
        // The param owner index is states.size (lastIndex + 1), the slot after the panel items.
        // Strength and hardness are shown only when a native canvas reports state 1, so other
        // AbstractStrokeView types never show them.
        stateHolder.setStrengthEnabled(strokeData is NativePaintCanvas &&
            strokeData.getMode(stateHolder.getStates().lastIndex + 1, 0) == 1)
        stateHolder.setHardnessEnabled(strokeData is NativePaintCanvas &&
            strokeData.getMode(stateHolder.getStates().lastIndex + 1, 2) == 1)
        // Size stays visible for non-native views and for native mode -1 or 1; a native mode of 0
        // hides it.
        stateHolder.setSizeEnabled(strokeData !is NativePaintCanvas ||
            strokeData.getMode(stateHolder.getStates().lastIndex + 1, 1)
                .let { it == -1 || it == 1 })
    }

    // Once syncing, each toggle clears every panel item's status to 0 and sends the editor to page
    // 0.
    if (stateHolder.isSyncing()) {
        resetSliderValues(stateHolder.getStates())
        strokeData.onPageChanged(0)
    }
    // The listener receives the index one past the panel's last item, together with the new paint
    // flag.
    onBrushSelectionChanged?.invoke(stateHolder.getStates().lastIndex + 1, stateHolder.isPaintEnabled())
}

/**
 * This helper and the tracking helpers below forward a slider event to a NativePaintCanvas by
 * slider id. For any other view type they run onFallback instead, and never both.
 */
fun onValueDrag(
    strokeData: AbstractStrokeView,
    sliderId: Int,
    value: Float,
    fromUser: Boolean,
    onFallback: () -> Unit,
) {
    if (strokeData !is NativePaintCanvas) {
        onFallback()
        return
    }
    strokeData.onParamChanged(sliderId, value, fromUser)
}

fun onStartTracking(
    strokeData: AbstractStrokeView,
    sliderId: Int,
    onFallback: () -> Unit,
) {
    if (strokeData !is NativePaintCanvas) {
        onFallback()
        return
    }
    strokeData.onParamTrackingStart(sliderId)
}

fun onStopTracking(
    strokeData: AbstractStrokeView,
    sliderId: Int,
    onFallback: () -> Unit,
) {
    if (strokeData !is NativePaintCanvas) {
        onFallback()
        return
    }
    strokeData.onParamTrackingStop(sliderId)
}

/**
 * A native mode of -1 means no value, so the fallback decides. Any other mode gives true only when
 * it equals 1: mode 1 gives true, mode 0 or 2 gives false.
 */
fun readBooleanValue(
    strokeData: AbstractStrokeView,
    sliderId: Int,
    sliderType: Int,
    onFallback: () -> Boolean,
): Boolean {
    if (strokeData !is NativePaintCanvas) {
        return onFallback()
    }
    val value = strokeData.getMode(sliderId, sliderType)
    return if (value != -1) {
        value == 1
    } else {
        onFallback()
    }
}

/**
 * The raw native value is used only when its mode is 1; any other mode, or a non-native view,
 * returns the fallback.
 */
fun readFloatValue(
    strokeData: AbstractStrokeView,
    sliderId: Int,
    sliderType: Int,
    onFallback: () -> Float,
): Float {
    if (strokeData !is NativePaintCanvas) {
        return onFallback()
    }

    return if (strokeData.getMode(sliderId, sliderType) == 1) {
        val value = strokeData.getRawValue(sliderId, sliderType)
        // Falls back for infinite or NaN values
        if (Math.abs(value) <= Float.MAX_VALUE) {
            value
        } else {
            onFallback()
        }
    } else {
        onFallback()
    }
}

/**
 * The value goes to the native raw slot only when its mode is 1. Otherwise the fallback receives
 * it, so exactly one of the two paths handles each write.
 */
fun writeFloatValue(
    strokeData: AbstractStrokeView,
    sliderId: Int,
    sliderType: Int,
    value: Float,
    onFallback: (Float) -> Unit,
) {
    if (strokeData !is NativePaintCanvas) {
        onFallback(value)
        return
    }
    if (strokeData.getMode(sliderId, sliderType) == 1) {
        strokeData.setRawValue(sliderId, sliderType, value)
        return
    }
    onFallback(value)
}

/**
 * Sets the status of every panel item to 0; an empty list changes nothing.
 */
fun resetSliderValues(states: List<FunctionPanelBean>) {
    states.forEach { state ->
        state.status.value = 0
    }
}

// Slider indices: 0 = strength, 1 = size, 2 = hardness.
fun isItemEnabled(
    stateHolder: BasicPaintAndSwapStateHolder,
    item: Int,
): Boolean {
    return when (item) {
        0 -> stateHolder.isStrengthEnabled()
        1 -> stateHolder.isSizeEnabled()
        2 -> stateHolder.isHardnessEnabled()
        else -> false
    }
}

@Stable
fun getSliderLabelRes(item: Int): Int {
    return when (item) {
        0 -> R.string.imagefix_normal_strength
        1 -> R.string.imagefix_normal_size
        2 -> R.string.imagefix_normal_hardness
        else -> R.string.imagefix_normal_strength
    }
}

@Stable
fun getVipBadgeRes(item: Int): Int {
    return when (item) {
        2 -> R.drawable.imagefix_right_top_vip
        else -> 0
    }
}

@Stable
fun isHardnessItem(item: Int): Boolean {
    return item == 2
}

@Stable
fun getSliderRange(item: Int): ClosedFloatingPointRange<Float> {
    return when (item) {
        0 -> 0f..100f
        1 -> 1f..100f
        2 -> 0f..100f
        else -> 0f..100f
    }
}

/**
 * Reads the holder's current value for each slider, so a redraw shows what the callbacks last
 * stored; unknown indices read strength.
 */
fun getSliderValue(
    stateHolder: BasicPaintAndSwapStateHolder,
    item: Int,
): Float {
    return when (item) {
        0 -> stateHolder.getStrength()
        1 -> stateHolder.getSize()
        2 -> stateHolder.getHardness()
        else -> stateHolder.getStrength()
    }
}

/**
 * The size slider gets 12 dp of bottom spacing only while the hardness slider is hidden; every
 * other case gets 0.
 */
fun getSliderOffset(
    stateHolder: BasicPaintAndSwapStateHolder,
    item: Int,
): Int {
    return when (item) {
        0 -> 0
        1 -> if (stateHolder.isHardnessEnabled()) 0 else 12
        else -> 0
    }
}
