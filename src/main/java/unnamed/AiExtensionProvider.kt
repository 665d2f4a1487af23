/*
 * Supplies Coil fetchers for AspectRatio data, each bound to the current owner object. create
 * passes the ratio's packed Long to createSession. createSession hands the fetcher three Lazy
 * holders: an OkHttpClient, an AiApi and an OssUploader. None of them is built here; each is built
 * at most once per provider, when its value is first read.
 */
package unnamed

import coil3.ImageLoader
import coil3.fetch.Fetcher
import coil3.request.Options
import okhttp3.OkHttpClient
import android.content.Context
import com.ralbenex.commont.jni.JniUtils
import java.util.Objects

class AiExtensionProvider(var owner: Any?) : Fetcher.Factory<AspectRatio> {

    private val aiRetrofit: Lazy<AiApi> = lazy { createAiRetrofit() }
    private val aiService: Lazy<OkHttpClient> = lazy { createAiService() }
    /**
     * Stays null until the first session. It is then created with that first call's context, and
     * every later session reuses it, even when its Options carry a different context.
     */
    private var aiConfig: Lazy<OssUploader>? = null

    override fun create(
        data: AspectRatio,
        options: Options,
        imageLoader: ImageLoader
    ): Fetcher? {
        // Only the ratio's packed Long reaches the session.
        return createSession(data.packed, options, imageLoader)
    }

    /** Points later sessions at a new source bitmap. */
    fun setBitmap(bitmap: Any?) {
        owner = bitmap
    }

    fun createSession(
        data: Long,
        options: Options,
        loader: ImageLoader
    ): Fetcher? {
        // With no owner, returning null declines the request rather than building a fetcher.
        owner ?: return null
        return AiImageFetcher2(
            owner!!,
            data,
            options,
            loader,
            aiService,
            aiRetrofit,
            getOrCreateAiConfig(options.context)
        )
    }

    private fun getOrCreateAiConfig(context: Context): Lazy<OssUploader> =
        aiConfig ?: lazy { createAiConfig(context) }.also { aiConfig = it }

    private companion object {
        private fun createAiService(): OkHttpClient =
            RetrofitFactory.newClientBuilder("ai_okhttp").build()

        private fun createAiRetrofit(): AiApi =
            AiApi.create(RetrofitFactory::createRetrofit, 0)

        /**
         * Throws NullPointerException if the JNI access key is null. The cached region flag picks
         * between the two sample-ai names. The timestamp string records when this lazy is first
         * read, not when the provider was made.
         */
        private fun createAiConfig(context: Context): OssUploader {
            return OssUploader(
                Objects.requireNonNull(JniUtils.getAccKey()),
                Objects.requireNonNull(context.applicationContext),
                AppFeatures.isChineseCached(),
                "AiExtension",
                System.currentTimeMillis().toString(),
                "sd",
                if (AppFeatures.isChineseCached()) "sample-ai" else "sample-ai-en",
                RetrofitFactory::getRetrofit,
            )
        }
    }
}
