/*
 * Builds the bottom panel of an art-effect screen in Jetpack Compose: a strip for the selected
 * group's sub-groups, a thin divider, and a row of group tabs. Tapping a tab calls selectGroup on
 * ArtEffectState, and state.selectedGroup is passed to the strip as its panel. The strip's effect
 * is keyed on that panel, so it reruns for each new panel: it calls switchToGroup and, if the
 * panel is flagged as selecting, finds the current effect and scrolls to it. The strip also copies
 * the panel's selected index into its selected page, and while state reports busy it moves the
 * panel's pager along with strip taps.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ralbenex.database.bean.collection.ui.CollectionItem
import com.ralbenex.photoeraser.controller.arteffect.ArtEffectState

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch

/**
 * Draws a column whose height comes from state.layoutMetrics.barHeight, with the background and
 * divider colors also taken from layoutMetrics, so the bar's size and colors are set by the state.
 */
@Composable
fun ArtEffectBottomBar(
    state: ArtEffectState,
) {

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .height(state.layoutMetrics.barHeight)
            .background(state.layoutMetrics.panelBackground),
        verticalArrangement = Arrangement.Top,
    ) {

        // The column height is fixed, so weight(1f) gives this box whatever height is left after
        // the 0.5.dp divider and the padded 24.dp tab row.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .padding(top = 2.dp),
            contentAlignment = Alignment.TopStart
        ) {


            // The strip gets state.selectedGroup as its panel, so choosing a different tab hands
            // it a different panel and restarts its keyed effect.
            SelectArtEffectClassificationGroup(modifier = Modifier, state, state.selectedGroup)

        }

        Spacer(
            modifier = Modifier
                .fillMaxWidth()
                .height(0.5.dp)
                .background(state.layoutMetrics.dividerColor)
        )

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 8.dp, bottom = 24.dp)
                .height(24.dp),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.CenterVertically
        ) {

            // Each group gets one tab. A group whose panel is already open has its click disabled,
            // so tapping the active tab does nothing. The same flag is passed to getMetricSize to
            // pick the label color.
            state.effectGroups.forEach { group ->
                val isEnabled = !group.isPanelOpen
                Box(
                    modifier = Modifier
                        .fillMaxHeight()
                        .clickable(
                            enabled = isEnabled
                        ) {
                            state.selectGroup(group)
                        }
                        .padding(horizontal = 10.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = stringResource(group.getTitleResId()),
                        color = state.getMetricSize(group.isPanelOpen),
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Medium
                    )
                }
            }

        }
    }
}

/**
 * Shows one panel as a horizontal list: a leading collection item, then one label per sub-group.
 * By default listState is the panel's own list state, so scrolling done here and in the effect
 * below moves the row that is drawn.
 */
@Composable
fun SelectArtEffectClassificationGroup(
    modifier: Modifier,
    state: ArtEffectState,
    panel: EffectPanelState,
    listState: LazyListState = panel.listState
) {
    val groups = panel.getGroupList()
    val scope = rememberCoroutineScope()
    // This int state is watched at the end of the effect, and each change in it is copied into the
    // panel's selected page.
    val selectedIndex = panel.getSelectedGroupIndexState()

    // The effect runs once for each panel instance and is cancelled and relaunched when a
    // different panel arrives. isSelecting is cleared before the first suspension, so the scroll
    // to the current effect happens only once per selection request.
    LaunchedEffect(panel) {
        state.switchToGroup(panel)
        if (panel.isSelecting) {
            panel.isSelecting = false

            val currentEffect = state.selectedItem

            // The log settings are pinned for the call and restored afterwards unless changed meanwhile
            val effectLogDepth = AppLog.settings().depth()
            val effectLogOffset = AppLog.settings().offset()
            // This runs only while logging is enabled. The current depth and offset are saved
            // under the settings lock, the values read above are written back, and the message is
            // logged. In finally, the saved values are restored only if depth and offset still
            // equal the written ones, so a change made by another caller during the log call is
            // kept.
            if (AppLog.settings().isEnabled()) {
                val savedEffectLogDepth: Int
                val savedEffectLogOffset: Int
                synchronized(AppLog.settings()) {
                    savedEffectLogDepth = AppLog.settings().depth()
                    savedEffectLogOffset = AppLog.settings().offset()
                }
                AppLog.settings().setDepth(effectLogDepth)
                AppLog.settings().setOffset(effectLogOffset)
                try {
                    AppLog.e("SelectArtEffectClassificationGroup currentEffect=$currentEffect")
                } finally {
                    synchronized(AppLog.settings()) {
                        if (AppLog.settings().depth() == effectLogDepth && AppLog.settings().offset() == effectLogOffset) {
                            AppLog.settings().setDepth(savedEffectLogDepth)
                            AppLog.settings().setOffset(savedEffectLogOffset)
                        }
                    }
                }
            }

            // A null current effect or an EmptyEffect skips the lookup, and the strip keeps its
            // scroll position.
            if (currentEffect != null && currentEffect !is EmptyEffect) {
                val scrollLogDepth = AppLog.settings().depth()
                val scrollLogOffset = AppLog.settings().offset()
                if (AppLog.settings().isEnabled()) {
                    val savedScrollLogDepth: Int
                    val savedScrollLogOffset: Int
                    synchronized(AppLog.settings()) {
                        savedScrollLogDepth = AppLog.settings().depth()
                        savedScrollLogOffset = AppLog.settings().offset()
                    }
                    AppLog.settings().setDepth(scrollLogDepth)
                    AppLog.settings().setOffset(scrollLogOffset)
                    try {
                        // Unlike the other two log calls, this one also passes the panel's title
                        // resource id as a second argument.
                        AppLog.e(
                            "SelectArtEffectClassificationGroup currentEffect is not empty, scroll to top",
                            panel.getTitleResId()
                        )
                    } finally {
                        synchronized(AppLog.settings()) {
                            if (AppLog.settings().depth() == scrollLogDepth && AppLog.settings().offset() == scrollLogOffset) {
                                AppLog.settings().setDepth(savedScrollLogDepth)
                                AppLog.settings().setOffset(savedScrollLogOffset)
                            }
                        }
                    }
                }

                try {
                    // The lookup key is the packed value of the effect's collection packedSize. A
                    // null result leaves the selection and scroll position as they were.
                    val result = panel.findEffectResult(currentEffect.collection.packedSize.packed)

                    val resultLogDepth = AppLog.settings().depth()
                    val resultLogOffset = AppLog.settings().offset()
                    if (AppLog.settings().isEnabled()) {
                        val savedResultLogDepth: Int
                        val savedResultLogOffset: Int
                        synchronized(AppLog.settings()) {
                            savedResultLogDepth = AppLog.settings().depth()
                            savedResultLogOffset = AppLog.settings().offset()
                        }
                        AppLog.settings().setDepth(resultLogDepth)
                        AppLog.settings().setOffset(resultLogOffset)
                        try {
                            AppLog.e("SelectArtEffectClassificationGroup findEffectResult=$result")
                        } finally {
                            synchronized(AppLog.settings()) {
                                if (AppLog.settings().depth() == resultLogDepth && AppLog.settings().offset() == resultLogOffset) {
                                    AppLog.settings().setDepth(savedResultLogDepth)
                                    AppLog.settings().setOffset(savedResultLogOffset)
                                }
                            }
                        }
                    }

                    if (result != null) {
                        panel.selectEffectIndex(result.groupIndex)
                        panel.setSelectedPageState(result.group)
                        // Item 0 of the LazyRow is the collection item, so the sub-group at
                        // groupIndex sits at list position groupIndex + 1. For example, groupIndex
                        // 2 scrolls to item 3. animateScrollToItem suspends, and the
                        // CancellationException handler below can be reached from here.
                        listState.animateScrollToItem(result.groupIndex + 1)
                    }
                } catch (e: CancellationException) {
                    // A scroll interrupted by a drag stops here; a cancelled effect stops entirely.
                    ensureActive()
                } catch (e: Exception) {
                    // Other failures are reported instead of rethrown, so the effect goes on to
                    // start the collector below.
                    reportException(e, "SelectArtEffectClassificationGroup")
                }
            }
        }

        // The collector runs until the effect is cancelled. For each new value of the index, the
        // selected page is set to groups[index]. An index outside the list, such as -1, gives null
        // from getOrNull and clears the page.
        snapshotFlow { selectedIndex.intValue }.collect { index ->
            panel.setSelectedPageState(groups.getOrNull(index))
        }
    }

    LazyRow(
        modifier = modifier
            .fillMaxWidth()
            .height(24.dp),
        state = listState,
        contentPadding = PaddingValues(horizontal = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp)
    ) {

        // The leading item is marked collected when no sub-group is selected. Tapping it clears
        // the selection and, only while state.isBusy() is true, moves the pager to page 0, the
        // page that matches this item.
        item {
            CollectionItem(
                isCollected = panel.selectedGroup == null,
                onClick = {
                    panel.resetSelection()
                    if (state.isBusy()) {
                        // The scope comes from rememberCoroutineScope, so this scroll is cancelled
                        // if the strip leaves composition.
                        scope.launch {
                            panel.scrollPagerToPage(0)
                        }
                    }
                }
            )
        }

        // Pager pages are shifted by one, like list items: the sub-group at index maps to page
        // index + 1, so index 0 maps to page 1. An expanded sub-group is not clickable, and its
        // expanded flag also picks its label color.
        itemsIndexed(groups) { index, subGroup ->
            val isEnabled = !subGroup.isExpanded()
            Box(
                modifier = Modifier
                    .fillMaxHeight()
                    .clickable(
                        enabled = isEnabled
                    ) {
                        // The page state is set at once, while scrollToFilter and the pager scroll
                        // run in separate coroutines, so the two scrolls can overlap.
                        panel.setSelectedPageState(subGroup)
                        scope.launch {
                            panel.scrollToFilter(index)
                        }

                        if (state.isBusy()) {
                            scope.launch {
                                panel.scrollPagerToPage(index + 1)
                            }
                        }
                    }
                    .padding(horizontal = 10.dp),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = stringResource(subGroup.titleRes),
                    color = state.getMetricSize(subGroup.isExpanded()),
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Medium
                )
            }
        }
    }
}
