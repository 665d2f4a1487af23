/*
 * Builds the preparation screen: a header with a back button and two text tabs, a two-page pager
 * under it with an optional hint bubble, and a native banner ad at the bottom. The caller owns the
 * PagerState and passes it as a lambda, so each place reads page state only where it needs it. The
 * tab row reports taps through onPageSelected and does not move the pager itself. Both stages send
 * their generate events through onAdToggle after a tracking report. TextPagerIndicatorMy adapts
 * TextPagerIndicator and draws a gradient underline sized from the current tab's width.
 */
package unnamed

import androidx.activity.compose.LocalActivity
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.viewmodel.compose.viewModel
import com.ralbenex.aiartist.R
import com.ralbenex.aiartist.ui.viewmodels.ImageRelevantViewModel
import com.ralbenex.aiartist.ui.viewmodels.TextRelevantViewModel
import com.ralbenex.commont.ad.DisplayBannerAdView
import kotlin.math.abs
import kotlin.math.max

/**
 * The caller must turn onPageSelected into a pager scroll, because the tabs only report the tapped
 * index. onHintClose can arrive from the page-change effect, from a tap on the second tab and from
 * the hint's close icon.
 */
@Composable
fun PrepareStage(
    pagerState: () -> PagerState,
    onPageSelected: (Int) -> Unit,
    modifier: Modifier = Modifier,
    isShowHint: Boolean = true,
    imageRelevantViewModel: ImageRelevantViewModel = viewModel(),
    textRelevantViewModel: TextRelevantViewModel = viewModel(),
    screenLayout: Int = 0,
    onHintClose: () -> Unit,
    onAdToggle: (GenerateParams) -> Unit,
) {

    // Only the value 1 picks the landscape sizes, so the default 0 and any other value give the
    // portrait layout.
    val isLandScape = screenLayout == 1
    val activity = LocalActivity.current

    // The effect only exists while the hint is showing. It is keyed on currentPage, so it runs
    // again on every page change and closes the hint once page 1 is reached, including when page 1
    // is already current at first composition.
    if (isShowHint) {
        val state = pagerState()
        LaunchedEffect(state.currentPage) {
            if (state.currentPage == 1) {
                onHintClose()
            }
        }
    }

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.White)
                .height(if (isLandScape) 55.dp else 45.dp),
            contentAlignment = Alignment.TopStart
        ) {
            Box(
                modifier = Modifier
                    .clickable {
                        // The report and the text model's collapse happen before finish. activity
                        // is null when no Activity hosts the composition, such as in a preview,
                        // and then the screen just stays open.
                        ActionTracker.INSTANCE.reportBack()
                        textRelevantViewModel.clearFocusAndCollapse()
                        //finish activity
                        activity?.finish()
                    }
                    .padding(start = 15.dp)
                    .align(Alignment.CenterStart)
                    .size(35.dp)
                    .solidBorder(
                        blurRadius = 6.dp,
                        offsetX = 0.dp,
                        offsetY = 0.dp,
                        shadowColor = Color(0x0F000000),
                        borderColor = Color.White,
                        shape = CircleShape
                    )
                    .padding(5.dp),
                contentAlignment = Alignment.Center
            ) {
                val backIcon = painterResource(id = R.drawable.icon_black_back)
                Image(
                    painter = backIcon,
                    contentDescription = "",
                )
            }

            // Index 0 and index 1 of this list match pager page 0, the image stage, and page 1,
            // the text stage. The indices passed to onItemClick depend on that order.
            val tabItems = listOf(stringResource(id = R.string.ai_main_title_photo), stringResource(R.string.ai_main_title_word))

            val brush = Brush.horizontalGradient(
                listOf(
                    Color(0xFF3EB2FF),
                    Color(0xFF442CFF),
                )
            )

            // With fraction fixed at 0f, the underline always takes the current tab's width and
            // never blends toward a neighbour during a swipe.
            TextPagerIndicatorMy(
                list = tabItems,
                fraction = 0f,
                current = { pagerState().currentPage },
                inactiveFontSize = 12.sp,
                activeFontSize = 15.sp,
                inactiveColor = Color(ThemeColors.getTranslucentColor().toULong()),
                activeColor = Color(ThemeColors.getBlackColor().toULong()),
                brush = brush,
                onItemClick = { index ->
                    onPageSelected(index)
                    if (index == 1) {
                        // Choosing the text tab closes the hint right away, without waiting for
                        // the pager to settle on page 1.
                        onHintClose()
                    }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(35.dp)
                    .drawWithContent {
                        // The tabs are hidden when there is only one page
                        if (pagerState().pageCount != 1) {
                            // Skipping drawContent only hides the tabs. They still take their 35dp
                            // of height and still receive taps.
                            drawContent()
                        }
                    },
                itemSpacing = if (isLandScape) 160.dp else 28.dp
            )
        }

        // weight(1F) gives the pager all the height left between the fixed header and the ad
        // banner.
        Box(modifier = Modifier.weight(1F), contentAlignment = Alignment.TopStart) {
            HorizontalPager(
                state = pagerState(),
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Gray),
            ) { page ->
                if (page == 0) {
                    // This runs when page 0 becomes the selected page.
                    val selectedPage = pagerState().currentPage
                    // The pager can keep page 0 composed while another page is current. The effect
                    // is keyed on the selected page, so it runs on every change, and the check
                    // lets it clear text focus only when the user comes back to page 0.
                    LaunchedEffect(selectedPage) {
                        if (selectedPage == 0) {
                            textRelevantViewModel.clearFocusAndCollapse()
                        }
                    }
                    // The image stage's event is reported with false and the text stage's with
                    // true before each is forwarded, so that flag alone tells the two sources
                    // apart in tracking.
                    ImageRelevantStage(
                        modifier = Modifier,
                        imageRelevantViewModel,
                        mode = screenLayout
                    ) { event ->
                        ActionTracker.INSTANCE.reportGo(false)
                        onAdToggle(event)
                    }
                } else {
                    // This branch covers every page other than 0. onAdToggle is a no-op here, so
                    // only onGenerate events from the text stage reach the caller.
                    TextRelevantStage(
                        modifier = Modifier,
                        model = textRelevantViewModel,
                        stageType = screenLayout,
                        onAdToggle = {},
                        onGenerate = { event ->
                            ActionTracker.INSTANCE.reportGo(true)
                            onAdToggle(event)
                        }
                    )
                }
            }
            androidx.compose.animation.AnimatedVisibility(
                visible = isShowHint,
                modifier = Modifier.align(Alignment.TopCenter),
            ) {
                // IntrinsicSize.Min shrinks the box to the hint image's natural size, so the
                // centred text and the corner close icon sit on top of the image.
                Box(
                    modifier = Modifier
                        .width(IntrinsicSize.Min)
                        .height(IntrinsicSize.Min)
                ) {
                    val staticIcon = painterResource(id = R.drawable.ai_prepare_hint)
                    Image(
                        painter = staticIcon,
                        contentDescription = "",
                    )
                    val text = stringResource(R.string.ai_hint)
                    Text(
                        text = text,
                        modifier = Modifier
                            .align(Alignment.Center)
                            .padding(
                                start = if (isLandScape) 8.dp else 0.dp,
                                top = if (isLandScape) 0.dp else 5.dp,
                                end = if (isLandScape) 8.dp else 0.dp
                            )
                            .width(if (isLandScape) 130.dp else 180.dp),
                        fontSize = if (isLandScape) 9.sp else 11.sp,
                        textAlign = TextAlign.Center,
                        lineHeight = if (isLandScape) 10.sp else 13.sp
                    )
                    val closeIcon = painterResource(id = R.drawable.ai_close)
                    // The negative y offset in portrait pushes the icon partly above the bubble's
                    // top edge. Tapping it closes the hint directly.
                    Image(
                        painter = closeIcon,
                        contentDescription = "",
                        modifier = Modifier
                            .align(Alignment.TopEnd)
                            .offset(
                                x = if (isLandScape) (-3).dp else 1.dp,
                                y = if (isLandScape) 3.dp else (-7).dp
                            )
                            .size(if (isLandScape) 12.dp else 16.dp)
                            .clickable { onHintClose() }
                    )
                }
            }
        }

        // 在 Compose 中显示原生广告
        AndroidView(
            factory = { context ->
                DisplayBannerAdView(context).setAdId(202)
            },
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 12.dp)
                .align(Alignment.CenterHorizontally)
        )
    }
}

/**
 * Highlights the label whose index selectedIndex returns. Any value other than 0 or 1 leaves both
 * labels gray.
 */
@Composable
fun Test(
    firstText: String,
    secondText: String,
    selectedIndex: () -> Int,
    onFirstClick: () -> Unit,
    onSecondClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // selectedIndex is called once for each label while composing, so the state it reads is read
    // inside this Row.
    Row(modifier = modifier) {
        Text(
            text = firstText,
            color = if (selectedIndex() == 0) Color.Blue else Color.Gray,
            modifier = Modifier.clickable { onFirstClick() }
        )
        Text(
            text = secondText,
            color = if (selectedIndex() == 1) Color.Blue else Color.Gray,
            modifier = Modifier.clickable { onSecondClick() }
        )
    }
}

@Composable
fun TextPagerIndicatorMy(
    list: List<String>,
    fraction: Float,
    current: () -> Int,
    inactiveFontSize: TextUnit,
    activeFontSize: TextUnit,
    inactiveColor: Color,
    activeColor: Color,
    brush: Brush,
    onItemClick: (Int) -> Unit,
    modifier: Modifier = Modifier,
    itemSpacing: Dp = 8.dp,
    isTabMode: Boolean = true
) {
    val density = LocalDensity.current
    // The 20dp floor is converted to pixels once and kept for later compositions.
    val minIndicatorWidth = remember { with(density) { 20.dp.toPx() } }
    // current() is read here and passed on as a plain Int, so the indicator recomposes whenever
    // the current index changes.
    TextPagerIndicator(
        list,
        fraction,
        current(),
        inactiveFontSize,
        activeFontSize,
        inactiveColor,
        activeColor,
        onItemClick,
        { tabScope ->
            // Indicator width follows the current tab and is interpolated toward the neighbour while swiping
            val indicatorWidth = remember(list, fraction, current()) {
                // The underline is the tab width minus 20dp, but never less than 20dp. At density
                // 2 the floor is 40px: a 150px tab gives 110px and a 70px tab gives max(40, 30) =
                // 40px.
                val currentWidth = max(minIndicatorWidth, tabWidthAt(tabScope.tabPositions, current()) - minIndicatorWidth)
                // A zero fraction uses the current tab's width directly. Otherwise the width is
                // blended toward the neighbour.
                val width = if (fraction == 0f) {
                    with(density) { currentWidth.toDp() }
                } else {
                    // A positive fraction aims at the next tab and a negative one at the previous
                    // tab. For example, current 1 with fraction -0.5 targets tab 0, weighted by
                    // 0.5.
                    val targetIndex = current() + if (fraction > 0f) 1 else -1
                    val targetWidth = max(minIndicatorWidth, tabWidthAt(tabScope.tabPositions, targetIndex) - minIndicatorWidth)
                    with(density) { lerp(abs(fraction), currentWidth, targetWidth).toDp() }
                }
                width
            }
            // The box fills the tab row's height, so the 3dp gradient bar sits on its bottom edge.
            Box(modifier = Modifier.fillMaxHeight()) {
                Spacer(
                    modifier = Modifier
                        .size(indicatorWidth, 3.dp)
                        .align(Alignment.BottomCenter)
                        .background(brush, CircleShape)
                )
            }
        },
        modifier,
        itemSpacing,
        isTabMode
    )
}

@Composable
@Preview(
    backgroundColor = 4294967295, heightDp = 720, widthDp = 1152
)
fun PrepareStatePreview() {
    // Two pages keep pageCount above 1, so the preview draws the tabs. The view models come from
    // the default viewModel() arguments.
    val pagerState = rememberPagerState(pageCount = { 2 })
    PrepareStage(
        pagerState = { pagerState },
        onPageSelected = {  },
        onHintClose = { },
        onAdToggle = { }
    )
}
