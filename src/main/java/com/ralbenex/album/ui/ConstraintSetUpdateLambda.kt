/*
 * After each composition, this snapshots the layout scope's container object into a
 * RawConstraintSet. Until both the cached and pending states hold a set, the snapshot is stored in
 * them directly; after that it goes to the channel.
 */
package com.ralbenex.album.ui

import androidx.compose.runtime.MutableState
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.RawConstraintSet
import kotlinx.coroutines.channels.Channel

class ConstraintSetUpdateLambda(
    private val scope: ConstraintLayoutScope,
    private val cachedSet: MutableState<RawConstraintSet?>,
    private val pendingSet: MutableState<RawConstraintSet?>,
    private val channel: Channel<RawConstraintSet>
) : Function0<Unit> {

    override fun invoke() {
        val rawSet = RawConstraintSet(scope.containerObject.clone())
        // The first set fills both states; later sets are handed to the channel
        if (cachedSet.value == null || pendingSet.value == null) {
            cachedSet.value = rawSet
            pendingSet.value = cachedSet.value
            return
        }

        // trySend does not suspend, so it can be called from this non-suspending SideEffect
        // callback.
        channel.trySend(rawSet)
    }
}
