/*
 * Builds a scrollable, white full-screen stage with a preview image, an overlay image, a title and
 * a centred action button, all sized from the integer mode and, in one case, the window width.
 * Mode 1 picks the compact sizes, mode 0 the constrained sizes, and any other value falls through
 * to the full-width non-compact values. Tapping the button sends default parameters (null plus an
 * empty string) to the caller's onEvent callback.
 */
package unnamed

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.material3.adaptive.currentWindowAdaptiveInfo
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.ralbenex.aiartist.R
import com.ralbenex.aiartist.ui.viewmodels.ImageRelevantViewModel

/** Sends the default generate parameters to [onEvent]. */
fun dispatchDefaultEvent(onEvent: (GenerateParams)->Unit) { onEvent(GenerateParams(null, "")) }

/** Image-relevant stage: a preview image, a title and an action button, sized according to [mode]. */
@Composable
fun ImageRelevantStage(
    modifier: Modifier = Modifier,
    model: ImageRelevantViewModel = viewModel(),
    mode: Int = 0,
    onEvent: (GenerateParams) -> Unit
) {
    // Only 1 and 0 are tested, so a mode such as 2 leaves both flags false.
    val isCompact = mode == 1
    val isConstrained = mode == 0
    val info = currentWindowAdaptiveInfo()
    // The 600 width breakpoint matters only in mode 0. With any other mode this stays false even
    // on a wide window.
    val isWidthAtLeastBreakpoint
            = isConstrained && info.windowSizeClass.isWidthAtLeastBreakpoint(600)
    // Keyed on mode, so the log runs on first composition and again only when mode changes, not on
    // every recomposition.
    LaunchedEffect(mode) {
        LogUtils2.e2("ImageRelevantStage", "adaptiveUiValues: $mode")
    }

    Box(modifier = modifier
        .fillMaxSize()
        .background(Color.White)
    ) {
        Column(
            modifier = Modifier
                .align(Alignment.Center)
                .verticalScroll(rememberScrollState())
                .fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            /* 【按尺寸适配】 */
            val widthFraction = if(isCompact) 0.25f else if(isWidthAtLeastBreakpoint) 0.75f else 1.0f
            // Side padding is removed in compact mode so the quarter-width image keeps its full
            // space.
            val startPadding = if(isCompact) 0.dp else 28.dp;
            val endPadding = if(isCompact) 0.dp else 28.dp;
            Box(modifier = Modifier.fillMaxWidth(widthFraction)
                .padding(start = startPadding, top = 10.dp, end = endPadding)
                .align(alignment = Alignment.CenterHorizontally)
            ) {
                val painter = painterResource(R.drawable.ai_image_select_home)
                Image(
                    painter = painter,
                    contentDescription = "temp",
                    modifier  = Modifier.align(alignment = Alignment.Center)
                        .aspectRatio(painter.intrinsicSize.width / painter.intrinsicSize.height).fillMaxWidth(),
                    contentScale = ContentScale.Crop,
                )
                Image(
                    painter = painterResource(R.drawable.temp),
                    contentDescription = "temp",
                    modifier  = Modifier.align(alignment = Alignment.BottomEnd).fillMaxWidth(0.37f).offset(8.dp, -4.dp),
                    contentScale = ContentScale.FillWidth,
                )
            }
            Text(text = stringResource(R.string.ai_img_img_title),
                modifier = Modifier.padding(top = if(isCompact)20.dp else 35.dp).align(alignment = Alignment.CenterHorizontally),
                lineHeight = if (isCompact) {12.sp} else {18.sp},
                style = TextStyle(fontSize = if (isCompact) {12.sp} else {18.sp}),
            )
            // The spacer's height is limited to between 20dp and 35dp.
            Spacer(Modifier.heightIn(20.dp, 35.dp))
            val buttonSize = (if(isCompact) 45f else 60f).dp
            // The button is enabled (true) and its size is 45dp in compact mode and 60dp
            // otherwise.
            ActionButton.Content(true, Modifier.align(alignment = Alignment.CenterHorizontally),
                size = buttonSize, onClick = { dispatchDefaultEvent(onEvent) })

            // insert weight spacer to fill the rest space
            Spacer(Modifier.weight(1f))
        }
    }
}
