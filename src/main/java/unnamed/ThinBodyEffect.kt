/*
 * Keeps a list of slim parameters as a LayeredCache entry and applies it in onDealWith. Each valid
 * parameter runs through a GLES Slim pass in turn, and the output bitmaps come from Glide's pool.
 * ThinBodyData writes itself to a Parcel as a count followed by strength, border and anchor per
 * entry, and reads the same order back. EGL is set up before the passes and cleaned after them,
 * and the elapsed time is logged. Sizes pass through unchanged.
 */
package unnamed

import android.graphics.Canvas
import android.graphics.Paint
import android.os.Parcel
import androidx.compose.ui.unit.IntSize
import com.ralbenex.glesproc.GlesProc
import com.ralbenex.glesproc.Slim
import com.bumptech.glide.Glide
import kotlin.time.DurationUnit
import kotlin.time.toDuration

class ThinBodyEffect : LayeredCache<ThinBodyEffect, ThinBodyEffect.ThinBodyData>() {

    val pixelLimit = 4500

    /**
     * equals and hashCode both follow the list, so entries with equal lists are equal.
     */
    class ThinBodyData(
        var slimExecuteParameterList: List<SlimExecuteParameter>
    ) : LayeredCache.ParcelCodec {

        fun copyWithParameters(parameters: List<SlimExecuteParameter>): ThinBodyData {
            return ThinBodyData(parameters)
        }

        /**
         * Recomputed on each access; only entries whose isValid() is true reach onDealWith.
         */
        val validParameters: List<SlimExecuteParameter>
            get() = slimExecuteParameterList.filter { it.isValid() }

        override fun hashCode(): Int = slimExecuteParameterList.hashCode()

        override fun toString(): String = "ThinBodyData(slimExecuteParameterList=$slimExecuteParameterList)"

        /**
         * readFromParcel must read in exactly this order.
         */
        override suspend fun writeToParcel(parcel: Parcel) {
            parcel.writeInt(slimExecuteParameterList.size)
            for (parameter in slimExecuteParameterList) {
                parcel.writeFloat(parameter.strength)
                parcel.writeFloatArray(parameter.border)
                parcel.writeFloatArray(parameter.anchor)
            }
        }

        override suspend fun readFromParcel(parcel: Parcel) {
            val count = parcel.readInt()
            if (count != 0) {
                val parameters = ArrayList<SlimExecuteParameter>(count)
                for (index in 0 until count) {
                    val strength = parcel.readFloat()
                    // An array that was written as null reads back as empty.
                    val border = parcel.createFloatArray() ?: FloatArray(0)
                    val anchor = parcel.createFloatArray() ?: FloatArray(0)
                    parameters.add(SlimExecuteParameter(strength, border, anchor))
                }
                slimExecuteParameterList = parameters
                return
            }
            // A count of 0 gives emptyList.
            slimExecuteParameterList = emptyList()
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            } else if (other !is ThinBodyData) {
                return false
            }
            return slimExecuteParameterList == other.slimExecuteParameterList
        }
    }

    override val maxSize: Int
        get() = pixelLimit

    /**
     * With no parameters, onDealWith returns without touching the bitmap.
     */
    override fun newEntry(): ThinBodyData {
        return ThinBodyData(emptyList())
    }

    override suspend fun fetchSize(size: IntSize): IntSize {
        return size
    }

    override suspend fun applySize(size: IntSize): IntSize {
        return size
    }

    suspend fun applyThinBody(
        parameters: List<SlimExecuteParameter>
    ): ThinBodyEffect {
        // Returns this so that calls can be chained.
        saveValue(ThinBodyData(parameters))
        return this
    }

    override suspend fun onDealWith(
        operateContext: OperateContext,
        canvas: Canvas,
        paint: Paint,
        data: ThinBodyData
    ) {
        val parameters = data.validParameters
        if (parameters.isEmpty()) {
            return
        } else {
            val startTime = System.currentTimeMillis()
            // Slim is created only after EGL starts; if it fails, DebugAssert.fail runs and the
            // canvas is left as it was.
            if (GlesProc.eglInit()) {
                val slim = Slim(0.2f, 0.15f, 0.15f)
                try {
                    val bitmapPool = Glide.get(operateContext.context).bitmapPool
                    var bitmap = operateContext.bitmap
                    // Each pass reads the previous output: with three parameters the original
                    // becomes A, then B, then C; A and B return to the pool, C is the result, and
                    // the original is never pooled.
                    for (parameter in parameters) {
                        // getDirty may hand back stale pixels; this bitmap is the target of
                        // slim.drawBitmap.
                        val newBitmap =
                            bitmapPool.getDirty(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig())
                        slim.drawBitmap(
                            newBitmap,
                            bitmap,
                            parameter.border,
                            parameter.anchor,
                            parameter.strength,
                            false
                        )
                        if (bitmap !== operateContext.bitmap) {
                            bitmapPool.put(bitmap)
                        }
                        bitmap = newBitmap
                    }
                    operateContext.setResult(bitmap)
                    // Rebinds the canvas so later drawing in this context lands on the result.
                    operateContext.canvas.setBitmap(bitmap)
                } finally {
                    slim.release()
                    GlesProc.eglClean()
                }
                // These reads happen before the lock; after logging, the values read under the
                // lock are put back only if the settings still equal these.
                val offset = Logger3.config.stackOffset
                val depth = Logger3.config.stackDepth
                if (Logger3.config.enabled) {
                    // Logs with the current settings and restores the previous ones afterwards
                    val previousOffset: Int
                    val previousDepth: Int
                    synchronized(Logger3.config) {
                        previousOffset = Logger3.config.stackOffset
                        previousDepth = Logger3.config.stackDepth
                    }
                    Logger3.config.stackOffset = offset
                    Logger3.config.stackDepth = depth
                    try {
                        Logger3.log(
                            "test_",
                            "Slim time: ${(System.currentTimeMillis() - startTime).toDuration(DurationUnit.MILLISECONDS)}",
                            "width: ${operateContext.bitmap.getWidth()}",
                            "height: ${operateContext.bitmap.getHeight()}",
                            "bitmap: ${operateContext.bitmap.getConfig()}",
                            "data size: ${parameters.size}"
                        )
                    } finally {
                        synchronized(Logger3.config) {
                            if (Logger3.config.stackOffset == offset && Logger3.config.stackDepth == depth) {
                                Logger3.config.stackOffset = previousOffset
                                Logger3.config.stackDepth = previousDepth
                            }
                        }
                    }
                }
                return
            } else {
                DebugAssert.fail("egl init fail")
                return
            }
        }

    }
}
