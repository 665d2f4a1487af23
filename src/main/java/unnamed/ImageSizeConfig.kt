package unnamed

/**
 * The working size of the photo-fix editor: the longer side, in pixels, that the picture is
 * decoded to for editing. Devices with 4 GB of RAM or more edit at 2048, others at 1024.
 */
object ImageSizeConfig {
    val maxSize: Int by lazy {
        val totalMb = MemoryInfo.totalMemoryMb() ?: 0L
        if (totalMb >= 4L * 1024L) 2048 else 1024
    }
}
