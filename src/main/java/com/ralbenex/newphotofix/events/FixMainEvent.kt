/*
 * Event that carries one of three action codes: cancel, confirm or image crop.
 */
package com.ralbenex.newphotofix.events

import com.ralbenex.commont.event.jump.BaseEvent

class FixMainEvent(code: Int) : BaseEvent(code) {

    companion object {

        const val CANCEL: Int = 2028
        const val CONFIRM: Int = 2027
        const val IMAGE_CROP: Int = 2030

    }
}
