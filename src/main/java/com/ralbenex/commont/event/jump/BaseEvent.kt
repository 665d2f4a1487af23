/*
 * Event base carrying an integer type code, zero when unset.
 */
package com.ralbenex.commont.event.jump

import com.jeremyliao.liveeventbus.core.LiveEvent

open class BaseEvent(
    var type: Int = NO_ID
) : LiveEvent {
    companion object {
        const val NO_ID = 0
    }
}
