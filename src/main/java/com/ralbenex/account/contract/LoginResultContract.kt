/*
 * Launches LoginActivity through an activity-result contract and takes its Boolean result from the
 * current login state. awaitLogin switches to the main dispatcher and returns what UnlockHelper's
 * launchForResult gives back for this contract.
 */
package com.ralbenex.account.contract

import android.content.Context
import android.content.Intent

import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContract

import com.ralbenex.account.activity.LoginActivity
import com.ralbenex.commont.unlock.UnlockHelper

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import unnamed.VipManager

/**
 * 登录结果协约：启动 LoginActivity 并返回是否登录成功。
 */
class LoginResultContract : ActivityResultContract<Unit, Boolean>() {

    override fun createIntent(context: Context, input: Unit): Intent {
        return Intent(context, LoginActivity::class.java)
    }

    override fun parseResult(resultCode: Int, intent: Intent?): Boolean {
        // The result code and Intent are ignored, so a cancelled login still reports true if the
        // user is already logged in.
        return VipManager.getInstance().isLoggedIn()
    }

    companion object {
        /**
         * 启动并等待登录结果。
         */
        suspend fun awaitLogin(activity: ComponentActivity): Boolean {
            // The launch runs on the main dispatcher because Android starts activities from the
            // main thread.
            return withContext(Dispatchers.Main) {
                UnlockHelper.getInstance().launchForResult(activity, Unit, LoginResultContract())
            }
        }
    }
}
