package unnamed

/**
 * The device's performance level from its RAM, in the tiers the app uses elsewhere (3000, 5000 and 7000 MB):
 * 1 up to 3000 MB, 2 up to 5000, 3 up to 7000, 4 above; unknown RAM counts as level 1.
 */
object DeviceInfo {
    @JvmStatic
    val performanceLevel: Int by lazy {
        val total = MemoryInfo.getTotalMemory() ?: 0L
        when {
            total > 7000 -> 4
            total > 5000 -> 3
            total > 3000 -> 2
            else -> 1
        }
    }

    @JvmStatic
    val level: Int get() = performanceLevel

    /** The face beauty bundle the renderer loads on this device. */
    @JvmStatic
    val current: String? = "graphics/face_beautification.bundle"

    /** The face processor (tracking) model the renderer loads. */
    @JvmStatic
    val faceProcessorBundle: String = "model/face_processor.bundle"

    /** How many faces the renderer tracks at once: one per performance level. */
    @JvmStatic
    val maxFaceCount: Int get() = performanceLevel

    /** The 239-point landmark model runs only on the upper two performance levels. */
    @JvmStatic
    val supportsLandmarks: Boolean get() = performanceLevel >= 3
}
