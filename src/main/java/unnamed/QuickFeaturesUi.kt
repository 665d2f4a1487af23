/*
 * Lays out the quick-features panel in Compose around a native view that QuickFeaturesState
 * creates and reclaims. QuickFeatures calls state.prepare() on every composition and then picks a
 * portrait or landscape layout from an integer orientation. Each layout embeds the view through
 * AndroidView, creating it with getOrCreateView and handing it back to releaseRecyclerView under
 * the same slot index: 0 for portrait, 1 for landscape. Both layouts also pass state.viewModel and
 * 2 to guideHighlightArea.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import com.ralbenex.telsatec.R
import com.ralbenex.telsatec.mainfragment.ui.guide.guideHighlightArea
import com.ralbenex.telsatec.mainfragment.ui.quickfeatures.QuickFeaturesState

@Composable
fun LandscapeQuickFeatures(modifier: Modifier, state: QuickFeaturesState) {
    // The modifiers run in order, so the white rounded background is drawn only inside the 16dp
    // top and 20dp side padding, on a row 108dp tall.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(top = 16.dp)
            .padding(horizontal = 20.dp)
            .height(108.dp)
            .guideHighlightArea(
                state.viewModel, 2
            )
            .background(Color.White, RoundedCornerShape(10.dp)), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically
    ) {
        // The label has a fixed 80dp width and up to two lines; auto-size steps the text down from
        // 20sp to no less than 10sp until it fits.
        Text(
            stringResource(R.string.label_quick_features),
            modifier = Modifier
                .padding(start = 20.dp)
                .width(80.dp),
            color = TelsaTecColors.instance.textColor,
            autoSize = TextAutoSize.StepBased(
                minFontSize = 10.sp,
                maxFontSize = 20.sp
            ),
            fontSize = 20.sp,
            fontWeight = FontWeight.SemiBold,
            maxLines = 2
        )

        // weight(1f) gives the embedded view all row width left after the label; onRelease returns
        // the view under index 1, matching the index used to create it.
        AndroidView(
            factory = { context ->
                state.getOrCreateView(context, 1)
            },
            modifier = Modifier.fillMaxHeight().weight(1f),
            onRelease = { recyclerView ->
                state.releaseRecyclerView(recyclerView, 1)
            }
        )
    }
}

@Composable
fun PortraitQuickFeatures(modifier: Modifier, state: QuickFeaturesState) {
    Box(
        modifier = modifier.guideHighlightArea(
            state.viewModel, 2
        ), contentAlignment = Alignment.TopStart
    ) {
        // No size modifier is set here, so the embedded view sizes itself inside the Box, whose
        // width QuickFeatures stretches to full width.
        AndroidView(factory = { context ->
            state.getOrCreateView(context, 0)
        }, onRelease = { recyclerView ->
            state.releaseRecyclerView(recyclerView, 0)
        })
    }
}

@Composable
@Preview(device = "spec:width=673dp,height=841dp,orientation=landscape")
fun PreviewQuickFeatures() {
    // Orientation 1 selects the landscape layout, with a state built from two nulls.
    QuickFeatures(
        modifier = Modifier,
        orientation = 1,
        QuickFeaturesState(null, null)
    )
}

@Composable
fun QuickFeatures(modifier: Modifier, orientation: Int, state: QuickFeaturesState) {
    // Runs on every recomposition, before either layout's AndroidView factory can request the
    // view.
    state.prepare()
    // 0 selects the portrait layout, anything else the landscape one
    if (orientation == 0) {
        PortraitQuickFeatures(
            modifier = modifier.fillMaxWidth(),
            state = state
        )
    } else {
        LandscapeQuickFeatures(modifier, state)
    }
}
