// Stand-in for the FaceUnity beauty renderer SDK's face processor, which no registry serves;
// the app names it unnamed.BeautyConfigHolder. It keeps the settings it is given and finds no face.
package unnamed

/**
 * Stand-in for the beauty renderer SDK's face processor (the FaceUnity AI kit), which no registry
 * serves. It keeps the settings the app hands it (loaded models, face limit, input type,
 * multi-face mode, threshold), but tracks no faces: there is no model here, so the face count is
 * always 0 and the app's filters take their no-face path.
 */
class BeautyConfigHolder private constructor() {
    private val loadedModels = HashMap<AiType, String>()

    private var maxFaces = 1
    private var inputType = MediaType3.IMAGE
    private var multiFaceEnabled = false
    private var threshold = 0f
    private var mediaType = MediaType3.IMAGE
    private var posterType = PosterType.VIDEO

    @Synchronized
    fun isAiTypeLoaded(type: AiType): Boolean = loadedModels.containsKey(type)

    @Synchronized
    fun loadAiType(bundlePath: String, type: AiType) {
        loadedModels[type] = bundlePath
    }

    fun setMaxFaces(max: Int) {
        maxFaces = max
    }

    fun setInputType(type: MediaType3) {
        inputType = type
    }

    fun setMultiFaceEnabled(enabled: Boolean) {
        multiFaceEnabled = enabled
    }

    fun setThreshold(value: Float) {
        threshold = value
    }

    fun setMediaType(type: MediaType3) {
        mediaType = type
    }

    fun setPosterType(type: PosterType) {
        posterType = type
    }

    /** Forgets what earlier detections found; this stand-in keeps no tracking state. */
    fun resetDetection() {
    }

    /**
     * Face detection on one image buffer: no model runs in this stand-in, so it finds no face and
     * returns a count of 0, as getFaceCount does afterwards.
     */
    fun detectFaces(data: ByteArray, format: PixelFormat, width: Int, height: Int, rotation: Int): Int = getFaceCount()

    /** No face tracker runs in this stand-in, so no face is ever found. */
    fun getFaceCount(): Int = 0

    private var renderMode = 0

    /** Kept only: the stand-in renders nothing, so the mode changes no output. */
    fun setRenderMode(mode: Int) {
        renderMode = mode
    }

    /** Writes the face's bounds into out; with no tracked face every index reads as an empty rect. */
    fun getFaceRect(index: Int, out: FloatArray) {
        out.fill(0f)
    }

    companion object {
        private val holder by lazy { BeautyConfigHolder() }

        @JvmStatic
        fun getInstance(): BeautyConfigHolder = holder
    }
}
