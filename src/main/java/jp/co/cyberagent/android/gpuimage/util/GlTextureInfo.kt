package jp.co.cyberagent.android.gpuimage.util

import androidx.annotation.WorkerThread

data class GlTextureInfo(val texId:Int = UNSET, val fboId:Int = UNSET, val rboId:Int = UNSET, val width:Int = UNSET, val height:Int = UNSET) {

    /**
     * Ids left at UNSET (-1) are skipped.
     */
    fun release(){
        if(texId!= UNSET)OpenGlUtils.deleteTexture(texId)
        if(fboId!= UNSET)OpenGlUtils.deleteFbo(fboId)
        if(rboId!= UNSET)OpenGlUtils.deleteRbo(rboId)
    }

    companion object {
        private const val UNSET = -1

        /**
         * rboId stays UNSET, so release deletes only the texture and framebuffer.
         */
        @WorkerThread
        fun create(width: Int, height: Int): GlTextureInfo {
            val textureId = OpenGlUtils.createTexture(width, height, false)
            val fbo = OpenGlUtils.createFboForTexture(textureId)
            return GlTextureInfo(
                textureId,
                fbo,
                width = width,
                height = height
            )
        }
    }
}
