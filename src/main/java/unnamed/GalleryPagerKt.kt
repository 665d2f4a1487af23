/*
 * Shows one horizontal pager page per media type, each holding a media file list, with a header
 * when more than one type exists. The view model's media type and the pager's current page are
 * kept in step both ways. Picking in the header sets the type and animates the pager to its page.
 * Swiping changes the page, which a snapshot flow turns back into setMediaType.
 */
package unnamed

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.ralbenex.album.GalleryViewModel
import com.ralbenex.album.datasource.bean.MediaFile

import kotlinx.coroutines.launch

@Composable
fun GalleryPager(
    modifier: Modifier,
    types: List<MediaType>,
    viewModel: GalleryViewModel,
    mediaListStrategy: GalleryStrategy?,
    selectable: Boolean,
    onSelected: (MediaFile) -> Unit
) {
    val coroutineScope = rememberCoroutineScope()

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {


        // pageCount is a lambda, so the pager reads types.size when it needs the count rather than
        // capturing it once.
        val pagerState = rememberPagerState(
            initialPage = types.indexOf(viewModel.getMediaType()),
            pageCount = { types.size }
        )

        // With a single type the header is omitted and only the pager is shown.
        if (types.size > 1) {
            GalleryPagerHead(types, viewModel) { mediaItemPicker ->


                viewModel.setMediaType(mediaItemPicker)

                val indexOf = types.indexOf(mediaItemPicker)

                // A picked type that is absent from types still updates the view model but leaves
                // the pager on its current page.
                if (indexOf != -1) {
                    coroutineScope.launch {
                        pagerState.animateScrollToPage(indexOf)
                    }
                }
            }
        }


        HorizontalPager(
            modifier = Modifier
                .padding(top = 16.dp)
                .fillMaxWidth().weight(1f),

            state = pagerState,
        ) { page ->

            if (selectable) {
                // Pages render nothing when selectable is false; the list only receives onSelected
                // as its click handler.
                MediaFileList(
                    sortType = types[page],
                    strategy = mediaListStrategy,
                    model = viewModel,
                    onClick = onSelected
                )
            }
        }

        // Keyed on pagerState, so one collector keeps running across recompositions. getOrNull
        // turns a page index outside types into a no-op instead of an exception.
        LaunchedEffect(pagerState) {
            snapshotFlow { pagerState.currentPage } // 获取当前页码
                .collect { page ->
                    // 当页码变化时执行逻辑
                    types.getOrNull(page)?.let { viewModel.setMediaType(it) }
                }
        }

    }
}
