/*
 * Activity result contract that opens the purchase activity configured in unlockConfig, passing
 * the request's getPurchaseTypeAlt() and type as extras.
 */
package com.ralbenex.commont.unlock

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import unnamed.Logger3

class OneTermContract(private val helper: UnlockHelper) : ActivityResultContract<UnlockHelper.OneTermContractRequest, Boolean>() {
    override fun createIntent(context: Context, input: UnlockHelper.OneTermContractRequest): Intent {
        Logger3.ltag("dev", "OppO $input")
        return Intent(context, helper.unlockConfig.getPurchaseActivityClass()).apply {
            putExtra("FROM_UNLOCK", input.getPurchaseTypeAlt())
            putExtra("FROM_UNLOCK_TYPE", input.type)
        }
    }

    /**
     * True only when the code is RESULT_OK and the intent carries result=true. A null intent or a
     * missing extra gives false.
     */
    override fun parseResult(resultCode: Int, intent: Intent?): Boolean {
        if (resultCode != Activity.RESULT_OK) return false
        return intent?.getBooleanExtra("result", false) ?: false
    }
}
