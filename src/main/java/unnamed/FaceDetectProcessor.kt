/*
 * Supplies Coil with ImageRepairPipeline fetchers for HairResult data, one new pipeline per
 * request. The pipelines share services that each processor instance builds lazily: an AiApi, an
 * OkHttpClient, a SplitApi and an ML Kit face detector. An OssUploader is built on the first
 * create call and then cached in a field. Nothing is built until a request actually needs it.
 */
package unnamed

import okhttp3.OkHttpClient
import coil3.ImageLoader
import coil3.fetch.Fetcher
import coil3.request.Options
import android.content.Context
import com.ralbenex.commont.jni.JniUtils
import com.google.mlkit.vision.face.FaceDetection
import com.google.mlkit.vision.face.FaceDetector
import com.google.mlkit.vision.face.FaceDetectorOptions
import java.util.Objects

class FaceDetectProcessor(
    var source: Any?,
):Fetcher.Factory<HairResult>{

    /**
     * Each lazy delegate runs its companion factory at most once per processor instance.
     */
    private val settings= lazy { createSettings() }

    private val repository= lazy{ createRepository() }

    private val options=lazy{ createOptions() }

    private val faceDetector=lazy{ createFaceDetector() }

    private var aiClient:OssUploader?=null

    /**
     * A null source makes this return null, which tells Coil this factory does not handle the
     * request.
     */
    override fun create(result: HairResult, request: Options, callback: ImageLoader): ImageRepairPipeline?{
            val source=source?: return null
            // The face detector is passed as the Lazy wrapper, not its value, so the ML Kit client
            // is only built if the pipeline reads it.
            return  ImageRepairPipeline(
                source,
                result,
                request,
                callback,
                repository.value,
                settings.value,
                options.value,
                faceDetector,
                createAiClient(request.context)
            )
        }


        fun createAiClient(context: Context):OssUploader{
            // Only the first call builds the uploader. Later calls return the cached one and
            // ignore the context they are given.
            aiClient?.also {
                return it
            }
        // The application context is taken instead of the request's context. The timestamp string
        // is fixed at first creation because the client is cached. The cached Chinese flag both
        // goes in as an argument and chooses between the two literal names.
        val client= OssUploader(
            Objects.requireNonNull(JniUtils.getAccKey()),
            Objects.requireNonNull(context.applicationContext),
            AppFeatures.isChineseCached(),
           "AiHair", System.currentTimeMillis().toString(),"sd",if(AppFeatures.isChineseCached()) "sample-ai" else "sample-ai-en",
            GetRetrofitRef(RetrofitFactory.instance)
            )
            aiClient=client
            return client
        }

        companion object{

        private fun createFaceDetector(): FaceDetector {
        // Accurate mode with every landmark and no classification.
        val detectorOptions = FaceDetectorOptions.Builder().setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_ACCURATE)
        .setLandmarkMode(FaceDetectorOptions.LANDMARK_MODE_ALL)
        .setClassificationMode(FaceDetectorOptions.CLASSIFICATION_MODE_NONE)
            .build()
            return FaceDetection.getClient(detectorOptions)
        }

        private fun createSettings():AiApi{
            // AiApi gets RetrofitFactory.createRetrofit through CreateAiRetrofitRef, while
            // OssUploader gets getRetrofit through GetRetrofitRef.
            return AiApi.create(CreateAiRetrofitRef(RetrofitFactory.instance), 0)
        }

        private fun createRepository():OkHttpClient{
            return  RetrofitFactory.newClientBuilder("ai_okhttp").build()
        }

        fun createOptions():SplitApi{
            return  SplitApi.createApi()
        }
    }
}
