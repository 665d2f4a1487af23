package unnamed

import android.graphics.Bitmap
import java.io.File

/** Writes a rendered bitmap to a file for the next page to pick up. */
object BitmapSaver {
    /**
     * Saves [bitmap] losslessly as a new PNG in [dir], named by the current time, and returns the
     * file.
     */
    fun saveToFile(bitmap: Bitmap, dir: File): File {
        dir.mkdirs()
        val file = File(dir, "${System.currentTimeMillis()}.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }
}
