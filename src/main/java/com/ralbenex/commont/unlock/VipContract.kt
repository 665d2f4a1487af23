/*
 * Activity result contract that opens the VIP activity from unlockConfig with FROM_UNLOCK=true.
 * Its Boolean ignores the result code and intent and comes from unlockConfig.isVip() when the
 * activity returns.
 */
package com.ralbenex.commont.unlock

import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract

class VipContract(private val helper: UnlockHelper) : ActivityResultContract<Unit, Boolean>() {
    override fun createIntent(context: Context, input: Unit): Intent {
        return Intent(context, helper.unlockConfig.getVipActivityClass()).apply {
            putExtra("FROM_UNLOCK", true)
        }
    }

    override fun parseResult(resultCode: Int, intent: Intent?): Boolean {
        return helper.unlockConfig.isVip()
    }
}
