package com.ralbenex.account.xiaomi

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract

/**
 * Starts the Xiaomi login straight away (no prepare request, so no agreement screen of its own);
 * the result is true only when [XiaoMiLoginActivity] finished with RESULT_OK.
 */
class XiaoMiLoginContracts : ActivityResultContract<Unit, Boolean>() {
    override fun createIntent(context: Context, input: Unit): Intent {
        return Intent(context, XiaoMiLoginActivity::class.java)
    }

    override fun parseResult(resultCode: Int, intent: Intent?): Boolean {
        return resultCode == Activity.RESULT_OK
    }
}
