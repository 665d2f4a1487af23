/*
 * Shows a "recent searches" panel built from a SearchHistoryState. It collects the store's history
 * flow into Compose state and leaves the whole panel out while the list is empty. Otherwise it
 * shows a header row with a clear button above a wrapping group of pill-shaped keyword chips.
 * Tapping a chip hands that chip's keyword to the caller's onItemClick. Tapping the clear button
 * calls store.clearHistory(), and the panel leaves composition once the flow emits an empty list.
 * The preview feeds a fixed list, with long entries, into a remembered store.
 */
package unnamed

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.res.painterResource
import androidx.compose.foundation.Image
import androidx.compose.ui.unit.sp
import androidx.compose.ui.util.fastForEach
import com.ralbenex.stickers.R

@Composable
fun SearchHistory(
    modifier: Modifier = Modifier,
    store: SearchHistoryState,
    onItemClick: (String) -> Unit
) {
    // The no-argument collectAsState only exists for StateFlow, so the first frame already holds
    // the flow's current list, and every later emission recomposes the readers of this state.
    val searchHistory = store.historyFlow().collectAsState()
    // derivedStateOf makes readers of the empty check recompose only when emptiness flips. For
    // example, going from 3 keywords to 4 leaves the surrounding if untouched, while going from 3
    // to 0 removes the panel.
    val isHistoryEmpty = remember {
        derivedStateOf {
            searchHistory.value.isEmpty()
        }
    }

    // When the history is empty nothing is emitted, so the caller's modifier and its padding take
    // up no space at all.
    if (!isHistoryEmpty.value) {
        Column(
            modifier = modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // SpaceBetween pins the title to the start and the clear button to the far end of the
            // full-width row.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    stringResource(R.string.sticker_recent_searches),
                    modifier = Modifier,
                    color = TelsaTecColors.instance.textColor,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Medium
                )

                // The 30dp button gives a larger touch area around the 20dp icon. Clearing happens
                // at once, with no confirmation step.
                IconButton(
                    onClick = { store.clearHistory() },
                    modifier = Modifier.size(30.dp),
                    content = {
                    // The delete drawable at 20dp, as DeleteIconComposables draws it.
                    Image(painterResource(com.ralbenex.stickers.R.drawable.ic_sticker_delete), "delete", Modifier.size(20.dp))
                }
                )
            }

            // Chips wrap onto a new line when the current line is full. The gap between chips is
            // 12dp both across and down.
            FlowRow(
                modifier = Modifier
                    .padding(vertical = 14.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // Chips follow the list order, and each keyword serves as both the label and the
                // click argument. Duplicate keywords produce duplicate chips.
                searchHistory.value.fastForEach { keyword ->
                    SearchHistoryItem(
                        text = keyword,
                        onItemClick = onItemClick
                    )
                }
            }
        }
    }
}

/**
 * One chip, 30dp tall and at least 30dp wide, that reports its own text when clicked.
 */
@Composable
fun SearchHistoryItem(
    modifier: Modifier = Modifier,
    text: String,
    onItemClick: (String) -> Unit
) {
    // The lambda captures text, so the callback always receives exactly the keyword this chip
    // displays.
    Surface(
        onClick = { onItemClick(text) },
        modifier = modifier
            .widthIn(min = 30.dp)
            .height(30.dp),
        shape = CircleShape,
        color = Color(0xFFF3F3F3),
        contentColor = Color(0x800F172A),
        tonalElevation = 0.dp,
        shadowElevation = 0.dp,

        ) {
        // Filling the fixed 30dp height lets the Box center the single text line vertically.
        Box(
            modifier = Modifier.fillMaxHeight(),
            contentAlignment = Alignment.Center
        ) {
            // With softWrap off and a single line, a keyword wider than the available space is cut
            // with an ellipsis instead of making the chip taller. The 14dp side padding keeps the
            // text clear of the rounded ends.
            Text(
                text,
                modifier = Modifier
                    .padding(horizontal = 14.dp),
                fontSize = 12.sp,
                overflow = TextOverflow.Ellipsis,
                softWrap = false,
                maxLines = 1
            )
        }
    }
}

@Preview(showBackground = true, showSystemUi = false)
@Composable
fun SearchHistoryPreview() {
    val modifier = Modifier
        .padding(18.dp)
    // Remembering the store keeps one instance across preview recompositions, so its history is
    // not rebuilt each frame.
    val store = remember {
        val searchHistoryValue: List<String> = listOf(
            "Hello", "World", "Compose", "Kotlin",
            // 觸發自動換行的長文字測試
            "這個程式碼片段會產生上方的 UI，當第一列沒有空間時，項目會自動流向下一列。",
            // 在這裡添加更多的歷史搜索項目來測試
            "我們可以在這裡添加更多的歷史搜索項目來測試"
        )
        SearchHistoryState(
            searchHistory = searchHistoryValue
        )
    }

    SearchHistory(
        modifier = modifier,
        store = store,
        onItemClick = {

        }
    )
}
