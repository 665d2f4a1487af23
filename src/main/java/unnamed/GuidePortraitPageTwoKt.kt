/*
 * Draws the second portrait page of the guide as one full-screen Compose column over a background
 * drawable built from a GuideState. From top to bottom it stacks a back/title bar, two centered
 * lines of text, four titled tips and an enter button, which a weighted spacer pushes to the
 * bottom. The same state goes to the background and to every tip, where guideHighlightArea
 * receives it together with the tip's index. The only outputs are the onBack and onEnter
 * callbacks.
 */
package unnamed

import androidx.annotation.StringRes
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import com.ralbenex.telsatec.mainfragment.ui.guide.GuidePortraitPageTwoDrawable
import com.ralbenex.telsatec.mainfragment.ui.guide.GuideActionButton
import com.ralbenex.telsatec.mainfragment.ui.guide.drawableBackground
import com.ralbenex.telsatec.mainfragment.ui.guide.guideHighlightArea
import com.ralbenex.usercenter.R

/**
 * Used as the default for onBack, so the page can be shown without a back handler.
 */
private fun noOpBackCallback() = Unit

/**
 * Used as the default for onEnter, so tapping the enter button does nothing unless a handler is
 * passed.
 */
private fun noOpEnterCallback() = Unit

@Composable
fun GuidePortraitPageTwo(
    modifier: Modifier,
    state: GuideState,
    onBack: () -> Unit = ::noOpBackCallback,
    onEnter: () -> Unit = ::noOpEnterCallback
) {

    // Keyed on state, so the drawable is built again only when a different state instance is
    // passed, not on every recomposition.
    val backGroundDrawable = remember(state) {
        GuidePortraitPageTwoDrawable(state)
    }

    Column(
        modifier = modifier
            .fillMaxSize()
            .drawableBackground(backGroundDrawable)
            .statusBarsPadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .statusBarsPadding()
                .height(44.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {

            // Remembered so the same white tint filter is reused on later recompositions instead
            // of being created again.
            val filter = remember {
                androidx.compose.ui.graphics.ColorFilter.tint(Color.White)
            }

            AsyncImage(
                model = R.drawable.back_icn, contentDescription = null,
                modifier = Modifier
                    .padding(start = 12.dp)
                    .size(40.dp)
                    .clickable { onBack() }, colorFilter = filter
            )

            // weight(1f) gives the title all the width left between the back icon and the trailing
            // spacer.
            Text(
                text = stringResource(com.ralbenex.telsatec.R.string.guide_page_two_1),
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
                color = Color.White,
                textAlign = TextAlign.Center,
                modifier = Modifier
                    .padding(horizontal = 20.dp)
                    .weight(1f)
            )
            // Takes 12 + 40 = 52 dp, the same width as the back icon with its start padding, so
            // the weighted title sits centered on the screen.
            Spacer(Modifier.padding(end = 12.dp).width(40.dp))
        }
        Text(
            text = stringResource(com.ralbenex.telsatec.R.string.guide_page_two_2),
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold,
            color = Color.White,
            modifier = Modifier
                .padding(start = 20.dp, top = 25.dp, end = 20.dp)
                .align(Alignment.CenterHorizontally)
        )
        Text(
            text = stringResource(com.ralbenex.telsatec.R.string.guide_page_two_3),
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold,
            color = Color.White,
            modifier = Modifier
                .padding(start = 20.dp, top = 15.dp, end = 20.dp)
                .align(Alignment.CenterHorizontally)
        )

        // Padding wraps a fixed height, so this tip takes 40 + 80 = 120 dp vertically.
        // wrapContentHeight(Alignment.Top) measures the text at its own height and pins it to the
        // top of that slot, so the tips below keep their positions whatever the text length.
        GuideTextTip(
            modifier = Modifier
                .padding(start = 45.dp, top = 40.dp, end = 45.dp)
                .height(80.dp)
                .wrapContentHeight(Alignment.Top),
            state = state,
            highlightIndex = 32,
            title = com.ralbenex.telsatec.R.string.guide_page_two_4,
            message = com.ralbenex.telsatec.R.string.guide_page_two_5
        )

        // These tips use 72 dp slots with no top padding. Each passes its own index to
        // guideHighlightArea: 32, 64, 128 and 256 down the page.
        GuideTextTip(
            modifier = Modifier
                .padding(start = 45.dp, end = 45.dp)
                .height(72.dp)
                .wrapContentHeight(Alignment.Top),
            state = state,
            highlightIndex = 64,
            title = com.ralbenex.telsatec.R.string.guide_page_two_6,
            message = com.ralbenex.telsatec.R.string.guide_page_two_7
        )

        GuideTextTip(
            modifier = Modifier
                .padding(start = 45.dp, end = 45.dp)
                .height(72.dp)
                .wrapContentHeight(Alignment.Top),
            state = state,
            highlightIndex = 128,
            title = com.ralbenex.telsatec.R.string.guide_page_two_8,
            message = com.ralbenex.telsatec.R.string.guide_page_two_9
        )

        GuideTextTip(
            modifier = Modifier
                .padding(start = 45.dp, end = 45.dp)
                .height(72.dp)
                .wrapContentHeight(Alignment.Top),
            state = state,
            highlightIndex = 256,
            title = com.ralbenex.telsatec.R.string.guide_page_two_10,
            message = com.ralbenex.telsatec.R.string.guide_page_two_13
        )


        // Takes all remaining height, so the button ends up near the bottom of the screen however
        // much space the tips use.
        Spacer(modifier = Modifier.weight(1f))


        // Width comes from the modifier order. On a 400 dp column, the 32 dp side paddings leave
        // 336 dp, widthIn caps that at 320 dp and fillMaxWidth(0.8f) yields 256 dp. On a 300 dp
        // column it is 236 dp, then 188.8 dp.
        GuideActionButton(
            modifier = Modifier
                .align(Alignment.CenterHorizontally)
                .padding(horizontal = 32.dp)
                .padding(bottom = 100.dp)
                .widthIn(max = 320.dp)
                .fillMaxWidth(0.8f)
                ,
            fontSize = 16.sp,
            textRes = com.ralbenex.telsatec.R.string.guide_enter,
            onClick = onEnter
        )

    }

}

/**
 * Lays out one tip as a bold title above a plain message, sized by the modifier from the caller.
 */
@Composable
private fun GuideTextTip(
    modifier: Modifier,
    state: GuideState,
    highlightIndex: Int,
    @StringRes title: Int,
    @StringRes message: Int
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Only the title gets guideHighlightArea, with the shared state and this tip's index; the
        // message below it gets no highlight modifier.
        Text(
            text = stringResource(title),
            fontSize = 14.sp,
            fontWeight = FontWeight.SemiBold,
            color = Color.White,
            modifier = Modifier.guideHighlightArea(state,highlightIndex)
        )
        Text(
            text = stringResource(message),
            fontSize = 13.sp,
            color = Color.White,
        )
    }
}
