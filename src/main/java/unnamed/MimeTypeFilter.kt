/*
 * Decides from a MIME type and its buffered source whether content is accepted. Three presets
 * reject everything, accept everything, or accept only JPEG, HEIC, HEIF and WebP by MIME string
 * alone, ignoring the source.
 */
package unnamed

import okio.BufferedSource

fun interface MimeTypeFilter {
    fun accept(mimeType: String?, source: BufferedSource): Boolean

    companion object {
        /**
         * 拒绝所有类型
         */
        @JvmField
        val REJECT_ALL = MimeTypeFilter { _, _ -> false }

        /**
         * 接受所有类型
         */
        @JvmField
        val ACCEPT_ALL = MimeTypeFilter { _, _ -> true }

        /**
         * 仅接受部分图片类型 (由 MIME 决定)
         */
        @JvmField
        val IMAGE_TYPES = MimeTypeFilter { mimeType, _ ->
            mimeType != null && when (mimeType) {
                "image/jpeg" -> true
                "image/heic", "image/heif" -> true
                "image/webp" -> true
                else -> false
            }
        }
    }
}
