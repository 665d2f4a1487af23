/*
 * Snapshots the constraints held in a ConstraintLayoutScope as a RawConstraintSet. The first
 * snapshot seeds both the initial and latest states, and each later snapshot is offered to the
 * channel.
 */
package com.ralbenex.beautycamera.ui

import androidx.compose.runtime.MutableState
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.RawConstraintSet
import kotlinx.coroutines.channels.Channel

/**
 * 约束集合捕获处理器
 *
 * @param scope 约束布局作用域
 * @param initialSet 初始约束集合状态
 * @param latestSet 最新约束集合状态
 * @param channel 约束集合通道
 */
class ConstraintSetCapture(
    private val scope: ConstraintLayoutScope,
    private val initialSet: MutableState<RawConstraintSet?>,
    private val latestSet: MutableState<RawConstraintSet?>,
    private val channel: Channel<RawConstraintSet>
) : () -> Unit {
    override fun invoke() {
        // 捕获约束集合
        val newSet = RawConstraintSet(scope.containerObject.clone())
        
        // 更新约束集合状态
        if (initialSet.value == null || latestSet.value == null) {
            // If either state is null, both are set to this same snapshot, so a half-seeded pair
            // is seeded again.
            initialSet.value = newSet
            latestSet.value = initialSet.value
        } else {
            // trySend never suspends, and its result is ignored, so a snapshot the channel cannot
            // accept is lost.
            channel.trySend(newSet)
        }
    }
}
