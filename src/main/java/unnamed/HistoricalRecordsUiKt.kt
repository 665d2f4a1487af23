/*
 * Renders a search-history panel with a horizontally scrolling row of hot searches and, below it,
 * a wrapping block of recent searches with a clear button. Both lists come from one
 * SearchHistoryState2 and are drawn with the shared chip composable HistoricalRecordItem. The
 * click callback given to HistoricalRecords is passed down unchanged, so each chip reports the
 * item it was built from. The recent block appears and disappears with an animation that follows
 * state.isNotEmpty().
 */
package unnamed

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSizeIn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Button
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.LocalPinnableContainer
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.util.fastForEach

import com.telsatec.search.R

@Composable
fun HistoricalRecords(
    modifier: Modifier = Modifier,
    state: SearchHistoryState2,
    onItemClick: (HistoricalItem) -> Unit = {},
) {
    // Keep the enclosing lazy item composed while it is out of view
    val pinnableContainer = LocalPinnableContainer.current
    // Keyed on the container, so if it changes, the old handle is released in onDispose before the
    // new one pins. When the panel sits outside any lazy layout the container is null and nothing
    // is pinned.
    DisposableEffect(pinnableContainer) {
        val pinnedHandle = pinnableContainer?.pin()
        onDispose { pinnedHandle?.release() }
    }
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        HotHistoricalRecords(state = state, onItemClick = onItemClick)
        // When state.isNotEmpty() turns false, for example after clearRecords, the recent block
        // animates out rather than vanishing at once.
        AnimatedVisibility(
            modifier = Modifier.fillMaxWidth(),
            visible = state.isNotEmpty(),
        ) {
            LatelyHistoricalRecords(
                modifier = Modifier.padding(top = 20.dp),
                state = state,
                onItemClick = onItemClick
            )
        }
    }
}

@Preview(showBackground = true)
@Composable
fun HistoricalRecordsPreview() {
    // remember keeps one state instance across preview recompositions, so clearing in interactive
    // preview is not undone.
    val state = remember {
        SearchHistoryState2("ss", "s1")
    }
    HistoricalRecords(state = state)
}

@Composable
fun HotHistoricalRecords(
    modifier: Modifier = Modifier,
    state: SearchHistoryState2,
    onItemClick: (HotHistoricalItem) -> Unit = {},
) = Column(
    modifier = modifier
        .fillMaxWidth(),
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.Start
) {
    Text(
        text = stringResource(R.string.search_hot_search),
        modifier = Modifier.padding(start = 14.dp),
        color = TelsaTecColors.instance.textColor,
        fontSize = 16.sp,
        fontWeight = FontWeight.Medium,
    )

    // The fixed 30.dp row height matches the chip's 30.dp maximum, so fillMaxHeight in each chip
    // resolves to exactly 30.dp. The 14.dp content padding lines the first chip up with the
    // title's start padding.
    LazyRow(
        modifier = Modifier
            .padding(top = 12.dp)
            .height(30.dp),
        contentPadding = PaddingValues(horizontal = 14.dp),
        horizontalArrangement = Arrangement.spacedBy(18.dp),
    ) {
        // Items are keyed by position only, so reordering hotSearches recomposes chips by index
        // rather than moving them.
        items(state.hotSearches) { item ->
            HistoricalRecordItem(
                item.keyWorld,
                onClick = {
                    onItemClick(item)
                }
            )
        }
    }
}

@Composable
fun HistoricalRecordItem(keyWorld: KeyWorld, onClick: () -> Unit) {
    // requiredSizeIn caps the chip at 200.dp wide. After 12.dp padding on each side, the text gets
    // at most 176.dp before the single line is cut with an ellipsis.
    Button(
        onClick = onClick,
        modifier = Modifier
            .requiredSizeIn(maxWidth = 200.dp, maxHeight = 30.dp)
            .fillMaxHeight(),
        contentPadding = PaddingValues(horizontal = 12.dp, vertical = 0.dp),
        shape = CircleShape,
        colors = TelsaTecColors.instance.createButtonColorsAuto(
            Color(0xFFF3F3F3),
            Color(0x800F172A)
        ),
    ) {
        Text(
            text = RecordTitleFormatter.format(keyWorld),
            fontSize = 12.sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
    }
}

@Composable
fun LatelyHistoricalRecords(
    modifier: Modifier = Modifier,
    state: SearchHistoryState2,
    onItemClick: (HistoricalItem) -> Unit = {},
) = Column(
    modifier = modifier
        .fillMaxWidth(),
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.Start,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = stringResource(R.string.search_recent),
            modifier = Modifier.padding(start = 14.dp),
            color = TelsaTecColors.instance.textColor,
            fontSize = 16.sp,
            fontWeight = FontWeight.Medium,
        )

        // The clear action goes straight to the shared state. The AnimatedVisibility in
        // HistoricalRecords depends on isNotEmpty(), not on this button.
        IconButton(
            modifier = Modifier.padding(end = 4.dp),
            onClick = {
                state.clearRecords()
            },
            colors = IconButtonDefaults.iconButtonColors(
                containerColor = Color.Transparent,
                contentColor = Color(0xFF81858E),
                disabledContainerColor = Color.Transparent
            ),
        ) {
            AppIcons.close()
        }
    }

    // Chips wrap onto new lines when the width runs out, with 10.dp gaps in both directions. The
    // 14.dp horizontal padding matches the hot row's content padding.
    FlowRow(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 14.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // fastForEach walks the list by index, so recordItems is read again on each recomposition.
        // Each chip's click passes its own record to onItemClick.
        state.recordItems.fastForEach { item ->
            HistoricalRecordItem(
                item.keyWorld,
                onClick = { onItemClick(item) }
            )
        }
    }
}
