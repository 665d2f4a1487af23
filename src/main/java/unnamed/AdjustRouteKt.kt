/*
 * Draws a horizontally scrolling row of adjustment category tabs and reports which one is chosen.
 * rememberAdjustRouteBeanList builds the tab items from indices 0..5 with getTitleRes and
 * isVipIndex, and rebuilds them only when showPresets changes. AdjustRoute draws each item with an
 * animated title colour, an optional VIP badge, and a dot when factory reports that type as
 * adjusted. The caller owns the selection: AdjustRoute only reads selectedType and calls
 * onItemClick, on each tap and once for each new list.
 */
package unnamed

import androidx.annotation.StringRes
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.LocalTextStyle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.Stable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralbenex.newphotofix.R
import com.ralbenex.newphotofix.controller.adjust.presets.PresetsFactory
import com.ralbenex.newphotofix.ui.controller.adjust.AdjustGuideState

@Composable
fun AdjustRoute(
    modifier: Modifier = Modifier,
    selectedType: Int,
    factory: PresetsFactory,
    showPresets: Boolean,
    guideState: AdjustGuideState? = null,
    onItemClick: (beanIndex: AdjustRouteBean) -> Unit
) {
    // The list is remembered with showPresets as its key, so the same instance survives
    // recomposition. The LaunchedEffect below therefore runs on first composition and on each
    // showPresets change, but not when selectedType changes.
    val items = rememberAdjustRouteBeanList(showPresets)
    // Report the currently selected item whenever the list changes
    LaunchedEffect(items) {
        // selectedType must match a type in items, because first throws NoSuchElementException
        // otherwise. For example, selectedType 0 with showPresets false has no match, since type 0
        // is skipped when the list is built.
        items
            .first {
                it.type == selectedType
            }
            .let {
                onItemClick(it)
            }
    }
    val maxFontSize = 12.sp
    val minFontSize = 4.sp
    // The auto-size spec is remembered so one instance is reused across recompositions. It steps
    // the title size down from 12sp toward 4sp until up to two lines fit the tab's width.
    val textAutoSize = remember {
        TextAutoSize.StepBased(
            minFontSize,
            maxFontSize
        )
    }
    // When the tabs are wider than the screen, the row scrolls instead of squeezing them.
    // SpaceAround only spreads the tabs when there is spare width.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState())
            .padding(horizontal = 6.dp)
            .selectableGroup(),
        horizontalArrangement = Arrangement.SpaceAround,
        verticalAlignment = Alignment.Top
    ) {
        items.forEach {
            // Types are built from distinct indices, so at most one tab is selected at a time.
            val selected = selectedType == it.type

            // Each tab gets its own colour animation, tied to its position in the forEach. It
            // waits 50 ms, then runs a default-length tween between blue (selected) and black.
            val textColor = animateColorAsState(
                targetValue = if (selected) {
                    Color(0xFF3D73FF)
                } else {
                    Color(0xFF000000)
                },
                animationSpec = tween(delayMillis = 50), label = ""
            )
            // The 80dp width cap keeps each tab narrow. selectable with a null indication makes
            // the tab clickable and marks it selected for accessibility, without a ripple.
            Column(
                modifier = Modifier
                    .widthIn(max = 80.dp)
                    .selectable(
                        selected = selected,
                        interactionSource = null,
                        indication = null,
                        onClick = { onItemClick(it) }
                    )
                    .then(
                        if (guideState != null && it.type == 0) {
                            // Only the type-0 tab reports its window bounds to guideState, and it
                            // does so after each layout pass, including scroll moves. When
                            // showPresets is false there is no type-0 tab, so guideState receives
                            // nothing.
                            Modifier.onGloballyPositioned { coordinates ->
                                guideState.updateBoundsInWindow(coordinates)
                            }
                        } else {
                            Modifier
                        }
                    ),

                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                BadgedBox(
                    badge = {
                        if (it.isVip) {
                            // The badge image is shifted 10dp right and 6dp up so it sits past the
                            // title's top-right corner. It is shown only for VIP items, which is
                            // type 5.
                            Image(
                                painter = painterResource(id = R.drawable.imagefix_right_top_vip),
                                contentDescription = null, modifier = Modifier
                                    .size(12.dp)
                                    .offset(x = 10.dp, y = -6.dp)
                            )
                        }
                    },
                    modifier = Modifier.padding(top = 14.dp, start = 6.dp, end = 6.dp)

                ) {
                    BasicText(
                        text = stringResource(it.titleRes),
                        style = LocalTextStyle.current.copy(
                            color = textColor.value,
                            textAlign = TextAlign.Center
                        ),
                        maxLines = 2,
                        autoSize = textAutoSize,
                    )
                }
                // The 14dp height is reserved even when no dot is drawn, so titles do not jump
                // when a type becomes adjusted.
                Box(
                    modifier = Modifier
                        .width(IntrinsicSize.Min)
                        .height(14.dp)
                        .align(Alignment.CenterHorizontally),
                    contentAlignment = Alignment.Center
                ) {
                    val isChanged = factory.getAdjustedState(it.type)
                    if (isChanged.value) {
                        // The dot uses the title's animated colour, so it turns blue together with
                        // the selected title.
                        Spacer(
                            modifier = Modifier
                                .size(3.dp)
                                .background(color = textColor.value, shape = CircleShape)
                        )
                    }
                }
            }
        }
    }
}

@Composable
@Preview(showBackground = true, device = "spec:width=200dp,height=891dp", locale = "es")
fun AdjustRoutePreview() {
    // The preview's selectedType of 1 is present whether or not presets are shown, so the initial
    // first lookup finds a match.
    AdjustRoute(
        selectedType = 1,
        factory = PresetsFactory(LocalContext.current, PresetRepository()),
        showPresets = true
    ) {

    }
}

@StringRes
fun getTitleRes(index: Int): Int {
    // Any index outside 0..5 falls back to the presets title.
    return when (index) {
        0 -> R.string.imagefix_adjust_localized_adjustment
        1 -> R.string.imagefix_adjust_presets
        2 -> R.string.imagefix_adjust_light
        3 -> R.string.imagefix_adjust_color
        4 -> R.string.imagefix_adjust_effect
        5 -> R.string.imagefix_adjust_hsl
        else -> R.string.imagefix_adjust_presets
    }
}

/**
 * Only index 5 is flagged as VIP, so only that tab shows the badge.
 */
fun isVipIndex(index: Int) = index == 5


@Composable
@Stable
fun rememberAdjustRouteBeanList(showPresets: Boolean) = remember(showPresets) {
    val list = mutableListOf<AdjustRouteBean>()
    // Each bean's type is its loop index, so type, title and VIP flag all come from the same
    // index.
    for (i in 0..5) {
        // Type 0 is left out when showPresets is false. The list then holds five beans, types 1 to
        // 5, in order.
        if (i == 0 && !showPresets) {
            continue
        }
        val title = getTitleRes(i)
        val isVip = isVipIndex(i)
        list.add(AdjustRouteBean(i, title, isVip))
    }
    list
}
