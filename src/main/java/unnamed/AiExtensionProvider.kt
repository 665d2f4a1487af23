package unnamed

import coil3.ImageLoader
import okhttp3.OkHttpClient
import android.content.Context
import com.ralbenex.commont.jni.JniUtils
import java.util.Objects

class AiExtensionProvider(var owner: Any?) : ResultProvider.Factory {

    /**
     * Both clients are built on first use and shared by every session this factory creates.
     */
    private val aiRetrofit: Lazy<AiApi> = lazy { createAiRetrofit() }
    private val aiService: Lazy<OkHttpClient> = lazy { createAiService() }
    private var aiConfig: Lazy<OssUploader>? = null

    override fun create4(
        data: Any,
        options: Options,
        loader: ImageLoader
    ): ResultProvider? {
        // Throws ClassCastException when data is not an AspectRatio; only its packed Long reaches
        // the session.
        return createSession((data as AspectRatio).packed, options, loader)
    }

    fun createSession(
        data: Long,
        options: Options,
        loader: ImageLoader
    ): ResultProvider? {
        // With no owner no fetcher is built and null is returned.
        owner ?: return null
        return AiImageFetcher2(
            owner!!,
            data,
            options,
            imageLoader = loader,
            aiService,
            aiRetrofit,
            getOrCreateAiConfig(options.context)
        )
    }

    /**
     * Built once per provider from the first context given; later contexts are ignored, though
     * only applicationContext is kept.
     */
    private fun getOrCreateAiConfig(context: Context): Lazy<OssUploader> =
        aiConfig ?: lazy { createAiConfig(context) }.also { aiConfig = it }

    private companion object {
        private fun createAiService(): OkHttpClient =
            RetrofitFactory.createService().getAiServiceApi()

        private fun createAiRetrofit(): AiApi =
            AiApi.create(RetrofitFactory::createRetrofit, 0)

        private fun createAiConfig(context: Context): OssUploader {
            return OssUploader(
                accKey = Objects.requireNonNull(JniUtils.getAccKey()),
                context = Objects.requireNonNull(context.applicationContext),
                isChinese = AppFeatures.isChineseCached(),
                productId = "AiExtension",
                deviceId = System.currentTimeMillis().toString(),
                channel = "sd",
                bucket = if (AppFeatures.isChineseCached()) "sample-ai" else "sample-ai-en",
                getOssApiRetrofit = RetrofitFactory::getRetrofit,
            )
        }
    }
}
