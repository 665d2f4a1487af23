package com.ralbenex.newphotofix.ui.opengl

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.RectF
import android.opengl.GLES20
import android.opengl.GLSurfaceView
import android.opengl.GLUtils
import android.util.AttributeSet
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10

/**
 * GL view of the image-fix screen. It holds the image as a texture and, on each requested frame,
 * hands it to its [Renderer] with the viewport set to where the image matrix puts the image.
 */
class ImageGlSurfaceView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : GLSurfaceView(context, attrs) {

    /** Draws one frame of the image texture; close releases what it holds on the GL thread. */
    interface Renderer : GLSurfaceView.Renderer {
        /**
         * frameHandle packs the image width in its high 32 bits and the height in its low 32 bits;
         * sourceKey changes whenever a new image is set.
         */
        fun drawFrame(unused: GL10?, frameHandle: Long, sourceKey: Long, textureId: Int)

        fun close()

        override fun onDrawFrame(gl: GL10?) {}
    }

    private var renderer: Renderer? = null
    private var started = false
    private var surfaceReady = false
    private val readyActions = ArrayList<Runnable>()

    private val lock = Any()
    private var pendingImage: Bitmap? = null
    private var imageWidth = 0
    private var imageHeight = 0
    private var sourceKey = 0L
    private val imageMatrix = Matrix()
    private val mapped = RectF()

    private var textureId = 0
    private var uploadedImage: Bitmap? = null
    private var surfaceWidth = 0
    private var surfaceHeight = 0

    private val glRenderer = object : GLSurfaceView.Renderer {
        override fun onSurfaceCreated(gl: GL10?, config: EGLConfig?) {
            // A new context has no texture yet: the image is uploaded again on the next frame.
            textureId = 0
            renderer?.onSurfaceCreated(gl, config)
            val actions = synchronized(lock) {
                if (pendingImage == null) pendingImage = uploadedImage
                surfaceReady = true
                ArrayList(readyActions).also { readyActions.clear() }
            }
            actions.forEach { post(it) }
        }

        override fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) {
            surfaceWidth = width
            surfaceHeight = height
            GLES20.glViewport(0, 0, width, height)
            renderer?.onSurfaceChanged(gl, width, height)
        }

        override fun onDrawFrame(gl: GL10?) {
            GLES20.glViewport(0, 0, surfaceWidth, surfaceHeight)
            GLES20.glClearColor(0f, 0f, 0f, 0f)
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
            val image: Bitmap?
            val key: Long
            synchronized(lock) {
                image = pendingImage
                pendingImage = null
                key = sourceKey
                mapped.set(0f, 0f, imageWidth.toFloat(), imageHeight.toFloat())
                imageMatrix.mapRect(mapped)
            }
            if (image != null && !image.isRecycled) uploadTexture(image)
            val target = renderer ?: return
            if (textureId == 0 || imageWidth <= 0 || imageHeight <= 0) return
            // GL counts y from the bottom of the surface.
            GLES20.glViewport(
                mapped.left.toInt(),
                (surfaceHeight - mapped.bottom).toInt(),
                mapped.width().toInt(),
                mapped.height().toInt()
            )
            val frameHandle = (imageWidth.toLong() shl 32) or (imageHeight.toLong() and 0xFFFFFFFFL)
            target.drawFrame(gl, frameHandle, key, textureId)
        }
    }

    fun getRenderer(): Renderer? = renderer

    /** The first renderer starts the GL thread; a later one replaces the old, which is closed. */
    fun setRenderer(renderer: Renderer) {
        val old = this.renderer
        this.renderer = renderer
        if (!started) {
            started = true
            setEGLContextClientVersion(2)
            setEGLConfigChooser(8, 8, 8, 8, 0, 0)
            super.setRenderer(glRenderer)
            renderMode = RENDERMODE_WHEN_DIRTY
            return
        }
        queueEvent {
            old?.close()
            if (surfaceReady) {
                renderer.onSurfaceCreated(null, null)
                renderer.onSurfaceChanged(null, surfaceWidth, surfaceHeight)
            }
        }
        requestRender()
    }

    /** The bitmap is uploaded as the texture on the next frame. */
    fun setImage(bitmap: Bitmap) {
        synchronized(lock) {
            pendingImage = bitmap
            imageWidth = bitmap.width
            imageHeight = bitmap.height
            sourceKey++
        }
        if (started) requestRender()
    }

    /** Image-to-view matrix; the frame is drawn where it maps the image. */
    fun setImageMatrix(matrix: Matrix) {
        synchronized(lock) { imageMatrix.set(matrix) }
        if (started) requestRender()
    }

    /** Runs the action on the main thread once the GL surface exists (at once if it does). */
    fun doOnSurfaceReady(action: () -> Unit) {
        val runnable = Runnable { action() }
        val now = synchronized(lock) {
            if (!surfaceReady) readyActions.add(runnable)
            surfaceReady
        }
        if (now) post(runnable)
    }

    /** Frees the texture and closes the renderer on the GL thread. */
    fun release() {
        if (!started) return
        val current = renderer
        queueEvent {
            if (textureId != 0) {
                GLES20.glDeleteTextures(1, intArrayOf(textureId), 0)
                textureId = 0
            }
            current?.close()
        }
    }

    private fun uploadTexture(bitmap: Bitmap) {
        if (textureId == 0) {
            val ids = IntArray(1)
            GLES20.glGenTextures(1, ids, 0)
            textureId = ids[0]
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE)
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0)
        uploadedImage = bitmap
    }
}
