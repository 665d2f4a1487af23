/*
 * Shows one item list above a classification tab area, both driven by the same PageSession. Two
 * lazy list states are kept, and the one feeding the list is chosen by whether hasNoSelection() is
 * true. Both states are wrapped and handed to the session's controller together with that choice,
 * and withdrawn when the choice changes or the layout leaves composition. A tapped cell goes first
 * to applySelection and then, if it holds an item, to the caller. The preview builds a
 * PortraitFilterProcessor and starts its collection before showing the layout.
 */
package com.ralbenex.filter.ui

import coil3.ImageLoader
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import unnamed.EffectDataLayout
import unnamed.PageSession
import unnamed.PortraitFilterProcessor
import unnamed.ScrollStateHolder
import unnamed.StableLayoutItem

@Composable
fun EffectUILayout(
    modifier: Modifier = Modifier,
    processor: PageSession,
    onItemClick: (StableLayoutItem) -> Unit
) {
    Column(modifier = modifier.fillMaxWidth(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // --- Synchronized List States ---
        val listState1 = rememberLazyListState()
        // Both states are remembered for the whole composition, so each list keeps its own scroll
        // position while the other one is shown.
        val listState2 = rememberLazyListState()

        // --- Active List Logic ---
        val activeListState by remember {
            // When hasNoSelection() is true the list uses listState2, otherwise listState1;
            // neither state is recreated when the choice flips.
            derivedStateOf {
                if (processor.hasNoSelection()) listState2 else listState1
            }
        }

        // --- Listener for Scroll Sync ---
        DisposableEffect(activeListState) {
            // The flag is captured once per effect run, so the onDispose call reports the same
            // flag as the setLayoutItems call it undoes.
            val isL2Active = activeListState == listState2
            processor.controller.setLayoutItems(ScrollStateHolder.fromListState(listState1), ScrollStateHolder.fromListState(listState2), isL2Active)
            // Runs when activeListState changes or the layout leaves composition, so the
            // controller gets nulls before the next run registers both holders again.
            onDispose { processor.controller.setLayoutItems(null, null, isL2Active) }
        }

        val scope = rememberCoroutineScope()

        // The list receives activeListState, so a change of selection also swaps which scroll
        // position is shown.
        EffectDataLayout(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color(0xE6FFFFFF)),
            // With no class chosen the collection is shown, whose items need no collection tag.
            hideCollectionTag = processor.hasNoSelection(),
            collectionActions = processor.loader, // 直接使用处理器提供的加载器
            empty = processor.isWideLayout,
            filterKey = processor.selectedOffset,
            imageLoader = processor.store,
            list = processor.visibleItemList,
            listState = activeListState,
            contentPadding = PaddingValues(horizontal = 18.dp, vertical = 12.dp),
            onAction = { groupIndex, item ->
                processor.applySelection(groupIndex, item, scope)
                // The leading empty cell comes with no item, so only real items are reported.
                if (item != null) onItemClick(item) // 通知外部对象点击事件
            },
        )

        //  tab + 内容区域
        Spacer(modifier = Modifier
            .fillMaxWidth()
            .height(1.dp)
            .background(Color(0x0F0F172A)))
        // The tab area gets the same controller that holds both scroll holders.
        EffectClassificationLayout(
            Modifier
                .fillMaxWidth()
                .background(Color(0xE6FFFFFF))
                .padding(bottom = 24.dp),
            processor.source.getSections(),
            processor.controller
        )
    }
}

@Preview
@Composable
fun EffectUILayoutPreview() {
    val context = LocalContext.current
    
    // 初始化处理器
    val processor = remember { PortraitFilterProcessor(ImageLoader(context), context) }
    
    // 启动数据收集
    LaunchedEffect(processor) {
        // Keyed on the remembered processor, so collection is started once for that instance
        // rather than on every recomposition.
        processor.startCollecting()
    }
    
    EffectUILayout(
        processor = processor,
        onItemClick = { item ->
            // 在预览中处理点击事件（可选）
        }
    )
}
