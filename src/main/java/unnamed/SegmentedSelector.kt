/*
 * Draws a single-choice row of segmented buttons from a list of labels, with two optional layers
 * of styling. SegmentedSelectorStyle shapes the row and its buttons, and MagicIndicatorStyle picks
 * each label's text style. The selector holds no state: selectedIndex comes from the caller, and a
 * tap only calls onOptionSelected, so the caller must change the index for the highlight to move.
 * With both styles null, it falls back to Material defaults.
 */
package unnamed

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp

/** Background colour, corner radius and button border of a [SegmentedSelector]. */
class SegmentedSelectorStyle(val containerColor: Color, val cornerRadius: Dp, val border: BorderStroke) {
    companion object {
        /**
         * Builds the same object as the constructor.
         */
        fun create(containerColor: Color, cornerRadius: Dp, border: BorderStroke) =
            SegmentedSelectorStyle(containerColor, cornerRadius, border)
    }
}

/**
 * A row of options of which one is selected; a tap reports the option's index and label.
 */
@Composable
fun SegmentedSelector(
    modifier: Modifier = Modifier,
    options: List<String>,
    selectedIndex: Int,
    style: SegmentedSelectorStyle? = null,
    itemStyles: MagicIndicatorStyle? = null,
    onOptionSelected: (index: Int, option: String) -> Unit,
) {
    // Without a style, the caller's modifier is used unchanged; with one, the row gets a rounded
    // background in the style's colour and radius.
    val rowModifier = if (style == null) modifier else modifier.background(style.containerColor, RoundedCornerShape(style.cornerRadius))
    SingleChoiceSegmentedButtonRow(rowModifier) {
        // An index outside the list selects no button.
        options.forEachIndexed { index, option ->
            val shape = if (style == null) SegmentedButtonDefaults.itemShape(index, options.size)
            else SegmentedButtonDefaults.itemShape(index, options.size, RoundedCornerShape(style.cornerRadius))
            // The shape gives only the row's end buttons their outer rounded corners, using the
            // style's radius when set. The border falls back to Material's active border colour.
            SegmentedButton(
                selected = index == selectedIndex,
                onClick = { onOptionSelected(index, option) },
                shape = shape,
                border = style?.border ?: SegmentedButtonDefaults.borderStroke(SegmentedButtonDefaults.colors().activeBorderColor),
            ) {
                // Without item styles the label keeps the surrounding text style.
                val textStyle = when {
                    itemStyles == null -> LocalTextStyle.current
                    // The selected option uses selectIndicatorStyle; every other option uses
                    // indicatorStyle.
                    index == selectedIndex -> itemStyles.selectIndicatorStyle
                    else -> itemStyles.indicatorStyle
                }
                // Long labels stay on one line and end in an ellipsis.
                Text(option, maxLines = 1, overflow = TextOverflow.Ellipsis, style = textStyle)
            }
        }
    }
}
