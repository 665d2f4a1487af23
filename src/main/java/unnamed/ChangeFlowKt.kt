/*
 * Turns repeated controller.awaitCurve() results, fetched on the main dispatcher, into a flow that
 * keeps only the newest unread curve and skips consecutive equal ones.
 */
package unnamed

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flowOn

fun collectChanges(controller: ToneCurveController3): Flow<ToneCurveItem?> = channelFlow {
    while (true) {
        send(controller.awaitCurve())
    }
}.flowOn(Dispatchers.Main).conflate().distinctUntilChanged()
