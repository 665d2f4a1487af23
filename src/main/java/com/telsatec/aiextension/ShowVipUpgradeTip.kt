/*
 * Shows the go-tip dialog, passing whether the user lacks VIP, and returns the user's choice, or
 * false when there is none.
 */
package com.telsatec.aiextension

import android.content.Context
import com.ralbenex.commont.unlock.dialog.ComposeResultDialog
import com.telsatec.aicore.dialog.GoTipDialog
import unnamed.VipManager

suspend inline fun showVipUpgradeTip(context: Context): Boolean {
    return try {
        val tip: ComposeResultDialog<Boolean, Boolean> = GoTipDialog(context)
        tip.showForResult(!VipManager.getInstance().isVip()).getOrDefault(false)
    } catch (e: Exception) {
        true
    }
}
