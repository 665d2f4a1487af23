/*
 * Shows one proportion result as a rounded, cropped image tile loaded with the item's own request
 * and image loader. When it is selected, a tinted check-mark layer covers the tile and taps are
 * turned off. The compact flag gives smaller corners and icon padding.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Done
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage

@Composable
fun ProportionResultItem(
    modifier: Modifier = Modifier,
    item: ExtensionProportionResult,
    selected: Boolean,
    compact: Boolean = false,
    onClick: () -> Unit
) {
    // Compact tiles get 4 dp corners and 8 dp icon inset, against 6 dp and 15 dp for full tiles.
    val cornerRadius = (if (compact) 4.dp else 6.dp)
    val iconPadding = (if (compact) 8.dp else 15.dp)

    // The request is remembered in composition, so recomposing the tile does not build a new
    // preview request.
    val request = item.rememberPreviewRequest()
    val loader = item.loader

    // Clipping comes before clickable, so the touch ripple stays inside the rounded corners; a
    // selected tile ignores clicks, so onClick only fires for unselected items.
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(cornerRadius))
            .clickable(enabled = selected.not(), onClick = onClick)
    ) {
        AsyncImage(
            model = request,
            contentDescription = null,
            imageLoader = loader,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
        )

        // The icon fills the whole tile and its padding shrinks the check mark, so the tinted
        // background covers the image behind it.
        if (selected) {
            Icon(
                imageVector = Icons.Filled.Done,
                contentDescription = null,
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color(0x993D73FF))
                    .padding(all = iconPadding),
                tint = Color.White,
            )
        }
    }
}
