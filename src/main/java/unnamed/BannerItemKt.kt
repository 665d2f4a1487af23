/*
 * Renders one page of a horizontal banner pager as a rounded 3:2 card with an image and white
 * title and content text. BannerItem computes its scale from the pager's current page and drag
 * offset through pageScale and recomposes as that value changes. The centred page sits at full
 * size, its neighbours grow from 0.8 as they are dragged in, and every other page stays at 0.8.
 */
package unnamed

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.abs

/**
 * 计算某一页的 scale：
 * - 当前页（page == currentPage）从 1 逐渐缩到 0.8
 * - 前一页（page == currentPage - 1）在 offset 为正时从 0.8 放大
 * - 后一页（page == currentPage + 1）在 offset 为负时从 0.8 放大
 * - 其他页固定 0.8
 */
private fun pageScale(state: PagerState, page: Int): Float {
    return when (page) {
        // The current page shrinks twice as fast as the offset. A fraction of 0.25 gives 1 - 0.2 ×
        // 0.25 × 2 = 0.9, and ±0.5 reaches 0.8.
        state.currentPage -> 1f - (0.2f * abs(state.currentPageOffsetFraction) * 2)
        state.currentPage - 1 -> {
            // The sign check keeps this neighbour at 0.8 while the offset leans the other way. A
            // fraction of 0.25 gives 0.8 + 0.1 = 0.9.
            if (state.currentPageOffsetFraction > 0f) 0.8f + (0.2f * state.currentPageOffsetFraction * 2) else 0.8f
        }

        state.currentPage + 1 -> {
            // Subtracting a negative fraction makes it grow. A fraction of -0.25 gives 0.8 + 0.1 =
            // 0.9.
            if (state.currentPageOffsetFraction < 0f) 0.8f - (0.2f * state.currentPageOffsetFraction * 2) else 0.8f
        }

        else -> 0.8f
    }
}

/**
 * Reading the value during composition subscribes BannerItem, so it recomposes whenever the
 * derived scale changes.
 */
private fun readScale(state: State<Float>) = state.value

@Composable
fun BannerItem(
    page: Int,
    pagerState: PagerState,
    item: BannerBean
) {
    // derivedStateOf only signals when the computed scale actually differs. The remember is keyed
    // on page alone, so a new page index rebuilds it.
    val scaleState = remember(page) {
        derivedStateOf { pageScale(pagerState, page) }
    }
    // The width sets the height through the 1.5 ratio, so 300dp wide gives 200dp tall. BottomStart
    // anchors the text column to the lower-left corner over the image.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .aspectRatio(1.5f)
            .clip(RoundedCornerShape(14.dp))
            .scale(readScale(scaleState)),
        contentAlignment = Alignment.BottomStart
    ) {
        Image(
            painter = painterResource(item.imgId),
            contentDescription = null,
            modifier = Modifier.fillMaxSize()
        )
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = item.title,
                color = Color.White,
                fontSize = 16.sp
            )
            Text(
                text = item.content,
                color = Color.White,
                fontSize = 12.sp,
                modifier = Modifier.padding(top = 4.dp)
            )
        }
    }
}
