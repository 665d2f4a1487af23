/*
 * Shows an interstitial through the provider: a null scene uses the default instance, and any
 * other scene is passed as the key, with the listener and extra arguments forwarded unchanged.
 */
package com.belroro.ads

import androidx.activity.ComponentActivity

open class AdsShowTaskImpl(
    private val adsManager: AdsUtils.AdProvider,
    private val scene: String?  // null 表示使用默认实例
) : AdsShowTask {

    /**
     * Starts at -1 and is never reassigned in this class, so both status getters report -1.
     */
    private var status: Int = -1

    override suspend fun awaitLoadState(): Int {
        return status
    }

    override fun getStatus(): Int = status

    override fun show(activity: ComponentActivity, params: AdsShowTask.ShowParams): Boolean {

        // ----- 真正执行展示 -----
        val success = if (scene == null) {
            // 未指定场景 → 使用默认广告
            adsManager.showInterstitial(activity, params.adType, *params.params)
        } else {
            // 指定场景 key
            adsManager.showInterstitialByKey(activity, scene, params.adType, *params.params)
        }

        if (!success) {
            return false
        }

        return true
    }
}
