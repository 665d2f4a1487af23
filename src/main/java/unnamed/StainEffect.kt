/*
 * Dyes hair as one step of a layered cache. onDealWith loads a mask from diskCache and a hair
 * image through Glide on the IO dispatcher, then runs blendStain on the Default dispatcher.
 * blendStain first stains the source through the mask with the orig parameters. It then stains the
 * hair image with the hair parameters and draws it through the stored matrix and mesh. The shared
 * canvas is detached and rebound inside blendStain, and onDealWith leaves it bound to the result.
 * Both size hooks pass sizes through unchanged.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import androidx.compose.ui.unit.IntSize
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.google.android.renderscript.Toolkit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class StainEffect: LayeredCache<StainEffect, HairOperateData>() {
    /**
     * Each new cache entry starts from default HairOperateData.
     */
    override fun newEntry(): HairOperateData {
        return HairOperateData()
    }

    /**
     * 用来给图片染发：
     * 先用mask对原图做底部染发，再把（可选染色后的）发型图按矩阵和网格贴到结果上
     * 如果mask和原图尺寸对不上，就需要对mask做缩放操作
     */
    fun blendStain(canvas : Canvas,  bitmap: Bitmap, top: Bitmap?, bottom: Bitmap?, ii: HairOperateData,paint: Paint): Bitmap? {
        // bitmap is the source, top the stain mask and bottom the hair image; the result is null
        // only when hair lacks a matrix and no base stain was applied.
        Logger3.e(bitmap, top, bottom,ii,ii.width,ii.height,paint)
        val orgBottom = top
        val orgMask = bitmap
        val meshData = ii.meshData

        var result: Bitmap? = null
        //操作原图
        var intermediate = orgMask
        var maskRes = orgBottom
        val orgHairColor = ii.orgHairColor
        // The base stain runs only with both a mask and orgHairColor; otherwise intermediate stays
        // the source bitmap itself.
        if (orgBottom != null && orgHairColor != null) {
            // A 512x512 mask on a 1024x768 source is scaled with filtering to 1024x768 so
            // Toolkit.stain gets matching sizes.
            if (orgMask.width != orgBottom.width || orgMask.height != orgBottom.height) {
                //根据原图的尺寸对遮罩进行缩放
                maskRes = Bitmap.createScaledBitmap(requireNotNull(orgBottom), orgMask.width, orgMask.height, true)

            }
            intermediate = Bitmap.createBitmap(orgMask.width, orgMask.height, Bitmap.Config.ARGB_8888)
            Logger3.e(orgMask,intermediate,maskRes)
            Toolkit.stain(
                orgMask,
                intermediate,
                maskRes,
                ii.orgHairIntensity,
                ii.orgHairGamma,
                ii.orgHairSaturation,
                orgHairColor
            )
            Logger3.e(orgMask,intermediate,maskRes)
            // The canvas is detached before the source bitmap is recycled, and intermediate is now
            // a separate bitmap.
            canvas.setBitmap(null)
            bitmap.recycle()
        }
        ///染顶部
        if (bottom != null) {
            var hair: Bitmap = bottom
            val hairColor = ii.hairColor
            // Hair is stained without a mask into a new bitmap, after which the unstained hair
            // bitmap is recycled.
            if (hairColor != null) {
                hair = Bitmap.createBitmap(bottom.width, bottom.height, Bitmap.Config.ARGB_8888)
                Logger3.e(bottom,intermediate)
                Toolkit.stain(
                    bottom,
                    hair,
                    null,
                    ii.hairIntensity,
                    ii.hairGamma,
                    ii.hairSaturation,
                    hairColor,
                )
                Logger3.e(bottom,intermediate)
                bottom.recycle()
            }
            val hairMatrixValue = ii.hairMatrix
            // A missing matrix skips the hair and returns the base stain, or null if there is none.
            if (hairMatrixValue == null) {
                Logger.e("在头发不为空的情况下头发矩阵不应该为空")
                return if (intermediate !== bitmap) intermediate else null
            } else {
                val m = Matrix(hairMatrixValue)
                var mesh = meshData
                //如果记录的发型图片和现在有的图片大小是对不上的，需要把网格做对应的缩放
                if (ii.hairWidth != hair.width || ii.hairHeight != hair.height) {
                    val scale = Matrix()
                    scale.postScale(
                            hair.width /ii.hairWidth.toFloat() ,
                            hair.height /ii.hairHeight.toFloat(),
                        0f,
                        0f
                    )
                    mesh = if (mesh != null) {
                        // The clone only supplies a destination array of the same length for
                        // mapPoints.
                        val arr = mesh.clone()
                        scale.mapPoints(arr, mesh)
                        arr
                    } else {
                        null
                    }
                }
                Logger3.e(m,mesh)
                // Without a base stain this rebinds the canvas to the source bitmap, so the hair
                // is drawn straight onto it.
                canvas.setBitmap(intermediate)

                // Save and restore keep the scale and matrix below from carrying over to later
                // drawing on this canvas.
                val saveCount = canvas.save()
                try {
                    //首先把图片映射到原来的位置
                    canvas.scale(1.0f * bitmap.width / ii.width,1.0f * bitmap.height / ii.height)
                    //把图片映射到需要按遮罩粘贴的地方
                    val scaleX = ii.hairWidth/hair.width.toFloat()
                    val scaleY = ii.hairHeight/hair.height.toFloat()
                    canvas.concat(m)
                    // Because this scale comes after the matrix, it applies to the hair first. For
                    // example, 200/400 = 0.5 draws 400 px hair as 200 units, the size the matrix
                    // was recorded for.
                    canvas.scale(scaleX,scaleY,0f,0f)
                    if (mesh != null) {
                        // The hair is warped through a meshWidth by meshHeight grid whose vertices
                        // come from the possibly rescaled mesh.
                        canvas.drawBitmapMesh(hair,  ii.meshWidth,
                            ii.meshHeight,
                            MeshCompat.createMeshWithData(ii.meshWidth,
                                ii.meshHeight,
                                mesh).vertices  , 0, null, 0, paint)
                    } else {
                        // Without a mesh, the whole hair image is drawn at its own pixel size
                        // under the same transforms.
                        canvas.drawBitmap(hair, null, Rect(0, 0, hair.width, hair.height), paint)
                    }
                } finally {
                    canvas.restoreToCount(saveCount)
                }
                result = intermediate
            }
        } else {
            result = intermediate
        }
        return result
    }

    /**
     * A null key returns null without switching dispatchers; otherwise the bitmap is read from
     * diskCache on IO.
     */
    private suspend fun loadBitmap(maskFile: String?): Bitmap? {
        return maskFile?.let {
            withContext(Dispatchers.IO) {
                diskCache.getBitmap(maskFile)
            }
        }
    }

    override suspend fun onDealWith(
        operateContext: OperateContext,
        canvas: Canvas,
        paint: Paint,
        value: HairOperateData) {

            val mask = loadBitmap(value.hairMaskKey)
            // A null or blank hairUri skips hair loading, and blendStain then returns only the
            // base stain.
            val hair = if (!value.hairUri.isNullOrBlank()) {
                val requestManager = Glide.with(operateContext.context)
                val builder: RequestBuilder<Bitmap> = requestManager.asBitmap().load(value.hairUri)
                withContext(Dispatchers.IO) {
                    // The blocking get runs on the IO dispatcher. A copy is taken before the
                    // target is cleared, so the bitmap used later is not the one released to
                    // Glide.
                    val target = builder.submit()
                    try {
                        val loaded = target.get()
                        loaded.copy(loaded.config ?: Bitmap.Config.ARGB_8888, false)
                    } finally {
                        requestManager.clear(target)
                    }
                }
            } else null
            withContext(Dispatchers.Default){
                // A null result (hair without a matrix) leaves the picture as it was.
                val result = blendStain(canvas,operateContext.bitmap,mask,hair, value,paint) ?: return@withContext
                // The result is stored and the canvas is rebound to it, so later drawing lands on
                // the dyed bitmap.
                operateContext.setResult(result)
                canvas.setBitmap(result)
            }


    }

    /**
     * Size is returned unchanged here and in applySize, since this step does not resize the
     * picture.
     */
    override suspend fun fetchSize(size: IntSize): IntSize {
        return size
    }

    override suspend fun applySize(size: IntSize): IntSize {
        return size
    }
}
