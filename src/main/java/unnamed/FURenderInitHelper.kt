package unnamed

import android.content.Context
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Starts the beauty renderer once per process and prepares its face processor. Only a successful
 * start is remembered, so a refused one is tried again on the next call.
 */
object FURenderInitHelper {
    private val initLock = Mutex()

    @Volatile
    private var initialized = false

    /** True once the renderer has started; a thrown setup error comes back as a failed Result. */
    suspend fun initLibraryCatching(context: Context): Result<Boolean> = runCatching {
        initLock.withLock {
            if (!initialized) {
                initialized = NativeKit.setup(context.applicationContext)
            }
            initialized
        }
    }

    /** Runs initLibraryCatching on an IO thread and hands its result to callback there. */
    fun initLibraryAsync(context: Context, callback: (Result<Boolean>) -> Unit) {
        ProcessCoroutineScope.launch(Dispatchers.IO) {
            callback(initLibraryCatching(context))
        }
    }

    /** Loads the face processor model once, then sets the face limit this device allows. */
    fun configureFaceAiProcessor(processor: BeautyConfigHolder) {
        if (!processor.isAiTypeLoaded(AiType.FUAITYPE_FACEPROCESSOR)) {
            processor.loadAiType(DeviceInfo.faceProcessorBundle, AiType.FUAITYPE_FACEPROCESSOR)
        }
        val maxFaces = DeviceInfo.maxFaceCount
        processor.setMaxFaces(maxFaces)
        processor.setMultiFaceEnabled(maxFaces >= 2)
    }

    /**
     * Loads the state's beauty bundle into the renderer off the calling thread; null while the
     * renderer has not started, as there is nothing to load it into.
     */
    fun invokeUpdateCustomUnit(state: FaceBeautyState): Deferred<Unit>? {
        if (!initialized) return null
        return ProcessCoroutineScope.async(Dispatchers.IO) { NativeKit.loadModel(state.bundle.path) }
    }
}
