/*
 * Builds the Compose panel where the user picks one hair style, a fringe choice and up to three
 * colors, then turns them into a HairResult. CustomizingData supplies both the choices and the
 * selection holders. The pickers only draw and report taps, and the two panel composables write
 * those taps back into the holders. On the generate tap, applyColors returns a copy of the chosen
 * style with the fringe flag and, when colors are chosen, one extra prompt built by
 * formatColorPrompt. Each panel calls data.saveSelection when it leaves composition, and
 * CustomizingPop shows the portrait panel in a Popup placed by data itself.
 */
package com.telsatec.aihair.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Popup

import com.telsatec.aihair.R
import com.telsatec.aihair.style.CustomizingData

import unnamed.HairColorItem
import unnamed.HairResult
import unnamed.ThemeLocals
import unnamed.TimedIconSpec
import unnamed.outlineColor
import unnamed.primaryColor
import unnamed.secondaryColor

@Composable
fun CustomizingHairStyleColor(
    data: CustomizingData,
    onSubmit: (HairResult) -> Unit
) {
    // The selection holders come from data, not from local remember, so the pickers never own
    // state; each lambda below writes the reported value back into one of these holders.
    val hairState = data.getSelectedOption()
    val fringeState = data.getEnabledState()
    val colorsState = data.getSelectedItems()

    val labelMedium = ThemeLocals.typography.current.titleMedium
    Column(
        modifier = Modifier
            .fillMaxWidth(0.9f)
            .padding(
                start = 12.dp, top = 12.dp,
                end = 14.dp, bottom = 20.dp
            ),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        StylePicker(
            data.getOptions(),
            hairState.value,
            false,
            onStyleSelected = {
                hairState.value = it
            }
        )
        FringePicker(
            fringeState.value,
            onCheckedChange = {
                fringeState.value = it
            }
        )
        // Tapping a chosen color removes it from colorsState, and tapping an unchosen one appends
        // it. In both cases the item's selected flag is flipped afterwards, so the flag and
        // membership in colorsState stay in step.
        ColorPicker(
            data.getItems(),
            onColorSelected = {
                if (it.selected) {
                    colorsState.remove(it)
                } else {
                    // Caps the choice at three by evicting the oldest pick and clearing its flag.
                    // For example, with A, B and C chosen, tapping D removes A and leaves B, C, D.
                    // removeFirst cannot hit an empty list here because size is at least 3.
                    if (colorsState.size >= 3) {
                        // remove the first selected item
                        colorsState.removeFirst().selected = false
                    }
                    colorsState.add(it)
                }
                it.selected = !it.selected
            }
        )
        // The generate button only builds the result and hands it to onSubmit; closing the panel
        // is left to the caller. toSet keeps insertion order, which formatColorPrompt relies on
        // when it picks the first and last colors.
        Box(
            modifier = Modifier
                .padding(top = 16.dp)
                .size(width = 133.dp, height = 38.dp)
                .align(Alignment.CenterHorizontally)
                .background(color = primaryColor, shape = CircleShape)
                .clickable {
                    onSubmit(
                        applyColors(
                            hairState.value,
                            fringeState.value,
                            colorsState.toSet()
                        )
                    )
                },
            contentAlignment = Alignment.Center
        ) {
            Text(
                stringResource(id = R.string.ai_hair_generate),
                color = Color.White,
                style = labelMedium
            )
        }
    }
    // Keyed on data, so onDispose runs both when the panel leaves composition and when a different
    // data is passed in; in the second case the previous data saves its selection.
    DisposableEffect(data) {
        onDispose {
            data.saveSelection()
        }
    }
}

@Composable
fun CustomizingPop(
    data: CustomizingData,
    onDismiss: () -> Unit,
    onSubmit: (HairResult) -> Unit,
) {
    // data serves as the PopupPositionProvider, so it decides where the popup appears, and it also
    // supplies the popup properties. onDismiss runs on whatever dismiss request those properties
    // allow.
    Popup(
        popupPositionProvider = data,
        onDismissRequest = onDismiss,
        properties = data.getPopupProperties()
    ) {
        // The bubble background is applied before the padding, so the getBubbleDp inset lies
        // inside the background and the panel content ends that far above its lower edge.
        Box(
            modifier = Modifier.then(data.getBubbleBackground())
                .padding(bottom = data.getBubbleDp()),
            contentAlignment = Alignment.TopStart
        ) {
            CustomizingHairStyleColor(data, onSubmit)
        }
    }
}

/**
 * Landscape copy of the panel with the same state handling. A scaleMode of 1 selects the compact
 * sizes for every picker, and any other value selects the normal ones.
 */
@Composable
fun LandscapeCustomizingHairStyleColor(
    data: CustomizingData,
    scaleMode: Int = 0,
    onSubmit: (HairResult) -> Unit
) {
    val hairState = data.getSelectedOption()
    val fringeState = data.getEnabledState()
    val colorsState = data.getSelectedItems()
    val isSmall = scaleMode == 1

    val labelMedium = ThemeLocals.typography.current.titleMedium
    // Unlike the portrait panel, this one paints its own white background and uses tighter padding
    // and 2 dp spacing to fit the shorter screen.
    Column(
        modifier = Modifier
            .fillMaxWidth(0.9f)
            .background(color = Color.White)
            .padding(
                start = 12.dp, top = 5.dp,
                end = 12.dp, bottom = 0.dp
            ),
        verticalArrangement = Arrangement.spacedBy(2.dp)
    ) {
        StylePicker(
            data.getOptions(),
            hairState.value,
            isSmall,
            onStyleSelected = {
                hairState.value = it
            }
        )
        FringePicker(
            fringeState.value,
            isSmall,
            onCheckedChange = {
                fringeState.value = it
            }
        )
        // Same three-color cap and oldest-first eviction as the portrait panel. A change to the
        // selection rules has to be made in both copies.
        ColorPicker(
            data.getItems(),
            isSmall,
            onColorSelected = {
                if (it.selected) {
                    colorsState.remove(it)
                } else {
                    if (colorsState.size >= 3) {
                        // remove the first selected item
                        colorsState.removeFirst().selected = false
                    }
                    colorsState.add(it)
                }
                it.selected = !it.selected
            }
        )
        Box(
            modifier = Modifier
                .padding(top = 14.dp)
                .size(width = 120.dp, height = 34.dp)
                .align(Alignment.CenterHorizontally)
                .background(color = primaryColor, shape = CircleShape)
                .clickable {
                    onSubmit(
                        applyColors(
                            hairState.value,
                            fringeState.value,
                            colorsState.toSet()
                        )
                    )
                },
            contentAlignment = Alignment.Center
        ) {
            // The button text is forced to 12 sp to match the smaller 120 by 34 dp button.
            Text(
                stringResource(id = R.string.ai_hair_generate),
                color = Color.White,
                style = labelMedium.copy(fontSize = 12.sp)
            )
        }
    }
    DisposableEffect(data) {
        onDispose {
            data.saveSelection()
        }
    }
}

/**
 * Lays the style options out as a grid with equal-width cells and marks the one equal to
 * selectedOption.
 */
@Composable
fun StylePicker(
    options: List<HairResult>,
    selectedOption: HairResult,
    smallSize: Boolean = false,
    onStyleSelected: (HairResult) -> Unit
) {
    // the compact layout shows one column less
    val cols = if (smallSize) 4 else 5
    // The list is re-chunked only when options or the column count changes. Switching to compact
    // mode therefore regroups the options, for example 9 options become rows of 5 and 4 in normal
    // mode but 4, 4 and 1 in compact mode.
    val rows = remember(options, cols) { options.chunked(cols) }
    val labelMedium = ThemeLocals.typography.current.titleMedium
    Column(
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Text(
            text = stringResource(id = R.string.ai_hair_style),
            modifier = Modifier.padding(bottom = 2.dp),
            fontSize = 13.sp,
            style = labelMedium
        )
        var column = 0
        while (column < rows.size) {
            val rowOption = rows[column]
            Row(
                modifier = Modifier,
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                var i = 0
                // Every row gets exactly cols weighted slots, and missing options become spacers.
                // With 7 options and 5 columns, the second row has 2 buttons and 3 spacers, so its
                // buttons stay one fifth wide and line up with the row above.
                while (i < cols) {
                    val option = rowOption.getOrNull(i)
                    if (option != null) {
                        // Selection is decided by equality with selectedOption, so a result equal
                        // to an option but not the same instance still shows as selected.
                        TextPickerItem(
                            Modifier.weight(1f),
                            text = option.name,
                            selected = option == selectedOption,
                            smallSize,
                            onClick = {
                                onStyleSelected(option)
                            }
                        )
                    } else {
                        Spacer(
                            modifier = Modifier
                                .weight(1f)
                                .height(if (smallSize) 32.dp else 32.dp)
                        )
                    }
                ++i }
            }
            ++column }
        }
}

/**
 * Shows the boolean fringe flag as two mutually exclusive buttons. Tapping a button always reports
 * that button's fixed value, even if it is already selected.
 */
@Composable
fun FringePicker(
    checked: Boolean,
    smallSize: Boolean = false,
    onCheckedChange: (Boolean) -> Unit
) {
    val labelMedium = ThemeLocals.typography.current.titleMedium
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = stringResource(id = R.string.ai_hair_fringe),
            modifier = Modifier.padding(bottom = 10.dp),
            fontSize = 13.sp,
            style = labelMedium
        )
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            TextPickerItem(
                Modifier.weight(1f),
                text = stringResource(id = R.string.ai_hair_none),
                !checked,
                smallSize,
                onClick = {
                    onCheckedChange(false)
                })
            TextPickerItem(
                Modifier.weight(1f),
                text = stringResource(id = R.string.ai_hair_must_have),
                checked,
                smallSize,
                onClick = {
                    onCheckedChange(true)
                })
            // These three weighted spacers give the row five equal weights, so each fringe button
            // is as wide as one cell of the five-column style grid.
            Spacer(
                modifier = Modifier.weight(1f).height(if (smallSize) 32.dp else 32.dp)
            )
            Spacer(
                modifier = Modifier.weight(1f).height(if (smallSize) 32.dp else 32.dp)
            )
            Spacer(
                modifier = Modifier.weight(1f).height(if (smallSize) 32.dp else 32.dp)
            )
        }
    }
}

/**
 * A tappable label tile shared by the style and fringe pickers. Its fill and text color show the
 * selected state.
 */
@Composable
fun TextPickerItem(
    modifier: Modifier,
    text: String,
    selected: Boolean,
    smallSize: Boolean = false,
    onClick: () -> Unit
) {
    val labelSmall = ThemeLocals.typography.current.labelSmall
    val fontSize = 11.sp
    // In compact mode the tile height follows its width through the fixed aspect ratio. Otherwise
    // the height is a fixed 32 dp, matching the spacers the pickers insert.
    Box(
        modifier = (if (smallSize) modifier
            .fillMaxWidth()
            .aspectRatio(1.7931035f) else modifier
            .fillMaxWidth()
            .height(32.dp))
            .background(
                if (selected) primaryColor else secondaryColor,
                RoundedCornerShape(if (smallSize) 4.dp else 8.dp)
            )
            .clickable { onClick.invoke() },
        contentAlignment = Alignment.Center
    ) {
        // Step-based auto size shrinks long labels from 11 sp down to 5.5 sp so they fit the tile.
        // Unselected text uses an unspecified color and so falls back to the style or ambient
        // content color.
        Text(
            text = text,
            color = if (selected) Color.White else Color.Unspecified,
            autoSize = TextAutoSize.StepBased(fontSize / 2, fontSize),
            fontSize = fontSize,
            textAlign = TextAlign.Center,
            style = labelSmall,
        )
    }
}

////////////////////////////////////////////
/// Color picker
////////////////////////////////////////////

fun applyColors(
    style: HairResult,
    fringe: Boolean,
    colors: Set<TimedIconSpec>
): HairResult {
    // With no colors the style's prompt list is reused as is. Otherwise a mutable copy gets the
    // color prompt appended, so the list inside style itself is not changed.
    val prompts = if(colors.isEmpty()) style.prompts
    else style.prompts.toMutableList().apply {
        add(formatColorPrompt(colors))
    }
    return style.copy(prompts = prompts, fringe = fringe)
}

fun formatColorPrompt(colors: Set<TimedIconSpec>): String {
    // Returns an empty string for no colors, a single-color template for one, and a two-part
    // template otherwise. For example, "red" gives ((red hair:1.2)), and "red" and "blue" give the
    // two-part template filled with red and blue.
    return if (colors.isEmpty()) ""
    else if (colors.size == 1) {
        "((%s hair:1.2))".format(colors.first().label)
    } else if (colors.size == 2) {
        "((hlfcol haired person with %s and %s hair:1.0))"
            .format(colors.first().label, colors.last().label)
    } else {
        // For three or more colors, all but the last are joined with commas and fill the first
        // slot. For example, red, blue and green give "red,blue" and "green".
        colors.take(colors.size - 1).joinToString(separator = ",") { s -> s.label }
            .let {
            "((hlfcol haired person with %s and %s hair:1.0))"
                .format(it, colors.last().label)
        }
    }
}

/**
 * Shows the color swatches six per row under a heading and a limit note, and reports each tapped
 * item to onColorSelected.
 */
@Composable
fun ColorPicker(
    colors: List<HairColorItem>,
    smallSize: Boolean = false,
    onColorSelected: (HairColorItem) -> Unit
) {
    val labelMedium = ThemeLocals.typography.current.titleMedium
    val maxColumn = 6
    // Rows are rebuilt only when the colors list changes. Toggling an item's selected flag does
    // not regroup them.
    val groupedList = remember(colors) {
        colors.chunked(maxColumn)
    }
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier.padding(bottom = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically
        ){
            Text(
                text = stringResource(id = R.string.ai_hair_color),
                fontSize = 13.sp,
                style = labelMedium
            )
            // The limit text is wrapped in parentheses and shown in the smaller label style next
            // to the heading.
            Text(
                text = "(%s)".format(stringResource(id = R.string.ai_hair_color_choose_lomit)),
                style = ThemeLocals.typography.current.labelSmall
            )
        }
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(14.dp),
            horizontalAlignment = Alignment.Start
        ) {
            var row = 0
            while (row < groupedList.size) {
                val seq = groupedList[row]
                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top,
                ) {
                    var column = 0
                    while (column < maxColumn) {
                        // Missing slots in the last row are filled with spacers of swatch size, so
                        // SpaceBetween still places the swatches in the same columns as the rows
                        // above.
                        if (column >= seq.size) {
                            Spacer(
                                modifier = Modifier.size(if (smallSize) 27.dp else 30.dp)
                            )
                        } else {
                            ColorPickerItem(smallSize, seq[column], onColorSelected)
                        }
                    ++column }
                }
            ++row }
        }
    }
}

/**
 * One circular swatch whose whole square is the tap target. A check mark is drawn on top while the
 * item is selected.
 */
@Composable
fun ColorPickerItem(
    smallSize : Boolean = false,
    option: HairColorItem,
    onColorSelected: (HairColorItem) -> Unit
) {
    Box(
        modifier = Modifier
            .size(if (smallSize) 27.dp else 30.dp)
            .clickable {
                onColorSelected(option)
            },
        contentAlignment = Alignment.TopStart
    ) {
        // White swatches get a 1 dp outline so they stay visible on the white panel background;
        // all other colors are drawn as a plain filled circle.
        Spacer(
            modifier = if (option.color == Color.White) Modifier
                .fillMaxSize()
                .background(color = option.color, shape = CircleShape)
                .let {
                    it.border(
                        width = 1.dp,
                        color = outlineColor,
                        shape = CircleShape
                    )
                } else Modifier
                .fillMaxSize()
                .background(color = option.color, shape = CircleShape)
        )
        if (option.selected) {
            // The check is black on a white swatch and white on every other color, so it contrasts
            // with the fill.
            Icon(
                imageVector = Icons.Default.Check,
                contentDescription = null,
                modifier = Modifier
                    .size(if (smallSize) 12.dp else 18.dp)
                    .align(Alignment.Center),
                tint = if (option.color != Color.White) Color.White else Color.Black
            )
        }
    }
}
