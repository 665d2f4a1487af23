package unnamed

import android.webkit.MimeTypeMap

/**
 * Falls back to the platform's extension map for extensions [ExtensionMimeTypes] doesn't hold.
 */
object MimeTypeGuesser {
    fun guess(extension: String): String? =
        MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
}
