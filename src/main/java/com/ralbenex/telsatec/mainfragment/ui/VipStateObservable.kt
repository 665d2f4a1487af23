package com.ralbenex.telsatec.mainfragment.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

/**
 * Compose 侧的观察入口：订阅 [addListener]，在 Composable 卸载或 key 变化时取消订阅。
 *
 * 使用方式：
 *
 * ```kotlin
 * @Composable
 * fun VipBadge(navObj: VipStateObservable, modifier: Modifier = Modifier) {
 *     val vip by subscribeVipState(navObj)
 *     if (vip) Text("VIP") else Text("FREE")
 * }
 * ```
 */
@Composable
fun subscribeVipState(navObj: VipStateObservable): State<Boolean> {
    // 初始化为对象当前状态
    val state = remember(navObj) { mutableStateOf(navObj.vip) }
    // Keyed like remember, so a new navObj unsubscribes the old one and starts from its own isVip.
    DisposableEffect(navObj) {
        // Kept in a val so removeListener receives the same instance that was added.
        val listener: (Boolean) -> Unit = { vip -> state.value = vip }
        navObj.addListener(listener)
        onDispose { navObj.removeListener(listener) }
    }
    return state
}
