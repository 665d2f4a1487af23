/*
 * Runs skin-colour segmentation on one bitmap and returns a mask at the input's exact size. The
 * segmenter's helpers are called in a fixed order: prepare an analysis bitmap, segment it, refine
 * the mask with optional face landmarks, turn the mask into a bitmap, then scale it if needed.
 * Timing and debug logging wrap these steps only when logging is enabled.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.util.Log

class SkinSegmentLambda(
    private val bitmap: Bitmap,
    private val segmenter: SkinColorSegmenter,
    private val context: Context,
    private val useConfidenceMask: Boolean,
    private val faceLandmarks: FloatArray?,
) {
    suspend fun segment(): SkinColorMask {
        // Zero-sized input is rejected before any timer or bitmap work starts.
        if (bitmap.width <= 0 || bitmap.height <= 0) {
            Preconditions.fail("Bitmap is empty")
        }

        val traceStart = SkinColorSegmenter.startTimer(segmenter)
        if (SkinColorSegmenter.isLoggingEnabled()) {
            Log.d(
                "SkinColorSegmenter",
                "segment start: size=${bitmap.width}x${bitmap.height}, " +
                    "useConfidenceMask=${useConfidenceMask}, " +
                    "hasFaceLandmarks=${faceLandmarks != null}, " +
                    "maxProcessingLongSide=${SkinColorSegmenter.maxProcessingLongSide(segmenter)}, " +
                    "grabCutMode=${SkinColorSegmenter.grabCutMode(segmenter)}",
            )
        }

        // The result may be the input itself or a separate bitmap; the finally block below tells
        // these apart.
        val analysisBitmap = SkinColorSegmenter.prepareAnalysisBitmap(segmenter, bitmap)
        try {
            val appContext = context.applicationContext
            val mask = SkinColorSegmenter.segmentMask(segmenter, appContext, analysisBitmap, useConfidenceMask)
            val refined = SkinColorSegmenter.refineMask(segmenter, analysisBitmap, mask, faceLandmarks)
            val maskBitmap = if (SkinColorSegmenter.isLoggingEnabled()) {
                val t = System.nanoTime()
                try {
                    // The original dimensions are passed in here, yet the result can still differ
                    // in size, which the next step handles.
                    SkinColorSegmenter.maskToBitmap(segmenter, refined, bitmap.width, bitmap.height)
                } finally {
                    SkinColorSegmenter.logElapsed(segmenter, "mask bitmap output", t)
                }
            } else {
                SkinColorSegmenter.maskToBitmap(segmenter, refined, bitmap.width, bitmap.height)
            }
            val scaled = if (maskBitmap.width != bitmap.width || maskBitmap.height != bitmap.height) {
                if (SkinColorSegmenter.isLoggingEnabled()) {
                    val t = System.nanoTime()
                    try {
                        // filter = true uses bilinear sampling, which smooths the mask edges while
                        // scaling.
                        Bitmap.createScaledBitmap(maskBitmap, bitmap.width, bitmap.height, true)
                    } finally {
                        SkinColorSegmenter.logElapsed(segmenter, "mask bitmap scaling", t)
                    }
                } else {
                    Bitmap.createScaledBitmap(maskBitmap, bitmap.width, bitmap.height, true)
                }
            } else {
                maskBitmap
            }
            SkinColorSegmenter.logElapsed(segmenter, "segment total", traceStart)
            if (SkinColorSegmenter.isLoggingEnabled()) {
                Log.d("SkinColorSegmenter", "segment complete")
            }
            return SkinColorMask(scaled)
        } finally {
            // Only a separate analysis bitmap is recycled, and this happens on success or
            // exception; the caller's bitmap is never recycled here.
            if (analysisBitmap !== bitmap) {
                analysisBitmap.recycle()
            }
        }
    }
}
