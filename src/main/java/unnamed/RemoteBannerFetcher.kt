package unnamed

import com.ralbenex.commont.remoteBanner.RemoteBannerGroupBean

/**
 * Any non-Chinese locale is sent as "en". Failures come back as Result.failure instead of being
 * thrown.
 */
suspend fun fetchBannerGroup(api: RemoteBannerApi): Result<RemoteBannerGroupBean> {
    val lang = if (AppFeatures.isChineseCached()) "zh" else "en"
    val channel = if (AppFeatures.isGoogleCached()) "google" else "360"
    return runCatching {
        api.requestRemoteBannerGroupAsync("telsatec", "android", lang, channel).await()
    }
}
