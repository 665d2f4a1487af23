/*
 * Purchase result event whose type holds one of the codes below; purchaseData optionally carries a
 * payload string.
 */
package com.ralbenex.commont.event.jump

class PurchaseEvent(type: Int) : BaseEvent(type) {
    /**
     * Null until assigned after construction.
     */
    var purchaseData: String? = null

    companion object {
        const val PAY_SUCCESS = 1001
        const val ERR_NETWORK = 1002
        const val ERR_WAIT_SELECT = 1003
        const val ERR_CANCEL = 1004
        const val ERR_ERROR_READ_PHONE_STATE = 1005
        const val ERR_OTHER = 1006
        const val ERR_ALREADY = 1007
    }
}
