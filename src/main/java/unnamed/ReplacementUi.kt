/*
 * Builds a Compose control panel that draws everything from one ReplacementAdjustments object and
 * sends every tap and slider event back to it, picking a landscape column or a portrait stack from
 * an orientation flag. Both layouts share SliderLayout (two TextSliders), the PoissonMixedButton
 * pair, TextIcon buttons and a two-option mode switch. Mode options are keyed 1 and 4 on screen:
 * active tool 0 highlights key 1, any other tool highlights key 4, and a tap on key 1 calls
 * selectAlphaOption(0) while key 4 calls selectAlphaOption(1). Apart from what Compose remembers,
 * the panel holds no state of its own.
 */
package unnamed

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.IconToggleButtonColors
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.material3.LocalTextStyle
import com.ralbenex.photoeraser.controller.replacement.ReplacementAdjustments

@Composable
fun ReplacementUI(
    modifier: Modifier = androidx.compose.ui.Modifier,
    state: ReplacementAdjustments,
    orientation: Int,
) {
    // 1 selects the landscape layout
    if (orientation == 1) {
        ReplacementUILandscape(modifier, state)
    } else {
        // Every value other than 1, such as 0 or 2, renders the portrait layout.
        ReplacementUIPortrait(modifier, state)
    }
}

/**
 * 横屏
 */
@Composable
fun ReplacementUILandscape(
    modifier: Modifier = androidx.compose.ui.Modifier,
    state: ReplacementAdjustments,
) {
    // The column fills the screen with the settings background; the weighted Spacer further down
    // pushes the go button to the bottom edge.
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(state.getSettings().backgroundColor),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // selectedIndex turns the active tool into a mode key (tool 0 gives 1, anything else gives
        // 4). ModeGroup compares that key with its options [1, 4], so exactly one item is
        // highlighted.
        ModeGroup(
            Modifier
                .fillMaxWidth()
                .padding(top = 30.dp, bottom = 20.dp),
            source = state.getSettings(),
            selectedIndex = if (state.getActiveTool() == 0) 1 else 4,
            onSelect = { selectModeFromIndex(state, it) },
        )
        SliderLayout(state)
        AnimatedVisibility(
            visible = state.getAlphaPanelOpen(),
        ) {
            // Modifier order sets the sizes: the top padding of 18dp sits outside the 74dp height,
            // so the block takes 92dp. The horizontal padding comes before the background, which
            // insets the grey card. The 4dp vertical padding inside the card leaves 66dp for each
            // fillMaxHeight child.
            Row(
                Modifier
                    .padding(top = 18.dp)
                    .fillMaxWidth()
                    .height(68.dp+6.dp)
                    .padding(horizontal = 18.dp)
                    .background(
                        Color(0xFFF8F8F8),
                        androidx.compose.foundation.shape.RoundedCornerShape(8.dp)
                    )
                    .padding(vertical = 4.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                // Indices 0 and 1 become the two numbered buttons; PoissonMixedButton appends
                // index + 1 to the label.
                PoissonMixedButton(
                    Modifier
                        .fillMaxHeight(),
                    state,
                    0
                )
                PoissonMixedButton(
                    Modifier
                        .fillMaxHeight(),
                    state,
                    1
                )
                // The icon is always requested with false. Mirroring shows only through the label
                // colour and the activeColor tint, which is null (untinted) when not mirrored.
                TextIcon(
                    Modifier
                        .fillMaxHeight(),
                    state.getSettings().mirrorIcon(false),
                    com.ralbenex.photoeraser.R.string.clone_mirror,
                    state.getSettings().labelColor(state.getMirrored()),
                    if (state.getMirrored()) state.getSettings().activeColor else null,
                    onClick = state::toggleMirror,
                )
                // No tint colour is passed, so it defaults to null and the cancel drawable keeps
                // its own colours.
                TextIcon(
                    Modifier
                        .fillMaxHeight(),
                    com.ralbenex.photoeraser.R.drawable.icon_clone_cancel,
                    com.ralbenex.commont.R.string.dialog_cancel,
                    state.getSettings().defaultColor,
                    onClick = state::cancelEffect,
                )
            }
        }
        // fill = true makes the spacer take all leftover height, so what follows sits at the
        // bottom.
        Spacer(Modifier.weight(1f, true))
        // A plain if, not AnimatedVisibility: the go button appears and disappears at once while
        // the row above animates.
        if (state.getAlphaPanelOpen()) {
            // Padding comes before size, so the element takes 54dp plus 72dp of bottom space. The
            // click area is only the 54dp icon because clickable follows size.
            androidx.compose.foundation.Image(
                painter = androidx.compose.ui.res.painterResource(id = com.ralbenex.commont.R.drawable.icon_effect_go),
                contentDescription = null,
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .padding(bottom = 72.dp)
                    .size(54.dp)
                    .clickable {
                        // Same action as the portrait go button: both end up in dismissHardness.
                        onLandscapeEffectGoClick(state)
                    }
                    .pressScale(0.05f),
            )
        }
    }
}

/**
 * Turns a ModeGroup key back into an option: 1 gives 0, and any other value (4 included) gives 1.
 */
private fun selectModeFromIndex(
    state: ReplacementAdjustments,
    value: Int,
) {
    state.selectAlphaOption(if (value == 1) 0 else 1)
}

private fun onLandscapeEffectGoClick(
    state: ReplacementAdjustments,
) {
    state.dismissHardness()
}

@Composable
fun ReplacementUIPortrait(
    modifier: Modifier = androidx.compose.ui.Modifier,
    state: ReplacementAdjustments,
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The lambdas return the full height as the offset, so the panel slides up from just below
        // its own bounds and leaves the same way.
        AnimatedVisibility(
            visible = state.getPanelVisible(),
            enter = slideInVertically { it },
            exit = slideOutVertically { it }
        ) {
            // drawWithContent is the outermost modifier, so skipping drawContent hides the
            // background and all children too. The panel is drawn only when hardness is checked
            // and no slider is active. Layout and touch handling still run while it is hidden.
            Column(
                modifier = Modifier
                    .drawWithContent {
                        if (!state.getHardnessChecked() || state.getSliderActive()) {
                        } else {
                            drawContent()
                        }
                    }
                    .fillMaxWidth()
                    .background(state.getSettings().panelColor)
                    .padding(bottom = 12.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // ActionLayout takes this ColumnScope because it calls scope.AnimatedVisibility.
                ActionLayout(this, state)

                SliderLayout(state)
            }
        }

        // This bottom bar is outside AnimatedVisibility and is always shown.
        Surface(
            modifier = Modifier
                .fillMaxWidth(),
            color = state.getSettings().backgroundColor
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 26.dp),
                horizontalArrangement = Arrangement.SpaceAround,
                verticalAlignment = Alignment.Top,
            ) {
                // id2 is the negation of id1, so exactly one of the two mode buttons is
                // highlighted.
                val id1 = state.getActiveTool() == 0
                // modeIcon gets the selection flag to choose its icon variant. color is null, so
                // the icon is not tinted, and checked is true, so it is always clickable.
                TextIcon(
                    Modifier,
                    state.getSettings().modeIcon(1, id1),
                    state.getSettings().modeLabel(1),
                    state.getSettings().labelColor(id1),
                    null,
                    true,
                    onClick = {
                        selectModeZero(state)
                    },
                )
                val id2 = !id1
                TextIcon(
                    Modifier,
                    state.getSettings().modeIcon(4, id2),
                    state.getSettings().modeLabel(4),
                    state.getSettings().labelColor(id2),
                    null,
                    true,
                    onClick = {
                        selectModeOne(state)
                    },
                )
            }
        }
    }
}

private fun selectModeZero(state: ReplacementAdjustments) {
    state.selectAlphaOption(0)
}

private fun selectModeOne(state: ReplacementAdjustments) {
    state.selectAlphaOption(1)
}

/**
 * remember keeps a single ReplacementAdjustments across recompositions, built with invokeAndAccept
 * as its callback. The alpha panel is opened so the action row shows, and orientation 1 picks the
 * landscape layout.
 */
@Preview
@Composable
fun ReplacementUIPreview() {
    val consumptionController = androidx.compose.runtime.remember {
        ReplacementAdjustments(::invokeAndAccept).apply {
            this.setAlphaPanelOpen(true)
        }
    }
    ReplacementUI(state = consumptionController, orientation = 1)
}

@Composable
fun ActionLayout(scope: ColumnScope, state: ReplacementAdjustments) {
    scope.AnimatedVisibility(
        visible = state.getAlphaPanelOpen(),
    ) {
        // The row is 68dp tall; each child pads 2dp at the top and fills the rest, so it gets
        // 66dp, the same as in landscape.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(64.dp+4.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            PoissonMixedButton(
                Modifier
                    .padding(start = 12.dp, top = 2.dp)
                    .fillMaxHeight(),
                state,
                0
            )

            PoissonMixedButton(
                Modifier
                    .padding(start = 6.dp, top = 2.dp)
                    .fillMaxHeight(),
                state,
                1
            )
            TextIcon(
                Modifier
                    .padding(start = 6.dp, top = 2.dp)
                    .fillMaxHeight(),
                state.getSettings().mirrorIcon(false),
                com.ralbenex.photoeraser.R.string.clone_mirror,
                state.getSettings().labelColor(state.getMirrored()),
                if (state.getMirrored()) state.getSettings().activeColor else null,
                onClick = state::toggleMirror,
            )
            TextIcon(
                Modifier
                    .padding(start = 6.dp, top = 2.dp)
                    .fillMaxHeight(),
                com.ralbenex.photoeraser.R.drawable.icon_clone_cancel,
                com.ralbenex.commont.R.string.dialog_cancel,
                state.getSettings().defaultColor,
                onClick = state::cancelEffect,
            )
            // The weighted Box takes the width the four buttons leave over and pins the go button
            // to its top end, 20dp from the edge.
            Box(
                Modifier
                    .weight(1f, true)
                    .padding(top = 8.dp, end = 20.dp),
                contentAlignment = Alignment.TopEnd
            ) {
                androidx.compose.foundation.Image(
                    painter = androidx.compose.ui.res.painterResource(id = com.ralbenex.commont.R.drawable.icon_effect_go),
                    contentDescription = null,
                    modifier = Modifier
                        .size(46.dp)
                        .clickable {
                            onEffectGoClick(state)
                        }
                        .pressScale(0.05f),
                )
            }
        }

    }
}

private fun onEffectGoClick(state: ReplacementAdjustments) {
    state.dismissHardness()
}

/**
 * The slider indices (1 for hardness, 2 for opacity) are passed to updateSlider so the state can
 * tell the two sliders apart.
 */
@Composable
fun SliderLayout(state: ReplacementAdjustments) {
    Column(
        modifier = Modifier.padding(horizontal = 18.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        TextSlider(
            1, Modifier.padding(top = 5.dp),
            stringResource(id = com.ralbenex.photoeraser.R.string.label_photo_hardness),
            painter = null,
            painter2 = null,
            state = state.getHardnessState(),
            state2 = state
        )
        TextSlider(
            2, Modifier.padding(top = 6.dp),
            stringResource(id = com.ralbenex.commont.R.string.opacity),
            painter = null,
            painter2 = null,
            state = state.getAlphaState(),
            state2 = state
        )
    }
}

/**
 * The three value-change arguments are discarded; updateSlider gets the PainterSliderState object
 * itself plus the slider index.
 */
@Composable
fun TextSlider(
    index: Int,
    modifier: Modifier,
    text: String,
    painter: Painter? = null,
    painter2: Painter? = null,
    state: PainterSliderState,
    state2: ReplacementAdjustments
) {
    // 0 = drag started, 1 = value changed, 2 = drag finished
    HorizontalTextSlider(
        modifier,
        text,
        painter,
        painter2,
        state,
        onValueChange = { _, _, _ ->
            state2.updateSlider(1, state, index)
        },
        onStart = {
            state2.updateSlider(0, state, index)
        },
        onEnd = {
            state2.updateSlider(2, state, index)
        },
    )
}


/**
 * The label is the string plus index + 1, so index 0 shows the label followed by "1". A button is
 * highlighted when getSelectedIndex() equals its index, and a tap goes to toggleSelectedIndex.
 */
@Composable
fun PoissonMixedButton(
    modifier: Modifier, state: ReplacementAdjustments, index: Int
) {
    TextIcon(
        modifier,
        com.ralbenex.stickers.R.drawable.ic_poisson,
        stringResource(id = com.ralbenex.photoeraser.R.string.label_poisson_mixed) + (index + 1),
        textColor = state.getSettings().labelColor(state.getSelectedIndex() == index),
        color = if (state.getSelectedIndex() == index) state.getSettings().activeColor else null,
    ) {
        selectIndex(state, index)
    }
}

private fun selectIndex(state: ReplacementAdjustments, index: Int) {
    state.toggleSelectedIndex(index)
}

/**
 * Resolves the string resource and hands off to the String overload below.
 */
@Composable
fun TextIcon(
    modifier: Modifier, @DrawableRes icon: Int, @StringRes text: Int,
    textColor: Color,
    color: Color? = null,
    checked: Boolean = true,
    onClick: () -> Unit,
) {
    TextIcon(
        modifier, icon,
        stringResource(id = text),
        textColor,
        color,
        checked,
        onClick
    )
}

@Composable
fun TextIcon(
    modifier: Modifier, @DrawableRes icon: Int, text: String,
    textColor: Color,
    color: Color? = null,
    checked: Boolean = true,
    onClick: () -> Unit,
) {
    // clickable comes before padding, so the padding is part of the tap area. When checked is
    // false the click is turned off but nothing changes visually.
    Column(
        modifier = modifier
            .clickable(
                enabled = checked,
                onClick = onClick
            )
            .padding(horizontal = 10.dp, vertical = 8.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // A null color leaves the drawable untinted.
        Image(
            painter = painterResource(id = icon), contentDescription = null,
            Modifier.size(24.dp),
            colorFilter = color?.let { ColorFilter.tint(it) }
        )

        AutoSizeText(
            text,
            Modifier
                .padding(top = 6.dp)
                .widthIn(max = 50.dp),
            textColor,
            11.sp,
            maxLines = 1,
            style = LocalTextStyle.current
        )
    }
}

@Composable
fun BigTextIconResource(
    modifier: Modifier, @DrawableRes icon: Int, @StringRes text: Int,
    textColor: Color,
    color: Color? = null,
    checked: Boolean = true,
    onClick: () -> Unit,
) {
    BigTextIcon(
        modifier, icon,
        stringResource(id = text),
        textColor,
        color,
        checked,
        onClick
    )
}

@Composable
fun BigTextIcon(
    modifier: Modifier, @DrawableRes icon: Int, text: String,
    textColor: Color,
    color: Color? = null,
    checked: Boolean = true,
    onClick: () -> Unit,
) {
    // Disabled items use the same grey at alpha 0x66 (102/255, about 40%). Background comes before
    // clickable, so the card is drawn under the click ripple.
    Column(
        modifier = modifier
            .background(
                if (checked) Color(0xFFF8F8F8) else
                    Color(0x66F8F8F8),
                shape = RoundedCornerShape(8.dp)
            )
            .clickable(
                enabled = checked,
                onClick = onClick
            )
            .wrapContentHeight()
            .padding(horizontal = 10.dp, vertical = 8.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Image(
            painter = painterResource(id = icon), contentDescription = null,
            Modifier.size(24.dp),
            colorFilter = color?.let { ColorFilter.tint(it) }
        )

        AutoSizeText(
            text,
            Modifier
                .padding(top = 6.dp)
                .widthIn(max = 50.dp),
            textColor,
            11.sp,
            maxLines = 1,
            style = LocalTextStyle.current
        )
    }
}

/**
 * selectedIndex is compared with the option values, not their positions, so [1, 4] with
 * selectedIndex 4 highlights the second item. selectableGroup groups the items for accessibility.
 */
@Composable
fun ModeGroup(
    modifier: Modifier = Modifier,
    options: kotlin.collections.List<Int> = remember { listOf(1, 4) },
    source: ModeProvider,
    selectedIndex: Int,
    onSelect: (Int) -> Unit,
) {
    Row(
        modifier = modifier
            .selectableGroup(),
        horizontalArrangement = Arrangement.SpaceAround,
        verticalAlignment = Alignment.Top,
    ) {
        // Every item is a fixed 100dp by 64dp; the row spreads them evenly with SpaceAround.
        options.forEach { type ->
            GroupItem(
                modifier = Modifier
                    .width(100.dp)
                    .height(48.dp + 16.dp),
                text = source.modeLabel(type),
                icon = source.modeIcon(type, false),
                selected = type == selectedIndex,
                onCheckedChange = {
                    onSelect(type)
                }
            )
        }
    }
}

@Composable
fun GroupItem(
    modifier: Modifier,
    @StringRes text: Int,
    @DrawableRes icon: Int,
    checked: kotlin.Boolean = false,
    enabled: kotlin.Boolean = true,
    shape: androidx.compose.ui.graphics.Shape = androidx.compose.foundation.shape.RoundedCornerShape(
        8.dp
    ),
    contentPadding: PaddingValues = PaddingValues(
        8.dp
    ),
    colors: IconToggleButtonColors = IconButtonDefaults.iconToggleButtonColors(
        contentColor = TelsaTecColors.instance.textColor,
        containerColor = Color(0xFFF8F8F8),
        checkedContentColor = TelsaTecColors.instance.primaryColor,
        checkedContainerColor = TelsaTecColors.instance.primaryColor.copy(alpha = 0.08f),
    ),
    selected: kotlin.Boolean,
    onCheckedChange: (kotlin.Boolean) -> kotlin.Unit,
) {

    // selected alone picks the container and content colours from colors.
    val containerColor = if (selected) colors.checkedContainerColor else colors.containerColor
    val contentColor = if (selected) colors.checkedContentColor else colors.contentColor
    // The icon is tinted by `enabled` while selected and by `checked` otherwise
    val tinted = if (selected) enabled else checked
    // Keyed on tinted and contentColor, so the filter is rebuilt only when one of them changes. An
    // Unspecified colour gives no tint. Example from ModeGroup, where checked stays false and
    // enabled stays true: the selected item is tinted, and the others show the icon's own colours.
    val colorFilter = remember(tinted, contentColor) {
        if (tinted && contentColor != androidx.compose.ui.graphics.Color.Unspecified) {
            androidx.compose.ui.graphics.ColorFilter.tint(contentColor)
        } else {
            null
        }
    }
    // clip comes after the background and before toggleable, so the ripple keeps to the rounded
    // shape. toggleable reports !selected, but ModeGroup ignores that value and calls
    // onSelect(type), so tapping the selected item selects it again.
    Box(
        modifier = modifier
            .background(containerColor, shape)
            .clip(shape)
            .toggleable(
                selected,
                onValueChange = { onCheckedChange(it) }
            )
            .padding(contentPadding),
        contentAlignment = Alignment.TopCenter,
    ) {

        Column(
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The label string doubles as the icon's content description.
            androidx.compose.foundation.Image(
                painterResource(id = icon),
                contentDescription = stringResource(text),
                modifier = Modifier.size(24.dp),
                colorFilter = colorFilter
            )
            Text(
                stringResource(text),
                color = contentColor,
                fontSize = 11.sp
            )
        }
    }
}

/**
 * Runs execute on the item and returns true whatever happens; the preview passes this function as
 * the state's callback.
 */
fun invokeAndAccept(item: ItemModel2): Boolean {
    item.execute()
    return true
}
