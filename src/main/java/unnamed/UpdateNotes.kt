/*
 * Builds a Compose update-notes panel: a title bar with a close button, a scrollable row of
 * pill-shaped tabs, a horizontal pager of note pages, and a confirm button. One pager state ties
 * these parts together. Tabs read its target page to pick their highlight and call
 * animateScrollToPage when clicked. An effect collects the target page to keep the tab row centred
 * on it. The button reads the settled current page and passes that note's route to the caller.
 */
package unnamed

import android.content.res.Configuration.UI_MODE_TYPE_NORMAL
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.layout
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.constrainHeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import com.ralbenex.telsatec.R
import com.ralbenex.body.R as BodyR
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException

/**
 * Maps a note type to its badge drawable: 0 gives the new-feature icon and 1 the improvement icon.
 * Any other value, such as 2, throws IllegalArgumentException while the pager page that asks for
 * it is being composed.
 */
@Composable
fun getUpdateNoteTypeIcon(type: Int): Int = when (type) {
    0 -> R.drawable.update_notes_icon_new_feature
    1 -> R.drawable.update_notes_icon_improvement
    else -> throw IllegalArgumentException("Invalid update note type: $type")
}

/**
 * Default notes are built once inside remember, so recompositions reuse the same list. The close
 * button calls onDismissRequest directly, and onShowBottomInfoDialog receives only the route
 * string of the page in view.
 */
@Composable
fun UpdateNotesContent(
    modifier: Modifier = Modifier,
    notes: List<NoteItem> = remember { createNoteItems(includeReshape = true) },
    onDismissRequest: () -> Unit,
    onShowBottomInfoDialog: (String) -> Unit,
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = stringResource(id = R.string.update_notes_title),
                modifier = Modifier.padding(horizontal = 16.dp),
                color = TelsaTecColors.instance.textColor,
                fontSize = 18.sp,
                fontWeight = FontWeight.SemiBold,
            )
            IconButton(
                onClick = onDismissRequest,
                content = DialogStyles.closeButtonContent(),
            )
        }

        // The page count is supplied as a lambda reading notes.size, so the pager's page count
        // comes from the list length.
        val pagerState = rememberPagerState { notes.size }
        // Both filters are remembered so every tab icon shares the same objects across
        // recompositions. The white tint goes with the selected tab and the second filter with all
        // others, matching each Surface's contentColor below.
        val selectedTintColorFilter = remember { ColorFilter.tint(color = Color.White) }
        val selectedIconAlpha = remember { ColorFilter.tint(color = Color(0x800F172A)) }
        val coroutineScope = rememberCoroutineScope()

        val lazyListState = rememberLazyListState()
        // Keying on Unit starts this collector once and keeps it for as long as the composable
        // stays in composition. snapshotFlow emits again only when targetPage reads a different
        // value.
        LaunchedEffect(Unit) {
            // Keeps the tab row in step with the page the pager is heading to
            snapshotFlow { pagerState.targetPage }
                .collect { index ->
                    try {
                        with(ComposeLayoutUtils) { lazyListState.scrollToItemCentered(index) }
                    } catch (e: CancellationException) {
                        // A cancellation while the effect's own coroutine is still active came
                        // from the scroll call, not from the effect, so it is swallowed and
                        // collection goes on with the next index. Once the effect itself is
                        // cancelled, the exception is rethrown so the collector stops.
                        if (!coroutineContext.isActive) throw e
                    }
                }
        }

        LazyRow(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 16.dp, top = 6.dp, end = 16.dp, bottom = 16.dp),
            state = lazyListState,
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            itemsIndexed(notes) { index, note ->
                val isSelected = pagerState.targetPage == index
                Surface(
                    onClick = { coroutineScope.launch { pagerState.animateScrollToPage(index) } },
                    shape = CircleShape,
                    color = if (isSelected) {
                        TelsaTecColors.instance.primaryColor
                    } else {
                        Color.White
                    },
                    contentColor = if (isSelected) {
                        Color.White
                    } else {
                        Color(0x800F172A)
                    },
                ) {
                    Row(
                        modifier = Modifier.padding(horizontal = 16.dp, vertical = 6.dp),
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // Resolved once and used both as the icon's content description and as the
                        // visible label.
                        val title = stringResource(id = note.titleRes)
                        AsyncImage(
                            model = note.iconRes,
                            contentDescription = title,
                            modifier = Modifier.size(20.dp),
                            colorFilter = if (isSelected) selectedTintColorFilter else selectedIconAlpha,
                        )
                        Text(
                            text = title,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Medium,
                        )
                    }
                }
            }
        }

        // weight with fill = false lets the pager shrink to leave room for the button without
        // stretching to fill spare height.
        HorizontalPager(
            state = pagerState,
            modifier = Modifier
                .padding(horizontal = 16.dp)
                .weight(1f, fill = false),
        ) { index ->
            val note = notes[index]
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                AsyncImage(
                    model = note.bannerRes,
                    contentDescription = null,
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f, fill = false)
                        .layout { measurable, constraints ->
                            if (constraints.hasBoundedWidth && constraints.hasBoundedHeight) {
                                val width = constraints.maxWidth
                                // Banner aspect ratio (width / height)
                                val height =
                                    constraints.constrainHeight((width / 1.1064516f).toInt())
                                val placeable =
                                    measurable.measure(Constraints.fixed(width, height))
                                layout(placeable.width, placeable.height) {
                                    placeable.place(0, 0)
                                }
                            } else {
                                // When either bound is infinite no fixed size can be derived, so
                                // the child is measured with the incoming constraints unchanged.
                                val placeable = measurable.measure(constraints)
                                layout(placeable.width, placeable.height) {
                                    placeable.place(0, 0)
                                }
                            }
                        }
                        .clip(RoundedCornerShape(16.dp)),
                    contentScale = ContentScale.Crop,
                    clipToBounds = true,
                )
                Row(
                    modifier = Modifier.padding(top = 16.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                ) {
                    Text(
                        text = stringResource(id = note.titleRes),
                        color = TelsaTecColors.instance.textColor,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                    // The type badge sits right after the title. Its drawable comes from
                    // getUpdateNoteTypeIcon, which throws for type values other than 0 and 1.
                    AsyncImage(
                        model = getUpdateNoteTypeIcon(note.type),
                        contentDescription = null,
                        modifier = Modifier
                            .padding(start = 2.dp)
                            .height(20.dp),
                    )
                }
                // The fixed 30 dp height gives every page the same description area whatever the
                // text length.
                Text(
                    text = stringResource(id = note.contentRes),
                    modifier = Modifier
                        .padding(top = 6.dp)
                        .height(30.dp),
                    color = Color(0x990F172A),
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Normal,
                )
            }
        }

        // The note is read from currentPage when the button is pressed. During a swipe this is the
        // page currently shown most, which can differ from the tab already highlighted through
        // targetPage.
        Button(
            onClick = {
                onShowBottomInfoDialog(notes[pagerState.currentPage].route)
            },
            modifier = Modifier
                .align(alignment = Alignment.CenterHorizontally)
                .padding(horizontal = 16.dp)
                .widthIn(max = 375.dp)
                .fillMaxWidth(),
            shape = CircleShape,
            colors = TelsaTecColors.instance.createButtonColorsAuto(
                containerColor = TelsaTecColors.instance.primaryColor,
                contentColor = Color.White,
            ),
            content = DialogStyles.confirmButtonContent(),
        )
    }
}

/**
 * Renders the panel on a Pixel XL profile under the zh locale, using the default note list and
 * no-op callbacks.
 */
@Preview(
    device = "id:pixel_xl",
    locale = "zh",
    uiMode = UI_MODE_TYPE_NORMAL,
)
@Composable
fun UpdateNotesContentPreview() {
    UpdateNotesContent(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                color = Color(0xFFF3F5F8),
                shape = RoundedCornerShape(
                    topStart = 34.dp,
                    topEnd = 34.dp,
                ),
            ),
        onDismissRequest = {},
        onShowBottomInfoDialog = {},
    )
}

/**
 * Always adds the face adjustment note first and adds the reshape note second only when
 * includeReshape is true. The result therefore holds one or two items, and tab and page order
 * follow this list order.
 */
fun createNoteItems(includeReshape: Boolean): List<NoteItem> = buildList {
    add(
        NoteItem(
            BodyR.string.beautify_function_title_face_adjustment,
            R.string.update_notes_face_adjustment,
            BodyR.drawable.ic_body_beautify_face_adjustment,
            R.drawable.update_notes_banner_face_adjustment,
            0,
            "BFMCBTIATag_FaceAdjustment",
        )
    )
    if (includeReshape) {
        add(
            NoteItem(
                BodyR.string.beautify_function_title_reshape,
                R.string.update_notes_reshape,
                BodyR.drawable.ic_body_beautify_reshape,
                R.drawable.update_notes_banner_reshape,
                0,
                "BFMCBTIATag_Reshape",
            )
        )
    }
}

// Returns a new list holding the given list's items the given number of times over
fun <T> repeatItems(list: List<T>, times: Int): List<T> {
    val result = ArrayList<T>()
    // Appends the whole list once per pass, so [a, b] with times 3 gives [a, b, a, b, a, b]. A
    // times of zero or below leaves the range empty and returns an empty list.
    for (index in 0 until times) {
        result.addAll(list)
    }
    return result
}
