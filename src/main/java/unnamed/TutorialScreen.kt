/*
 * Shows a horizontally scrolling strip of tutorial cards fed by paged data from the view model.
 * Tutorial collects the paging stream, remembers a scroll state and hands adapterFeatureLayout two
 * string resources, a close callback and content that centers CustomTutorialContent.
 * CustomTutorialContent picks the card style by type: type 0 gives portrait cards and a trailing
 * round button, and any other type gives landscape cards with no button. Both card composables
 * accept a null bean and report clicks through viewModel.select.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.collectAsLazyPagingItems
import coil3.compose.AsyncImage
import com.ralbenex.database.bean.TutorialAllBean
import com.ralbenex.tutorial.R

@Composable
fun Tutorial(modifier: Modifier, type: Int, viewModel: TutorialViewModel) {
    // Collecting into LazyPagingItems gives both rows their itemCount and index access. Reading an
    // index also tells paging which positions are in view, so further pages load as the user
    // scrolls.
    val items = viewModel.pagingData().collectAsLazyPagingItems()
    // The scroll state is remembered here, outside the layout lambda, and passed down. Both
    // branches use the same state object.
    val listState = rememberLazyListState()
    adapterFeatureLayout(
        modifier,
        type,
        R.string.label_tutorial,
        com.ralbenex.telsatec.R.string.label_more_tutorial,
        { viewModel.close() }
    ) { _: Int ->
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(IntrinsicSize.Min),
            contentAlignment = Alignment.Center
        ) {
            CustomTutorialContent(type, viewModel, listState, items)
        }
    }
}

@Composable
fun CustomTutorialContent(
    type: Int,
    viewModel: TutorialViewModel,
    listState: LazyListState,
    items: LazyPagingItems<TutorialAllBean>
) {
    // Type 0 shows portrait cards followed by a "more" button, otherwise landscape cards
    if (type == 0) {
        LazyRow(
            modifier = Modifier
                .fillMaxWidth()
                .height(124.dp),
            state = listState,
            contentPadding = PaddingValues(horizontal = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // One slot is created per position the paging items report. items[index] can be null
            // for a position not yet loaded, and the card then shows an empty image and an empty
            // name.
            items(items.itemCount) { index ->
                val bean = items[index]
                // The click lambda reads items[index] again at click time instead of reusing bean.
                // It passes whatever is loaded then, which can still be null.
                PortraitItem(
                    bean = bean,
                    onClick = {
                        viewModel.select(items[index])
                    }
                )
            }

            // The button is the last row entry, after every paged card. It only comes into view
            // once the user scrolls past the cards loaded so far. It calls the same close callback
            // given to adapterFeatureLayout.
            item {
                // The 98 dp height equals the portrait image height, so the button lines up with
                // the images. The transparent container and zero padding leave its look to the
                // label content.
                Button(
                    onClick = {
                        viewModel.close()
                    },
                    modifier = Modifier
                        .width(56.dp)
                        .height(98.dp),
                    shape = CircleShape,
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Color.Transparent
                    ),
                    contentPadding = PaddingValues(0.dp),
                ) {
                    ButtonLabels.labels.buttonText()
                }
            }
        }

    } else {
        // Padding is applied before height, so the row is 93 dp of cards plus 10 dp above and
        // below. Only end padding is set, so the first card sits flush with the start edge.
        LazyRow(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 10.dp)
                .height(93.dp),
            state = listState,
            contentPadding = PaddingValues(end = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            items(items.itemCount) { index ->
                val bean = items[index]
                LandscapeItem(
                    bean = bean,
                    onClick = {
                        viewModel.select(items[index])
                    }
                )
            }
        }
    }
}

@Composable
fun PortraitItem(
    modifier: Modifier = Modifier,
    bean: TutorialAllBean?,
    onClick: () -> Unit
) {
    // The clickable covers the whole column, so both the image and the name trigger onClick.
    Column(
        modifier = modifier
            .clickable { onClick.invoke() },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        val model = bean?.cover_url

        // The fixed 122 by 98 dp box with Crop fills the area and cuts off whatever does not fit
        // the aspect ratio.
        AsyncImage(
            model = model,
            contentDescription = null,
            modifier = modifier
                .size(122.dp, 98.dp),
            contentScale = ContentScale.Crop
        )

        // Names are kept to one line and end in an ellipsis, so every portrait card has the same
        // height.
        Text(
            bean?.name ?: "", modifier = Modifier
                .padding(top = 6.dp),
            color = Color(0xCC0F172A),
            fontSize = 12.sp,
            fontWeight = FontWeight.Medium,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
    }
}

@Composable
fun LandscapeItem(
    modifier: Modifier = Modifier,
    bean: TutorialAllBean?,
    onClick: () -> Unit
) {
    // The image and caption are stacked in one box. The gray background shows wherever the image
    // does not cover the box.
    Box(
        modifier = modifier
            .size(135.dp, 93.dp)
            .clickable { onClick.invoke() }
            .clip(RoundedCornerShape(8.dp))
            .background(Color(0xFFD9D9D9)),
        contentAlignment = Alignment.TopStart
    ) {
        AsyncImage(
            model = bean?.cover_url,
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )

        // The 40 dp caption bar is anchored to the bottom. Its gradient runs from transparent to
        // dark so the white text stays readable over any image. wrapContentSize sizes the text to
        // its content and places it at the left, centered vertically.
        Text(
            bean?.name ?: "",
            modifier = Modifier
                .fillMaxWidth()
                .background(
                    brush = Brush.verticalGradient(
                        colors = listOf(
                            Color(0x00000000),
                            Color(0xB3000000),
                        )
                    ),
                )
                .height(40.dp)
                .align(Alignment.BottomCenter)
                .wrapContentSize(Alignment.CenterStart)
                .padding(horizontal = 10.dp),
            color = Color(0xFFFFFFFF),
            fontSize = 14.sp,
            textAlign = TextAlign.Center,
            fontWeight = FontWeight.Medium
        )
    }
}
