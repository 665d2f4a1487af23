package unnamed

import android.Manifest
import android.os.Build

/**
 * Kind of media whose read access the gallery's partial-access tip watches. On API 33 and above
 * each kind has its own full-access permission; below it both share external storage reads.
 */
enum class MediaPermissionType(private val mediaPermissions: Array<String>) {
    IMAGE(arrayOf(Manifest.permission.READ_MEDIA_IMAGES)),
    VIDEO(arrayOf(Manifest.permission.READ_MEDIA_VIDEO)),
    ALL(arrayOf(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO));

    /** The permissions that give full (not only "selected photos") access to this kind. */
    fun permissions(): Array<String> =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) mediaPermissions
        else arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
}
