/*
 * Builds a 44dp top bar with a leading icon button and a canvas strip of page labels tied to a
 * pager. Each page id in the list becomes a localized label, and the labels are wrapped in a
 * PagerLabelIndicator that is rebuilt only when the list changes. The canvas asks that indicator
 * to draw against the pager state and maps taps back through it to a page id. Callers receive the
 * value from the pages list, not the tapped index.
 */
package com.telsatec.facemosaic.page.home

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalTextStyle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import unnamed.IconPainters
import unnamed.IndicatorLabelRes
import unnamed.PagerLabelIndicator

@Composable
fun HomeTopBar(
    modifier: Modifier = Modifier,
    pagerState: PagerState,
    pages: List<Int>,
    onIconClick: () -> Unit = {},
    onPageClick: (Int) -> Unit = {}
) {
    ConstraintLayout(
        modifier = modifier
            .fillMaxWidth()
            .height(44.dp)
    ) {
        val (startIconRef, indicatorRef) = createRefs()

        IconButton(
            onClick = onIconClick,
            modifier = Modifier.constrainAs(startIconRef) {
                top.linkTo(parent.top)
                bottom.linkTo(parent.bottom)
                // The icon is centered vertically and sits 6dp from the start edge.
                start.linkTo(parent.start, 6.dp)
            },
            content = IconPainters.instance.iconContent(),
        )

        val indicator = rememberIndicatorTextState(pages)
        // The pointerInput block is keyed only on the indicator, so this lets it call the newest
        // onPageClick without restarting tap detection.
        val onPageClickUpdated by rememberUpdatedState(onPageClick)

        Canvas(
            modifier = Modifier
                .constrainAs(indicatorRef) {
                    top.linkTo(parent.top)
                    bottom.linkTo(parent.bottom)
                    start.linkTo(parent.start, 60.dp)
                    end.linkTo(parent.end, 60.dp)
                    // With 60dp insets on both sides, the canvas width is the bar width minus
                    // 120dp; for example, a 360dp bar gives a 240dp label strip.
                    width = Dimension.fillToConstraints
                }
                .fillMaxHeight()
                .pointerInput(indicator) {
                    // A tap on a label selects the page it stands for
                    detectTapGestures { offset ->
                        indicator.pageIndexAt(offset)
                            .takeIf { it != -1 }
                            ?.let { idx -> onPageClickUpdated(pages[idx]) }
                    }
                },
            onDraw = { drawIndicatorLabels(indicator, pagerState) }
        )
    }
}

@Preview(locale = "ru", showBackground = true)
@Composable
fun HomeTopBarPreview() {
    val pagerState =
        rememberPagerState { 2 }
    // The two page ids match the pager's page count of 2.
    HomeTopBar(pagerState = pagerState, pages = remember { listOf(0, 1) })
}

private fun DrawScope.drawIndicatorLabels(
    indicator: PagerLabelIndicator,
    pagerState: PagerState
) {
    indicator.drawIndicator(this, pagerState)
}

@Composable
private fun rememberIndicatorTextState(
    pages: List<Int>
): PagerLabelIndicator {
    val context = LocalContext.current
    val textMeasurer = rememberTextMeasurer()
    val style = LocalTextStyle.current

    // The key is pages alone, so a context, measurer or style change is only picked up when the
    // list changes.
    return remember(pages) {
        // Labels keep the order of pages, so an index from pageIndexAt lines up with pages[idx] in
        // the tap handler.
        val stringLabels = pages.map { label ->
            context.getString(IndicatorLabelRes.stringResFor(label))
        }
        PagerLabelIndicator(
            stringLabels,
            textMeasurer,
            style.copy(textAlign = TextAlign.Center),
        )
    }
}
