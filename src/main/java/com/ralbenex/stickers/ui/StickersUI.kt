/*
 * Builds the sticker panel: one StickersState is remembered per composition, tied to the
 * StickerEditor inside a DisposableEffect, and drives ExpandStickersUI. Both click handlers refuse
 * work once the editor holds 50 stickers and call onAddLimit instead; otherwise they launch a load
 * on the composition's coroutine scope. Each load gets a suspend callback that collapses the panel
 * when it runs.
 */
package com.ralbenex.stickers.ui

import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import com.ralbenex.database.bean.StickersBean
import com.ralbenex.stickers.StickerEditor
import com.ralbenex.stickers.state.StickersState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import unnamed.ExpandStickersUI
import unnamed.StickerPagingCache

/**
 * 贴纸面板入口。
 */
@Composable
fun StickersUI(
    modifier: Modifier = Modifier,
    editor: StickerEditor,
    onGetImage: ((Uri?) -> Unit) -> Unit,
    onAddLimit: () -> Unit,
    pagingCache: StickerPagingCache? = null,
    barLeftVisible: Int = -1,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val density = LocalDensity.current
    // remember has no keys, so later changes to pagingCache, context or density do not rebuild the
    // state.
    val state = remember {
        StickersState(
            appContext = context,
            density = density,
            scope = scope,
            remoteSource = pagingCache,
        )
    }

    // Keyed on state and editor: a new editor first disposes the old binding, which resets the old
    // editor's predicate, then binds the new one.
    DisposableEffect(state, editor) {
        registerTouchIntercept(state, editor, this)
    }

    ExpandStickersUI(
        modifier = modifier,
        scope = state,
        isIme = barLeftVisible,
        onDeleteClick = {
            handleAddClick(editor, onAddLimit, onGetImage, scope, state)
        },
        onItemClick = { bean -> onBeanChanged(editor, onAddLimit, state, scope, bean) },
    )
}

fun handleAddClick(
    editor: StickerEditor,
    onAddLimit: () -> Unit,
    onGetImage: ((Uri?) -> Unit) -> Unit,
    scope: CoroutineScope,
    state: StickersState,
) {
    // The limit is inclusive: 49 stickers still opens the picker, 50 calls onAddLimit.
    if (editor.stickerCount >= 50) {
        onAddLimit()
        return
    }
    onGetImage { uri -> onUriPicked(scope, editor, state, uri) }
}

/**
 * 列表项点击处理。
 *
 *  - 达到上限：触发上限回调；
 *  - 否则加载贴纸，加载期间缓存状态发生变化时把贴纸写回状态。
 */
fun onBeanChanged(
    editor: StickerEditor,
    onAddLimit: () -> Unit,
    state: StickersState,
    scope: CoroutineScope,
    bean: StickersBean,
) {
    if (editor.stickerCount >= 50) {
        onAddLimit()
        return
    }
    // The cache state is captured before loading so the callback can tell whether the load changed
    // it, for example 0 before and 1 after.
    val expectedState = bean.cacheState.value.toInt()
    // The flag is true only when the state is on page 0.
    val isOpcity = state.pageIndex == 0
    scope.launch {
        editor.loadStickerImage(bean, suspend{
            if (expectedState != bean.cacheState.value.toInt()) {
                state.applyStickerChange(bean, isOpcity)
            }
            state.collapseSuspend()
        })
    }
}

/**
 * 把 [StickersState] 与 [StickerEditor] 绑定。
 *
 * 解绑时把触摸拦截判定回退为固定 false。
 */
fun registerTouchIntercept(
    state: StickersState,
    editor: StickerEditor,
    scope: DisposableEffectScope,
): DisposableEffectResult {
    state.bindStickerEditor(editor)
    // The editor's canAdd check now delegates to this state's collapseIfScrolling until the effect
    // is disposed.
    editor.setCanAdd(state::collapseIfScrolling)
    return object : DisposableEffectResult {
        override fun dispose() {
            editor.setCanAdd { false }
        }
    }
}

fun onUriPicked(
    scope: CoroutineScope,
    editor: StickerEditor,
    state: StickersState,
    uri: Uri?,
) {
    // A null uri returns without launching a load, so the panel stays as it is.
    if (uri == null) return
    scope.launch {
        editor.loadUriImage(uri, suspend{
            state.collapseSuspend()
        })
    }
}

fun randomColor(alpha:Int=255):Color{
    // Each channel is drawn independently from 0 to 255 inclusive; the default alpha 255 gives an
    // opaque color.
    return Color(channelRange.random(), channelRange.random(), channelRange.random(),alpha)
}

val channelRange = 0..255
