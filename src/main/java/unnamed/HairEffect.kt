/*
 * Stores a mask bitmap on disk under its key. When rendering, it runs a beauty GPU filter over the
 * context bitmap and keeps the filtered pixels only where the mask has alpha. Sizes pass through
 * unchanged. Setting a null bitmap drops the key, so no later render draws anything.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import androidx.compose.ui.unit.IntSize
import jp.co.cyberagent.android.gpuimage.OffScreenGLSurfaceHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class HairEffect : LayeredCache<HairEffect, LayeredCache.NoOpParcelCodec>() {

    /**
     * Null when no key is set; otherwise the disk read runs on the IO dispatcher.
     */
    suspend fun loadBitmap()= key?.let { key -> withContext(Dispatchers.IO){
            diskCache.getBitmap(key, true)
        }
    }

    suspend fun updateBitmap(c:Bitmap?): HairEffect{
        // Only the key is cleared; the stored entry is not removed here.
        if(c==null){
            this.key = null
        }else{
            withContext(Dispatchers.IO){
                diskCache.putBitmap(key ?: generateKey(),c)
            }
        }
        return this@HairEffect
    }

    override fun newEntry() = NoOpParcelCodec()

    override suspend fun applySize(size: IntSize): IntSize {
        return size
    }

    override suspend fun fetchSize(size: IntSize): IntSize {
        return size
    }

    override val maxSize: Int
        get() = 4500


    override suspend fun onDealWith(context: OperateContext, canvas: Canvas, paint: Paint, entry: NoOpParcelCodec) {
        val hairBitmap = loadBitmap() //from storage,key=key

        if(hairBitmap==null){
            return
        }

        val hairEffect = SingleParameterData(0).apply {
            setLevel(0.8F)
        }

        // The GL helper and the filter come from the shared slots, keyed by class name. If either
        // is missing, the debug assertion fails and drawing is skipped.
        val gpuImage=context.slots[OffScreenGLSurfaceHelper::class.java.name] as OffScreenGLSurfaceHelper?
            ?:run{
                DebugAssert.fail("${OffScreenGLSurfaceHelper::class.java.name} is null")
                return
            }

        val filter=context.slots[FaceBeautyFilter2::class.java.name] as FaceBeautyFilter2?
            ?:run{
                DebugAssert.fail("${FaceBeautyFilter2::class.java.name} is null")
                return
            }

        val hairResultBitmap=with(hairEffect){
            bindFilter(filter)
            // The finally unbinds the parameters even when rendering throws, so the shared filter
            // is not left bound to this effect's settings.
            try {
                gpuImage.getSafetyResultBitmap(context.bitmap,filter)
                    ?: throw NullPointerException("滤镜结果为空")
            }finally {
                unBindFilter(filter)
            }
        }

         // The offscreen layer spans the source bitmap, so SRC_IN composites against the mask
         // alone and not against earlier canvas content.
         val restoreCount = canvas.saveLayer(
            0F,
            0F,
            context.bitmap.width.toFloat(),
            context.bitmap.height.toFloat(),
            paint
        )
        
        val dst=RectUtils.INSTANCE.bitmapBounds(context.bitmap)
            canvas.drawBitmap(hairBitmap,null,dst,paint)
            // SRC_IN keeps the filtered pixels only where the mask has alpha. Clearing the
            // xfermode afterward leaves the shared paint unchanged for later steps.
            paint.xfermode=PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
            canvas.drawBitmap(hairResultBitmap!!,null,dst,paint)
            paint.xfermode=null

        canvas.restoreToCount(restoreCount)

        // Only the filtered bitmap is recycled; the loaded mask is not.
        hairResultBitmap.recycle()
    }
}
