/*
 * Runs the unlock flow and reports its outcome through callback. The callback gets true at once if
 * awaitUnlockDialog succeeds, and false if findContract returns an UnlockRules. Otherwise it gets
 * the result of the discount dialog's awaitResult.
 */
package com.ralbenex.commont.unlock

import androidx.appcompat.app.AppCompatActivity
import unnamed.UnlockRules

suspend fun UnlockHelper.launchUnlockCoroutine(
    activity: AppCompatActivity,
    type: Int,
    from: Int,
    callback: (unlock: Boolean) -> Unit
) {
    val awaitResult = this.awaitUnlockDialog(activity)

    if (awaitResult) {
        return callback(true)
    }

    val oneTerm = this.findContract(type, from)

    if (oneTerm is UnlockRules) {
        return callback(false)
    }

    val dialog = this.createDiscountDialog(activity)

    val result = dialog.awaitResult(type, unlockData, from, this.getUnlockKey(from))

    callback(result)
}
