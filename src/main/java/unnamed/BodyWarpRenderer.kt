/*
 * Holds one GL program plus state the callers set. initialize builds the program and reads its
 * attribute and uniform locations, setSize and setEffects choose the mesh, resize sets the
 * viewport, and draw renders the given texture. draw does nothing until initialize has succeeded,
 * and again after release until initialize runs anew. Vertex data goes through two direct buffers
 * that fillBuffers refills on every draw.
 */
package unnamed

import android.opengl.GLES20
import androidx.annotation.WorkerThread
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer

/**
 * Draws a texture through the body-warp mesh: [FieldMaskRenderer] turns the shaping effects into a
 * [BodyWarpMesh] for the source size, and each mesh cell is drawn as two triangles sampling the
 * texture at the warped coordinates. Without a mesh (no effects) the texture is drawn unchanged.
 * GL calls must run on the GL thread; [upload] may run on a worker thread to fill the field cache.
 */
class BodyWarpRenderer(options: WarpOptions = WarpOptions()) {
    /**
     * upload fills this renderer's cache on a worker thread, draw asks it for the mesh on the GL
     * thread, and release resets it.
     */
    private val fieldRenderer = FieldMaskRenderer(options)

    /**
     * Zero means no program. initialize and draw both test it, so initialize builds only once
     * until release clears it.
     */
    private var program = 0
    private var positionHandle = 0
    private var texCoordHandle = 0
    private var textureHandle = 0

    /**
     * If either dimension is zero, draw skips the mesh and draws the texture unwarped.
     */
    private var sourceWidth = 0
    private var sourceHeight = 0
    private var effects: List<BodyShapingEffect> = emptyList()
    /**
     * While either output dimension is zero, draw leaves the current viewport as it is.
     */
    private var outputWidth = 0
    private var outputHeight = 0

    /**
     * These start empty and are reused across draws. fillBuffers replaces them only when a mesh
     * needs more room.
     */
    private var positions: FloatBuffer = floatBuffer(0)
    private var texCoords: FloatBuffer = floatBuffer(0)

    fun initialize() {
        if (program != 0) return
        program = buildProgram(VERTEX_SHADER, FRAGMENT_SHADER)
        positionHandle = GLES20.glGetAttribLocation(program, "aPosition")
        texCoordHandle = GLES20.glGetAttribLocation(program, "aTexCoord")
        textureHandle = GLES20.glGetUniformLocation(program, "uTexture")
    }

    fun release() {
        if (program != 0) {
            GLES20.glDeleteProgram(program)
            program = 0
        }
        fieldRenderer.reset()
    }

    /** The size of the source image the effects' landmarks refer to. */
    fun setSize(width: Int, height: Int) {
        sourceWidth = width
        sourceHeight = height
    }

    fun setEffects(effects: List<BodyShapingEffect>) {
        this.effects = effects
    }

    /** The renderer draws into the whole output, so it follows every output size change. */
    fun needsResize(): Boolean = true

    fun resize(width: Int, height: Int) {
        outputWidth = width
        outputHeight = height
    }

    /** Fills the field cache for these effects ahead of drawing. */
    @WorkerThread
    fun upload(width: Int, height: Int, items: Iterable<BodyShapingEffect>) {
        fieldRenderer.updateCache(width, height, items)
    }

    fun draw(textureId: Int) {
        if (program == 0) return
        // A mesh is asked for only when there is a source size and at least one effect.
        val mesh = if (sourceWidth > 0 && sourceHeight > 0 && effects.isNotEmpty()) {
            fieldRenderer.renderMask(sourceWidth, sourceHeight, effects)
        } else {
            null
        }
        // Without a mesh this writes one quad of 6 vertices over the whole viewport, with texture
        // coordinates from 0 to 1.
        val vertexCount = fillBuffers(mesh)

        GLES20.glUseProgram(program)
        if (outputWidth > 0 && outputHeight > 0) GLES20.glViewport(0, 0, outputWidth, outputHeight)
        GLES20.glClearColor(0f, 0f, 0f, 0f)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)

        // glVertexAttribPointer reads from the buffer's current position, which fillBuffers left
        // at the end of the data.
        positions.position(0)
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 0, positions)
        GLES20.glEnableVertexAttribArray(positionHandle)
        texCoords.position(0)
        GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 0, texCoords)
        GLES20.glEnableVertexAttribArray(texCoordHandle)

        // Texture unit 0 gets the texture, and the sampler uniform is set to 0 to match.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId)
        GLES20.glUniform1i(textureHandle, 0)

        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, vertexCount)

        // Disables the attributes and unbinds the texture so later GL work does not inherit this
        // state.
        GLES20.glDisableVertexAttribArray(positionHandle)
        GLES20.glDisableVertexAttribArray(texCoordHandle)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)
    }

    /**
     * Writes two triangles per mesh cell: positions on the regular grid (clip space, image top at
     * the top), texture coordinates at the cell corners' warped sample coordinates. Returns the
     * vertex count.
     */
    private fun fillBuffers(mesh: BodyWarpMesh?): Int {
        // With no mesh, a 2x2 grid of corners gives a single cell.
        val columns = mesh?.columns ?: 2
        val rows = mesh?.rows ?: 2
        val samples = mesh?.sampleCoordinates
        // Six vertices per cell. For example, a 3x3 mesh has 2x2 cells, so 24 vertices and 48
        // floats per buffer.
        val vertexCount = (columns - 1) * (rows - 1) * 6
        // Buffers only grow. A smaller mesh reuses the larger buffers, and the returned count
        // limits what glDrawArrays reads.
        if (positions.capacity() < vertexCount * 2) {
            positions = floatBuffer(vertexCount * 2)
            texCoords = floatBuffer(vertexCount * 2)
        }
        positions.clear()
        texCoords.clear()
        // Column and row offsets for two triangles per cell: (0,0),(1,0),(0,1), then
        // (1,0),(1,1),(0,1).
        val corners = intArrayOf(0, 0, 1, 0, 0, 1, 1, 0, 1, 1, 0, 1)
        for (r in 0 until rows - 1) {
            for (c in 0 until columns - 1) {
                for (k in corners.indices step 2) {
                    val col = c + corners[k]
                    val row = r + corners[k + 1]
                    // u and v run from 0 to 1 across the grid. The position maps them to x = 2u-1
                    // and y = 1-2v, so row 0 lands at the clip top. With 3 columns, col 1 gives u
                    // = 0.5 and x = 0.
                    val u = col.toFloat() / (columns - 1)
                    val v = row.toFloat() / (rows - 1)
                    positions.put(u * 2f - 1f).put(1f - v * 2f)
                    if (samples != null) {
                        // Samples are row-major x,y pairs. For example, row 1, col 2 of 3 columns
                        // starts at index (1*3+2)*2 = 10.
                        val i = (row * columns + col) * 2
                        texCoords.put(samples[i]).put(samples[i + 1])
                    } else {
                        // Without samples the texture is read at the grid coordinates, so v = 0,
                        // the texture's first row, is drawn at the top.
                        texCoords.put(u).put(v)
                    }
                }
            }
        }
        return vertexCount
    }

    companion object {
        private const val VERTEX_SHADER = """
            attribute vec2 aPosition;
            attribute vec2 aTexCoord;
            varying vec2 vTexCoord;
            void main() {
                gl_Position = vec4(aPosition, 0.0, 1.0);
                vTexCoord = aTexCoord;
            }
        """

        private const val FRAGMENT_SHADER = """
            precision mediump float;
            varying vec2 vTexCoord;
            uniform sampler2D uTexture;
            void main() {
                gl_FragColor = texture2D(uTexture, vTexCoord);
            }
        """

        /**
         * 4 bytes per float. GL reads vertex data from a direct buffer in native byte order.
         */
        private fun floatBuffer(size: Int): FloatBuffer =
            ByteBuffer.allocateDirect(size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer()

        /**
         * The shaders can be deleted right after linking because the attached program keeps them
         * until it is deleted itself. A failed link deletes the program and throws with its log.
         */
        private fun buildProgram(vertexSource: String, fragmentSource: String): Int {
            val vertex = compileShader(GLES20.GL_VERTEX_SHADER, vertexSource)
            val fragment = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource)
            val program = GLES20.glCreateProgram()
            GLES20.glAttachShader(program, vertex)
            GLES20.glAttachShader(program, fragment)
            GLES20.glLinkProgram(program)
            GLES20.glDeleteShader(vertex)
            GLES20.glDeleteShader(fragment)
            val status = IntArray(1)
            GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0)
            if (status[0] == 0) {
                val log = GLES20.glGetProgramInfoLog(program)
                GLES20.glDeleteProgram(program)
                throw IllegalStateException("body warp program link failed: $log")
            }
            return program
        }

        /**
         * A failed compile deletes the shader and throws, so initialize leaves program at 0.
         */
        private fun compileShader(type: Int, source: String): Int {
            val shader = GLES20.glCreateShader(type)
            GLES20.glShaderSource(shader, source)
            GLES20.glCompileShader(shader)
            val status = IntArray(1)
            GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0)
            if (status[0] == 0) {
                val log = GLES20.glGetShaderInfoLog(shader)
                GLES20.glDeleteShader(shader)
                throw IllegalStateException("body warp shader compile failed: $log")
            }
            return shader
        }
    }
}
