package unnamed

import android.graphics.Bitmap
import android.opengl.GLES20
import android.opengl.GLUtils
import jp.co.cyberagent.android.gpuimage.util.GlTextureInfo

/**
 * Keeps up to cacheCount rendered textures, each for one source texture, size and set of params,
 * so an unchanged frame is not rendered again. GL thread only.
 */
class TextureCache(private val cacheCount: Int) {

    private class Entry(
        val info: GlTextureInfo,
        var sourceTextureId: Int,
        var params: FaceBeautyParams?,
    )

    /** Most recently used first; an entry with null params holds a texture but no result. */
    private val entries = ArrayList<Entry>(cacheCount)

    /**
     * Returns the cached texture for these inputs, or renders the source with render, copies the
     * result into a cached texture with copy and returns that.
     */
    fun obtain(
        width: Int,
        height: Int,
        sourceTextureId: Int,
        params: FaceBeautyParams,
        render: (Int) -> Int,
        copy: (Int, GlTextureInfo) -> Unit,
    ): Int {
        val hit = entries.firstOrNull {
            it.sourceTextureId == sourceTextureId && it.info.width == width && it.info.height == height &&
                it.params == params
        }
        if (hit != null) {
            entries.remove(hit)
            entries.add(0, hit)
            return hit.info.texId
        }
        val rendered = render(sourceTextureId)
        val entry = takeSlot(width, height)
        copy(rendered, entry.info)
        entry.sourceTextureId = sourceTextureId
        // A copy, so later changes to the caller's params do not match this result.
        entry.params = params.duplicate()
        entries.add(0, entry)
        return entry.info.texId
    }

    /** A free texture of this size, else the least recently used one, reallocated if its size differs. */
    private fun takeSlot(width: Int, height: Int): Entry {
        val reusable = entries.lastOrNull { it.params == null && it.info.width == width && it.info.height == height }
            ?: if (entries.size < cacheCount) null else entries.last()
        if (reusable != null) {
            entries.remove(reusable)
            if (reusable.info.width == width && reusable.info.height == height) return reusable
            reusable.info.release()
        }
        return Entry(GlTextureInfo.create(width, height), -1, null)
    }

    /** Forgets every cached result; the textures are kept for reuse. */
    fun clear() {
        entries.forEach { it.params = null }
    }

    /** Frees every texture. */
    fun release() {
        entries.forEach { it.info.release() }
        entries.clear()
    }

    companion object {
        /** Uploads the bitmap into a new linear, edge-clamped 2D texture; 0 if GL gave no name. GL thread only. */
        @JvmStatic
        fun upload(bitmap: Bitmap): Int {
            val ids = IntArray(1)
            GLES20.glGenTextures(1, ids, 0)
            if (ids[0] == 0) return 0
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ids[0])
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR)
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR)
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE)
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE)
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0)
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)
            return ids[0]
        }

        /** Deletes a texture made by upload; 0 is no texture and is skipped. GL thread only. */
        @JvmStatic
        fun delete(textureId: Int) {
            if (textureId != 0) GLES20.glDeleteTextures(1, intArrayOf(textureId), 0)
        }
    }
}
