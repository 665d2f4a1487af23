/*
 * Resolves a MIME type from an extension or a URL's last path segment, trying a lookup table
 * before a guesser.
 */
package unnamed

import java.util.Locale

object MimeTypes {
    fun lookupMimeType(extension: String): String? {
        if (extension.isBlank()) return null
        val normalized = extension.lowercase(Locale.ROOT)
        return ExtensionMimeTypes.table()[normalized] ?: MimeTypeGuesser.guess(normalized)
    }

    fun fromUrl(url: String): String? {
        if (url.isBlank()) return null
        // "a/b.png?x=1#y" becomes "b.png", so the extension is "png"; a name with no dot gives an
        // empty extension, which returns null.
        val cleaned = url
            .substringBeforeLast('#')
            .substringBeforeLast('?')
            .substringAfterLast('/')
        val extension = cleaned.substringAfterLast('.', "")
        return lookupMimeType(extension)
    }
}
