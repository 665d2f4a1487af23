/*
 * Renders one setting as a header followed by a grid of outlined option buttons, three per row.
 * IndicatorOutlinedGroupButton reads the title, subtitle, options and current choice from a
 * ParameterBinding and passes them to ItemGrid. ItemGrid lays the items out row by row and reports
 * a tap through onSelect. The tapped item then goes to applyAsync with a coroutine scope
 * remembered for this composition. A preview wires the grid to a FormatSetting built from a JPEG
 * ContentScope factory.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredWidthIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.ceil


/**
 * Used only by the preview, where it is passed to UnlockCacheStrategy as a function reference
 * rather than called here.
 */
private fun createJpegOptions(): ContentScope {
    return ContentScope(format = "JPEG", quality = 100, width = 0, height = 0, removeWatermark = false)
}





@Composable
internal fun <T> IndicatorOutlinedGroupButton(
    modifier: Modifier,
    state : ParameterBinding<T>,
) {
    // Coroutines launched from this scope are cancelled when the composable leaves composition, so
    // any unfinished applyAsync work is cancelled with it.
    val scope = rememberCoroutineScope()


    val title = state.steps.resolve()
    val subtitle = state.range.resolve()


    // The highlighted item is whatever getDefaultValue returns at each recomposition, so a
    // selection shows up only once the binding reports it.
    ItemGrid(
        modifier = modifier,
        title = title,
        subtitle = subtitle,
        items = state.getOptions(),
        selected = state.getDefaultValue(),
        onSelect = {
            state.applyAsync(scope, it)
        }
    )
}


@Composable
internal fun <T> ItemGrid(
    modifier: Modifier,
    title : String,
    subtitle : String,
    items : List<GroupItem<T>>,
    selected: GroupItem<T>,
    onSelect : (GroupItem<T>) -> Unit,
) {

    val col = 3
    // Rounds up so that a partial last row still appears: 7 items give ceil(7 / 3.0) = 3 rows, the
    // last holding one button and two spacers; an empty list gives 0 rows and only the header.
    val row = ceil(items.size / col.toDouble()).toInt()

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {

        GroupHead(
            title = title,
            subtitle = subtitle,
        )

        for (n in 0 until row) {

            Row(
                modifier = Modifier.padding(top = if (n == 0) 14.dp else 8.dp).fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
            ) {

                for (m in 0 until col) {
                    // Row-major order: row 1, column 2 gives index 1 * 3 + 2 = 5.
                    val index = n * col + m
                    val item = items.getOrNull(index)

                    // Empty cells keep the remaining items aligned to their columns
                    if (item == null) {
                        Spacer(Modifier.weight(1f))
                        continue
                    }

                    // Each weighted cell takes a third of the row. The button is pushed to the
                    // start, centre or end of its cell by column, so the outer buttons line up
                    // with the row edges. It is capped at 120dp wide. Selection compares items
                    // with equals, so equal items would all show as selected.
                    IndicatorOutlinedButton(
                        modifier = Modifier.weight(1f).wrapContentWidth(
                            align = when (m) {
                                0 -> Alignment.Start
                                col - 1 -> Alignment.End
                                else -> Alignment.CenterHorizontally
                            }
                        ).requiredWidthIn(
                            max = 120.dp,
                        ).padding(10.dp),
                        selected = item == selected,
                        text = item.primary.resolve(),
                        subText = item.secondary?.resolve(),
                        icon = item.extra,
                        onClick = { onSelect(item) }
                    )

                }

            }

        }
    }
}



@Preview(
    showBackground = true,
    backgroundColor = 0xFFFFFFFF,
)
@Composable
private fun IndicatorOutlinedGroupButtonPreview() {

    // remember keeps one FormatSetting across recompositions of the preview instead of building a
    // new one each time.
    val state = remember { FormatSetting(UnlockCacheStrategy(
        ::createJpegOptions,
    )) }

    IndicatorOutlinedGroupButton(
        modifier = Modifier.padding(10.dp),
        state = state,
    )
}
