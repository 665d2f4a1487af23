package com.telsatec.aicore.dialog

import android.content.Context
import androidx.compose.runtime.Composable
import com.ralbenex.commont.unlock.dialog.ComposeResultDialog
import unnamed.AppFeatures
import unnamed.ChinaGoTipContent
import unnamed.GoTipContent

/**
 * Asks before an AI task starts; the answer (true to go on) is the dialog's result. Kotlin form of
 * GoTipDialog.java (its compiled Java form, left out).
 */
class GoTipDialog(context: Context) : ComposeResultDialog<Boolean, Boolean>(context) {

    /**
     * Read once per dialog, so a later change to the setting does not switch an already created
     * dialog. The domestic build shows the agree/disagree card.
     */
    val useAltContent: Boolean = AppFeatures.isDomestic()

    init {
        // The dialog cannot be dismissed by back or outside taps; it only closes through the
        // content callbacks, which set a result first.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
    }

    /** [state] picks the first or the second tip; the domestic card has one text only. */
    @Composable
    override fun Content(state: Boolean) {
        // setResult must run before cancel so the result is in place when the dialog closes.
        val onResult: (Boolean) -> Unit = {
            setResult(it)
            cancel()
        }
        if (useAltContent) {
            ChinaGoTipContent(onResult)
        } else {
            GoTipContent(state, onResult)
        }
    }
}
