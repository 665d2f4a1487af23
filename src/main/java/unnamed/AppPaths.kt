package unnamed

import java.io.File

/** App-private folders. */
object AppPaths {
    /** Where the photo albums keep their copies of imported photos; callers create it. */
    val albumDir: File
        get() = File(ApplicationHolder.getApplication().filesDir, "album")

    fun cacheDir(name: String): File =
        File(ApplicationHolder.getApplication().cacheDir, name).apply { mkdirs() }
}
