/*
 * Builds an AiImageFetcher for each Coil request keyed by GenerateParams and hands it shared
 * dependencies: an API service, an OkHttp client, an OssUploader and an ML Kit face detector. Each
 * dependency is passed as an unevaluated Lazy that the factory owns, so every fetcher from this
 * factory shares one instance, created the first time any fetcher reads it. The uploader needs a
 * Context, so its Lazy is made during the first create call, from that request's context, and then
 * cached.
 */
package unnamed

import okhttp3.OkHttpClient
import coil3.request.Options
import coil3.fetch.Fetcher
import coil3.ImageLoader
import android.content.Context
import com.ralbenex.commont.jni.JniUtils
import com.google.mlkit.vision.face.FaceDetection
import com.google.mlkit.vision.face.FaceDetector
import com.google.mlkit.vision.face.FaceDetectorOptions

class AiProcessorFactory : Fetcher.Factory<GenerateParams> {
  private val apiServiceLazy = lazy { createApiService() }
  private val networkLazy = lazy { createNetwork() }
  private var aiClientLazy: Lazy<OssUploader>? = null

  private val faceDetectorLazy = lazy { createFaceDetector() }

  override fun create(
    params: GenerateParams,
    options: Options,
    imageLoader: ImageLoader,
  ): Fetcher {
    return AiImageFetcher(
      params = params,
      queryProvider = options,
      componentRegistry = imageLoader,
      imageRepository = networkLazy,
      apiService = apiServiceLazy,
      ossUploader = options.context.getAiClientLazy(),

      faceDetector = faceDetectorLazy,
    )
  }

  private fun Context.getAiClientLazy(): Lazy<OssUploader> {
    // Reuses the cached Lazy when one exists; otherwise it wraps this Context in a new Lazy and
    // stores it, so later requests keep using the first request's context.
    return aiClientLazy ?: lazy { createAiClient(this) }.also { aiClientLazy = it }
  }

  companion object {
    private fun createApiService(): AiApi {
      return AiApi.create(
        RetrofitFactory::createRetrofit,
        1,
      )
    }

    private fun createNetwork(): OkHttpClient {
      return RetrofitFactory.newClientBuilder("ai_okhttp").build()
    }

    private fun createAiClient(context: Context): OssUploader {
      // The `!!` calls throw if the JNI key or the application context is null. The timestamp
      // string is taken once, when the Lazy is first evaluated.
      return OssUploader(
        JniUtils.getAccKey()!!,
        context.applicationContext!!,
        AppFeatures.isDomestic(),
        "AiHair",
        System.currentTimeMillis().toString(),
        "sd",
        if (AppFeatures.isDomestic()) "bigger-ai" else "bigger-ai-en",
        RetrofitFactory::getRetrofit,
      )
    }

    private fun createFaceDetector(): FaceDetector {
      // Uses accurate mode and all landmarks, and skips classification.
      val options = FaceDetectorOptions.Builder()
        .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_ACCURATE)
        .setLandmarkMode(FaceDetectorOptions.LANDMARK_MODE_ALL)
        .setClassificationMode(FaceDetectorOptions.CLASSIFICATION_MODE_NONE)
        .build()
      return FaceDetection.getClient(options)
    }
  }
}
