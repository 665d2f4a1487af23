/*
 * Renders one group of function entries as a titled card laid out as a grid, where only the first
 * two rows stay visible and the rest can be expanded. FunctionLayout owns the expanded flag and
 * gets its grid numbers from rememberFunctionLayoutState, which sizes the grid from the card's
 * inner width. FunctionRow draws one grid row by slicing layoutState.data with the row index and
 * itemsInEachRow. Each cell is a FunctionItem button that passes its route back up through
 * onItemClick.
 */
package unnamed

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.telsatec.search.R
import com.telsatec.search.function.FunctionRouteGroup

/**
 * Draws one 72dp-tall flat button: a 32dp icon over a label of up to two lines. The route's name
 * string serves as both the label text and the icon's content description.
 */
@Composable
fun FunctionItem(
    modifier: Modifier,
    route: FunctionRoute,
    onClick: () -> Unit,
) {
    // Only the holder is taken here; its value is read further down, when deciding whether to draw
    // the dot.
    val isNew = route.isNewState
    Button(
        onClick = { onClick() },
        modifier = modifier
            .height(72.dp),
        shape = RectangleShape,
        colors = TelsaTecColors.instance.createButtonColorsAuto(
            Color.Transparent,
            TelsaTecColors.instance.textColor
        ),
        contentPadding = PaddingValues(0.dp)
    ) {
        // Placing the Column and the dot in one Box lets the dot overlay the icon without taking
        // any space in the column.
        Box(contentAlignment = Alignment.TopStart) {
            Column(
                modifier = Modifier.fillMaxSize(),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Image(
                    painter = painterResource(route.icon),
                    contentDescription = stringResource(route.name),
                    modifier = Modifier
                        .padding(top = 10.dp)
                        .size(32.dp),
                )
                // weight(1f) gives the label whatever height is left under the icon. That is 72dp
                // minus 10dp of top padding minus the 32dp icon, so about 30dp, which AutoSizeText
                // must fit the two lines into.
                AutoSizeText(
                    text = stringResource(route.name),
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f),
                    color = TelsaTecColors.instance.textColor,
                    fontSize = 11.sp,
                    textAlign = TextAlign.Center,
                    lineHeight = 11.sp,
                    maxLines = 2,
                    sizeConstraint = SizeConstraint.ALL
                )
            }
            if (isNew.value) {
                // The 4dp red dot is anchored at TopCenter and then shifted 16dp right and 8dp
                // down. Because the 32dp icon is centred, this puts the dot just past the icon's
                // right edge, near its top.
                Spacer(
                    modifier = Modifier
                        .offset(16.dp, 8.dp)
                        .size(4.dp)
                        .background(Color.Red, CircleShape)
                        .align(Alignment.TopCenter)
                )
            }
        }
    }
}

/**
 * Row i holds data indices from i * itemsInEachRow up to but not including the lesser of that plus
 * itemsInEachRow and data.size. For example, with 4 per row and 10 routes, row 2 covers indices 8
 * and 9 only.
 */
@Composable
fun FunctionRow(
    layoutState: FunctionLayoutState,
    i: Int,
    onItemClick: (FunctionRoute) -> Unit
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.Top
    ) {
        val start = i * layoutState.itemsInEachRow
        val end = minOf(layoutState.data.size, start + layoutState.itemsInEachRow)
        // For a row index past the last row, start is not below end, so the row is left empty.
        if (start < end) {
            for (j in start until end) {
                val route = layoutState.data[j]
                FunctionItem(
                    route = route,
                    modifier = Modifier
                        .padding(start = layoutState.rowSpacing(j - start).dp)
                        .width(layoutState.itemWidth),
                    onClick = { onItemClick.invoke(route) },
                )
            }
        }
    }
}

@Composable
fun FunctionLayout(
    modifier: Modifier = Modifier,
    group: FunctionRouteGroup,
    width: Dp,
    onItemClick: (FunctionRoute) -> Unit
) {
    // Keyed by group.name, so each group keeps its own expanded flag across recomposition and
    // saved-state restore. It starts from group.initExpanded.
    val isExpanded = rememberSaveable(group.name) { mutableStateOf(group.initExpanded) }
    // Rotating the down arrow by 180 degrees makes it point up while the group is expanded, and
    // the change animates.
    val angle = animateFloatAsState(targetValue = if (isExpanded.value) 180.0f else 0.0f)
    // The 28dp taken off matches the 14dp horizontal padding on the card below, so the column
    // count fits the card's inner width. For example, 360dp becomes 332dp.
    val layoutState = rememberFunctionLayoutState(group, width - 14.dp * 2)
    Column(
        modifier = modifier,
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(40.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = stringResource(group.name),
                modifier = Modifier.padding(start = 14.dp),
                color = TelsaTecColors.instance.textColor,
                fontSize = 16.sp,
                fontWeight = FontWeight.Medium
            )
            // The toggle appears only when there are more routes than two rows can hold. Otherwise
            // the expanded flag has no visible effect.
            if (layoutState.hasMore) {
                Button(
                    onClick = { isExpanded.value = !isExpanded.value },
                    modifier = Modifier
                        .height(40.dp)
                        .padding(end = 2.dp),
                    colors = TelsaTecColors.instance.createButtonColorsAuto(
                        Color.Transparent,
                        Color(0x800F172A)
                    ),
                    contentPadding = PaddingValues(horizontal = 12.dp, vertical = 0.dp)
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(
                            text = stringResource(if (isExpanded.value) R.string.search_collapse else R.string.search_expand),
                            fontSize = 14.sp
                        )
                        Icon(
                            imageVector = Icons.Default.KeyboardArrowDown,
                            contentDescription = null,
                            modifier = Modifier
                                .padding(start = 1.dp)
                                .size(18.dp)
                                .graphicsLayer(rotationZ = angle.value)
                        )
                    }
                }
            }
        }
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 14.dp)
                .background(Color.White, RoundedCornerShape(14.dp))
        ) {
            // The first two rows are always shown; the rest only when expanded.
            for (i in 0 until 2) {
                // A group that fills only zero or one rows draws only the rows it has.
                if (layoutState.line > i) {
                    FunctionRow(layoutState, i, onItemClick)
                }
            }
            if (layoutState.hasMore) {
                // Rows from index 2 up to line minus 1 animate in and out together as the flag
                // changes.
                AnimatedVisibility(
                    modifier = Modifier.fillMaxWidth(),
                    visible = isExpanded.value,
                ) {
                    Column {
                        for (i in 2 until layoutState.line) {
                            FunctionRow(layoutState, i, onItemClick)
                        }
                    }
                }
            }
        }
    }
}

/**
 * Works out the column count, row count, spacing and overflow flag for a group at a given width.
 * The result is remembered until the group, width, item space dimension or strategy changes.
 */
@Composable
fun rememberFunctionLayoutState(
    group: FunctionRouteGroup,
    width: Dp,
    strategy: Interpolator4 = Interpolator4.COMPANION.first
): FunctionLayoutState {
    val itemSpace = dimensionResource(R.dimen.search_function_item_space)
    val itemWidth = dimensionResource(R.dimen.search_function_item_width)
    // itemWidth is not among the remember keys, although it is read inside the block.
    return remember(group, width, itemSpace, strategy) {
        // columns is used as a divisor on the next line, so it must be positive here.
        val columns = strategy.interpolateToIndex(width.value, itemWidth.value, itemSpace.value)
        // This is ceiling division. With 10 routes in 4 columns, fullRows is 2, and since 8 is
        // less than 10, rows becomes 3. With 8 routes, rows stays 2.
        val fullRows = group.routes.size / columns
        val rows = if (fullRows * columns < group.routes.size) {
            fullRows.inc()
        } else {
            fullRows
        }
        // The spacing comes from the same strategy, given the width, the item width and the column
        // count just chosen.
        val spacing = strategy.interpolate(width.value, itemWidth.value, columns).dp
        // This matches the two always-visible rows. With 4 columns, 10 routes give true because 10
        // > 8, while 8 routes give false.
        val hasMore = group.routes.size > columns * 2
        // Arguments are passed by position, so their order must follow the FunctionLayoutState
        // constructor.
        FunctionLayoutState(itemWidth, columns, rows, spacing, hasMore, group.routes, strategy)
    }
}
