/*
 * Builds the first portrait page of the guide in Compose and fills the screen with a background
 * drawn from a drawable that wraps the guide state and an instruction image. Below the status bar
 * come a header row, three tips placed at the left, centre and right, and a bottom next button.
 * Each tip passes the shared GuideState and a different single-bit mask to guideHighlightArea.
 * guideTextTip draws the title and body pair that every tip uses.
 */
package unnamed

import androidx.annotation.StringRes
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.layout
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil3.compose.rememberAsyncImagePainter

import com.ralbenex.telsatec.R
import com.ralbenex.telsatec.mainfragment.ui.guide.GuidePortraitPageOneDrawable
import com.ralbenex.telsatec.mainfragment.ui.guide.GuideActionButton
import com.ralbenex.telsatec.mainfragment.ui.guide.drawableBackground
import com.ralbenex.telsatec.mainfragment.ui.guide.guideHighlightArea

@Composable
fun guidePortraitPageOne(
    modifier: Modifier,
    state: GuideState,
    onNext: () -> Unit = {}
) {

    val painter = rememberAsyncImagePainter(R.drawable.ic_guide_instruct)
    // Keyed only on state, so the same drawable is reused across recompositions until a different
    // GuideState instance arrives.
    val drawable = remember(state) {
        GuidePortraitPageOneDrawable(state, painter = painter)
    }
    // drawableBackground comes before statusBarsPadding, so the background is sized to the full
    // screen while the content is inset below the status bar.
    Column(
        modifier = modifier.fillMaxSize().drawableBackground(drawable).statusBarsPadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Box(
            modifier = Modifier.fillMaxWidth(),
            contentAlignment = Alignment.TopStart
        ) {

            // Title and button share one Box, so the title is centred across the whole width and
            // the button sits over its right end.
            Text(
                stringResource(id = R.string.guide_page_one_1),
                modifier = Modifier
                    .padding(start = 20.dp, end = 20.dp)
                    .align(Alignment.Center),
                fontWeight = FontWeight.Bold,
                fontSize = 17.sp,
                color = Color.White
            )
            GuideActionButton(
                modifier = Modifier
                    .padding(end = 20.dp)
                    .align(Alignment.CenterEnd),
                fontSize = 12.sp,
                contentPadding = PaddingValues(horizontal = 18.dp, vertical = 4.dp),
            ) {
                // The header button only calls clearInvalidated on the state and does not move the
                // guide on.
                state.clearInvalidated()
            }
        }
        // The tip is measured with the minimum constraints cleared and its width capped at half
        // the space left after padding. The layout reports the tip's own size, so any offset
        // shifts it inside the Column rather than widening it.
        guideTextTip(
            modifier = Modifier
                .padding(start = 16.dp, end = 16.dp, top = 40.dp)
                .layout { measurable, constraints ->
                    val placeable = measurable.measure(
                        constraints.copy(
                            minWidth = 0,
                            maxWidth = constraints.maxWidth / 2,
                            minHeight = 0
                        )
                    )

                    // Narrow tips are centred in the left third, wider ones stick to the start
                    layout(placeable.width, placeable.height) {
                        // Example with maxWidth 1080: a 300-wide tip is narrower than 360, so x =
                        // 180 - 150 = 30, which centres it on the middle of the left third. A
                        // 400-wide tip is placed at 0.
                        if (placeable.width < constraints.maxWidth / 3) {
                            placeable.place(constraints.maxWidth / 6 - placeable.width / 2, 0)
                        } else {
                            placeable.place(0, 0)
                        }
                    }
                }.guideHighlightArea(state, 0b00000000_00000000_00000000_00100000),
            titleRes = R.string.guide_page_one_2,
            textRes = R.string.guide_page_one_3
        )

        // The tip gets a centred slot two thirds of the Column wide, and wrapContentWidth centres
        // it inside that slot when its content is narrower.
        guideTextTip(
            modifier = Modifier
                .fillMaxWidth(2 / 3f)
                .align(Alignment.CenterHorizontally)
                .wrapContentWidth()
                .guideHighlightArea(state, 0b00000000_00000000_00000000_01000000),
            titleRes = R.string.guide_page_one_4,
            textRes = R.string.guide_page_one_5
        )

        guideTextTip(
            modifier = Modifier
                .padding(horizontal = 16.dp)
                .layout { measurable, constraints ->
                    val placeable = measurable.measure(
                        constraints.copy(
                            minWidth = 0,
                            maxWidth = constraints.maxWidth / 2,
                            minHeight = 0
                        )
                    )

                    // Narrow tips are centred in the right third, wider ones stick to the end
                    layout(placeable.width, placeable.height) {
                        // Example with maxWidth 1080: a 300-wide tip gets x = 900 - 150 = 750,
                        // centred on the middle of the right third. A 400-wide tip lands at 680,
                        // flush with the end.
                        if (placeable.width < constraints.maxWidth / 3) {
                            placeable.place(
                                (constraints.maxWidth * 5) / 6 - placeable.width / 2,
                                0
                            )
                        } else {
                            placeable.place(constraints.maxWidth - placeable.width, 0)
                        }
                    }
                }.guideHighlightArea(
                    state, 0b00000000_00000000_00000000_10000000
                ),
            titleRes = R.string.guide_page_one_6,
            textRes = R.string.guide_page_one_7
        )


        // The weighted spacer takes all leftover height, which pushes the next button to the
        // bottom.
        Spacer(modifier = Modifier.weight(1f))
        // The modifiers apply in order: 32dp of padding on each side, then the 100dp bottom
        // padding, then a 320dp cap. The button then fills 80% of whatever width is left.
        GuideActionButton(
            modifier = Modifier
                .align(Alignment.CenterHorizontally)
                .padding(horizontal = 32.dp)
                .padding(bottom = 100.dp)
                .widthIn(max = 320.dp)
                .fillMaxWidth(0.8f),
            fontSize = 16.sp,
            textRes = R.string.guide_next,
            onClick = { onNext() }
        )
    }
}

/**
 * Stacks a semi-bold 16sp title over a 13sp body, both white and aligned to the start, while the
 * caller's modifier decides where the tip sits and how it is highlighted.
 */
@Composable
fun guideTextTip(
    modifier: Modifier,
    @StringRes titleRes: Int,
    @StringRes textRes: Int
) {

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        Text(
            stringResource(id = titleRes),
            fontWeight = FontWeight.SemiBold,
            fontSize = 16.sp,
            color = Color.White
        )

        Text(
            stringResource(id = textRes),
            fontSize = 13.sp,
            color = Color.White
        )
    }
}
