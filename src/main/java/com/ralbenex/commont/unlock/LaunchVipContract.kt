package com.ralbenex.commont.unlock

import androidx.activity.ComponentActivity
import unnamed.EventLogger

/**
 * 启动VIP页面
 *
 * @param activity ComponentActivity
 * @return 页面返回的结果，activity 已销毁时为 false
 */
suspend fun UnlockHelper.launchVipContract(activity: ComponentActivity): Boolean {
    // A destroyed activity cannot launch a page, so this reports false without starting it.
    if (activity.isDestroyed) return false
    EventLogger.setMode(-1)
    return this.launchForResult(activity, Unit, this.vipContract)
}
