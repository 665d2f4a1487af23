/*
 * Reads the size of the image at a uri through ImageSource.
 */
package com.ralbenex.photorecover.definition

import android.net.Uri
import android.util.Size
import com.ralbenex.commont.source.ImageSource
import unnamed.ErrorReporter

/**
 * 获取imag大小
 */
class ImageSizeFetcher(
    private val uri: Uri
) {
    suspend operator fun invoke(): Size? {
        // When no size comes back, the failure is reported and invoke returns null instead of
        // throwing.
        return ImageSource.wrap(uri).size ?: run {
            ErrorReporter.report("Get image size failed")
            return null
        }
    }
}
