/*
 * Logs the request and preview size through Logger3 while logging is enabled, then executes the
 * request at that preview size and returns its result.
 */
package com.ralbenex.photorecover.definition

import coil3.request.ImageResult
import coil3.request.ImageRequest
import unnamed.Logger3
import unnamed.execute

class PreviewLoadScope {
    suspend operator fun invoke(
        imageLoadRequest: ImageRequest?,
        previewSize: Int
    ): ImageResult? {
        val logger = Logger3
        val methodCount = logger.settings.methodCount
        val methodOffset = logger.settings.methodOffset
        if (logger.settings.isEnabled) {
            val savedCount: Int
            val savedOffset: Int
            // Snapshots the settings under their lock so they can be put back after the log call.
            synchronized(logger.settings) {
                savedCount = logger.settings.methodCount
                savedOffset = logger.settings.methodOffset
            }
            // These are the values read before the lock; the finally block compares against them
            // to detect another caller's writes.
            logger.settings.methodCount = methodCount
            logger.settings.methodOffset = methodOffset
            try {
                Logger3.log("ljs", "imageLoadRequest $imageLoadRequest previewSize $previewSize")
            } finally {
                // 仅在设置未被其他调用修改时恢复
                synchronized(logger.settings) {
                    // Restores only if the settings still hold what this call wrote, so a
                    // concurrent caller's changes are left in place.
                    if (logger.settings.methodCount == methodCount && logger.settings.methodOffset == methodOffset) {
                        logger.settings.methodCount = savedCount
                        logger.settings.methodOffset = savedOffset
                    }
                }
            }
        }

        // A null request skips execution through the safe call and yields null.
        val result = imageLoadRequest?.execute(previewSize = previewSize)
        return result
    }
}
