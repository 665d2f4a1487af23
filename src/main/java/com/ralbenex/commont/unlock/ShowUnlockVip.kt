/*
 * Shows UnlockVipFragmentDialog and returns its Boolean result, or false if that result fails.
 * UnlockSource is passed by ordinal, so reordering its constants changes the value sent.
 */
package com.ralbenex.commont.unlock

import androidx.appcompat.app.AppCompatActivity
import com.ralbenex.commont.unlock.dialog.ComposeResultDialog
import com.ralbenex.commont.unlockVip.UnlockVipFragmentDialog
import unnamed.UnlockSource

suspend fun showUnlockVip(activity: AppCompatActivity, from: UnlockSource): Boolean {
    val unlockVipFragmentDialog: ComposeResultDialog<Boolean, Int> = UnlockVipFragmentDialog(activity)
    return unlockVipFragmentDialog.showForResult(from.ordinal).getOrDefault(false)
}
