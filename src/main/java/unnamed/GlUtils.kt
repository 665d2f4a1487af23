package unnamed

import android.app.ActivityManager
import android.content.Context
import android.graphics.Bitmap
import android.opengl.GLES20
import android.opengl.GLUtils
import android.opengl.Matrix

/**
 * GL helpers of the renderers: the GLES version to ask for, textures, programs and the matrix that
 * fits a frame into a view.
 */
object GlUtils {

    private const val TAG = "KIT_GlUtil"

    @JvmField
    val IDENTITY_MATRIX: FloatArray = FloatArray(16).also { Matrix.setIdentityM(it, 0) }

    /** 3 where the device supports GLES 3.0, otherwise 2. */
    @JvmStatic
    fun glVersion(context: Context): Int {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        return if (am.deviceConfigurationInfo.reqGlEsVersion >= 0x30000) 3 else 2
    }

    /** A new texture bound to [target] (e.g. GL_TEXTURE_EXTERNAL_OES), linear and clamped. */
    @JvmStatic
    fun createTexture(target: Int): Int {
        val ids = IntArray(1)
        GLES20.glGenTextures(1, ids, 0)
        GLES20.glBindTexture(target, ids[0])
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR.toFloat())
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR.toFloat())
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE)
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE)
        return ids[0]
    }

    /** A new 2D texture holding [bitmap]'s pixels. */
    @JvmStatic
    fun createTexture(bitmap: Bitmap): Int {
        val id = createTexture(GLES20.GL_TEXTURE_2D)
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)
        return id
    }

    @JvmStatic
    fun deleteTextures(ids: IntArray) {
        GLES20.glDeleteTextures(ids.size, ids, 0)
    }

    /** Compiles and links the two shaders; 0 when either fails. */
    @JvmStatic
    fun createProgram(vertexShader: String, fragmentShader: String): Int {
        val vs = loadShader(GLES20.GL_VERTEX_SHADER, vertexShader)
        val fs = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader)
        if (vs == 0 || fs == 0) {
            GLES20.glDeleteShader(vs)
            GLES20.glDeleteShader(fs)
            return 0
        }
        val program = GLES20.glCreateProgram()
        GLES20.glAttachShader(program, vs)
        GLES20.glAttachShader(program, fs)
        GLES20.glLinkProgram(program)
        val status = IntArray(1)
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0)
        GLES20.glDeleteShader(vs)
        GLES20.glDeleteShader(fs)
        if (status[0] != GLES20.GL_TRUE) {
            Logger8.error(TAG, "link program failed: ${GLES20.glGetProgramInfoLog(program)}")
            GLES20.glDeleteProgram(program)
            return 0
        }
        return program
    }

    private fun loadShader(type: Int, source: String): Int {
        val shader = GLES20.glCreateShader(type)
        GLES20.glShaderSource(shader, source)
        GLES20.glCompileShader(shader)
        val status = IntArray(1)
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0)
        if (status[0] == 0) {
            Logger8.error(TAG, "compile shader failed: ${GLES20.glGetShaderInfoLog(shader)}")
            GLES20.glDeleteShader(shader)
            return 0
        }
        return shader
    }

    /**
     * The matrix that shows an image of imageWidth x imageHeight centred in a view of viewWidth x
     * viewHeight, filling the view and cropping the overhang of the longer side.
     */
    @JvmStatic
    fun createMvpMatrix(viewWidth: Float, viewHeight: Float, imageWidth: Float, imageHeight: Float): FloatArray {
        val mvp = FloatArray(16)
        Matrix.setIdentityM(mvp, 0)
        if (viewWidth <= 0f || viewHeight <= 0f || imageWidth <= 0f || imageHeight <= 0f) return mvp
        val viewRatio = viewWidth / viewHeight
        val imageRatio = imageWidth / imageHeight
        if (imageRatio > viewRatio) {
            Matrix.scaleM(mvp, 0, imageRatio / viewRatio, 1f, 1f)
        } else {
            Matrix.scaleM(mvp, 0, 1f, viewRatio / imageRatio, 1f)
        }
        return mvp
    }

    @JvmStatic
    fun createMvpMatrix(viewWidth: Int, viewHeight: Int, imageWidth: Int, imageHeight: Int): FloatArray =
        createMvpMatrix(viewWidth.toFloat(), viewHeight.toFloat(), imageWidth.toFloat(), imageHeight.toFloat())
}
