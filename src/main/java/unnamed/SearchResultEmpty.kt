/*
 * Shows the placeholder for an empty search result: an image centred above a no-result message.
 * The image is sized by imageSizeModifier, which appends an ImageSizeElement built from fractions
 * of the available space, dp bounds and an alignment. Here the image is limited to 60% of the
 * width, 80% of the height, and 200dp on each side.
 */
package unnamed

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import com.telsatec.search.R

/**
 * Previews on a tablet-sized landscape surface of 1280 by 800 dp at 240 dpi, without the system
 * UI.
 */
@Preview(
    showBackground = true, showSystemUi = false,
    device = "spec:width=1280dp,height=800dp,dpi=240"
)
@Composable
fun SearchResultEmpty(modifier: Modifier = Modifier) {
    // The 80dp bottom padding shrinks the area that Alignment.Center centres within, so the
    // content sits 40dp above the true centre of the full box.
    Box(
        modifier = modifier
            .fillMaxSize()
            .padding(bottom = 80.dp),
        contentAlignment = Alignment.Center
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // FillBounds stretches the image to exactly the size the modifier sets, so it can lose
            // its aspect ratio if the width and height bounds differ.
            AsyncImage(
                model = R.mipmap.icon_search_empty_layout,
                contentDescription = "empty",
                modifier = Modifier.imageSizeModifier(
                    maxPercent = Size(0.6f, 0.8f),
                    maxSize = DpSize(200.dp, 200.dp)
                ),
                contentScale = ContentScale.FillBounds,
            )
            Text(
                text = stringResource(R.string.search_no_result),
                color = Color(0x800F172A),
                fontSize = 14.sp,
                modifier = Modifier.padding(top = 10.dp)
            )
        }
    }
}

// Sizes the element relative to the available space, bounded by the given dp sizes.
fun Modifier.imageSizeModifier(
    minPercent: Size = Size.Unspecified,
    maxPercent: Size = Size.Unspecified,
    minSize: DpSize = DpSize.Unspecified,
    maxSize: DpSize = DpSize.Unspecified,
    alignment: Alignment = Alignment.Center
): Modifier {
    // Using then keeps every modifier already in the chain and puts the size element after them.
    return this.then(ImageSizeElement(minPercent, maxPercent, minSize, maxSize, alignment))
}
