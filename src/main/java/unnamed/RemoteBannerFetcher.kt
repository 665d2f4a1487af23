package unnamed

import com.ralbenex.commont.remoteBanner.RemoteBannerGroupBean
import kotlin.coroutines.cancellation.CancellationException

/**
 * Any non-Chinese locale is sent as "en". Failures other than cancellation come back as
 * Result.failure instead of being thrown.
 */
suspend fun fetchBannerGroup(api: RemoteBannerApi): Result<RemoteBannerGroupBean> {
    val lang = if (AppFeatures.isChineseCached()) "zh" else "en"
    val channel = if (AppFeatures.isGoogleCached()) "google" else "360"
    return runCatching {
        api.requestRemoteBannerGroupAsync("telsatec", "android", lang, channel).await()
    }.onFailure { if (it is CancellationException) throw it }
}
