/*
 * Snapshots the layout scope's current constraints as a RawConstraintSet. It either seeds both
 * stored sets with that snapshot or sends it on through the channel.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.ralbenex.bodybeautify.controller.hairstyle

import androidx.compose.runtime.MutableState
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.RawConstraintSet

import kotlinx.coroutines.channels.Channel

internal class ConstraintSetSendAction(
    private val layoutScope: ConstraintLayoutScope,
    private val firstSetState: MutableState<RawConstraintSet?>,
    private val secondSetState: MutableState<RawConstraintSet?>,
    private val setChannel: Channel<RawConstraintSet>,
) : () -> Unit {
    override fun invoke() {
        val hold = RawConstraintSet(layoutScope.containerObject.clone())
        // While either slot is empty, for example on the first call, both slots get the same
        // snapshot. After that, each snapshot goes to the channel through trySend, which does not
        // suspend.
        if (firstSetState.value == null || secondSetState.value == null) {
            firstSetState.value = hold
            secondSetState.value = firstSetState.value
        } else {
            setChannel.trySend(hold)
        }
    }
}
