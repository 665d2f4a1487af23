/*
 * Builds the skin tone editing panel from one SkinToneController and chooses between two layouts
 * on WindowMode.Companion.getWPA(mode). The scaffold receives four slots: a compare button, two
 * sliders, a palette of preset tones, and a free color palette. Each slot reads controller state
 * and sends user actions back through controller methods. The controller's isAwaitingConfirm flag
 * decides where the free color palette appears. When getWPA is true it sits inline in the scaffold
 * and a tap on the panel closes it; otherwise it opens in a ModalBottomSheet. Preset tiles are
 * drawn by Coil, with the SkinToneTheme acting as the fetcher for each SkinToneOption.
 */
package com.ralbenex.bodybeautify.controller.skintone.ui

import coil3.request.ImageRequest
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.Stable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.offset
import androidx.compose.ui.unit.sp

import coil3.compose.AsyncImage

import com.ralbenex.bodybeautify.controller.skintone.SkinToneController
import com.ralbenex.bodybeautify.controller.skintone.SkinToneOption
import com.ralbenex.commont.base.windowadapter.WindowMode

import kotlin.math.roundToInt

import kotlinx.coroutines.launch

import unnamed.HueSliderTheme
import unnamed.ItemScaffold
import unnamed.ColorPalette
import unnamed.PaletteState
import unnamed.TelsaTecColors
import unnamed.SkinToneSlider
import unnamed.SkinToneTheme
import unnamed.applyBackground
import unnamed.SimpleIcon
import unnamed.skinToneScaffold

/**
 * Renders the whole panel; mode is passed to every slot so the slots and the sheet agree on one
 * layout.
 */
@Composable
internal fun SkinToneControls(
    modifier: Modifier = Modifier,
    controller: SkinToneController,
    mode: Int,
) {
    // Each slot lambda receives a mode Int from skinToneScaffold and forwards it, together with
    // the same controller, to the matching content composable.
    skinToneScaffold(
        modifier = modifier.then(
            if (WindowMode.Companion.getWPA(mode)) {
                // The click handler has no ripple or interaction tracking, so the panel surface
                // reacts to taps with no visual feedback.
                Modifier.clickable(
                    interactionSource = null,
                    indication = null,
                ) {
                    // toggleConfirm is called only while isAwaitingConfirm is set, so tapping the
                    // panel can close the confirm state but never open it.
                    if (controller.isAwaitingConfirm) controller.toggleConfirm()
                }
            } else {
                Modifier
            },
        ),
        mode = mode,
        actionButtons = { ActionButtonsContent(it, controller) },
        slider = { SliderLayoutContent(it, controller) },
        materialColor = { MaterialPaletteContent(it, controller) },
        colorPalette = {
            if (controller.isAwaitingConfirm && WindowMode.Companion.getWPA(it)) {
                // The inline color palette is shown only when getWPA is true; the bottom sheet
                // below covers the other case, so the palette is never composed in both places at
                // once.
                ColorPaletteContent(it, controller)
            }
        },
    )

    // The bottom sheet path is the reverse of the inline slot's condition: confirm is pending and
    // getWPA is false.
    if (controller.isAwaitingConfirm && !WindowMode.Companion.getWPA(mode)) {
        // The sheet is not hidden by its own state. Dismissing it toggles the controller flag, and
        // the next recomposition drops the sheet because the condition above is false.
        ModalBottomSheet(
            onDismissRequest = { if (controller.isAwaitingConfirm) controller.toggleConfirm() },
        ) {
            ColorPaletteContent(
                mode = mode,
                controller = controller,
            )
        }
    }
}

/**
 * Shows two sliders only while the controller has a current option, animating in and out with fade
 * plus vertical expand or shrink.
 */
@Composable
private fun SliderLayoutContent(
    mode: Int,
    controller: SkinToneController,
) {
    AnimatedVisibility(
        visible = controller.currentOption != null,
        modifier = Modifier.applyBackground(
            mode,
            Color(0x99FFFFFF),
        ),
        enter = fadeIn() + expandVertically(),
        exit = fadeOut() + shrinkVertically(),
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .height(93.dp),
            verticalArrangement = Arrangement.SpaceAround,
            horizontalAlignment = Alignment.Start,
        ) {
            // Each slider pairs a range with a value lambda and an update method reference;
            // passing the value as a lambda lets the slider read the current state itself.
            SkinToneSlider(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        horizontal = 18.dp,
                    ),
                title = com.ralbenex.commont.R.string.level,
                parameter = controller.strengthRange,
                stateProvider = { controller.strengthValue },
                onValueChange = controller::updateStrength,
            )
            // This slider binds lightnessRange to intensityValue and updateIntensity, as the code
            // pairs them.
            SkinToneSlider(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        horizontal = 18.dp,
                    ),
                title = com.ralbenex.body.R.string.skin_tone_warmth,
                parameter = controller.lightnessRange,
                stateProvider = { controller.intensityValue },
                onValueChange = controller::updateIntensity,
            )
        }
    }
}

/**
 * Builds the hold-to-compare button; its behaviour depends on controller.previewStage.
 */
@Composable
private fun ActionButtonsContent(
    mode: Int,
    controller: SkinToneController,
) {
    // Padding is recomputed only when mode changes; the larger bottom padding applies when getWPA
    // is true.
    val contentPadding = remember(mode) {
        if (WindowMode.Companion.getWPA(mode)) {
            PaddingValues(
                start = 14.dp,
                top = 14.dp,
                end = 14.dp,
                bottom = 60.dp,
            )
        } else {
            PaddingValues(
                horizontal = 12.dp,
                vertical = 8.dp,
            )
        }
    }

    Row(
        modifier = Modifier.padding(contentPadding),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        val progressStage = controller.previewStage
        // Stage 0 means there is nothing to compare yet: the button is dimmed and ignores touches.
        val idle = progressStage == 0
        // SimpleIcon gets at least 1 as its mode. For example, previewStage 0 gives stage 1 with
        // idle true, and previewStage 2 gives stage 2.
        val stage = if (idle) 1 else progressStage

        val modifier = if (idle) {
            Modifier
        } else {
            // While the button is held the controller is marked active, and it returns to idle on
            // release. tryAwaitRelease returns false on cancellation instead of throwing, so
            // markIdle runs either way. The pointerInput key is the controller, so gesture
            // detection restarts if the controller changes.
            Modifier.pointerInput(controller) {
                detectTapGestures(
                    onPress = {
                        controller.markActive()
                        tryAwaitRelease()
                        controller.markIdle()
                    },
                )
            }
        }

        // The clip comes before the gesture modifier, so touch handling and drawing both use the
        // circular shape.
        SimpleIcon(
            modifier = Modifier
                .clip(CircleShape)
                .then(modifier),
            mode = stage,
            iconRes = com.ralbenex.commont.R.drawable.ic_photo_compared_selected,
            iconSize = 24.dp,
            strokeColor = TelsaTecColors.instance.primaryColor,
            iconAlpha = if (idle) {
                0.4f
            } else {
                1.0f
            },
        )
    }
}

/**
 * Wires the preset palette to controller members. savedOption is passed as a lambda so the palette
 * reads it while building its item list.
 */
@Composable
private fun MaterialPaletteContent(
    mode: Int,
    controller: SkinToneController,
) {
    SkinTonePalette(
        modifier = Modifier.applyBackground(mode, Color(0xE6FFFFFF)),
        mode = mode,
        selected = controller.currentOption,
        options = controller.options,
        theme = controller.renderer,
        onSelect = controller::selectOption,
        onManualClick = controller::startPreview,
        onPaletteClick = controller::toggleConfirm,
        holder = controller.uiHelper,
        savedOption = {
            controller.savedOption
        },
    )
}

/**
 * Hosts the free color picker: the picked tone comes from controller.pickedTone, and every change
 * goes to controller.selectTone.
 */
@Composable
private fun ColorPaletteContent(
    mode: Int,
    controller: SkinToneController,
) {
    // Theme and state come from one remembered pair, so both objects survive recomposition until
    // mode changes.
    val (hueSliderTheme, paletteState) = rememberPaletteTheme(mode)

    ColorPalette(
        modifier = Modifier.hint(mode),
        color = controller.pickedTone,
        theme = hueSliderTheme,
        state = paletteState,
        onColorChange = { value ->
            controller.selectTone(value)
        },
    )
}

/**
 * Builds the slider theme and palette state once for each mode value.
 */
@Composable
@Stable
private fun rememberPaletteTheme(
    mode: Int,
): Pair<HueSliderTheme, PaletteState> {
    return remember(mode) {
        val hueSliderTheme = HueSliderTheme(
            contentPadding = PaddingValues(start = 18.dp, top = 0.dp, end = 18.dp, bottom = 18.dp),
        )
        val paletteState = PaletteState(
            contentPadding = PaddingValues(start = 18.dp, top = 0.dp, end = 18.dp, bottom = 18.dp),
            panelSize = DpSize(Dp.Unspecified, if (WindowMode.Companion.getWPA(mode)) 120.dp else 100.dp),
            panelShape = RoundedCornerShape(12.dp),
            border = null,
        )
        Pair(hueSliderTheme, paletteState)
    }
}

/**
 * Lays out the preset tiles. In both layouts they come in this order: manual, original, each
 * option, an optional saved option, and the palette tile.
 */
@Composable
private fun SkinTonePalette(
    modifier: Modifier = Modifier,
    mode: Int,
    onManualClick: () -> Unit,
    theme: SkinToneTheme,
    selected: SkinToneOption?,
    options: List<SkinToneOption>,
    onSelect: (SkinToneOption?) -> Unit,
    onPaletteClick: () -> Unit,
    savedOption: () -> SkinToneOption?,
    holder: SkinToneActionHolder,
) {
    if (WindowMode.Companion.getWPA(mode)) {
        // Adaptive columns fit as many 50.dp cells as the width allows, after spacing. For
        // example, 300.dp minus 24.dp of padding leaves 276.dp, and (276 + 14) / (50 + 14) is
        // about 4.5, which gives 4 columns.
        LazyVerticalGrid(
            columns = GridCells.Adaptive(50.dp),
            modifier = modifier,
            contentPadding = PaddingValues(12.dp),
            verticalArrangement = Arrangement.spacedBy(24.dp),
            horizontalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            item {
                // The manual tile is enabled only while some option is selected, because enabled
                // is selected != null.
                ManualItem(
                    modifier = Modifier.fillPaletteSize(mode),
                    enabled = selected != null,
                    onClick = onManualClick,
                )
            }
            item {
                // The original tile shows as selected when no option is chosen, and tapping it
                // calls onSelect(null) to clear the selection.
                EmptyItem(
                    modifier = Modifier.fillPaletteSize(mode),
                    selected = selected == null,
                    onClick = { onSelect(null) },
                )
            }
            // Selection is found by equality between selected and each option, so each tile is
            // marked independently.
            items(options) { item ->
                SkinToneItem(
                    modifier = Modifier.fillPaletteSize(mode),
                    theme = theme,
                    option = item,
                    selected = selected == item,
                    onClick = { onSelect(item) },
                )
            }
            // savedOption() is called when the grid content is built; a null result adds no tile,
            // and a non-null one adds a single extra tile after the option list.
            savedOption()?.let { option ->
                item {
                    SkinToneItem(
                        modifier = Modifier.fillPaletteSize(mode),
                        theme = theme,
                        option = option,
                        selected = selected == option,
                        onClick = { onSelect(option) },
                    )
                }
            }
            item {
                PaletteItem(
                    modifier = Modifier.fillPaletteSize(mode),
                    onClick = onPaletteClick,
                )
            }
        }
    } else {
        // Computed once, on first composition, with no remember key. The +1 skips the original
        // tile at list index 0: no selection gives -1 + 1 = 0, and a selected option at index 2
        // gives item 3.
        val savedIndex = remember {
            options.indexOf(selected).plus(1)
        }

        val scope = rememberCoroutineScope()

        // savedIndex is only the initial scroll position. Later scrolling comes from taps and from
        // the registered launcher.
        val state = rememberLazyListState(
            initialFirstVisibleItemIndex = savedIndex,
        )

        // A ScrollToEndLauncher is built on this scope and list state and registered with the
        // holder while this row is composed. It is unregistered on dispose, and both steps run
        // again if the holder instance changes.
        DisposableEffect(holder) {
            val launcher = ScrollToEndLauncher(scope, state)
            holder.register(launcher)

            onDispose {
                holder.unregister(launcher)
            }
        }

        Row(
            modifier = modifier.height(100.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The manual tile and the divider sit outside the LazyRow, so they stay fixed while
            // the tone tiles scroll.
            ManualItem(
                modifier = Modifier
                    .padding(
                        start = 16.dp,
                        top = 12.dp,
                        bottom = 12.dp,
                    )
                    .fillMaxHeight(),
                enabled = selected != null,
                onClick = onManualClick,
            )
            VerticalDivider(
                modifier = Modifier
                    .padding(
                        horizontal = 6.dp,
                    )
                    .height(32.dp),
                color = Color(0xFFE7E7E7),
            )
            LazyRow(
                modifier = Modifier.fillMaxWidth(),
                state = state,
                contentPadding = PaddingValues(
                    top = 12.dp,
                    end = 16.dp,
                    bottom = 12.dp,
                ),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                item {
                    EmptyItem(
                        modifier = Modifier.fillPaletteSize(mode),
                        selected = selected == null,
                        onClick = { onSelect(null) },
                    )
                }
                // Item indices in this row are shifted by one because the original tile comes
                // first.
                items(options) { item ->
                    SkinToneItem(
                        modifier = Modifier.fillPaletteSize(mode),
                        theme = theme,
                        option = item,
                        selected = selected == item,
                        onClick = {
                            onSelect(item)
                            scope.launch {
                                // A tapped option is brought to the start of the row. For example,
                                // options index 3 scrolls to list item 4, because the original
                                // tile occupies item 0.
                                state.animateScrollToItem(options.indexOf(item) + 1)
                            }
                        },
                    )
                }
                // Unlike the option tiles, the saved tile only selects and does not scroll the
                // row.
                savedOption()?.let { option ->
                    item {
                        SkinToneItem(
                            modifier = Modifier.fillPaletteSize(mode),
                            theme = theme,
                            option = option,
                            selected = selected == option,
                            onClick = { onSelect(option) },
                        )
                    }
                }
                item {
                    PaletteItem(
                        modifier = Modifier.fillPaletteSize(mode),
                        onClick = onPaletteClick,
                    )
                }
            }
        }
    }
}

/**
 * The manual tile is never shown as selected; only its enabled flag changes.
 */
@Composable
private fun ManualItem(
    modifier: Modifier,
    enabled: Boolean,
    onClick: () -> Unit,
) {
    // The same string serves as the item text for ItemScaffold and as the icon's content
    // description.
    val contentDescription = stringResource(com.ralbenex.body.R.string.whiten_fix_manual)

    SkinToneItemScaffold(
        modifier = modifier,
        selected = false,
        enabled = enabled,
        itemCd = contentDescription,
        onClick = onClick,
        contentDrawScope = {
            AsyncImage(
                model = com.ralbenex.body.R.drawable.ic_bb_manual,
                contentDescription = contentDescription,
                modifier = Modifier
                    .size(20.dp)
                    .align(Alignment.Center),
                contentScale = ContentScale.Fit,
            )
        },
    )
}

/**
 * The palette tile is never selected or disabled; it only forwards taps to onPaletteClick.
 */
@Composable
private fun PaletteItem(
    modifier: Modifier,
    onClick: () -> Unit,
) {
    val contentDescription = stringResource(com.ralbenex.body.R.string.skin_tone_palette)

    SkinToneItemScaffold(
        modifier = modifier,
        selected = false,
        itemCd = contentDescription,
        onClick = onClick,
        contentDrawScope = {
            AsyncImage(
                model = com.ralbenex.body.R.drawable.ic_bb_palette,
                contentDescription = contentDescription,
                modifier = Modifier
                    .fillMaxWidth(0.36f)
                    .align(Alignment.Center),
                contentScale = ContentScale.Fit,
            )
        },
    )
}

/**
 * Draws one preset tone tile, with a dark overlay and a check mark when selected.
 */
@Composable
internal fun SkinToneItem(
    modifier: Modifier,
    theme: SkinToneTheme,
    option: SkinToneOption,
    selected: Boolean,
    onClick: () -> Unit,
) {
    // The option's label resource is used as the tile text and as the image content description.
    val itemCd = stringResource(option.labelRes)

    SkinToneItemScaffold(
        modifier = modifier,
        selected = selected,
        itemCd = itemCd,
        onClick = onClick,
        contentDrawScope = {
            val context = LocalContext.current

            val request = remember(option, theme) {
                // The memory and disk cache key depend only on color. Options with equal
                // color share one cached image, even across themes.
                val cacheKey = "skin_tone_${option.color}"

                // The request loads the option itself as data. The theme is registered as the
                // fetcher factory for SkinToneOption, so the tile image is produced by the theme
                // rather than loaded from a file. remember rebuilds the request only when option
                // or theme changes.
                ImageRequest.Builder(context)
                    .data(option)
                    .fetcherFactory(theme, SkinToneOption::class)
                    .memoryCacheKey(cacheKey)
                    .diskCacheKey(cacheKey)
                    .build()
            }

            AsyncImage(
                model = request,
                contentDescription = itemCd,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Fit,
            )
            if (selected) {
                // The overlay is drawn after the tone image, so it dims the image, and the check
                // mark is drawn on top at 80% of the tile width.
                Spacer(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(
                            Color(0x800F172A),
                        ),
                )
                AsyncImage(
                    model = com.ralbenex.commont.R.drawable.ic_filter_check,
                    contentDescription = null,
                    modifier = Modifier
                        .fillMaxWidth(0.8f)
                        .align(Alignment.Center),
                )
            }
        },
    )
}

/**
 * The original tile shows a fixed drawable; it is selected only when no option is chosen, as
 * decided by the caller.
 */
@Composable
private fun EmptyItem(
    modifier: Modifier,
    selected: Boolean,
    onClick: () -> Unit,
) {
    val itemCd = stringResource(com.ralbenex.body.R.string.skin_tone_color_original)

    SkinToneItemScaffold(
        modifier = modifier,
        selected = selected,
        itemCd = itemCd,
        onClick = onClick,
        contentDrawScope = {
            AsyncImage(
                model = com.ralbenex.fu.R.drawable.ic_no_face_filter,
                contentDescription = itemCd,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Fit,
            )
        },
    )
}

/**
 * Every tile goes through this wrapper. enabled defaults to true, so among the shown callers only
 * ManualItem can disable a tile.
 */
@Composable
private fun SkinToneItemScaffold(
    modifier: Modifier,
    selected: Boolean,
    enabled: Boolean = true,
    itemCd: String,
    onClick: () -> Unit,
    contentDrawScope: @Composable BoxScope.(shape: RoundedCornerShape) -> Unit,
) {
    ItemScaffold(
        modifier = modifier,
        selected = selected,
        enabled = enabled,
        text = itemCd,
        onClick = onClick,
        content = contentDrawScope,
    )
}

/**
 * Items fill width in the default mode's grid and fill height in the row of other modes.
 */
internal fun Modifier.fillPaletteSize(
    mode: Int,
): Modifier {
    // The grid sets each cell's width, and the row sets each item's height, so each tile fills the
    // one dimension its container fixes.
    return if (WindowMode.Companion.getWPA(mode)) {
        this.fillMaxWidth()
    } else {
        this.fillMaxHeight()
    }
}

// Draws the palette hint text below the content, only in the wide window mode.
@Composable
private fun Modifier.hint(
    mode: Int,
): Modifier {
    if (WindowMode.Companion.getWPA(mode).not()) {
        return this
    }

    // The string is read here because stringResource is composable and cannot be called inside the
    // drawWithCache block.
    val measurer = rememberTextMeasurer()
    val origin = stringResource(com.ralbenex.body.R.string.skin_tone_color_palette_hint)
    return this.drawWithCache {
        // The text width is capped at the drawn width. The offset removes the start padding from
        // it, so wrapped text ends at the right edge. For example, a 360px width at density 3
        // gives startPadding 72px and a 288px limit.
        val constraints = Constraints(
            maxWidth = this.size.width.roundToInt(),
        )
        val startPadding = 24.dp.roundToPx()

        val result = measurer.measure(
            text = origin,
            style = TextStyle.Default.copy(
                color = TelsaTecColors.instance.textColor,
                fontSize = 10.sp,
            ),
            constraints = constraints.offset(
                horizontal = -startPadding,
            ),
        )

        // y equals the node's height, so the text starts at its bottom edge and is drawn below its
        // bounds.
        val topLeft = Offset(
            x = startPadding.toFloat(),
            y = size.height,
        )

        // The cached block reruns when the size changes. Drawing the content first puts the hint
        // text over anything that overlaps it.
        onDrawWithContent {
            drawContent()
            drawText(
                textLayoutResult = result,
                topLeft = topLeft,
            )
        }
    }
}
