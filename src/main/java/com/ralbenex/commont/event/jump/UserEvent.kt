/*
 * User account event with a type code and optional uuid strings, empty by default.
 */
package com.ralbenex.commont.event.jump

class UserEvent(type: Int, val uuid: String = "", val uuids: Set<String> = emptySet()) :
    BaseEvent(type) {

    companion object {
        /**
         * These values overlap PurchaseEvent's codes, so check the event class too.
         */
        const val LOGIN_SUCCESS = 1001

        @Deprecated("")
        const val LOGIN_AWS_SUCCESS = 1002

        @Deprecated("")
        const val LOGIN_AWS_ERROR = 1003
        const val LOGIN_ERROR = 1004
        const val SING_OUT = 1005
        const val LOGOUT = 1006
    }
}
