/*
 * Draws the whiten-fix tool panel from one shared WhitenFixState: a switch between manual and
 * erase modes, a scrollable row of color swatches, and slider panels for the active mode.
 * WhitenFixUI picks a landscape or portrait layout from its orientation argument, and both layouts
 * read state.mode to decide which panel to show. Every tap goes back through the state's setters
 * (setMode, setColor), so the composables keep no mode or color selection of their own. Each
 * layout creates its own coroutine scope, and the color row uses it to run the pick-color pen call
 * outside the click handler.
 */
package unnamed

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import com.ralbenex.commont.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Modes of WhitenFixState: 0 = manual, 1 = erase
private fun selectMode(
    manualSelected: Boolean,
    state: WhitenFixState,
) {
    // The caller passes whether manual is already the active side, so a tap on the active side
    // leaves the state untouched and setMode(0) runs only on a real switch.
    if (!manualSelected) {
        state.setMode(0)
    }
}

private fun selectEraserMode(state: WhitenFixState) {
    // Both conditions must hold, so nothing changes when the eraser is disabled, and a tap while
    // mode is already 1 does not call setMode again.
    if (state.isEraserEnabled && state.mode != 1) {
        state.setMode(1)
    }
}

/**
 * Lays out the pick-color pen first, then the history colors and a thin divider when there is
 * history, then the fixed colorList. All sizes come from the caller, so portrait and landscape
 * reuse this row with different dimensions (30/16 dp versus 24/12 dp swatches).
 */
@Composable
internal fun WhitenFixColorRow(
    modifier: Modifier = Modifier,
    state: WhitenFixState,
    coroutineScope: CoroutineScope,
    pickColorPenContainerSize: Dp,
    selectedColorSize: Dp,
    dividerHeight: Dp,
    itemSpacing: Dp,
    contentPadding: PaddingValues,
) {
    // History is read once per composition, and the history items and divider are emitted only
    // when it is non-empty, so an empty history puts the pen directly before colorList.
    val colorHistory = state.colorHistory.colors
    val hasHistory = colorHistory.isNotEmpty()
    val pickColorHandler = rememberPickColorPenHandler()
    // Composed beside the LazyRow rather than as one of its items, so it is not disposed when the
    // row scrolls the pen item out of view.
    PickColorPen(pen = pickColorHandler)
    // Scroll position is kept in state.colorListState, so it belongs to the state object rather
    // than to this composable.
    LazyRow(
        modifier = modifier,
        state = state.colorListState,
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(itemSpacing),
        contentPadding = contentPadding,
    ) {
        item {
            PickColorPenItem(
                size = pickColorPenContainerSize,
                onClick = {
                    coroutineScope.launch {
                        // Runs in a coroutine on the caller's scope, so the click returns at once
                        // and the picked color reaches setColor only after pickColor returns. If
                        // the scope is cancelled first, no color is set.
                        state.setColor(pickColorHandler.pickColor())
                    }
                },
            )
        }
        if (hasHistory) {
            // Selection uses Color equality, so a color that is both in history and in colorList
            // shows as selected in both places. No keys are given, so items are tracked by
            // position.
            items(colorHistory) { color: Color ->
                WhitenFixColorItem(
                    color = color,
                    selected = state.selectedColor == color,
                    containerSize = pickColorPenContainerSize,
                    size = selectedColorSize,
                    stroke = state.borderStroke,
                    onClick = {
                        state.setColor(color)
                    },
                )
            }
            // A 1 dp wide divider, with its height from the caller, separates the history from the
            // fixed colors.
            item {
                Spacer(
                    modifier = Modifier
                        .width(1.dp)
                        .height(dividerHeight)
                        .background(Color(0xFFE7E7E7)),
                )
            }
        }
        val colorList = state.colorList
        items(colorList) { color: Color ->
            WhitenFixColorItem(
                color = color,
                selected = state.selectedColor == color,
                containerSize = pickColorPenContainerSize,
                size = selectedColorSize,
                stroke = state.borderStroke,
                onClick = {
                    state.setColor(color)
                },
            )
        }
    }
}

@Composable
private fun PickColorPenItem(
    size: Dp,
    onClick: () -> Unit,
) {
    // The drawable resource id is passed to Coil as the model, and the square given by size is
    // both the image bounds and the tap area.
    AsyncImage(
        model = R.drawable.ic_pick_color_pen,
        contentDescription = "Pick Color Pen",
        modifier = Modifier
            .size(size)
            .clickable(onClick = onClick),
    )
}

/** A color swatch of the whiten-fix row, its container [width] and inner ring [height] in dp. */
@Composable
fun ColorItemEntry(
    color: Color,
    isSelected: Boolean,
    width: Float,
    height: Float,
    stroke: BorderStroke,
    onClick: () -> Unit,
) = WhitenFixColorItem(color, isSelected, width.dp, height.dp, stroke, onClick)

/**
 * A selected swatch gets the stroke as an outer border and no shadow, and an unselected one gets a
 * 2 dp shadow and no border. The size parameter is used only for the inner ring of the selected
 * swatch.
 */
@Composable
private fun WhitenFixColorItem(
    color: Color,
    selected: Boolean,
    containerSize: Dp,
    size: Dp,
    stroke: BorderStroke,
    onClick: () -> Unit,
) {
    val border = if (selected) stroke else null
    Surface(
        onClick = onClick,
        shape = CircleShape,
        color = color,
        border = border,
        shadowElevation = if (selected) 0.dp else 2.dp,
        modifier = Modifier.size(containerSize),
    ) {
        // The inner ring is drawn with the stroke's brush at a fixed 1 dp width, centered in the
        // container. With the portrait sizes of 30 dp and 16 dp, it leaves 7 dp of swatch color on
        // each side.
        if (selected) {
            Box(
                contentAlignment = Alignment.Center,
                modifier = Modifier.fillMaxSize(),
            ) {
                Spacer(
                    modifier = Modifier
                        .size(size)
                        .border(1.dp, stroke.brush, CircleShape),
                )
            }
        }
    }
}

@Composable
internal fun WhitenFixToggle(modifier: Modifier = Modifier, state: WhitenFixState) {
    // Only mode 0 counts as manual. Any other mode value puts the indicator on the erase half.
    val selected = state.mode == 0
    // These are separate interaction sources used with indication = null below, so taps show no
    // ripple and the sliding indicator is the only visual feedback.
    val manualInteraction = remember { MutableInteractionSource() }
    val eraseInteraction = remember { MutableInteractionSource() }
    val shape = RoundedCornerShape(7.dp)

    Box(
        modifier = modifier
            .height(32.dp)
            .background(Color(0xFFF5F6F7), shape),
    ) {
        BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
            // The indicator is exactly half the measured width, and its offset animates between 0
            // and that half. For a 200 dp toggle it is 100 dp wide and moves to x = 100 dp when
            // mode is not 0.
            val indicatorWidth = maxWidth / 2
            // The animated value is read inside the offset lambda, which defers the read to
            // placement, so the slide moves the indicator without recomposing this block.
            val indicatorOffset by animateDpAsState(
                targetValue = if (selected) 0.dp else indicatorWidth,
                label = "offset",
            )

            // Sliding white indicator behind the selected option
            Box(
                modifier = Modifier
                    .offset { IntOffset(indicatorOffset.roundToPx(), 0) }
                    .width(indicatorWidth)
                    .fillMaxHeight()
                    .border(1.dp, Color(0x33000000), shape)
                    .background(Color.White, shape),
            )

            // The row is composed after the indicator, so the labels draw on top of it. Each half
            // takes weight 1f, so the tap areas match the indicator's halves.
            Row(
                modifier = Modifier.fillMaxSize(),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.Start,
            ) {
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight()
                        .clip(shape)
                        .clickable(
                            interactionSource = manualInteraction,
                            indication = null,
                        ) {
                            selectMode(manualSelected = selected, state = state)
                        },
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        text = stringResource(com.ralbenex.body.R.string.whiten_fix_manual),
                        color = if (selected) Color(0xFF3D73FF) else Color(0xCC0F172A),
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Medium,
                    )
                }

                // The clickable is disabled while isEraserEnabled is false, so taps do nothing and
                // selectEraserMode is not reached.
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight()
                        .clip(shape)
                        .clickable(
                            interactionSource = eraseInteraction,
                            indication = null,
                            enabled = state.isEraserEnabled,
                        ) {
                            selectEraserMode(state)
                        },
                    contentAlignment = Alignment.Center,
                ) {
                    // There are three cases, checked in order. A disabled eraser gives dark text
                    // at 0.3 alpha whatever the mode. Otherwise the text is blue when manual is
                    // not selected, and dark when it is.
                    Text(
                        text = stringResource(com.ralbenex.body.R.string.whiten_fix_erase),
                        color = if (!state.isEraserEnabled) {
                            // copy replaces the 0xCC alpha with 0.3 rather than scaling it.
                            Color(0xCC0F172A).copy(alpha = 0.3f)
                        } else if (!selected) {
                            Color(0xFF3D73FF)
                        } else {
                            Color(0xCC0F172A)
                        },
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Medium,
                    )
                }
            }
        }
    }
}

@Composable
private fun WhitenFixEraserUI(
    modifier: Modifier = Modifier,
    state: WhitenFixState,
) {
    // The panel is shown while isEraserModeEnabled holds. The offset lambdas return the panel's
    // full height, so it slides in from, and out to, just below its own bounds.
    AnimatedVisibility(
        state.isEraserModeEnabled,
        modifier = modifier.fillMaxWidth(),
        enter = slideInVertically(initialOffsetY = { it }),
        exit = slideOutVertically(targetOffsetY = { it }),
    ) {
        Column(
            modifier = Modifier
                .background(state.darkColor)
                .padding(start = 18.dp, end = 18.dp, top = 4.dp, bottom = 8.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // This slider is bound to activeSizeParams, not to the sizeParams used by the manual
            // panel.
            HorizontalTextSlider(
                sliderState = state.activeSizeParams,
                label = stringResource(R.string.label_photo_size),
            )
        }
    }
}

@Composable
private fun WhitenFixManualUI(
    modifier: Modifier = Modifier,
    state: WhitenFixState,
    coroutineScope: CoroutineScope,
) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        modifier = modifier.fillMaxWidth(),
    ) {
        // The slider panel appears above the color row only while isStrokeEnabled holds. The color
        // row stays visible in manual mode either way.
        AnimatedVisibility(
            visible = state.isStrokeEnabled,
            enter = slideInVertically(initialOffsetY = { it }),
            exit = slideOutVertically(targetOffsetY = { it }),
            modifier = Modifier.fillMaxWidth(),
        ) {
            Column(
                modifier = Modifier
                    .background(state.darkColor)
                    .padding(start = 18.dp, end = 18.dp, top = 4.dp, bottom = 12.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                HorizontalTextSlider(
                    sliderState = state.opacityParams,
                    label = stringResource(R.string.level),
                )
                HorizontalTextSlider(
                    sliderState = state.sizeParams,
                    label = stringResource(R.string.label_photo_size),
                )
            }
        }
        // padding comes before height here, so the row has 44 dp of content inside 6 dp of padding
        // above and below, 56 dp in all, with the background drawn behind the padding too.
        WhitenFixColorRow(
            modifier = Modifier
                .fillMaxWidth()
                .background(state.lightColor)
                .padding(vertical = 6.dp)
                .height(44.dp),
            state = state,
            coroutineScope = coroutineScope,
            pickColorPenContainerSize = 30.dp,
            selectedColorSize = 16.dp,
            dividerHeight = 30.dp,
            itemSpacing = 18.dp,
            contentPadding = PaddingValues(horizontal = 18.dp),
        )
    }
}

@Composable
internal fun WhitenFixUI(
    modifier: Modifier = Modifier,
    state: WhitenFixState,
    orientation: Int = 0,
) {
    // 1 = landscape, anything else = portrait
    if (orientation == 1) {
        // Only the exact value 1 selects landscape. Zero and every other value fall through to
        // portrait.
        WhitenFixUILandscape(modifier = modifier, state = state)
    } else {
        WhitenFixUIPortrait(modifier = modifier, state = state)
    }
}

@Preview(showBackground = true)
@Composable
fun WhitenFixUIPreview() {
    val context = LocalContext.current
    // remember keeps a single state for the preview's lifetime, built from the preview's context.
    val state = remember { WhitenFixState(context) }
    WhitenFixUI(state = state, orientation = 0)
}

@Composable
private fun WhitenFixUILandscape(
    modifier: Modifier = Modifier,
    state: WhitenFixState,
) {
    // This scope is tied to the layout's composition, so a pick started here is cancelled if the
    // layout leaves composition, for example when the orientation argument changes.
    val coroutineScope = rememberCoroutineScope()
    Row(
        modifier = modifier.fillMaxSize(),
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.End,
    ) {
        Column(
            modifier = Modifier
                .fillMaxHeight()
                .fillMaxWidth()
                .background(state.lightColor)
                .padding(horizontal = 9.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Spacer(modifier = Modifier.height(12.dp))

            WhitenFixToggle(
                modifier = Modifier.fillMaxWidth(),
                state = state,
            )
            Spacer(modifier = Modifier.height(12.dp))
            // The color row and its spacer appear only in manual mode. The next if repeats the
            // test to choose the slider panel, and any mode other than 0 takes the eraser branch.
            if (state.mode == 0) {
                // No padding is applied, so the row is exactly 36 dp tall. It uses the smaller
                // 24/12 dp swatches with 8 dp gaps and 4 dp side padding.
                WhitenFixColorRow(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(36.dp),
                    state = state,
                    coroutineScope = coroutineScope,
                    pickColorPenContainerSize = 24.dp,
                    selectedColorSize = 12.dp,
                    dividerHeight = 24.dp,
                    itemSpacing = 8.dp,
                    contentPadding = PaddingValues(horizontal = 4.dp),
                )
                Spacer(modifier = Modifier.height(12.dp))
            }

            if (state.mode == 0) {
                AnimatedVisibility(
                    state.isStrokeEnabled,
                    modifier = Modifier.fillMaxWidth(),
                    enter = slideInVertically(initialOffsetY = { it }),
                    exit = slideOutVertically(targetOffsetY = { it }),
                ) {
                    Column(
                        modifier = Modifier
                            .background(state.darkColor)
                            .padding(horizontal = 12.dp, vertical = 8.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        HorizontalTextSlider(
                            sliderState = state.opacityParams,
                            label = stringResource(R.string.level),
                        )
                        HorizontalTextSlider(
                            sliderState = state.sizeParams,
                            label = stringResource(R.string.label_photo_size),
                        )
                    }
                }
            } else {
                AnimatedVisibility(
                    state.isEraserModeEnabled,
                    modifier = Modifier.fillMaxWidth(),
                    enter = slideInVertically(initialOffsetY = { it }),
                    exit = slideOutVertically(targetOffsetY = { it }),
                ) {
                    Column(
                        modifier = Modifier
                            .background(state.darkColor)
                            .padding(horizontal = 12.dp, vertical = 8.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        HorizontalTextSlider(
                            sliderState = state.activeSizeParams,
                            label = stringResource(R.string.label_photo_size),
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun WhitenFixUIPortrait(
    modifier: Modifier = Modifier,
    state: WhitenFixState,
) {
    val coroutineScope = rememberCoroutineScope()
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Bottom,
        horizontalAlignment = Alignment.Start,
    ) {
        // The mode panel sits above the button row. With Arrangement.Bottom, both are pushed to
        // the bottom when the column is given more height than it needs.
        if (state.mode == 0) {
            WhitenFixManualUI(
                state = state,
                coroutineScope = coroutineScope,
            )
        } else {
            WhitenFixEraserUI(state = state)
        }

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(state.lightColor)
                .padding(bottom = 16.dp)
                .height(44.dp),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.SpaceEvenly,
        ) {
            // Unlike the toggle, this button calls setMode(0) on every tap, even when manual mode
            // is already active.
            TextButton(
                onClick = {
                    state.setMode(0)
                },
                colors = state.getButtonColors(selected = state.mode == 0),
            ) {
                Text(text = "Manual")
            }

            // enabled ties setMode(1) to isEraserEnabled. A mode other than 0 or 1 highlights
            // neither button but still shows the eraser panel above.
            TextButton(
                onClick = {
                    state.setMode(1)
                },
                enabled = state.isEraserEnabled,
                colors = state.getButtonColors(selected = state.mode == 1),
            ) {
                Text(text = "Erase")
            }
        }
    }
}
