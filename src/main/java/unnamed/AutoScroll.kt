/*
 * Advances a banner pager by one page per interval until a press is seen. It returns at once when
 * there is at most one banner. The press flag is checked only before each wait.
 */
package unnamed

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.delay

suspend fun AutoScroll(
    autoScrollInterval: kotlin.time.Duration,
    pagerState: PagerState,
    data: State<List<BannerItem>>,
    isPressed: MutableState<Boolean>
) {
    // The size is read once, so a change to the list is seen only when the caller restarts this
    // function.
    val size = data.getBannerItems().size
    if (size <= 1) {
        return
    }
    while (true) {
        if (isPressed.readPressed()) {
            break
        }
        delay(autoScrollInterval)
        try{
            pagerState.scrollToNextPage()
        }catch (e:Exception){
            Logger3.log("------",isPressed.readPressed(),pagerState.currentPage,e)
        }

    }
}

private fun State<List<BannerItem>>.getBannerItems(): List<BannerItem> {
    return getBanners(this)
}

private fun getBanners(state: State<List<BannerItem>>): List<BannerItem> {
    return state.value
}

private fun MutableState<Boolean>.readPressed(): Boolean {
    return value
}
