package unnamed

import androidx.exifinterface.media.ExifInterface

/**
 * Holds the EXIF read from the source image of the latest save, so the export step can copy it
 * onto the re-encoded file (Bitmap.compress writes none).
 */
object ExifHolder {
    @Volatile
    private var exif: ExifInterface? = null

    fun setExif(value: ExifInterface?) {
        exif = value
    }

    fun getExif(): ExifInterface? = exif
}
