/*
 * Reshapes faces in a GL texture by first applying a global pass to the whole frame and then
 * blending a separate pass for each active face through a mask. The mask is a one-byte-per-pixel
 * texture that assigns each pixel to one face's mark colour. transformWithCache is the entry
 * point: it calls updateMask to build or reuse the mask, then transformFaces chains one overlay
 * draw per active face, alternating between two offscreen targets. Rendered results are kept in
 * one TextureCache for the global pass and one per face index, and each public drawing path
 * restores the caller's framebuffer and viewport. The lazy fields use LazyThreadSafetyMode.NONE,
 * so calls must come from a single thread, and the release methods check isInitialized so they
 * don't create objects just to free them.
 */
package unnamed

import android.opengl.GLES20
import android.util.Log
import androidx.collection.MutableObjectList
import androidx.collection.ObjectList
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import jp.co.cyberagent.android.gpuimage.GPUImageRenderer
import jp.co.cyberagent.android.gpuimage.util.GlTextureInfo
import jp.co.cyberagent.android.gpuimage.util.Rotation
import jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * pipeline produces the reshaped texture for a given set of params. copier draws a source texture
 * with the given vertex and texture-coordinate buffers into whatever framebuffer is bound, so
 * copyTextureToCache binds the target first.
 */
class FaceRemodelingComposer(
    private val pipeline: FaceRenderer,
    private val copier: (sourceTextureId: Int, cubeBuffer: FloatBuffer, textureBuffer: FloatBuffer) -> Unit,
) {
    /**
     * The filter object is created lazily, and its GL setup runs separately on the first
     * drawWithFilter call.
     */
    private val filterDelegate = lazy(LazyThreadSafetyMode.NONE) { MaskOverlayFilter() }
    private val filter: MaskOverlayFilter by filterDelegate

    private val textureCacheDelegate = lazy(LazyThreadSafetyMode.NONE) {
        TextureCache(cacheCount = 1)
    }
    private val textureCache: TextureCache by textureCacheDelegate //缓存整体美型
    private val faceCachesDelegate = lazy(LazyThreadSafetyMode.NONE) { mutableMapOf<Int, TextureCache>() }
    /**
     * Keyed by faceIndex, with two slots per face; entries are added in transformFaces and removed
     * by removeFaceCache.
     */
    private val faceCaches: MutableMap<Int, TextureCache> by faceCachesDelegate //缓存单个人脸美型
    private val textureInfosDelegate = lazy(
        LazyThreadSafetyMode.NONE
    ) { arrayOfNulls<GlTextureInfo?>(2) }
    /**
     * Two offscreen targets used in turn as the output of each per-face overlay draw.
     */
    private val textureInfos by textureInfosDelegate

    private val cubeBufferDelegate = lazy(LazyThreadSafetyMode.NONE) {
        GPUImageRenderer.CUBE.toFloatBuffer()
    }
    private val textureBufferDelegate = lazy(LazyThreadSafetyMode.NONE) {
        // GPUImage coordinates with NORMAL rotation and the vertical flip flag set, shared by the
        // copy and overlay draws.
        TextureRotationUtil.getRotation(Rotation.NORMAL, false, true).toFloatBuffer()
    }
    private val cubeBuffer by cubeBufferDelegate
    private val textureBuffer by textureBufferDelegate

    /**
     * Size of the storage allocated for the mask texture; uploadMaskTexture compares against it to
     * choose a full reallocation or a sub-image update.
     */
    private var cachedWidth: Int = 0
    private var cachedHeight: Int = 0
    /**
     * Cleared by invalidateCache so that the next updateMask re-uploads the mask even when the
     * face layout is unchanged.
     */
    private var cacheValid: Boolean = false
    private var cachedMask: FaceMaskKey? = null
    private var cachedMaskBytes: ByteArray? = null
    /**
     * GL name of the mask texture, or -1 when none exists; resetState deletes it.
     */
    private var textureId: Int = -1

    private fun renderTexture(
        params: FaceBeautyParams,
        texture: Int,
    ): Int {
        // The pipeline is configured with params before each transform, and the result of
        // matchesParams is not used.
        pipeline.matchesParams(params)
        return pipeline.transformTexture(texture)
    }

    /**
     * Drops and releases one face's cache entirely, unlike clearFaceCache, which keeps the entry.
     * If the map was never created, nothing is done.
     */
    fun removeFaceCache(faceIndex: Int) {
        if (faceCachesDelegate.isInitialized()) {
            val cache = faceCachesDelegate.value.remove(faceIndex)
            cache?.release()
        }
    }

    /**
     * Binds and clears info's framebuffer, lazily initialises and resizes the filter, then draws
     * oldTexId and newTexId together with the mask texture and this face's mark colour.
     */
    private fun drawWithFilter(
        info: GlTextureInfo,
        oldTexId: Int,
        newTexId: Int,
        markColor: Byte,
        width: Int,
        height: Int
    ) {
        bindAndClear(info)
        if (!filter.isInitialized) {
            filter.ifNeedInit()
        }
        if (width != filter.outputWidth || height != filter.outputHeight) {
            filter.onOutputSizeChanged(width, height)
        }
        filter.drawOverlay(
            oldTexId,
            newTexId,
            textureId,
            markColor,
            cubeBuffer,
            textureBuffer
        )
    }

    private fun transformTextureCached(
        sourceTextureId: Int,
        params: FaceBeautyParams,
        cache: TextureCache,
        width: Int,
        height: Int
    ): Int {
        // With default params, no draw is made: the cache is cleared and the source texture is
        // passed through unchanged.
        if (params.isDefault()) {
            cache.clear()
            return sourceTextureId
        }
        return cache.obtain(
            width, height, sourceTextureId, params,
            { targetId -> renderTexture(params, targetId) },
            ::copyTextureToCache
        )
    }

    /**
     * Rebinds the framebuffer and viewport captured by withGlStateRestored, in the x, y, width,
     * height order returned by GL_VIEWPORT.
     */
    private fun restoreGlState(previousFbo: IntArray, previousViewport: IntArray) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, previousFbo[0])
        GLES20.glViewport(
            previousViewport[0],
            previousViewport[1],
            previousViewport[2],
            previousViewport[3]
        )
    }

    /**
     * 使用掩码合成多人美型
     */
    fun transformFaces(
        sourceTextureId: Int,
        globalParams: FaceBeautyParams,
        activeFaces: ObjectList<SingleFaceParams>,
        width: Int,
        height: Int,
    ): Int {
        // The globally reshaped frame is the base that each face's result is blended over in turn.
        var mixedTexture =
            transformTextureCached(sourceTextureId, globalParams, textureCache, width, height)
        var infoIndex = 0
        activeFaces.forEach { face ->
            var faceCache = faceCaches[face.faceIndex]
            if (faceCache == null) {
                faceCache = TextureCache(cacheCount = 2)
                faceCaches[face.faceIndex] = faceCache
            }
            val temp = transformTextureCached(
                sourceTextureId, face.params, faceCache, width, height
            )
            // The target texture is reallocated only when the frame size changes.
            val info = obtainTextureInfo(infoIndex, width, height)
            drawWithFilter(
                info,
                mixedTexture,
                temp,
                face.maskMarkColor,
                width,
                height
            )
            // Example with faces A, B and C: the draws go to slots 0, 1 and 0, and each draw reads
            // the slot written by the previous one, so a texture is never sampled while it is the
            // render target.
            mixedTexture = info.texId
            // 离屏纹理轮流使用
            infoIndex = (infoIndex + 1) % textureInfos.size
        }
        return mixedTexture
    }

    /**
     * 多人美型主逻辑
     */
    fun transformWithCache(
        sourceTextureId: Int,
        globalParams: FaceBeautyParams,
        allFaces: ObjectList<SingleFaceParams>,
        activeFaces: ObjectList<SingleFaceParams>,
        width: Int,
        height: Int,
    ): Int {
        // A zero or negative size skips all GL work and returns the input.
        if (width <= 0 || height <= 0) return sourceTextureId
        Log.d(
            "FacialRemodelingLocalComposer",
            "transformTextureWithCache called with width=$width, height=$height, globalParamsVersion=${globalParams.changeCount}, allFaceCount=${allFaces.size}, activeFaceCount=${activeFaces.size}"
        )
        // This path also avoids building the mask at all.
        if (activeFaces.isEmpty()) {
            // 没有需要单独美型的人脸时，只做整体美型
            return withGlStateRestored { transformTextureCached(sourceTextureId, globalParams, textureCache, width, height) }
        }
        // 生成或复用人脸掩码
        if (!updateMask(allFaces, width, height)) {
            // If there are no faces to map or no mask texture could be obtained, only the global
            // result is returned.
            return withGlStateRestored { transformTextureCached(sourceTextureId, globalParams, textureCache, width, height) }
        }
        return withGlStateRestored(
            action = { transformFaces(sourceTextureId, globalParams, activeFaces, width, height) }
        )
    }

    /**
     * The TextureCache passes in this callback to fill its own target with the source texture.
     */
    private fun copyTextureToCache(sourceTextureId: Int, info: GlTextureInfo) {
        bindAndClear(info)
        copier(sourceTextureId, cubeBuffer, textureBuffer)
    }

    private fun buildFaceMap(
        allFaces: ObjectList<SingleFaceParams>,
        width: Int,
        height: Int
    ): FaceMaskKey {
        // Example: for 1920x1080 the ratio is 512/1920, giving a 512x288 mask; for 400x300 the
        // ratio is capped at 1, so the mask is also 400x300. The max(1, …) keeps each side at
        // least one pixel.
        val ratio = min(1f, MAX_MASK_SIZE.toFloat() / maxOf(width, height))
        val maskWidth = max(1, (width * ratio).roundToInt())
        val maskHeight = max(1, (height * ratio).roundToInt())
        val scaleX = maskWidth.toFloat() / width
        val scaleY = maskHeight.toFloat() / height

        // Rects are scaled into mask space. right and bottom are clamped to no less than left and
        // top, so an inverted rect becomes empty.
        val regions = allFaces.map { face ->
            val left = (face.rect.left * scaleX).roundToInt().coerceIn(0, maskWidth)
            val top = (face.rect.top * scaleY).roundToInt().coerceIn(0, maskHeight)
            val right = (face.rect.right * scaleX).roundToInt().coerceIn(left, maskWidth)
            val bottom = (face.rect.bottom * scaleY).roundToInt().coerceIn(top, maskHeight)
            // The centre is clamped to maskWidth - 1 and maskHeight - 1 so it always names an
            // existing pixel.
            val centerX =
                (((face.rect.left + face.rect.right) * 0.5f) * scaleX).roundToInt()
                    .coerceIn(0, maskWidth - 1)
            val centerY =
                (((face.rect.top + face.rect.bottom) * 0.5f) * scaleY).roundToInt()
                    .coerceIn(0, maskHeight - 1)
            // The mark byte is masked to 0..255 so that a negative byte compares and stores as its
            // unsigned value.
            FaceMaskRegion(
                color = face.maskMarkColor.toInt() and 0xff,
                left = left,
                top = top,
                right = right,
                bottom = bottom,
                centerX = centerX,
                centerY = centerY
            )
        }

        // The result is compared by updateMask against the previous key to decide whether to
        // re-rasterise and re-upload.
        return FaceMaskKey(width, height, maskWidth, maskHeight, regions.asList())
    }

    /**
     * First assigns every pixel to the face whose centre is nearest by squared distance, then
     * paints each face's rect over that. An empty face list leaves all bytes zero.
     */
    private fun FaceMaskKey.rasterize(): ByteArray {
        val faces = this.faces
        val data = ByteArray(maskWidth * maskHeight)

        if (faces.isNotEmpty()) {
            for (y in 0 until maskHeight) {
                for (x in 0 until maskWidth) {
                    var closestFace = faces[0]
                    var minDistSq =
                        squaredDistance(x, y, faces[0].centerX, faces[0].centerY)
                    for (i in 1 until faces.size) {
                        val distSq =
                            squaredDistance(x, y, faces[i].centerX, faces[i].centerY)
                        // Strict less-than means ties go to the earlier face. Example: with
                        // centres at x=10 and x=30, pixel x=20 keeps the first face's colour.
                        if (distSq < minDistSq) {
                            minDistSq = distSq
                            closestFace = faces[i]
                        }
                    }
                    data[y * maskWidth + x] = closestFace.color.toByte()
                }
            }
            // Fill face areas; later entries override earlier ones.
            for (face in faces) {
                fillFaceRegion(data, face, maskWidth, maskHeight)
            }
        }
        return data
    }

    private fun FloatArray.toFloatBuffer(): FloatBuffer {
        // The buffer is direct, uses native order and takes four bytes per float. Position is
        // reset to 0 so GL reads from the first value.
        val buffer = ByteBuffer.allocateDirect(size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer()
        buffer.put(this)
        buffer.position(0)
        return buffer
    }

    /**
     * Clears to transparent black, so pixels left undrawn stay empty.
     */
    private fun bindAndClear(info: GlTextureInfo) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, info.fboId)
        GLES20.glViewport(0, 0, info.width, info.height)
        GLES20.glClearColor(0f, 0f, 0f, 0f)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)
    }


    private fun uploadMaskTexture(
        data: ByteBuffer,
        width: Int,
        height: Int,
        existingId: Int,
    ): Int {
        // A new GL name is generated only when there is no existing mask texture.
        val textureId = if (existingId == -1) {
            val temp = IntArray(1)
            GLES20.glGenTextures(1, temp, 0)
            temp[0]
        } else {
            existingId
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId)
        // NEAREST filtering keeps mark bytes exact. Linear filtering would blend neighbouring
        // colours into values that match no face.
        GLES20.glTexParameteri(
            GLES20.GL_TEXTURE_2D,
            GLES20.GL_TEXTURE_MAG_FILTER,
            GLES20.GL_NEAREST
        )
        GLES20.glTexParameteri(
            GLES20.GL_TEXTURE_2D,
            GLES20.GL_TEXTURE_MIN_FILTER,
            GLES20.GL_NEAREST
        )
        GLES20.glTexParameteri(
            GLES20.GL_TEXTURE_2D,
            GLES20.GL_TEXTURE_WRAP_S,
            GLES20.GL_CLAMP_TO_EDGE
        )
        GLES20.glTexParameteri(
            GLES20.GL_TEXTURE_2D,
            GLES20.GL_TEXTURE_WRAP_T,
            GLES20.GL_CLAMP_TO_EDGE
        )
        // Rows are tightly packed at one byte per pixel, and an odd width such as 287 would be
        // misread with the default four-byte alignment.
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1)
        data.position(0)
        // Storage is reallocated for a new texture or a size change; otherwise the existing
        // storage is overwritten in place.
        if (existingId == -1 || cachedWidth != width || cachedHeight != height) {
            GLES20.glTexImage2D(
                GLES20.GL_TEXTURE_2D,
                0,
                GLES20.GL_ALPHA,
                width,
                height,
                0,
                GLES20.GL_ALPHA,
                GLES20.GL_UNSIGNED_BYTE,
                data
            )
        } else {
            GLES20.glTexSubImage2D(
                GLES20.GL_TEXTURE_2D,
                0,
                0,
                0,
                width,
                height,
                GLES20.GL_ALPHA,
                GLES20.GL_UNSIGNED_BYTE,
                data
            )
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)
        cachedWidth = width
        cachedHeight = height
        return textureId
    }

    /**
     * Captures the current framebuffer binding and viewport, then restores them in finally, even
     * if the action throws.
     */
    private inline fun <T> withGlStateRestored(action: () -> T): T {
        val previousFbo = IntArray(1)
        val previousViewport = IntArray(4)
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, previousFbo, 0)
        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, previousViewport, 0)
        try {
            return action()
        } finally {
            restoreGlState(previousFbo, previousViewport)
        }
    }

    private fun squaredDistance(x1: Int, y1: Int, x2: Int, y2: Int): Int {
        val dx = x1 - x2
        val dy = y1 - y2
        return dx * dx + dy * dy
    }

    /**
     * The rect is re-clamped to the mask bounds. right and bottom are exclusive, so a rect with
     * left == right writes nothing.
     */
    private fun fillFaceRegion(
        data: ByteArray,
        face: FaceMaskRegion,
        width: Int,
        height: Int
    ) {
        val left = face.left.coerceIn(0, width)
        val top = face.top.coerceIn(0, height)
        val right = face.right.coerceIn(left, width)
        val bottom = face.bottom.coerceIn(top, height)
        val value = face.color.toByte()
        for (row in top until bottom) {
            val rowOffset = row * width
            for (col in left until right) {
                data[rowOffset + col] = value
            }
        }
    }

    /**
     * 将每个元素映射到新的 ObjectList
     */
    private inline fun <T, R> ObjectList<T>.map(transform: (T) -> R): ObjectList<R> {
        val result = MutableObjectList<R>(size)
        for (i in 0 until size) {
            result.add(transform(this[i]))
        }
        return result
    }

    private fun obtainTextureInfo(
        index: Int,
        width: Int,
        height: Int
    ): GlTextureInfo {
        // A slot is created or recreated only when empty or sized differently, and the old target
        // is released first.
        val current = textureInfos[index]
        return if (current == null || current.width != width || current.height != height) {
            current?.release()
            GlTextureInfo.create(width, height).also { textureInfos[index] = it }
        } else {
            current
        }
    }

    /**
     * Drops cached render results and forces the mask to be re-uploaded on the next updateMask; GL
     * objects of the filter and offscreen targets are kept.
     */
    fun reset() {
        releaseCaches()
        invalidateCache()
    }

    fun invalidateCache() {
        cacheValid = false
    }

    /**
     * Keeps the cache object for this face index, unlike removeFaceCache.
     */
    fun clearFaceCache(faceIndex: Int) {
        if (faceCachesDelegate.isInitialized()) {
            faceCaches[faceIndex]?.clear()
        }
    }

    /**
     * 释放掉所有显存中的缓存
     */
    fun releaseCaches() {
        // Calls clear and leaves the map entries in place, unlike releaseResources, which releases
        // them and empties the map.
        if (textureCacheDelegate.isInitialized()) {
            textureCache.clear()
        }
        if (faceCachesDelegate.isInitialized()) {
            faceCaches.values.forEach { it.clear() }
        }
    }

    /**
     * 释放所有显存
     */
    fun releaseResources(releaseCachesOnly: Boolean = false) {
        // Frees the filter, both cache kinds and both offscreen targets.
        if (filterDelegate.isInitialized() && filter.isInitialized) {
            filter.destroy()
        }
        if (textureCacheDelegate.isInitialized()) {
            textureCache.release()
        }
        if (faceCachesDelegate.isInitialized()) {
            faceCaches.values.forEach { it.release() }
            faceCaches.clear()
        }
        if (textureInfosDelegate.isInitialized()) {
            for (i in textureInfos.indices) {
                textureInfos[i]?.release()
                textureInfos[i] = null
            }
        }
        // With releaseCachesOnly, resetState is skipped, so the mask texture and the cached mask
        // key and bytes survive.
        if (releaseCachesOnly) {
            releaseCaches()
            return
        }
        resetState()
    }

    private fun updateMask(
        allFaces: ObjectList<SingleFaceParams>,
        width: Int,
        height: Int,
    ): Boolean {
        // Returning false makes transformWithCache fall back to the global pass only.
        if (allFaces.isEmpty() || width <= 0 || height <= 0) return false

        val newMask = buildFaceMap(allFaces, width, height)
        // Fast path: the same layout, still valid and already uploaded, so there is no rasterising
        // or upload.
        if (cacheValid && cachedMask == newMask && textureId != -1) {
            return true
        }

        // When the key matches but the cache was invalidated, the stored bytes are re-uploaded
        // without rasterising again.
        val dataArray = if (cachedMask == newMask) {
            cachedMaskBytes ?: newMask.rasterize()
        } else {
            newMask.rasterize()
        }
        cachedMask = newMask
        cachedMaskBytes = dataArray
        val byteBuffer = ByteBuffer.allocateDirect(dataArray.size).order(ByteOrder.nativeOrder()).put(dataArray)
        byteBuffer.position(0)
        val newTextureId = uploadMaskTexture(byteBuffer, newMask.maskWidth, newMask.maskHeight, textureId)
        textureId = newTextureId
        // The mask counts as valid only when a texture name exists.
        cacheValid = textureId != -1
        return newTextureId != -1
    }

    private fun resetState() {
        if (textureId != -1) {
            GlUtils.deleteTextures(intArrayOf(textureId))
            textureId = -1
        }
        cachedWidth = 0
        cachedHeight = 0
        cacheValid = false
        cachedMask = null
        cachedMaskBytes = null
    }

    companion object {
        private const val MAX_MASK_SIZE = 512
    }
}
