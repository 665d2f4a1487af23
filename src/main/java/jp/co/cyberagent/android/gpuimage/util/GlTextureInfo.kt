/*
 * Holds the GL names and size of an offscreen render target, created and released together. create
 * allocates an empty texture and a framebuffer with that texture as its colour attachment, and
 * leaves rboId unset. release deletes whichever names are set. All of these calls need a current
 * GL context on the calling thread.
 */
package jp.co.cyberagent.android.gpuimage.util

import android.opengl.GLES20
import androidx.annotation.WorkerThread

data class GlTextureInfo(val texId:Int = UNSET, val fboId:Int = UNSET, val rboId:Int = UNSET, val width:Int = UNSET, val height:Int = UNSET) {

    fun release(){
        // UNSET (-1) marks names that were never created, so only set names are deleted; copies of
        // this data class carry the same names, so release on any copy deletes the shared GL
        // objects.
        if(texId!= UNSET)GLES20.glDeleteTextures(1, intArrayOf(texId), 0)
        if(fboId!= UNSET)GLES20.glDeleteFramebuffers(1, intArrayOf(fboId), 0)
        if(rboId!= UNSET)GLES20.glDeleteRenderbuffers(1, intArrayOf(rboId), 0)
    }

    companion object {
        private const val UNSET = -1

        @WorkerThread
        fun create(width: Int, height: Int): GlTextureInfo {
            val textureId = createTexture(width, height)
            val fbo = createFboForTexture(textureId)
            return GlTextureInfo(
                textureId,
                fbo,
                width = width,
                height = height
            )
        }
    
        /** An empty width x height RGBA texture, linear filtered and clamped to its edges. */
        private fun createTexture(width: Int, height: Int): Int {
            val ids = IntArray(1)
            GLES20.glGenTextures(1, ids, 0)
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ids[0])
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR)
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR)
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE)
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE)
            // A null data pointer allocates storage with undefined contents and uploads no pixels.
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null)
            // Binding 0 afterwards leaves no texture bound, rather than restoring the previous
            // binding; the framebuffer helper does the same.
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)
            return ids[0]
        }

        /** A framebuffer whose colour attachment is the texture. */
        private fun createFboForTexture(textureId: Int): Int {
            val ids = IntArray(1)
            GLES20.glGenFramebuffers(1, ids, 0)
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, ids[0])
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, textureId, 0)
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0)
            return ids[0]
        }
    }
}
