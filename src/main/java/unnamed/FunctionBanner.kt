/*
 * Shows banner lists as endless carousels: a horizontal pager that moves to the next page every
 * three seconds and stops while a finger is down, and a vertical lazy column driven by autoScroll.
 * Both map an unbounded index onto the list with modulo, so entries repeat in order. Pointer
 * watchers write press state that the scrolling code reads: a MutableState for the pager, a Ref
 * for the column.
 */
package unnamed

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.node.Ref
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import kotlinx.coroutines.delay

/**
 * The VIP banners from the resource arrays, remembered for the composition; the list itself is
 * built by BannerBeanKt.
 */
@Composable
fun rememberBannerBeans(): List<BannerBean> = JavaComposables.rememberBannerBeans(currentComposer, 0)

@Composable
fun LazyItemScope.renderBannerItem(list: List<BannerBean>, i: Int) {
    // Modulo wraps any index onto the list, so with four banners index 10 shows banner 2; the list
    // must not be empty, or the modulo divides by zero.
    val bean = list[i % list.size]
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .aspectRatio(1.5f)
            .clip(RoundedCornerShape(8.dp)),
    ) {
        // The image fills the clipped box, and the text column declared after it is drawn on top,
        // pinned to the bottom-left corner.
        AsyncImage(
            model = bean.imgId,
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
        )

        Column(
            modifier = Modifier
                .align(Alignment.BottomStart)
                .padding(horizontal = 8.dp, vertical = 10.dp),
            verticalArrangement = Arrangement.spacedBy(3.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = bean.title,
                color = Color.White,
                fontSize = 9.sp,
                fontWeight = FontWeight.Medium,
            )
            Text(
                text = bean.content,
                color = Color.White,
                fontSize = 7.sp,
            )
        }
    }
}


fun LazyListScope.populateItems(list: List<BannerBean>) {
    // Int.MAX_VALUE items give an effectively endless column; renderBannerItem wraps each index
    // back into the list.
    items(Int.MAX_VALUE) { i ->
        renderBannerItem(list, i)
    }
}


@Composable
fun PagerScope.renderPage(list: List<BannerBean>, state: PagerState, i: Int) {
    // Uses the same modulo wrapping as renderBannerItem, so the pager's page indices also cycle
    // through the list.
    BannerItem(i, state, list[i % list.size])
}


// Function to read the flag's value
fun readFlag(state: MutableState<Boolean>): Boolean = state.value

// Function to set the flag's value
fun writeFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}
//Function wrappers

fun isFlagSet(state: MutableState<Boolean>): Boolean {
    return readFlag(state)
}
fun setFlagValue(state: MutableState<Boolean>, newValue: Boolean) {
    writeFlag(state, newValue)
}


@Composable
fun HorizontalBanner(modifier: Modifier, list: List<BannerBean> = rememberBannerBeans()) {

    val pagerState = rememberInfinitePagerState()
    // Keyed on pagerState, so a new pager state starts with an unpressed flag.
    val pressed = remember(pagerState) { mutableStateOf(false) } // Initialize the state

    // Auto-advance every 3 seconds until the user presses the pager
    LaunchedEffect(pagerState, readFlag(pressed)) {
        // The effect is keyed on the flag's value, so a press cancels and restarts it and this
        // loop exits at once; a release restarts it again and auto-advance resumes.
        while (!isFlagSet(pressed)) {
            delay(3000)
            try {
                pagerState.scrollToNextPage()
            } catch (t: Exception) {
                // A failed scroll is only logged, and the loop keeps advancing on later ticks.
                LogUtils2.e3("------", isFlagSet(pressed), pagerState.currentPage, t)
            }
        }
    }
    HorizontalPager(
        state = pagerState,
        modifier = modifier
            .fillMaxWidth()
            .pointerInput(pagerState) {
                awaitPointerEventScope {
                    // PressWatcher loops forever, so this block keeps tracking the first pointer
                    // for as long as the modifier is attached.
                    PressWatcher(pressed)
                }
            },
        contentPadding = PaddingValues(horizontal = 32.dp),
        pageSpacing = (-22).dp,
    ) { i ->
        renderPage(list, pagerState, i)
    }
}


@Composable
fun VerticalBanner(
    modifier: Modifier,
    list: List<BannerBean> = rememberBannerBeans(),
    values: PaddingValues,
) {
    val state = rememberLazyListState(500)
    val isManuallyScrolling = remember { Ref<Boolean>() } // Track touch state
    LazyColumn(
        modifier = modifier.padding(values)
            .pointerInput(Unit) {
                awaitEachGesture {
                    // HoldWatcher sets the Ref true from the first down until no pointer is
                    // pressed, and awaitEachGesture repeats this for every gesture.
                    HoldWatcher(isManuallyScrolling) // Track touch state
                }
            },
        state = state,
        contentPadding = PaddingValues(horizontal = 12.dp),
        verticalArrangement = Arrangement.spacedBy(20.dp),
    ) {
        populateItems(list)
    }
    LaunchedEffect(Unit) {
        // The same Ref is handed to autoScroll, so the scrolling loop can see whether the user is
        // holding the list.
        autoScroll(state,isManuallyScrolling,0.5f,8)
    }
}
