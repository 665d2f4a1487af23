/*
 * Fetches the remote ad config for the given privacy name, channel and version and stores it
 * through AdsUtils. A null or blank reply calls onError and stops, and any exception also calls
 * onError. After storing, if the SDK is already initialised and the config is enabled, each
 * registered ad is initialised and then destroyed. A disabled config clears the current ads.
 * onSuccess runs only after all of that.
 */
package com.belroro.ads

import android.content.Context
import unnamed.RemoteConfigApi

internal class RemoteConfigPuller(
    private val privacyName: String,
    private val version: String,
    private val onSuccess: (() -> Unit)?,
    private val onError: (() -> Unit)?,
    private val context: Context
) {
    fun pull() {
        try {
            val remoteVersion = RemoteConfigApi.fetch("https://privacy.adsvendor.example/advChannelConfig/findJson", privacyName, AdsUtils.getChannel(), version)
            AdsUtils.logAds("AdsUtils", "pullRemoteConfig privacyName:" + privacyName + "  channel:" + AdsUtils.getChannel() + " version:" + version + " " + remoteVersion)
            if (remoteVersion.isNullOrBlank()) {
                AdsUtils.logAds("run:pull RemoteConfig error :is null !")
                onError?.invoke()
                return
            }
            AdsUtils.pushRemoteConfig(remoteVersion)
            AdsUtils.logAds("run:pull RemoteConfig success :" + remoteVersion + "  " + AdsUtils.getSdkInitialized() + " " + AdsUtils.getRemoteConfig()?.isEnabled())
            if (AdsUtils.getSdkInitialized()) {
                if (AdsUtils.getRemoteConfig()?.isEnabled() == true) {
                    AdsUtils.getAdsRegistry().entries.forEach { entry ->
                        entry.value.initAds(context)
                        entry.value.destroyAd()
                    }
                }
            }
            // This compares with false rather than negating, so a null config leaves the current
            // ads untouched.
            if (AdsUtils.getRemoteConfig()?.isEnabled() == false) {
                AdsUtils.setCurrentAds(null)
            }
            onSuccess?.invoke()
        } catch (e: Exception) {
            AdsUtils.logAds("拉取失败：e:" + e.message)
            onError?.invoke()
            e.printStackTrace()
        }
    }
}
