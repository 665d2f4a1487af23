/*
 * Draws the delete-object page's auto panel as a full-width column on a near-opaque white
 * background, choosing its body from the controller's status at each composition. Every tap goes
 * back to the controller, which owns the outlines, their selection and the list's scroll position;
 * the page keeps no state of its own. ModeBody reuses the page for the text mode.
 */
package unnamed

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralbenex.commont.R as CommontR
import com.ralbenex.photoeraser.R
import com.ralbenex.photoeraser.controller.deleteobject.ui.EraseEffectComposeAdapter

/**
 * The delete-object page's auto mode (route 1). A failed detection (PREPARING) shows the retry
 * button; while the detection's outlines are up, the outline selector lists them (numbered as on
 * the canvas; a tap toggles one, as a tap on the canvas does) with the go button that erases the
 * picked ones; an analyzed result shows the effect list.
 */
@Composable
fun AutoPage(modifier: Modifier, controller: AutoRegionController, orientation: Int) {
    Column(
        modifier.fillMaxWidth().background(Color(0xFAFFFFFF)),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Any status other than 1 and 5, such as 0 or 3, falls through to the outline row below.
        when (controller.getStatus()) {
            // The tap only calls prepareAutoSelect, so whatever status follows is set by the
            // controller.
            1 -> Image(
                painter = painterResource(R.drawable.ic_effect_retry),
                contentDescription = null,
                modifier = Modifier.padding(16.dp).size(46.dp).clickable { controller.prepareAutoSelect() }
            )

            // The adapter takes the controller's host as its view model and passes item taps to
            // handleAction. It sits on a light grey card with 8dp corners inside 12dp padding.
            5 -> EraseEffectComposeAdapter(
                viewModel = controller.host,
                modifier = Modifier
                    .padding(12.dp)
                    .fillMaxWidth()
                    .background(Color(0xFFF8F8F8), RoundedCornerShape(8.dp)),
                onItemClick = controller::handleAction
            )

            else -> Row(
                Modifier.fillMaxWidth().padding(vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // weight(1f) gives the list whatever width the go button leaves, so the button
                // stays at the right edge when it is shown. The scroll position is kept in the
                // controller's lazyState.
                LazyRow(
                    modifier = Modifier.weight(1f),
                    state = controller.lazyState.useLazyListState(),
                    contentPadding = PaddingValues(horizontal = 12.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    itemsIndexed(controller.getOutlines().value) { index, outline ->
                        val color = Color(outline.color.toULong())
                        // A selected circle is filled with the outline's colour and shows a white
                        // number. An unselected one keeps the light grey fill and shows the number
                        // in that colour. The 2dp ring always uses the colour.
                        Box(
                            Modifier
                                .size(36.dp)
                                .background(if (outline.isSelected) color else Color(0xFFF8F8F8), CircleShape)
                                .border(2.dp, color, CircleShape)
                                .clickable { controller.toggleOutline(outline) },
                            contentAlignment = Alignment.Center
                        ) {
                            // Numbers are one-based: the outline at index 0 shows 1, and index 2
                            // shows 3.
                            Text(
                                text = (index + 1).toString(),
                                color = if (outline.isSelected) Color.White else color,
                                fontSize = 14.sp
                            )
                        }
                    }
                }
                // When auto selection is not in progress, the row holds only the list, which then
                // spans the full width.
                if (controller.isAutoSelecting()) {
                    Image(
                        painter = painterResource(CommontR.drawable.icon_effect_go),
                        contentDescription = null,
                        modifier = Modifier.padding(end = 16.dp).size(46.dp).clickable { controller.dispatchAutoSelect() }
                    )
                }
            }
        }
    }
}

/** The text mode (route 2) has the auto mode's page. */
@Composable
fun ModeBody(modifier: Modifier, mode: TertiaryMode, orientation: Int) {
    AutoPage(modifier, mode, orientation)
}
