/*
 * Renders one search section as a column. A header row shows the item's title and a button that
 * calls onMoreClick, and below it a row of entries is chosen by the item's kind. flowProvider
 * defaults to state, and collectAsLazyPagingItems turns that provider's paging flow for an item
 * into items Compose can read.
 */
package unnamed

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.collectAsLazyPagingItems

import com.telsatec.search.R
import com.telsatec.search.material.MaterialState
import com.telsatec.search.material.NetMaterialRow

/**
 * The row is chosen by a type check on item. NetMaterialItem instances go to NetMaterialRow, cast
 * to a CustomerProfile-typed item, and anything else goes to DefaultMaterialRow as
 * MaterialItem2<Any>. Both rows receive onItemClick.
 */
@Composable
fun MaterialLayout(
    modifier: Modifier = Modifier,
    state: MaterialState,
    flowProvider: FlowProvider = state,
    item: MaterialItem2<*>,
    onMoreClick: () -> Unit,
    onItemClick: (ItemHolder<*>) -> Unit
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The header is a fixed 40.dp full-width row, and SpaceBetween puts the title at the start
        // and the button at the end.
        Row(
            Modifier
                .fillMaxWidth()
                .height(40.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                stringResource(item.name),
                Modifier.padding(start = 14.dp),
                color = TelsaTecColors.instance.textColor,
                fontSize = 16.sp,
                fontWeight = FontWeight.Medium
            )
            // Vertical content padding is zero so the label fits within the 40.dp button height.
            Button(
                onClick = { onMoreClick() },
                Modifier
                    .height(40.dp)
                    .padding(end = 2.dp),
                colors = TelsaTecColors.instance.createButtonColorsAuto(
                    Color.Transparent, Color(0x800F172A)
                ),
                contentPadding = PaddingValues(horizontal = 13.dp, vertical = 0.dp),
                content = { Text(stringResource(R.string.search_view_all), fontSize = 14.sp) }
            )
        }
        // Network-backed items get their own row implementation
        if (item is NetMaterialItem<*, *>) NetMaterialRow(
            state = state,
            flow = flowProvider,
            item = item as NetMaterialItem<*, CustomerProfile>,
            onItemClick = onItemClick
        )
        else DefaultMaterialRow(
            state = state,
            flowProvider = flowProvider,
            item = item as MaterialItem2<Any>,
            onClick = onItemClick
        )
    }
}

/**
 * Shares its name with the paging library extension but takes a provider and an item, and asks the
 * provider for that item's flow.
 */
@Composable
fun <T : Any> collectAsLazyPagingItems(
    flowProvider: FlowProvider,
    item: MaterialItem2<T>
): LazyPagingItems<T> {
    // remember is keyed on flowProvider and item, so one flow is kept across recompositions and a
    // new one is requested only when either key changes.
    val flow = remember(flowProvider, item) { flowProvider.pagingFlow(item) }
    return flow.collectAsLazyPagingItems()
}
