/*
 * Builds the second landscape page of a guide as a full-screen Compose column. From top to bottom
 * it shows a background drawn from GuideState, a top bar with a back icon and a centred title, two
 * explanatory lines, four tip rows and an enter button pushed to the bottom. The same state object
 * both builds the background drawable and is handed, with a different key per row, to each tip
 * label's guideHighlightArea modifier. Taps on the back icon and the button go to the caller's
 * callbacks, which do nothing by default.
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
import androidx.compose.foundation.layout.navigationBarsPadding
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
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import com.ralbenex.telsatec.mainfragment.ui.guide.GuideLandscapePageTwoDrawable
import com.ralbenex.telsatec.mainfragment.ui.guide.GuideActionButton
import com.ralbenex.telsatec.mainfragment.ui.guide.drawableBackground
import com.ralbenex.telsatec.mainfragment.ui.guide.guideHighlightArea
import com.ralbenex.usercenter.R

@Composable
fun GuideLandscapePageTwo(
    modifier: Modifier,
    state: GuideState,
    onBack: () -> Unit = {},
    onEnter: () -> Unit = {}
) {
    // Keyed on state, so the drawable is rebuilt only when a different state instance arrives and
    // is kept across ordinary recompositions.
    val drawable = remember(state) { GuideLandscapePageTwoDrawable(state) }
    Column(
        modifier = modifier
            .fillMaxSize()
            .drawableBackground(drawable)
            .statusBarsPadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .statusBarsPadding()
                .height(44.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // Remembered so recompositions reuse one white tint filter instead of creating a new
            // one each time.
            val filter = remember { ColorFilter.tint(Color.White) }
            // Padding comes before size and clickable, so the 12dp margin lies outside the tap
            // target, which covers just the 40dp icon.
            AsyncImage(
                model = R.drawable.back_icn,
                contentDescription = null,
                modifier = Modifier
                    .padding(start = 12.dp)
                    .size(40.dp)
                    .clickable { onBack() },
                colorFilter = filter
            )
            // The weight gives the title all the row width left over after the icon and the
            // trailing spacer.
            Text(
                text = stringResource(com.ralbenex.telsatec.R.string.guide_page_two_1),
                modifier = Modifier
                    .padding(horizontal = 20.dp)
                    .weight(1f),
                color = Color.White,
                fontSize = 30.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )
            // Matches the icon's 12dp padding plus 40dp width, so both sides reserve 52dp and the
            // weighted title stays centred in the row.
            Spacer(modifier = Modifier
                .padding(end = 12.dp)
                .width(40.dp))
        }

        // The column aligns children to the start, so align overrides that to centre this line and
        // the next one.
        Text(
            text = stringResource(com.ralbenex.telsatec.R.string.guide_page_two_2),
            modifier = Modifier
                .padding(start = 20.dp, top = 20.dp, end = 20.dp)
                .align(Alignment.CenterHorizontally),
            color = Color.White,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
        )
        Text(
            text = stringResource(com.ralbenex.telsatec.R.string.guide_page_two_3),
            modifier = Modifier
                .padding(start = 20.dp, top = 20.dp, end = 20.dp)
                .align(Alignment.CenterHorizontally),
            color = Color.White,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
        )
        // The third argument selects the highlighted area of the guide drawable
        GuideTextTip(
            Modifier
                .padding(start = 100.dp, top = 30.dp, end = 45.dp)
                .height(60.dp)
                .wrapContentHeight(Alignment.Top),
            state,
            32,
            com.ralbenex.telsatec.R.string.guide_page_two_4,
            com.ralbenex.telsatec.R.string.guide_page_two_5
        )
        // Only the first tip row adds top padding. Later rows stack straight below it, each in a
        // fixed 60dp slot with its content pinned to the slot's top, so spacing stays even
        // whatever the text length.
        GuideTextTip(
            Modifier
                .padding(start = 100.dp, end = 45.dp)
                .height(60.dp)
                .wrapContentHeight(Alignment.Top),
            state,
            64,
            com.ralbenex.telsatec.R.string.guide_page_two_6,
            com.ralbenex.telsatec.R.string.guide_page_two_7
        )
        GuideTextTip(
            Modifier
                .padding(start = 100.dp, end = 45.dp)
                .height(60.dp)
                .wrapContentHeight(Alignment.Top),
            state,
            128,
            com.ralbenex.telsatec.R.string.guide_page_two_8,
            com.ralbenex.telsatec.R.string.guide_page_two_9
        )
        GuideTextTip(
            Modifier
                .padding(start = 100.dp, end = 45.dp)
                .height(60.dp)
                .wrapContentHeight(Alignment.Top),
            state,
            256,
            com.ralbenex.telsatec.R.string.guide_page_two_10,
            com.ralbenex.telsatec.R.string.guide_page_two_13
        )

        // The weighted spacer takes all remaining height, which pushes the button to the bottom
        // edge.
        Spacer(
            modifier = Modifier
                .weight(1f)
        )
        // Modifier order sets the width. For example, on an 800dp-wide screen, 64dp of horizontal
        // padding leaves 736dp, widthIn caps it at 320dp, and fillMaxWidth takes 0.8 of that,
        // giving 256dp.
        GuideActionButton(
            Modifier
                .align(Alignment.CenterHorizontally)
                .padding(horizontal = 32.dp)
                .navigationBarsPadding()
                .padding(bottom = 10.dp)
                .widthIn(max = 320.dp)
                .fillMaxWidth(0.8f),
            fontSize = 16.sp,
            com.ralbenex.telsatec.R.string.guide_enter
        ) {
            onEnter()
        }
    }
}

/**
 * Lays out one tip as a top-aligned row: a semibold label followed by a smaller description, both
 * white.
 */
@Composable
private fun GuideTextTip(
    modifier: Modifier,
    state: GuideState,
    key: Int,
    @StringRes start: Int,
    @StringRes end: Int
) {
    Row(
        modifier = modifier,
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.Start
    ) {
        // Only the label, not the description, carries the highlight modifier, so the key passed
        // by the caller applies to this text alone.
        Text(
            text = stringResource(start),
            modifier = Modifier.guideHighlightArea(state, key),
            color = Color.White,
            fontSize = 16.sp,
            fontWeight = FontWeight.SemiBold,
        )
        // Line breaks are removed without adding a space, so "a\nb" becomes "ab". The description
        // then wraps only at the row's available width.
        Text(
            text = stringResource(end).replace("\n", ""),
            modifier = Modifier
                .padding(start = 8.dp),
            color = Color.White,
            fontSize = 13.sp
        )
    }
}
