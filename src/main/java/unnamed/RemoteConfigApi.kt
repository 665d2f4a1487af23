package unnamed

import com.ralbenex.network.BLNetwork
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Request

/** The ads vendor's channel-config endpoint that com.belroro.ads.RemoteConfigPuller asks. */
object RemoteConfigApi {

    /**
     * Blocking GET of [url] for the config of [privacyName] on [channel] at app [version], through
     * BLNetwork's client. Returns the body, or null when the server does not answer with success.
     */
    fun fetch(url: String, privacyName: String, channel: String, version: String): String? {
        val httpUrl = url.toHttpUrl().newBuilder()
            .addQueryParameter("privacyName", privacyName)
            .addQueryParameter("channel", channel)
            .addQueryParameter("version", version)
            .build()
        val request = Request.Builder().url(httpUrl).get().build()
        BLNetwork.getInstance().client.newCall(request).execute().use { response ->
            return if (response.isSuccessful) response.body?.string() else null
        }
    }
}
