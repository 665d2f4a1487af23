/*
 * Applies facial remodeling to the full-size bitmap held in an OperateContext, driven by stored
 * preview faces and per-face effect levels. onDealWith feeds the stored level maps into a
 * LevelSelector and wraps it in a LevelEventSource. It then runs a FacialRemodelingRenderTask
 * once, supplying the off-screen GL helper and source bitmap lazily, and stops the task
 * afterwards. When usable levels exist, a listener checks that the faces detected on the large
 * image match the preview faces scaled up to that size, and fails the run on any mismatch.
 * FaceEffectData is the cached entry and is written to and read from a Parcel in one fixed field
 * order.
 */
package com.ralbenex.bodybeautify.controller.facialremodeling

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Parcel
import androidx.collection.IntFloatMap
import androidx.collection.IntObjectMap
import androidx.collection.MutableIntFloatMap
import androidx.collection.emptyIntObjectMap
import androidx.collection.mutableIntObjectMapOf
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.unit.IntSize
import jp.co.cyberagent.android.gpuimage.CoroutineConflateCycleTask
import jp.co.cyberagent.android.gpuimage.OffScreenGLSurfaceHelper
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import unnamed.FuFace
import unnamed.LayeredCache
import unnamed.LevelEventSource
import unnamed.LevelSelector
import unnamed.OperateContext
import unnamed.FacialRemodelingRenderTask
import unnamed.PixelSize

/**
 * 面部重塑处理
 * 根据人脸检测结果和效果数据生成处理后的图片
 */
class FacialRemodelingOperate : LayeredCache<FacialRemodelingOperate, FacialRemodelingOperate.FaceEffectData>(){

    companion object {

        /**
         * Fraction of the image width or height used as the minimum centre tolerance in
         * isSameFace; a 2000 px wide image gives 160 px.
         */
        private const val FACE_ALIGN_TOLERANCE_RATIO = 0.08f

        /**
         * Cached in the context slots under the class name, so calls sharing one context reuse a
         * single helper.
         */
        private fun getOffScreenHelper(operateContext: OperateContext): OffScreenGLSurfaceHelper {
            val key = OffScreenGLSurfaceHelper::class.java.name
            return operateContext.slots.getOrPut(key) {
                OffScreenGLSurfaceHelper()
            } as OffScreenGLSurfaceHelper
        }

        private fun getSourceBitmap(operateContext: OperateContext): Bitmap {
            return operateContext.bitmap
        }
    }

    override val maxSize: Int = 4500

    /**
     * width and height give the coordinate space of the face rects, since scaleFaces divides by
     * them; levels maps each key to a map from faceIndex to level.
     */
    data class FaceEffectData(
        var width: Int = 0,
        var height: Int = 0,
        var faces: List<FuFace> = emptyList(),
        var levels: IntObjectMap<IntFloatMap> = emptyIntObjectMap(),
    ) : LayeredCache.ParcelCodec {

        /**
         * Field order is width, height, face count, then index and left, top, right, bottom per
         * face, then level count and, per key, the inner size and its faceIndex/level pairs;
         * readFromParcel must read the exact same order.
         */
        override suspend fun writeToParcel(parcel: Parcel) {
            parcel.writeInt(width)
            parcel.writeInt(height)
            parcel.writeInt(faces.size)
            faces.forEach { face ->
                parcel.writeInt(face.faceIndex)
                parcel.writeFloat(face.rect.left)
                parcel.writeFloat(face.rect.top)
                parcel.writeFloat(face.rect.right)
                parcel.writeFloat(face.rect.bottom)
            }

            parcel.writeInt(levels.size)
            levels.forEach { key, value ->
                parcel.writeInt(key)
                parcel.writeInt(value.size)
                value.forEach { faceIndex, level ->
                    parcel.writeInt(faceIndex)
                    parcel.writeFloat(level)
                }
            }
        }

        /**
         * Each count read here sizes the loop that follows, and the fields are replaced with
         * freshly built collections rather than merged into the old ones.
         */
        override suspend fun readFromParcel(parcel: Parcel) {
            width = parcel.readInt()
            height = parcel.readInt()

            val faceSize = parcel.readInt()
            val temp = ArrayList<FuFace>()
            repeat(faceSize) {
                val index = parcel.readInt()
                val left = parcel.readFloat()
                val top = parcel.readFloat()
                val right = parcel.readFloat()
                val bottom = parcel.readFloat()
                temp.add(FuFace(index, Rect(left, top, right, bottom)))
            }
            faces = temp

            val levelSize = parcel.readInt()
            val tempLevels = mutableIntObjectMapOf<IntFloatMap>()
            repeat(levelSize) {
                val type = parcel.readInt()
                val rawSize = parcel.readInt()
                val values = MutableIntFloatMap()
                repeat(rawSize) {
                    val faceIndex = parcel.readInt()
                    val level = parcel.readFloat()
                    values[faceIndex] = level
                }
                tempLevels[type] = values
            }
            levels = tempLevels
        }
    }

    override fun newEntry(): FaceEffectData {
        return FaceEffectData()
    }

    /**
     * Overlap is clamped to zero when the rects do not meet; for example, (0,0,10,10) and
     * (5,0,15,10) give an intersection of 50 and a union of 150, so 0.333. A non-positive union
     * returns 0 instead of dividing.
     */
    private fun intersectionOverUnion(a: Rect, b: Rect): Float {
        val left = max(a.left, b.left)
        val top = max(a.top, b.top)
        val right = min(a.right, b.right)
        val bottom = min(a.bottom, b.bottom)

        val intersection = (right - left).coerceAtLeast(0f) * (bottom - top).coerceAtLeast(0f)
        val areaA = (a.right - a.left) * (a.bottom - a.top)
        val areaB = (b.right - b.left) * (b.bottom - b.top)
        val union = areaA + areaB - intersection

        return if (union <= 0f) {
            0f
        } else {
            intersection / union
        }
    }

    /**
     * An IoU of at least 0.2 is accepted at once; otherwise both centre offsets and size
     * differences must fit their tolerances. With widths of 100 and 60 on a 2000 px image, the x
     * tolerance is max(100, 60, 160) = 160 and the width difference of 40 is within 80.
     */
    private fun isSameFace(region: Rect, target: Rect, width: Int, height: Int): Boolean {
        if (intersectionOverUnion(region, target) >= 0.2f) {
            return true
        }

        val centerXTolerance = max(
            region.width,
            max(target.width, width * FACE_ALIGN_TOLERANCE_RATIO)
        )
        val centerYTolerance = max(
            region.height,
            max(target.height, height * FACE_ALIGN_TOLERANCE_RATIO)
        )
        val sizeTolerance = max(region.width, target.width) * 0.8f
        val heightTolerance = max(region.height, target.height) * 0.8f
        val centerDeltaX = abs(region.center.x - target.center.x)
        val centerDeltaY = abs(region.center.y - target.center.y)
        val widthDelta = abs(region.width - target.width)
        val heightDelta = abs(region.height - target.height)

        return centerDeltaX <= centerXTolerance &&
                centerDeltaY <= centerYTolerance &&
                widthDelta <= sizeTolerance &&
                heightDelta <= heightTolerance
    }

    /**
     * False for no faces or a non-positive size; otherwise true as soon as any key is at least 0
     * and has a non-empty face map.
     */
    private fun hasEffectLevels(data: FaceEffectData): Boolean {
        if (data.faces.isEmpty() || data.width <= 0 || data.height <= 0) {
            return false
        }

        var hasPositiveLevel = false
        data.levels.forEach { key, map ->
            if (!hasPositiveLevel) {
                if (key >= 0 && map.isNotEmpty()) {
                    hasPositiveLevel = true
                }
            }
        }
        return hasPositiveLevel
    }

    override suspend fun onDealWith(
        operateContext: OperateContext,
        canvas: Canvas,
        paint: Paint,
        data: FaceEffectData,
    ) {
        // The lambda yields one more than the highest stored faceIndex, or 0 when there are no
        // faces.
        val levelSelector = LevelSelector {
            computeMaxFaceIndex(data)
        }

        levelSelector.applyLevelMaps(data.levels)

        val eventSource = LevelEventSource(levelSelector)
        eventSource.setSizeLimit(PixelSize(Int.MAX_VALUE, Int.MAX_VALUE))

        // With LazyThreadSafetyMode.NONE, the helper and bitmap are fetched on first access only,
        // without locking.
        val overlayModel = FacialRemodelingRenderTask(
            operateContext.context,
            lazy(LazyThreadSafetyMode.NONE) { getOffScreenHelper(operateContext) },
            lazy(LazyThreadSafetyMode.NONE) { getSourceBitmap(operateContext) },
            eventSource
        )

        // Verification is attached only when hasEffectLevels holds; a failed require in
        // verifyFaces throws IllegalArgumentException from inside the listener.
        if (hasEffectLevels(data)) {
            overlayModel.setPendingOverlayListener(object : FacialRemodelingRenderTask.OverlayListener {
                override fun onUpdate(results: List<FuFace>, width: Int, height: Int) =
                    verifyFaces(data, results, width, height)
            })
        }

        try {
            // Success publishes the bitmap as the context result and redirects the canvas to it;
            // both failure kinds rethrow their throwable.
            when (val result = overlayModel.runOne()) {
                is CoroutineConflateCycleTask.TaskSuccessResult -> {
                    operateContext.setResult(result.result)
                    canvas.setBitmap(result.result)
                }

                is CoroutineConflateCycleTask.TaskFailureResult -> {
                    throw result.exception
                }

                is CoroutineConflateCycleTask.TaskDead -> {
                    throw result.throwable
                }
            }
        } finally {
            // Runs on every exit, including the rethrown failures above.
            overlayModel.stop()
        }
    }

    /**
     * 将预览坐标系的人脸框按比例缩放到大图坐标系
     */
    private fun scaleFaces(data: FaceEffectData, bitmapW: Int, bitmapH: Int): List<FuFace> {
        // Guards the divisions below; with no usable size the result is empty, so any detected
        // faces fail the count check in verifyFaces.
        if (data.width <= 0 || data.height <= 0) {
            return emptyList()
        }
        // A 500x400 preview on a 2000x1600 bitmap gives a scale of 4 on both axes.
        val scaleX = bitmapW.toFloat() / data.width
        val scaleY = bitmapH.toFloat() / data.height
        return data.faces.map { face ->
            FuFace(
                face.faceIndex,
                Rect(
                    face.rect.left * scaleX,
                    face.rect.top * scaleY,
                    face.rect.right * scaleX,
                    face.rect.bottom * scaleY
                )
            )
        }
    }

    /**
     * Faces with indices 0 and 2 give 3; an empty list gives 0.
     */
    private fun computeMaxFaceIndex(data: FaceEffectData): Int {
        var maxFaceIndex: Int? = null
        data.faces.forEach { face ->
            val nextIndex = face.faceIndex + 1
            maxFaceIndex = if (maxFaceIndex == null || maxFaceIndex!! < nextIndex) {
                nextIndex
            } else {
                maxFaceIndex
            }
        }
        return maxFaceIndex ?: 0
    }

    private fun verifyFaces(
        data: FaceEffectData,
        detectedFaces: List<FuFace>,
        bitmapW: Int,
        bitmapH: Int,
    ) {
        // Both lists are sorted by faceIndex so faces are paired by position; the checks then
        // require equal counts, equal indices per pair and a geometric match, in that order.
        val previewFaces = scaleFaces(data, bitmapW, bitmapH)
            .sortedBy { it.faceIndex }
        val detectFaces = detectedFaces.sortedBy { it.faceIndex }
        require(previewFaces.size == detectFaces.size) {
            "FacialRemodelingOperate: 大图检测到的人脸数量(${detectFaces.size})与预览(${previewFaces.size})不一致"
        }

        previewFaces.forEachIndexed { idx, face ->
            val detected = detectFaces[idx]
            require(face.faceIndex == detected.faceIndex) {
                "FacialRemodelingOperate: 大图人脸 faceIndex=${detected.faceIndex} 与预览 faceIndex=${face.faceIndex} 不一致"
            }
            require(isSameFace(face.rect, detected.rect, bitmapW, bitmapH)) {
                "FacialRemodelingOperate: 大图人脸位置与预览不一致，faceIndex=${face.faceIndex}, preview=${face.rect}, detected=${detected.rect}"
            }
        }
    }

    /**
     * Returns the key unchanged, so no size adjustment happens here.
     */
    override suspend fun fetchSize(key: IntSize): IntSize {
        return key
    }

    /**
     * Returns the value unchanged.
     */
    override suspend fun applySize(value: IntSize): IntSize {
        return value
    }
}
