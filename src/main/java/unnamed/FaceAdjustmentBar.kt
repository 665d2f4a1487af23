/*
 * Draws a horizontally scrollable bar of face-adjustment group labels as text buttons and keeps
 * the selection in FaceAdjustmentState. ClassificationBar reads the groups and the selected id
 * from that state and renders each one through classificationItemEntry, which forwards to
 * ClassificationItem, which wraps ClassificationItemContent in a TextButton. A tap writes the
 * item's id back to the state, then animates the row to bring the tapped item into view.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralbenex.commont.base.windowadapter.WindowMode
import kotlinx.coroutines.launch

@Composable
fun ClassificationItemContent(item: FaceAdjustmentItem, selected: Boolean, scope: RowScope) {
    val text = stringResource(item.labelRes)
    // A selected label takes the primary color and every other label the text color, so the
    // highlight follows whatever id the state holds.
    val color = if (selected) {
        TelsaTecColors.instance.primaryColor
    } else {
        TelsaTecColors.instance.textColor
    }
    Text(
        text = text,
        color = color,
        fontSize = 12.sp,
        fontWeight = FontWeight.SemiBold
    )
}

@Composable
fun classificationItemEntry(
    modifier: Modifier = Modifier,
    item: FaceAdjustmentItem,
    selected: Boolean,
    onClick: () -> Unit
) = ClassificationItem(
    modifier = modifier,
    item = item,
    selected = selected,
    onClick = onClick
)

@Composable
fun ClassificationItem(
    modifier: Modifier = Modifier,
    item: FaceAdjustmentItem,
    selected: Boolean,
    onClick: () -> Unit
) {
    TextButton(
        onClick = onClick,
        modifier = modifier
    ) {
        ClassificationItemContent(item, selected, this)
    }
}

@Composable
fun ClassificationBar(faceState: FaceAdjustmentState, mode: Int) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The divider and the translucent white background in barModifier share this check, so
        // both show together only when getWPA(mode) is false.
        if (WindowMode.Companion.getWPA(mode).not()) {
            HorizontalDivider(
                color = Color(0xFFE7E7E7)
            )
        }
        // Both are remembered so they survive recomposition; the scope is needed because
        // animateScrollToItem suspends and cannot run directly inside onClick.
        val listState = rememberLazyListState()
        val coroutineScope = rememberCoroutineScope()


        LazyRow(
            modifier = barModifier(Modifier, mode),
            state = listState,
            horizontalArrangement = Arrangement.SpaceAround,
            verticalAlignment = Alignment.CenterVertically
        ) {
            val items = faceState.getGroups()
            // Selection compares the stored value with item.id, while scrolling uses the list
            // position index, so the two match only when ids equal positions.
            itemsIndexed(items) { index, item ->
                classificationItemEntry(
                    item = item,
                    selected = faceState.getSelectedIndex() == item.id,
                    onClick = {
                        // Select the tapped group and scroll it into view
                        faceState.setSelectedIndex(item.id)
                        coroutineScope.launch {
                            listState.animateScrollToItem(index)
                        }
                    }
                )
            }
        }
    }
}

/**
 * The bar always fills the width at 44dp high; in the other mode the plain Modifier leaves it
 * without a background.
 */
private fun barModifier(ribbonBarModifier: Modifier, mode: Int) = ribbonBarModifier
    .fillMaxWidth()
    .height(44.dp)
    .then(
        if (WindowMode.Companion.getWPA(mode).not()) {
                Modifier.background(color = Color(0xE6FFFFFF))
            } else {
                Modifier
            }
    )
