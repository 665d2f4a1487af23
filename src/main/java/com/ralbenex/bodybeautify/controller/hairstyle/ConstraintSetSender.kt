/*
 * Snapshots the scope's constraints into a RawConstraintSet. While either state is null the set is
 * stored directly; after that, new sets are queued on the channel.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.ralbenex.bodybeautify.controller.hairstyle

import androidx.compose.runtime.MutableState
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.RawConstraintSet

import kotlinx.coroutines.channels.Channel

internal class ConstraintSetSender(
    private val constraintScope: ConstraintLayoutScope,
    private val latestSet: MutableState<RawConstraintSet?>,
    private val sentSet: MutableState<RawConstraintSet?>,
    private val channel: Channel<RawConstraintSet>,
) : () -> Unit {
    override fun invoke() {
        val set =
            RawConstraintSet(constraintScope.containerObject.clone())
        if (latestSet.value != null && sentSet.value != null) {
            // trySend never suspends, so invoke can run outside a coroutine.
            channel.trySend(set)
        } else {
            latestSet.value = set
            // Both states now hold the same set, so the next call takes the channel path.
            sentSet.value = latestSet.value
        }
    }
}
