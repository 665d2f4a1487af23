/*
 * Simulates loading a result: after one second, it sets the item's fully-selected flag at random.
 */
package com.ralbenex.photoeraser.controller.deleteobject.ui

import kotlinx.coroutines.delay
import kotlin.random.Random
import unnamed.AiEffectController
import unnamed.BadgeItem

suspend fun randomDelayedUpdate(item: BadgeItem) {
    // 模拟异步加载，例如 1 秒后返回结果
    delay(1000)
    val newState = Random.nextBoolean() // 随机 true/false
    item.setFullySelected(newState)
    // Only an item left unselected that is also an AiEffectController has its hint flag cleared.
    if (!item.isFullySelected() && item is AiEffectController) {
        item.isHintShown = false
    }
}
