/*
 * Holds the arguments for one discount dialog display and, when run, initializes the referenced
 * dialog, binds those arguments to it and then shows it, in that order.
 */
package com.ralbenex.commont.unlock.dialog

import com.ralbenex.commont.unlock.data.UnlockData
import kotlin.jvm.internal.Ref

class DiscountShowCoroutine(
    val dialogRef: Ref.ObjectRef<UnlockDiscountAsyncDialog>,
    private val unlockType: Int,
    private val data: UnlockData,
    private val index: Int,
    private val startMessage: String,
    private val showReword: Boolean
) {

    fun run(){
        dialogRef.element.initDialog()
        dialogRef.element.bindData(unlockType, data, index, startMessage, showReword)
        dialogRef.element.show()
    }
}
