/*
 * Draws a row of ValueSelector wheels, one per option list, with equal width. Two horizontal
 * divider lines sit over their vertical centre. options, items and selected are read in parallel
 * by position, so items and selected need at least options.size entries. By default every wheel
 * starts at index 0.
 */
package unnamed

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.lt.compose_views.value_selector.SelectorState
import com.lt.compose_views.value_selector.ValueSelector

/**
 * Opaque light grey shared by both centre dividers.
 */
val dividerColor = Color(0xFFE6E6E6)

/**
 * BoxScope is needed as the receiver so the column can align itself to the centre of the enclosing
 * Box.
 */
@Composable
fun BoxScope.CenterLines() {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        modifier = Modifier
            .fillMaxWidth()
            .align(Alignment.Center)
    ) {
        Divider(
            modifier = Modifier
                .fillMaxWidth()
                .height(1.dp),
            color = dividerColor
        )
        // The gap between the two lines marks the band of the selected item.
        verticalSpace(48)
        Divider(
            modifier = Modifier
                .fillMaxWidth()
                .height(1.dp),
            color = dividerColor
        )
    }
}

@ExperimentalFoundationApi
@Composable
fun ValuesSelector(
    options: List<ArrayList<String>>,
    items: List<SelectorState>,
    modifier: Modifier = Modifier,
    enabled: Boolean = false,
    selected: List<Int> = remember(options.size) { MutableList(options.size) { 0 } }
) {
    Box(modifier, Alignment.TopStart) {
        Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
            options.indices.forEach {
                // Keyed on the list and index, so each wheel's values, state and default index are
                // looked up again only when their inputs change.
                val values = remember(options, it) { options[it] }
                val state = remember(items, it) { items[it] }
                val defaultIndex = remember(selected, it) { selected[it] }
                ValueSelector(
                    values,
                    state,
                    Modifier.weight(1f),
                    defaultIndex,
                    enabled
                )
            }
        }
        // Drawn after the Row, so the lines are painted on top of the wheels.
        CenterLines()
    }
}
