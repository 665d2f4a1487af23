package unnamed

import android.os.Environment
import java.io.File

/**
 * Before Android Q, photos and videos are written as files into DCIM/Camera, the folder that
 * MediaStore's relative path names from Q on.
 */
object PhotoDirs {
    fun getDirectory(): File =
        File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera")
            .also { it.mkdirs() }
}
