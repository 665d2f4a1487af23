/*
 * Draws each frame of a SurfaceTexture-backed GL texture through a swappable GlFilter program,
 * using a screen quad whose vertices come from a ViewportTransform. GLSurfaceView calls
 * onSurfaceCreated, then onSurfaceChanged, then onDrawFrame repeatedly. Work that must touch GL
 * state from other threads is queued and runs at the start or end of the next frame. Vertex
 * updates happen only when the attached TextureUpdateListener approves them.
 */
package unnamed

import android.graphics.Matrix
import android.graphics.SurfaceTexture
import android.opengl.GLES20
import android.opengl.GLSurfaceView
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import java.util.LinkedList
import java.util.Queue
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10

class GpuRenderer(var program: GlFilter, private val transformMatrix: Matrix = Matrix())
    : GLSurfaceView.Renderer {
    private var vertexBuffer: FloatBuffer
    private var textureBuffer: FloatBuffer
    var viewportHeight = 0
        private set
    var viewportWidth = 0
        private set
    private var clearRed = 0f
    private var clearGreen = 0f
    private var clearBlue = 0f
    var listener: TextureUpdateListener? = null
    var dataSource: GPURendererDataSource = GPURendererDataSource()
        set(value) {
            field = value
            drawer.setSourceSize(value.videoWidth, value.videoHeight)
            refreshVertexBuffer()
        }
    /**
     * Built on first access, so the matrix is only read when the drawer is first needed.
     */
    private val lazyDrawer=lazy {ViewportTransform(transformMatrix) }
    val drawer: ViewportTransform
        get() = lazyDrawer.value

    private val beforeDrawQueue: Queue<Runnable> = LinkedList<Runnable>()
    private val afterDrawQueue: Queue<Runnable> = LinkedList<Runnable>()

    init {
        // Capacity is floats times 4 bytes. Native byte order is needed for GL to read the data
        // correctly. position(0) rewinds the buffer so drawing starts at the first coordinate.
        vertexBuffer = ByteBuffer
            .allocateDirect(GeometryConstants.vertexCoords().size * 4)
            .order(ByteOrder.nativeOrder())
            .asFloatBuffer()
        vertexBuffer.put(GeometryConstants.vertexCoords()).position(0)

        textureBuffer = ByteBuffer
            .allocateDirect(GeometryConstants.textureCoords().size * 4)
            .order(ByteOrder.nativeOrder())
            .asFloatBuffer()
        textureBuffer.put(GeometryConstants.textureCoords()).position(0)
    }

    /**
     * With no listener, or when it returns false, the previous vertices stay in place. The mapped
     * points must fit the capacity sized from vertexCoords.
     */
    fun refreshVertexBuffer() {
        //the vertices are only refreshed when a listener accepts the update
        if (listener?.shouldUpdate(drawer, dataSource) == true) {
            drawer.markDirty()
            vertexBuffer.put(drawer.getMappedPoints()).position(0)
        }
    }

    interface TextureUpdateListener {
        fun shouldUpdate(viewport: ViewportTransform, dataSource: GPURendererDataSource) : Boolean
    }

    /**
     * Texture, surface and video size the renderer draws from.
     */
    data class GPURendererDataSource(
        var glTextureId: Int = -1,
        var surfaceTexture: SurfaceTexture? = null,
        var videoWidth: Int = 0,
        var videoHeight: Int = 0,
        var rotate: Int = 0
    )

    /**
     * This deletes a GL texture, so it must run on the GL thread. scheduleRelease queues it for
     * that reason. The -1 id matches the data source's "no texture" default.
     */
    private fun releaseTexture(e: GpuRenderer) {
        //delete our texture
        GLES20.glDeleteTextures(1, intArrayOf(e.dataSource.glTextureId), 0)
        //clear our reference
        e.dataSource.glTextureId = -1
        //release our existing texture
        e.dataSource.surfaceTexture?.release()
        /**
         * Once this is null, onDrawFrame skips updateTexImage.
         */
        e.dataSource.surfaceTexture = null
    }

    /**
     * The new program receives the current viewport size right away, so it does not have to wait
     * for another onSurfaceChanged call.
     */
    private fun swapProgram(e: GpuRenderer, newProgram: GlFilter) {
        //allow previous program to release anything
        e.program.release()
        //update draw program
        e.program = newProgram
        //initialize the new one
        e.program.initialize()
        //use the new program
        GLES20.glUseProgram(e.program.programId)
        //allow our new program to update
        e.program.onSizeChanged(e.viewportWidth, e.viewportHeight)
    }

    fun scheduleRelease() {
        enqueueBeforeDraw { releaseTexture(this) }
    }

    /**
     * The lock is held while tasks run. Other threads adding to this queue block until it is
     * empty. A task that enqueues onto the same queue runs in this same drain.
     */
    private fun drainQueue(queue: Queue<Runnable>) {
        synchronized(queue) {
            while (!queue.isEmpty()) {
                queue.poll()?.run()
            }
        }
    }

    fun enqueueBeforeDraw(runnable: Runnable) {
        synchronized(beforeDrawQueue) {
            beforeDrawQueue.add(runnable)
        }
    }

    fun enqueueAfterDraw(runnable: Runnable) {
        synchronized(afterDrawQueue) {
            afterDrawQueue.add(runnable)
        }
    }

    override fun onDrawFrame(gl: GL10?) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)

        drainQueue(beforeDrawQueue)

        if (drawer.isDirty()) {
            refreshVertexBuffer()
        }

        program.draw(dataSource, vertexBuffer, textureBuffer)
        drainQueue(afterDrawQueue)
        //update our texture with the latest image data
        dataSource.surfaceTexture?.updateTexImage()
    }

    override fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) {
        // Computed before the fields are overwritten. For example, going from 0x0 to 1080x1920
        // counts as changed and triggers a refresh. Repeating 1080x1920 does not.
        val changed = !(width == viewportWidth && height == viewportHeight)
        viewportWidth = width
        viewportHeight = height
        //take up the whole screen
        GLES20.glViewport(0, 0, width, height)
        //use our shader
        GLES20.glUseProgram(program.programId)
        //allow the program to react to the updated surface size
        program.onSizeChanged(width, height)
        //refresh our drawer
        drawer.setTargetSize(width, height)
        if (changed) {
            refreshVertexBuffer()
        }
    }

    override fun onSurfaceCreated(gl: GL10?, config: EGLConfig?) {
        //set the background color to the configured clear color
        GLES20.glClearColor(clearRed, clearGreen, clearBlue, 1.toFloat());
        //disable the depth check
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        //let our program start up
        program.initialize()
    }

    fun setClearColor(red: Float, green: Float, blue: Float) {
        clearRed = red
        clearGreen = green
        clearBlue = blue
    }

    /**
     * The swap is queued so release, initialize and glUseProgram all run on the GL thread before
     * the next draw.
     */
    fun setProgramLater(newProgram: GlFilter) {
        enqueueBeforeDraw(Runnable {
            //update program
            swapProgram(this, newProgram)
        })
    }
}
