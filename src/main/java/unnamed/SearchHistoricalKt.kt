/*
 * Shows a fading panel of recent search words above a search field, fed by a SearchHistoryState.
 * SearchHistorical turns the store's history flow into Compose state and keeps an emptiness flag
 * beside it. It combines that flag with the caller's animation state to decide visibility.
 * HistoryContent draws a title row with a clear button over a height-capped, scrollable flow of
 * chips. HistoryChipRow emits one clickable chip per word.
 */
package unnamed

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredWidthIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.res.painterResource
import androidx.compose.foundation.Image
import androidx.compose.ui.unit.sp

/**
 * 渲染历史词 chips，点击某个词时回调该词。
 */
@Composable
internal fun FlowRowScope.HistoryChipRow(
    state: State<List<String>>,
    onClick: (String) -> Unit
) {
    // Reading state.value here ties this scope's recomposition to the produced list; words are
    // emitted without keys, so a repeated word yields a repeated chip.
    state.value.forEach { word ->
        Surface(
            onClick = { onClick(word) },
            modifier = Modifier
                .height(30.dp)
                .requiredWidthIn(max = 150.dp),
            shape = CircleShape,
            color = Color(0xFFF3F3F3),
            contentColor = Color(0x800F172A),
        ) {
            Box(contentAlignment = Alignment.Center) {
                // Long words are cut to one line with an ellipsis because the enclosing Surface
                // caps chip width at 150dp.
                Text(
                    text = word,
                    modifier = Modifier.padding(horizontal = 14.dp),
                    fontSize = 12.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
            }
        }
    }
}

/**
 * Needs an AnimatedVisibilityScope receiver, so it is only callable from inside an
 * AnimatedVisibility block such as the one in SearchHistorical.
 */
@Composable
internal fun AnimatedVisibilityScope.HistoryContent(
    modifier: Modifier,
    store: SearchHistoryState,
    state: State<List<String>>,
    onClick: (String) -> Unit
) {
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        //de 这个主要是显示历史记录
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = stringResource(com.ralbenex.stickers.R.string.sticker_recent_searches),
                fontSize = 16.sp,
                modifier = Modifier.padding(start = 18.dp),
                fontWeight = FontWeight.Medium,
                color = TelsaTecColors.instance.textColor
            )
            // Only asks the store to clear; the chips and the panel change once the store's flow
            // delivers the emptied list to SearchHistorical.
            IconButton(
                onClick = { store.clear() },
                modifier = Modifier
                    .padding(end = 13.dp)
                    .size(30.dp),
                content = {
                    // The delete drawable at 20dp, as DeleteIconComposables draws it.
                    Image(painterResource(com.ralbenex.stickers.R.drawable.ic_sticker_delete), "delete", Modifier.size(20.dp))
                }
            )
        }
        //de 限制历史记录区域的高度，超出部分可滚动
        Column(
            modifier = Modifier.fillMaxWidth().heightIn(max = 72.dp).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Beyond ten rows, extra chips are not laid out even though the parent scrolls; with
            // 30dp chips and 12dp spacing, about two rows fit in the 72dp window before scrolling
            // starts.
            FlowRow(
                modifier = Modifier.fillMaxWidth().padding(start = 18.dp, end = 18.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                maxLines = 10,
            ) {
                // HistoryChipRow extends FlowRowScope, so it must be called inside this FlowRow's
                // content.
                HistoryChipRow(state, onClick)
            }
        }
    }
}

/**
 * Property: 展示搜索历史，动画切换用于平滑显示隐藏。
 * Note: 使用 SearchHistoryState 提供历史数据，有历史记录且当前状态激活时展示历史区域。
 */
@Composable
fun SearchHistorical(
    modifier: Modifier = Modifier,
    store: SearchHistoryState,
    activeState: () -> StickerAnimationState,
    onClick: (String) -> Unit,
) {
    //de 记录历史是否为空，随历史数据流更新
    var isHistoryEmpty by remember {
        // Seeded from a one-time snapshot because remember has no keys; later changes reach it
        // only through the flow collector below.
        mutableStateOf(store.historyList().isEmpty())
    }

    val historyList = store.historyList()
    // Collection restarts whenever the store or the snapshot list changes, and the snapshot serves
    // as the value until the flow emits.
    val state: State<List<String>> = produceState(historyList, store) {
        store.historyFlow().collect {
            value = it
            // Kept in step with value so visibility can react to emptiness without reading the
            // whole list.
            isHistoryEmpty = it.isEmpty()
        }
    }

    // The remembered derived state keeps the activeState lambda from the first composition and
    // re-evaluates when isHistoryEmpty or any state read inside that lambda changes.
    val activeStateValue by remember {
        derivedStateOf {
            // For example, an empty list gives false whatever the animation state is; a list like
            // ["cat"] shows the panel only when isActive returns true for the current packedValue.
            if (isHistoryEmpty) {
                //de 没有历史记录，不会显示
                false
            } else {
                //de 有历史记录时，由当前状态决定是否显示
                StickerAnimationState.isActive(activeState().packedValue)
            }
        }
    }
    //de 以 90ms 的淡入淡出切换显示
    AnimatedVisibility(
        visible = activeStateValue,
        enter = fadeIn(animationSpec = tween(90)),
        exit = fadeOut(animationSpec = tween(90)),
    ) {
        // HistoryContent receives the produced State itself rather than its value, so list changes
        // recompose only the chip row.
        HistoryContent(
            modifier = modifier,
            store = store,
            state = state,
            onClick = onClick
        )
    }
}
