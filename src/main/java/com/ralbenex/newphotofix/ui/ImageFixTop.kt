/*
 * Draws the image-fix top toolbar and slides it vertically whenever the actions object changes.
 * ImageFixTop builds its item list through rememberTopBarItems, which caches it under
 * topBarItemsKey's bit key and the two icon ids. AdapterTopBar then calls back for each item's
 * icon state, which is read from the holder's flags, and for clicks and presses, which are routed
 * to the actions by icon resource id.
 */
package com.ralbenex.newphotofix.ui

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.statusBars
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.Stable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview

import com.ralbenex.commont.base.windowadapter.rememberAdaptiveUiValuesState
import com.ralbenex.commont.widget.compose.NoIndication
import com.ralbenex.newphotofix.R

import unnamed.AdapterTopBar
import unnamed.ComposableSingletonsImageFixTop
import unnamed.ImageFixActions
import unnamed.PreviewImageActions
import unnamed.ToggleStateHolder
import unnamed.ToolbarItem
import unnamed.UndoController
import unnamed.includeSides

/**
 * Turns off press indication for everything inside, and on every change of actions, including to
 * or from null, slides the new bar down while the old one slides up.
 */
@Composable
fun ImageFixTopPanel(actions: ImageFixActions?) {
    CompositionLocalProvider(LocalIndication provides NoIndication.instance) {
        AnimatedContent(
            targetState = actions,
            modifier = Modifier,
            transitionSpec = {
                slideIntoContainer(
                    towards = AnimatedContentTransitionScope.SlideDirection.Down
                ) togetherWith slideOutOfContainer(
                    towards = AnimatedContentTransitionScope.SlideDirection.Up,
                )
            },
            // The top bar that fits the kind of actions: the history controller's or a function's.
            content = ComposableSingletonsImageFixTop.contentLambda,
        )
    }
}

/**
 * 图片修复顶部工具栏：取消按钮、撤销/重做/重置/帮助/对比工具与提交按钮。
 */
@Composable
fun ImageFixTop(
    modifier: Modifier = Modifier,
    actions: ImageFixActions,
    showReset: Boolean,
    showHelp: Boolean = false,
    compareMode: Boolean = false,
    hideTools: Boolean = false,
    onSubmit: () -> Unit,
    onCancel: () -> Unit,
    submitIcon: Int = com.ralbenex.commont.R.drawable.ic_photo_submit,
    cancelIcon: Int = com.ralbenex.commont.R.drawable.ic_photo_cancel,
) {
    val items = rememberTopBarItems(
        hideTools = hideTools,
        compareMode = compareMode,
        showReset = showReset,
        showHelp = showHelp,
        cancelIcon = cancelIcon,
        submitIcon = submitIcon,
    )
    // Keyed on actions, so a new actions object starts with compare released; iconMode and the
    // disposal check both read it.
    var checked by remember(actions) { mutableStateOf(false) }
    // Runs when actions changes or the bar leaves composition; if compare was still held, the old
    // actions get onExit(false) to pair the onExit(true) sent on press.
    DisposableEffect(actions) {
        onDispose { if (checked) actions.onExit(false) }
    }
    AdapterTopBar(
        modifier = modifier,
        list = items,
        // 0、1、2 三种按钮状态；对比按钮选中时为 2
        iconMode = { item ->
            // A tool's UndoController keeps its history's flags on the tool.
            val holder = (actions as? ToggleStateHolder ?: (actions as? UndoController)?.controller) ?: return@AdapterTopBar 0
            when (item.iconRes) {
                // Each history button gets 0 when its flag is true and 1 otherwise; with no
                // holder, every item gets 0.
                R.drawable.imagefix_undo -> if (holder.isFlagA()) 0 else 1
                R.drawable.imagefix_redo -> if (holder.isFlagB()) 0 else 1
                R.drawable.imagefix_reset -> if (holder.isFlagC()) 0 else 1
                // Flag D false gives 1 whatever the press; flag D true gives 2 while held and 0
                // otherwise, e.g. isFlagD true with checked true gives 2.
                R.drawable.imagefix_compare -> if (!holder.isFlagD()) 1 else if (checked) 2 else 0
                else -> 0
            }
        },
        onClick = { item ->
            when (item.iconRes) {
                // Branches match top to bottom, so a cancel or submit icon that reused a tool id
                // would take that tool's click; compare has no branch and reacts only to presses.
                cancelIcon -> onCancel()
                submitIcon -> onSubmit()
                R.drawable.imagefix_undo -> actions.onPause()
                R.drawable.imagefix_redo -> actions.onStart()
                R.drawable.imagefix_reset -> actions.onFinish(true)
                R.drawable.ic_photo_question_mark -> actions.onDestroyed()
            }
        },
        onPressChanged = { item, isChecked ->
            if (item.iconRes == R.drawable.imagefix_compare) {
                // Stored before notifying, so the next iconMode call already returns 2 for a held
                // compare button.
                checked = isChecked
                actions.onExit(isChecked)
            }
        },
        values = WindowInsets.statusBars.asPaddingValues()
            .includeSides(2),
        orientation = rememberAdaptiveUiValuesState().value,

        )
}

/**
 * 将四个开关打包为一个整数，作为工具栏项的 remember key。
 */
@Stable
fun topBarItemsKey(showReset: Boolean, showHelp: Boolean, compareMode: Boolean, hideTools: Boolean): Int {
    // Each switch owns one bit (reset 1, help 2, compare 4, hideTools 8), so all 16 combinations
    // give distinct keys 0 to 15; reset plus compare gives 1 or 4 = 5.
    var key = if (showReset) 1 else 0
    if (showHelp) key = key or 2
    if (compareMode) key = key or 4
    return if (hideTools) key or 8 else key
}

@Composable
fun rememberTopBarItems(
    showReset: Boolean,
    showHelp: Boolean = false,
    compareMode: Boolean = false,
    hideTools: Boolean = false,
    submitIcon: Int,
    cancelIcon: Int,
) = remember(topBarItemsKey(showReset, showHelp, compareMode, hideTools), submitIcon, cancelIcon) {
    // Cancel always comes first and submit last; hideTools leaves only those two.
    buildList {
        add(ToolbarItem(iconRes = cancelIcon))
        if (!hideTools) {
            if (compareMode) {
                // Compare mode keeps only this button between cancel and submit, so showReset and
                // showHelp change the key but not the list.
                add(ToolbarItem(iconRes = R.drawable.imagefix_compare, disabledAlpha = 0.5f, checkedAlpha = 0.5f))
            } else {
                val tint = Color(0xFF000000)
                val disabled = Color(0xFFBDBDBD)
                add(ToolbarItem(iconRes = R.drawable.imagefix_undo, tintColor = tint, disabledColor = disabled))
                add(ToolbarItem(iconRes = R.drawable.imagefix_redo, tintColor = tint, disabledColor = disabled))
                if (showReset) add(ToolbarItem(iconRes = R.drawable.imagefix_reset, tintColor = tint, disabledColor = disabled))
                if (showHelp) add(ToolbarItem(iconRes = R.drawable.ic_photo_question_mark))
                add(ToolbarItem(iconRes = R.drawable.imagefix_compare, disabledAlpha = 0.5f, checkedAlpha = 0.5f))
            }
        }
        add(ToolbarItem(iconRes = submitIcon))
    }
}

@Preview(showBackground = true, backgroundColor = 0xE0E0E0)
@Composable
fun ImageFixTopPreview() {
    // With showReset true and the other switches at their defaults, this bar holds six items:
    // cancel, undo, redo, reset, compare and submit.
    ImageFixTop(
        actions = PreviewImageActions(),
        showReset = true,
        onSubmit = {},
        onCancel = {},
    )
}
