/*
 * Builds the art effect pager from one shared ArtEffectState. The public entry wraps a private
 * dispatcher that starts the selected group's collectors and, depending on the orientation value,
 * shows a landscape column or a portrait stack, each under its own saveable-state key. The
 * landscape layout picks groups through a segmented selector and shows a slider while the selected
 * item's start is enabled and its end is not. The portrait layout sends expansion clicks through
 * onEffectChanged. Small helpers compute selection flags and localized group titles.
 */
package unnamed

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveableStateHolder
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalResources
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.ralbenex.commont.R
import com.ralbenex.photoeraser.controller.arteffect.ArtEffectState
import com.ralbenex.photoeraser.controller.arteffect.ui.ArtEffectHorizontalSlider
import com.ralbenex.photoeraser.controller.arteffect.ui.ArtEffectContent as ArtEffectPanelContent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Handles a click in the portrait expansion list. A non-null item is selected with defaults, and
 * the scope is passed only when the current group has no selection yet. A null item instead
 * scrolls the group's list back to its current selection, if there is one. In both branches busy
 * is reset to false afterwards.
 */
private fun onEffectChanged(
    state: ArtEffectState,
    scope: CoroutineScope,
    item: CollectionSelectionState?
) {
    state.run {
        val group = selectedGroup
        val selection = group.selectedGroup
        if (item != null) {
            selectWithDefaults(item, coroutineScope = if (selection == null) scope else null)
        } else {
            // With no selection or no selectedIndex nothing is launched, but busy is still cleared
            // below.
            selection?.selectedIndex?.let { start ->
                scope.launch {
                    group.adapterState.animateScrollAndStartItem(start)
                }
            }
        }
        busy = false
    }
}

/**
 * Selecting null with defaults clears the chosen effect; the landscape layout's empty-filter icon
 * calls this.
 */
private fun clearEffect(state: ArtEffectState) {
    state.selectWithDefaults(null)
}

/**
 * True when no effect is selected; this drives the tint of the empty-filter icon.
 */
private fun hasNoEffect(state: ArtEffectState): Boolean {
    return state.selectedItem == null
}

/**
 * True only for a selected item whose start is enabled and whose end is not: start enabled with
 * end disabled gives true, and both enabled gives false. This controls the landscape slider.
 */
private fun isProcessing(state: ArtEffectState): Boolean {
    val item = state.selectedItem
    return item != null && item.isStartEnabled && !item.isEndEnabled
}

@Composable
private fun pagerContent(
    state: ArtEffectState,
    orientation: Int
) {
    val group = state.selectedGroup
    // Keyed on the selected group, so switching groups cancels the previous collectors' coroutine
    // and starts the new group's collectors.
    LaunchedEffect(group) {
        group.launchCollectors()
    }
    val saveableStateHolder = rememberSaveableStateHolder()
    // A value of 1 chooses landscape, and any other value chooses portrait. Each layout has its
    // own key, so saveable state from one tree is kept apart from the other and is restored when
    // that layout returns.
    if (orientation == 1) {
        saveableStateHolder.SaveableStateProvider(
            key = "ArtEffectPagerLandscape",
            content = {
                ArtEffectPagerLandscape(state)
            }
        )
    } else {
        saveableStateHolder.SaveableStateProvider(
            key = "ArtEffectPagerPortrait",
            content = {
                ArtEffectPagerPortrait(state)
            }
        )
    }
}

/**
 * Public entry; the whole pager is composed inside WithNoRippleIndication.
 */
@Composable
fun ArtEffectPager(
    state: ArtEffectState,
    orientation: Int
) {
    WithNoRippleIndication {
        pagerContent(state, orientation)
    }
}

@Composable
private fun ArtEffectPagerLandscape(
    state: ArtEffectState
) {
    // Select the group that contains the current item
    LaunchedEffect(
        key1 = state,
        block = {
            val item = state.selectedItem ?: return@LaunchedEffect
            if (item.isReversed) {
                // Reversed items keep whatever group is currently selected.
                return@LaunchedEffect
            }
            val group = state.effectGroups.find { it.containsEffect(item.collection.packedSize.packed) }
            if (group != null) {
                // The flag is set on the matching group before it becomes the selected group.
                group.isSelecting = true
                state.selectGroup(group)
            }
        }
    )
    val dimens: ArtEffectTokens = state.layoutMetrics
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(color = dimens.panelBackground),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Options are built from effectGroups in the same order, so a clicked index maps straight
        // back to its group. If selectedGroup is not in the list, indexOf yields -1.
        SegmentedSelector(
            modifier = Modifier
                .padding(vertical = 20.dp)
                .fillMaxWidth(0.8f)
                .widthIn(max = 300.dp)
                .height(32.dp),
            options = rememberClassificationNameList(state),
            selectedIndex = state.effectGroups.indexOf(state.selectedGroup),
            onOptionSelected = { index, value ->
                val group = state.effectGroups[index]
                state.selectGroup(group)
            }
        )
        HorizontalDivider(
            color = Color(0x24000000)
        )
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(40.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // derivedStateOf recomposes readers only when the boolean flips, not on every
            // selection change.
            val hasNoEffect = remember {
                derivedStateOf { hasNoEffect(state) }
            }
            val painterResource = painterResource(
                id = R.drawable.ic_filter_empty_black
            )
            val modifier = Modifier
                .padding(horizontal = 10.dp)
                .size(40.dp)
            // clickable comes before padding(10.dp), so the whole 40dp box is tappable while the
            // icon draws in the inner 20dp (40 minus 10 on each side). It is tinted with the
            // accent color only while no effect is selected.
            Image(
                painter = painterResource,
                contentDescription = null,
                modifier = modifier
                    .clickable { clearEffect(state) }
                    .padding(10.dp),
                colorFilter = if (hasNoEffect.value) ColorFilter.tint(
                    color = dimens.accentColor
                ) else null
            )
            VerticalDivider(
                modifier = Modifier.height(24.dp),
                color = Color(0x24000000)
            )
            // weight(1f) gives the group list all the row width left after the icon and divider.
            SelectArtEffectClassificationGroup(
                modifier = Modifier.weight(1f),
                state = state,
                panel = state.selectedGroup
            )
        }
        HorizontalDivider(
            color = Color(0x24000000)
        )
        val isRunning = remember {
            derivedStateOf {
                isProcessing(state)
            }
        }
        // The slider row animates in and out as isProcessing changes.
        AnimatedVisibility(
            visible = isRunning.value,
            content = {
                landscapeAnimatedContent(state, this)
            }
        )
        // weight(1f) lets the content fill the column height left below the selector, dividers and
        // slider.
        ArtEffectContentLandscape(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f),
            state = state
        )
    }
}

@Composable
private fun landscapeAnimatedContent(
    state: ArtEffectState,
    animatedVisibilityScope: AnimatedVisibilityScope
) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Shows the slider for the currently selected item, followed by a divider that closes the
        // row.
        ArtEffectHorizontalSlider(
            state = state,
            item = state.selectedItem
        )
        HorizontalDivider(
            color = Color(0x24000000)
        )
    }
}

@Composable
private fun ArtEffectPagerPortrait(
    state: ArtEffectState
) {
    // Children are stacked in order, so the bottom bar, drawn last, sits over the others at the
    // bottom edge.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .consumeOtherPointers(),
        contentAlignment = Alignment.BottomStart
    ) {
        // Bottom padding of barHeight keeps the panel above the bar.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    bottom = state.layoutMetrics.barHeight
                ),
            contentAlignment = Alignment.TopStart
        ) {
            ArtEffectPanelContent(state)
        }
        // The scope follows this composition and is handed to onEffectChanged for selection and
        // scroll work.
        val scope = rememberCoroutineScope()
        ExpansionContent(
            modifier = Modifier
                .fillMaxSize()
                .padding(
                    bottom = state.layoutMetrics.barHeight
                ),
            state = state,
            onClick = {
                onEffectChanged(state, scope, it)
            }
        )
        ArtEffectBottomBar(
            state = state
        )
    }
}

@Composable
private fun rememberClassificationNameList(state: ArtEffectState): List<String> {
    val resources = LocalResources.current
    // Titles are recomputed only when effectGroups changes, and they keep the same order as the
    // groups.
    return remember(state.effectGroups) {
        state.effectGroups.map { group ->
            resources.getString(group.getTitleResId())
        }
    }
}
