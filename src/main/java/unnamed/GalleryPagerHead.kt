/*
 * Draws a 44dp row of evenly spaced tab labels, one for each entry in list, with the text for each
 * taken from model.getMediaType(it). A tab is active when model.getMediaType() equals that entry,
 * and the active tab is blue and animates to a larger font. Tapping a label only calls select with
 * that entry, so the click itself does not change which tab is active.
 */
package unnamed

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralbenex.album.GalleryViewModel

@Composable
internal fun GalleryPagerHead(
    list: List<MediaType>,
    model: GalleryViewModel,
    select: (MediaType) -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(44.dp),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.CenterVertically
    ) {
        list.forEach {
            // Keyed by ordinal, so each tab keeps its derived state across recompositions and gets
            // a new one when a different entry takes its place.
            val isActive = remember(it.ordinal) {
                derivedStateOf {
                    model.isCurrentPage(it)
                }
            }
            // Active tabs target 14sp and others 12sp; switching tabs animates one label from 12
            // to 14 and the other from 14 to 12.
            val fontSize = if (isActive.isActive()) 14f else 12f
            val fontSizeAnimated by animateFloatAsState(
                targetValue = fontSize,
                label = ""
            )
            Text(
                model.getMediaType(it),
                modifier = Modifier
                    .clickable { select(it) }
                    .padding(10.dp),
                color = if (isActive.isActive()) Color(0xFF3D73FF) else Color(0xBF333333),
                fontSize = fontSizeAnimated.sp
            )

        }
    }

}

/**
 * True only when the model's current media type is equal to it.
 */
internal fun GalleryViewModel.isCurrentPage(it: MediaType) =
    getMediaType() == it


/**
 * Reading value during composition subscribes the caller to later changes.
 */
internal fun State<Boolean>.isActive() = this.value
