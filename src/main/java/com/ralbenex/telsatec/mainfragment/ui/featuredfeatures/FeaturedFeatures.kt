/*
 * Renders the home screen's featured-function cards from a MainFeatureDispatcher, laid out as a
 * portrait row when type is 0 and as a landscape column otherwise. Both layouts walk
 * dispatcher.items, wrap each item in ItemContent, and send a card's click back to
 * dispatcher.dispatchFeature with that item's type. Each card is tagged with guideHighlightArea
 * using dispatcher.environment and the item's own area value. ItemContent loads the item's
 * background image asynchronously and overlays a gradient strip with the item's title. The entry
 * composable pins itself in the nearest pinnable container for as long as it is composed.
 */
package com.ralbenex.telsatec.mainfragment.ui.featuredfeatures

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.LocalPinnableContainer
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil3.compose.AsyncImage

import com.ralbenex.commont.base.windowadapter.rememberAsyncImageRequest
import com.ralbenex.telsatec.R
import com.ralbenex.telsatec.mainfragment.ui.guide.guideHighlightArea

import unnamed.FeaturedFeatureItem
import unnamed.MainFeatureDispatcher
import unnamed.TelsaTecColors

/**
 * 首页的功能卡片
 */
@Composable
fun FeaturedFeatures(
    modifier: Modifier,
    type: Int,
    dispatcher: MainFeatureDispatcher
) {
    // Keep this content pinned in its parent container while it is composed
    val pinnableContainer = LocalPinnableContainer.current
    // The effect restarts when the container or type changes, releasing the old pin before taking
    // a new one; with no container the handle is null, so nothing is pinned or released.
    DisposableEffect(pinnableContainer, type) {
        val handle = pinnableContainer?.pin()
        onDispose {
            handle?.release()
        }
    }
    // Only 0 selects portrait; any other value, such as the 1 used by the landscape preview, falls
    // through to landscape.
    if (type == 0) FeaturedFeaturesPortrait(modifier, dispatcher)
    else FeaturedFeaturesLandscape(modifier, dispatcher)
}

/**
 * A 1280x800 dp device spec gives the landscape layout a wide screen to preview on.
 */
@Preview(
    device = "spec:width=1280dp,height=800dp,dpi=240"
)
@Composable
fun FeaturedFeaturesLandscapePreview() {
    FeaturedFeatures(Modifier, 1, MainFeatureDispatcher(null, null))
}

@Composable
fun FeaturedFeaturesLandscape(modifier: Modifier, dispatcher: MainFeatureDispatcher) {
    Column(
        modifier
            .fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // Every card gets weight 1, so the column's height minus the 16dp gaps is split evenly;
        // for example, three items share whatever is left after two gaps. Source 1 makes
        // ItemContent crop its image to the full card height.
        dispatcher.items.forEach { item ->
            ItemContent(
                modifier = Modifier.weight(1F),
                imageModifier = Modifier
                    .fillMaxHeight()
                    .guideHighlightArea(
                        dispatcher.environment,
                        item.guideHighlightArea
                    ),
                1,
                item
            ) {
                // The click is identified only by item.type, so the dispatcher decides which
                // feature opens.
                dispatcher.dispatchFeature(item.type)
            }
        }
    }
}

@Preview
@Composable
fun FeaturedFeaturesPortraitPreview() {
    FeaturedFeatures(Modifier, 0, MainFeatureDispatcher(null, null))
}

@Composable
fun FeaturedFeaturesPortrait(modifier: Modifier, dispatcher: MainFeatureDispatcher) {

    // The caller's modifier is not applied to this outer column; it is passed to the card row
    // below instead.
    Column(
        Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // A fixed 44dp header row, inset 12dp horizontally, holds the section title vertically
        // centred.
        Box(
            modifier = Modifier
                .height(44.dp)
                .padding(12.dp, 0.dp),
            contentAlignment = Alignment.CenterStart
        ) {
            Text(
                stringResource(R.string.label_featured_functions),
                color = TelsaTecColors.instance.textColor,
                fontSize = 18.sp,
                fontWeight = FontWeight.SemiBold
            )
        }

        // The whole row is registered as highlight area 1, in addition to the area each card
        // registers for itself.
        Row(
            modifier
                .fillMaxWidth()
                .guideHighlightArea(
                    dispatcher.environment,
                    1
                )
                .padding(12.dp, 0.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Cards split the row width evenly after the 12dp gaps, and each card is capped at
            // 200dp tall. Source 0 makes the image fill the card's width, so the card's height
            // follows the image.
            dispatcher.items.forEach { item ->
                ItemContent(
                    modifier = Modifier
                        .weight(1F)
                        .wrapContentHeight()
                        .guideHighlightArea(
                            dispatcher.environment,
                            item.guideHighlightArea
                        )
                        .heightIn(max = 200.dp),
                    Modifier
                        .fillMaxWidth(),
                    0,
                    item
                ) {
                    dispatcher.dispatchFeature(item.type)
                }
            }
        }
    }
}

/**
 * Source selects the image scaling and is also passed to rememberAsyncImageRequest. Clipping comes
 * before clickable so the touch feedback stays inside the rounded corners.
 */
@Composable
fun ItemContent(
    modifier: Modifier,
    imageModifier: Modifier,
    source: Int,
    item: FeaturedFeatureItem,
    onClick: () -> Unit,
) {
    // The request is built from the background resource together with source, so the two layouts
    // can get different requests for the same item.
    val request = rememberAsyncImageRequest(item.backgroundRes, source)

    Box(
        modifier = modifier
            .clip(RoundedCornerShape(10.dp))
            .clickable {
                onClick()
            },
        contentAlignment = Alignment.TopStart
    ) {
        // FillWidth keeps the image's aspect ratio across the width, while Crop fills the
        // fixed-height bounds and trims the overflow.
        val scale = if (source == 0) ContentScale.FillWidth else ContentScale.Crop

        AsyncImage(
            request,
            contentDescription = stringResource(item.titleRes),
            modifier = Modifier.then(imageModifier), // Combined modifier
            contentScale = scale
        )

        // The title strip sits on top of the image at the bottom edge, spans the full width and
        // has a two-colour gradient behind it.
        Box(
            Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .background(
                    brush = Brush.linearGradient(
                        listOf(
                            Color(0xFF442CFF),
                            Color(0xFF3EB2FF)
                        )
                    )
                )
                .padding(top = 6.dp, bottom = 6.dp),
            contentAlignment = Alignment.Center
        ) {
            // StepBased auto-sizing shrinks the title from 11sp down to no less than 6sp so that
            // it fits on its single line.
            Text(
                text = stringResource(item.titleRes),
                color = Color.White,
                autoSize = TextAutoSize.StepBased(6.sp, 11.sp),
                fontSize = 11.sp,
                textAlign = TextAlign.Center,
                maxLines = 1
            )
        }
    }
}
