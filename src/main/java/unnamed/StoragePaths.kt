package unnamed

import java.io.File

/** Where the cloud backup keeps things on the device. */
object StoragePaths {
    /** The key-value store of the cloud backup. */
    const val STORE_NAME = "cloud_storage"

    /** The last fetched file list, as JSON, in [STORE_NAME]. */
    const val FILES_BEAN_KEY = "files_bean"

    /** Restored files go into the album folder, where the albums' photos are. */
    val downloadDir: File get() = AppPaths.albumDir
}
