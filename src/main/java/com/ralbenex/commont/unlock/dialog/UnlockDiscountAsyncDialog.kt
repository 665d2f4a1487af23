package com.ralbenex.commont.unlock.dialog

import androidx.appcompat.app.AppCompatActivity
import com.ralbenex.commont.unlock.UnlockHelper
import com.ralbenex.commont.unlock.data.UnlockData
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref

/**
 * The discount dialog as one suspending call: [awaitResult] shows it for a locked type and, once
 * it closes, answers whether the type is unlocked then.
 */
class UnlockDiscountAsyncDialog(activity: AppCompatActivity) : UnlockDiscountDialog(activity) {

    /** Builds the dialog's views, so [bindData] can fill them before it shows. */
    fun initDialog() {
        giveUp = false
        create()
    }

    /**
     * Binds [unlockType]'s uses in [data], the offer [index] with its text [startMessage] and, with
     * [showReword], the invite and restore offers.
     */
    fun bindData(unlockType: Int, data: UnlockData, index: Int, startMessage: String, showReword: Boolean) {
        againShowPrepare(unlockType, data, index, startMessage.ifEmpty { null }, showReword)
    }

    /**
     * Shows the dialog for [type] and waits until it closes: true when [type] is unlocked then
     * (by VIP or a use granted meanwhile).
     */
    suspend fun awaitResult(
        type: Int, data: UnlockData, index: Int, startMessage: String, showReword: Boolean = false
    ): Boolean = suspendCancellableCoroutine { cont ->
        setOnDismissListener {
            if (cont.isActive) cont.resume(!UnlockHelper.getInstance().isTypeLocked(type))
        }
        cont.invokeOnCancellation { dismiss() }
        DiscountShowCoroutine(Ref.ObjectRef<UnlockDiscountAsyncDialog>().also { it.element = this },
            type, data, index, startMessage, showReword).run()
    }

    /** Closing the dialog without an unlock gives the discount up. */
    override fun cancelDialog() {
        giveUp = true
        super.cancelDialog()
    }

    override fun closeDialog() {
        giveUp = true
        super.closeDialog()
    }

    companion object {
        private var giveUp = false

        /** Whether the user closed the last discount dialog without taking an offer. */
        @JvmStatic
        fun isGiveUp(): Boolean = giveUp
    }
}
