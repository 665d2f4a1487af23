package unnamed

import android.opengl.GLES20
import java.nio.FloatBuffer
import java.util.LinkedList

/**
 * A GL program that GpuRenderer draws with: linked from the two shaders on initialize (GL thread),
 * with the locations of the "position" and "inputTextureCoordinate" attributes and the
 * "inputImageTexture" sampler. Subclasses draw a frame in onDraw; uniform updates queued from
 * other threads run at the next runPendingTasks.
 */
abstract class GlFilter(
    private val vertexShader: String,
    private val fragmentShader: String,
) {
    /** The linked program, 0 before initialize and after release. */
    var handle: Int = 0
        private set

    val programId: Int
        get() = handle

    var positionAttribLocation: Int = 0
        private set
    var textureCoordAttribLocation: Int = 0
        private set
    var inputTextureLocation: Int = 0
        private set

    var isInitialized: Boolean = false
        private set

    var outputWidth: Int = 0
        private set
    var outputHeight: Int = 0
        private set

    private val pendingTasks = LinkedList<Runnable>()

    fun initialize() {
        onInit()
        onInitialized()
    }

    open fun onInit() {
        handle = GlUtils.createProgram(vertexShader, fragmentShader)
        positionAttribLocation = GLES20.glGetAttribLocation(handle, "position")
        textureCoordAttribLocation = GLES20.glGetAttribLocation(handle, "inputTextureCoordinate")
        inputTextureLocation = GLES20.glGetUniformLocation(handle, "inputImageTexture")
        isInitialized = true
    }

    open fun onInitialized() {
    }

    /** Deletes the program; initialize builds it again. */
    fun release() {
        isInitialized = false
        if (handle != 0) {
            GLES20.glDeleteProgram(handle)
            handle = 0
        }
    }

    open fun onSizeChanged(width: Int, height: Int) {
        outputWidth = width
        outputHeight = height
    }

    fun draw(dataSource: GpuRenderer.GPURendererDataSource, vertexBuffer: FloatBuffer, textureBuffer: FloatBuffer) {
        onDraw(dataSource, vertexBuffer, textureBuffer)
    }

    abstract fun onDraw(dataSource: GpuRenderer.GPURendererDataSource, vertexBuffer: FloatBuffer, textureBuffer: FloatBuffer)

    /** Called after the attributes and texture are bound, right before the quad is drawn. */
    open fun onDrawArraysPre() {
    }

    fun runPendingTasks() {
        while (true) {
            val task = synchronized(pendingTasks) { pendingTasks.poll() } ?: return
            task.run()
        }
    }

    fun runOnDraw(task: Runnable) {
        synchronized(pendingTasks) { pendingTasks.add(task) }
    }

    /** Uploads the values to the float-array uniform at location on the next draw. */
    fun setFloatArray(location: Int, values: FloatArray) {
        runOnDraw {
            GLES20.glUseProgram(handle)
            GLES20.glUniform1fv(location, values.size, FloatBuffer.wrap(values))
        }
    }
}
