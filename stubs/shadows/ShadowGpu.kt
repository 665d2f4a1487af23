// Stand-in for the device's GPU: Mesa's software GLES through LWJGL.
package shadows

import android.app.ActivityManager
import android.content.pm.ConfigurationInfo
import android.graphics.Bitmap
import android.opengl.GLES20
import android.opengl.GLUtils
import java.nio.Buffer
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import java.nio.IntBuffer
import java.nio.ShortBuffer
import org.lwjgl.egl.EGL
import org.lwjgl.opengles.GLES
import org.lwjgl.opengles.GLESCapabilities
import org.lwjgl.system.JNI
import org.lwjgl.system.MemoryUtil
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowActivityManager
import org.lwjgl.egl.EGL10 as Egl
import org.lwjgl.opengles.GLES20 as Gles

/**
 * Stand-in for the device's GPU: the host's Mesa (libEGL, libGLESv2, software rendering) through LWJGL's EGL and
 * OpenGL ES bindings, on one surfaceless EGL display (EGL_MESA_platform_surfaceless). The host has no window system,
 * so every surface is a pbuffer: configs are chosen among pbuffer configs. Android's EGL10 (`EGLContext.getEGL()`,
 * javax classes that Robolectric loads outside its sandbox, so no shadow reaches them) is `EGLImpl.kt` beside this
 * file; this object and LWJGL are loaded outside the sandbox too (AppTestRunner), so that it and the shadows below
 * share one display and one loaded native library.
 */
object Gpu {
    private const val PLATFORM_SURFACELESS_MESA = 0x31DD
    private const val SURFACE_TYPE = 0x3033
    private const val PBUFFER_BIT = 0x0001

    /** The display every eglGetDisplay answers, made and initialised once per run. */
    val display: Long by lazy {
        val d = JNI.callPPP(PLATFORM_SURFACELESS_MESA, 0L, 0L, EGL.getCapabilities().eglGetPlatformDisplayEXT)
        check(d != 0L && Egl.eglInitialize(d, IntArray(1), IntArray(1))) { "no surfaceless EGL display" }
        d
    }

    /**
     * The GL entry points, taken once from a context of this display's; every thread uses them (the same driver answers
     * every context), so that a call with no context current does nothing, as on a device, instead of stopping the JVM.
     */
    private val capabilities: GLESCapabilities by lazy {
        val config = org.lwjgl.PointerBuffer.allocateDirect(1)
        Egl.eglChooseConfig(display, pbufferConfig(intArrayOf(0x3040, 4, Egl.EGL_NONE)), config, IntArray(1))
        org.lwjgl.egl.EGL12.eglBindAPI(org.lwjgl.egl.EGL14.EGL_OPENGL_ES_API)
        val context = Egl.eglCreateContext(display, config[0], 0L, intArrayOf(0x3098, 2, Egl.EGL_NONE))
        val surface = Egl.eglCreatePbufferSurface(display, config[0], intArrayOf(Egl.EGL_WIDTH, 1, Egl.EGL_HEIGHT, 1, Egl.EGL_NONE))
        Egl.eglMakeCurrent(display, surface, surface, context)
        GLES.createCapabilities().also {
            Egl.eglMakeCurrent(display, 0L, 0L, 0L)
            Egl.eglDestroySurface(display, surface)
            Egl.eglDestroyContext(display, context)
        }
    }
    private val threadReady = ThreadLocal<Boolean>()

    /** The GL entry points for the calling thread. */
    fun gl() {
        if (threadReady.get() == true) return
        val caps = capabilities
        GLES.setCapabilities(caps)
        threadReady.set(true)
    }

    /** The attribute list with the surface type asked for made a pbuffer. */
    fun pbufferConfig(attribs: IntArray?): IntArray {
        val out = ArrayList<Int>()
        var i = 0
        while (attribs != null && i + 1 < attribs.size && attribs[i] != Egl.EGL_NONE) {
            if (attribs[i] != SURFACE_TYPE) out += listOf(attribs[i], attribs[i + 1])
            i += 2
        }
        return (out + listOf(SURFACE_TYPE, PBUFFER_BIT, Egl.EGL_NONE)).toIntArray()
    }

    /** [block] with the address of a buffer's remaining elements, copied to native memory when it is on the heap. */
    inline fun <T> at(b: Buffer?, block: (Long) -> T): T {
        if (b == null || b.isDirect) return block(if (b == null) 0L else MemoryUtil.memAddress(b))
        val copy = heapCopy(b)
        try {
            return block(MemoryUtil.memAddress(copy))
        } finally {
            java.lang.ref.Reference.reachabilityFence(copy)
        }
    }

    fun size(b: Buffer) = when (b) {
        is ByteBuffer -> 1
        is ShortBuffer -> 2
        else -> 4
    }

    /** A direct copy of a heap buffer's remaining elements (kept by the caller while GL may read it). */
    fun heapCopy(b: Buffer): ByteBuffer {
        val out = ByteBuffer.allocateDirect(b.remaining() * size(b)).order(ByteOrder.nativeOrder())
        when (b) {
            is ByteBuffer -> out.put(b.duplicate())
            is FloatBuffer -> out.asFloatBuffer().put(b.duplicate())
            is IntBuffer -> out.asIntBuffer().put(b.duplicate())
            is ShortBuffer -> out.asShortBuffer().put(b.duplicate())
        }
        return out.rewind() as ByteBuffer
    }
}

/** Android's GLES20 entry points that the app calls, handed to Mesa's OpenGL ES (replaces Robolectric's ShadowGLES20). */
@Implements(GLES20::class)
class ShadowGLES20 {
    companion object {
        /** The heap copies of vertex arrays, kept while GL may read them (until the next pointer for the index). */
        private val attribArrays = ThreadLocal.withInitial { HashMap<Int, Buffer>() }

        private fun ints(n: Int, out: IntArray, offset: Int, call: (IntArray) -> Unit) {
            val a = IntArray(n)
            call(a)
            System.arraycopy(a, 0, out, offset, n)
        }

        private fun floats(v: FloatArray, offset: Int, n: Int) = v.copyOfRange(offset, offset + n)

        @JvmStatic @Implementation fun glActiveTexture(texture: Int) { Gpu.gl(); Gles.glActiveTexture(texture) }
        @JvmStatic @Implementation fun glAttachShader(program: Int, shader: Int) { Gpu.gl(); Gles.glAttachShader(program, shader) }
        @JvmStatic @Implementation fun glBindFramebuffer(target: Int, framebuffer: Int) { Gpu.gl(); Gles.glBindFramebuffer(target, framebuffer) }
        @JvmStatic @Implementation fun glBindTexture(target: Int, texture: Int) { Gpu.gl(); Gles.glBindTexture(target, texture) }
        @JvmStatic @Implementation fun glBlendFunc(s: Int, d: Int) { Gpu.gl(); Gles.glBlendFunc(s, d) }
        @JvmStatic @Implementation fun glClear(mask: Int) { Gpu.gl(); Gles.glClear(mask) }
        @JvmStatic @Implementation fun glClearColor(r: Float, g: Float, b: Float, a: Float) { Gpu.gl(); Gles.glClearColor(r, g, b, a) }
        @JvmStatic @Implementation fun glCompileShader(shader: Int) { Gpu.gl(); Gles.glCompileShader(shader) }
        @JvmStatic @Implementation fun glCreateProgram(): Int { Gpu.gl(); return Gles.glCreateProgram() }
        @JvmStatic @Implementation fun glCreateShader(type: Int): Int { Gpu.gl(); return Gles.glCreateShader(type) }
        @JvmStatic @Implementation fun glDeleteProgram(program: Int) { Gpu.gl(); Gles.glDeleteProgram(program) }
        @JvmStatic @Implementation fun glDeleteShader(shader: Int) { Gpu.gl(); Gles.glDeleteShader(shader) }
        @JvmStatic @Implementation fun glDeleteFramebuffers(n: Int, a: IntArray, offset: Int) { Gpu.gl(); Gles.glDeleteFramebuffers(a.copyOfRange(offset, offset + n)) }
        @JvmStatic @Implementation fun glDeleteRenderbuffers(n: Int, a: IntArray, offset: Int) { Gpu.gl(); Gles.glDeleteRenderbuffers(a.copyOfRange(offset, offset + n)) }
        @JvmStatic @Implementation fun glDeleteTextures(n: Int, a: IntArray, offset: Int) { Gpu.gl(); Gles.glDeleteTextures(a.copyOfRange(offset, offset + n)) }
        @JvmStatic @Implementation fun glDisable(cap: Int) { Gpu.gl(); Gles.glDisable(cap) }
        @JvmStatic @Implementation fun glEnable(cap: Int) { Gpu.gl(); Gles.glEnable(cap) }
        @JvmStatic @Implementation fun glDisableVertexAttribArray(index: Int) { Gpu.gl(); Gles.glDisableVertexAttribArray(index) }
        @JvmStatic @Implementation fun glEnableVertexAttribArray(index: Int) { Gpu.gl(); Gles.glEnableVertexAttribArray(index) }
        @JvmStatic @Implementation fun glDrawArrays(mode: Int, first: Int, count: Int) { Gpu.gl(); Gles.glDrawArrays(mode, first, count) }
        @JvmStatic @Implementation fun glFramebufferTexture2D(target: Int, attachment: Int, textarget: Int, texture: Int, level: Int) {
            Gpu.gl(); Gles.glFramebufferTexture2D(target, attachment, textarget, texture, level)
        }
        @JvmStatic @Implementation fun glGenFramebuffers(n: Int, a: IntArray, offset: Int) { Gpu.gl(); ints(n, a, offset) { Gles.glGenFramebuffers(it) } }
        @JvmStatic @Implementation fun glGenTextures(n: Int, a: IntArray, offset: Int) { Gpu.gl(); ints(n, a, offset) { Gles.glGenTextures(it) } }
        @JvmStatic @Implementation fun glGetAttribLocation(program: Int, name: String): Int { Gpu.gl(); return Gles.glGetAttribLocation(program, name) }
        @JvmStatic @Implementation fun glGetUniformLocation(program: Int, name: String): Int { Gpu.gl(); return Gles.glGetUniformLocation(program, name) }
        @JvmStatic @Implementation fun glGetError(): Int { Gpu.gl(); return Gles.glGetError() }
        @JvmStatic @Implementation fun glGetIntegerv(pname: Int, a: IntArray, offset: Int) {
            Gpu.gl(); val v = IntArray(16); Gles.glGetIntegerv(pname, v); System.arraycopy(v, 0, a, offset, minOf(16, a.size - offset))
        }
        @JvmStatic @Implementation fun glGetProgramiv(program: Int, pname: Int, a: IntArray, offset: Int) { Gpu.gl(); ints(1, a, offset) { Gles.glGetProgramiv(program, pname, it) } }
        @JvmStatic @Implementation fun glGetShaderiv(shader: Int, pname: Int, a: IntArray, offset: Int) { Gpu.gl(); ints(1, a, offset) { Gles.glGetShaderiv(shader, pname, it) } }
        @JvmStatic @Implementation fun glGetProgramInfoLog(program: Int): String { Gpu.gl(); return Gles.glGetProgramInfoLog(program) }
        @JvmStatic @Implementation fun glGetShaderInfoLog(shader: Int): String { Gpu.gl(); return Gles.glGetShaderInfoLog(shader) }
        @JvmStatic @Implementation fun glLinkProgram(program: Int) { Gpu.gl(); Gles.glLinkProgram(program) }
        @JvmStatic @Implementation fun glPixelStorei(pname: Int, param: Int) { Gpu.gl(); Gles.glPixelStorei(pname, param) }
        @JvmStatic @Implementation fun glShaderSource(shader: Int, source: String) { Gpu.gl(); Gles.glShaderSource(shader, source) }
        @JvmStatic @Implementation fun glTexParameterf(target: Int, pname: Int, param: Float) { Gpu.gl(); Gles.glTexParameterf(target, pname, param) }
        @JvmStatic @Implementation fun glTexParameteri(target: Int, pname: Int, param: Int) { Gpu.gl(); Gles.glTexParameteri(target, pname, param) }
        @JvmStatic @Implementation fun glUseProgram(program: Int) { Gpu.gl(); Gles.glUseProgram(program) }
        @JvmStatic @Implementation fun glViewport(x: Int, y: Int, w: Int, h: Int) { Gpu.gl(); Gles.glViewport(x, y, w, h) }
        @JvmStatic @Implementation fun glUniform1i(location: Int, x: Int) { Gpu.gl(); Gles.glUniform1i(location, x) }
        @JvmStatic @Implementation fun glUniform1f(location: Int, x: Float) { Gpu.gl(); Gles.glUniform1f(location, x) }
        @JvmStatic @Implementation fun glUniform2f(location: Int, x: Float, y: Float) { Gpu.gl(); Gles.glUniform2f(location, x, y) }
        @JvmStatic @Implementation fun glUniform3f(location: Int, x: Float, y: Float, z: Float) { Gpu.gl(); Gles.glUniform3f(location, x, y, z) }
        @JvmStatic @Implementation fun glUniform4f(location: Int, x: Float, y: Float, z: Float, w: Float) { Gpu.gl(); Gles.glUniform4f(location, x, y, z, w) }
        @JvmStatic @Implementation fun glUniform1fv(location: Int, count: Int, v: FloatBuffer) { Gpu.gl(); Gpu.at(v) { Gles.nglUniform1fv(location, count, it) } }
        @JvmStatic @Implementation fun glUniform2fv(location: Int, count: Int, v: FloatBuffer) { Gpu.gl(); Gpu.at(v) { Gles.nglUniform2fv(location, count, it) } }
        @JvmStatic @Implementation fun glUniform3fv(location: Int, count: Int, v: FloatBuffer) { Gpu.gl(); Gpu.at(v) { Gles.nglUniform3fv(location, count, it) } }
        @JvmStatic @Implementation fun glUniform4fv(location: Int, count: Int, v: FloatBuffer) { Gpu.gl(); Gpu.at(v) { Gles.nglUniform4fv(location, count, it) } }
        @JvmStatic @Implementation fun glUniform2fv(location: Int, count: Int, v: FloatArray, offset: Int) { Gpu.gl(); Gles.glUniform2fv(location, floats(v, offset, 2 * count)) }
        @JvmStatic @Implementation fun glUniform4fv(location: Int, count: Int, v: FloatArray, offset: Int) { Gpu.gl(); Gles.glUniform4fv(location, floats(v, offset, 4 * count)) }
        @JvmStatic @Implementation fun glUniformMatrix3fv(location: Int, count: Int, transpose: Boolean, v: FloatArray, offset: Int) {
            Gpu.gl(); Gles.glUniformMatrix3fv(location, transpose, floats(v, offset, 9 * count))
        }
        @JvmStatic @Implementation fun glUniformMatrix4fv(location: Int, count: Int, transpose: Boolean, v: FloatArray, offset: Int) {
            Gpu.gl(); Gles.glUniformMatrix4fv(location, transpose, floats(v, offset, 16 * count))
        }
        @JvmStatic @Implementation fun glVertexAttribPointer(index: Int, size: Int, type: Int, normalized: Boolean, stride: Int, ptr: Buffer) {
            Gpu.gl()
            val kept = if (ptr.isDirect) ptr else Gpu.heapCopy(ptr)
            attribArrays.get()[index] = kept
            Gles.nglVertexAttribPointer(index, size, type, normalized, stride, MemoryUtil.memAddress(kept))
        }
        @JvmStatic @Implementation fun glTexImage2D(target: Int, level: Int, internalformat: Int, w: Int, h: Int, border: Int, format: Int, type: Int, pixels: Buffer?) {
            Gpu.gl(); Gpu.at(pixels) { Gles.nglTexImage2D(target, level, internalformat, w, h, border, format, type, it) }
        }
        @JvmStatic @Implementation fun glTexSubImage2D(target: Int, level: Int, x: Int, y: Int, w: Int, h: Int, format: Int, type: Int, pixels: Buffer) {
            Gpu.gl(); Gpu.at(pixels) { Gles.nglTexSubImage2D(target, level, x, y, w, h, format, type, it) }
        }
        /**
         * Whether this host's bitmaps hold their bytes as B, G, R, A (a device's hold R, G, B, A, the order of GL_RGBA):
         * RGBA pixels read back are put in the bitmaps' order, so that `Bitmap.copyPixelsFromBuffer` sees what it sees
         * on a device.
         */
        internal val bitmapsBgra by lazy {
            val probe = ByteBuffer.allocate(4)
            Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).apply { eraseColor(0xFFFF0000.toInt()) }.copyPixelsToBuffer(probe)
            probe.get(0).toInt() == 0
        }

        @JvmStatic @Implementation fun glReadPixels(x: Int, y: Int, w: Int, h: Int, format: Int, type: Int, pixels: Buffer) {
            Gpu.gl()
            val read = if (pixels.isDirect) pixels else ByteBuffer.allocateDirect(pixels.remaining() * Gpu.size(pixels)).order(ByteOrder.nativeOrder())
            Gles.nglReadPixels(x, y, w, h, format, type, MemoryUtil.memAddress(read))
            if (format == Gles.GL_RGBA && type == Gles.GL_UNSIGNED_BYTE && bitmapsBgra) {
                val bytes = MemoryUtil.memByteBuffer(MemoryUtil.memAddress(read), w * h * 4)
                for (i in 0 until w * h * 4 step 4) {
                    val r = bytes.get(i)
                    bytes.put(i, bytes.get(i + 2)).put(i + 2, r)
                }
            }
            if (read === pixels) return
            read as ByteBuffer
            when (pixels) {
                is ByteBuffer -> pixels.duplicate().put(read)
                is IntBuffer -> pixels.duplicate().put(read.asIntBuffer())
                else -> throw IllegalArgumentException("glReadPixels into ${pixels.javaClass}")
            }
        }
    }
}

/** Android's GLUtils uploads of a Bitmap (native in the framework): the bitmap's pixels as RGBA bytes. */
@Implements(GLUtils::class)
class ShadowGLUtils {
    companion object {
        /** The bitmap's pixels as GL_RGBA bytes, premultiplied as a device's bitmap memory holds them. */
        fun rgba(bitmap: Bitmap): ByteBuffer {
            val pixels = IntArray(bitmap.width * bitmap.height)
            bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
            val out = ByteBuffer.allocateDirect(pixels.size * 4)
            for (p in pixels) {
                val a = p ushr 24
                out.put(((p shr 16 and 255) * a / 255).toByte()).put(((p shr 8 and 255) * a / 255).toByte())
                    .put(((p and 255) * a / 255).toByte()).put(a.toByte())
            }
            return out.rewind() as ByteBuffer
        }

        @JvmStatic @Implementation
        protected fun native_texImage2D(target: Int, level: Int, internalformat: Int, bitmap: Bitmap, type: Int, border: Int): Int {
            Gpu.gl()
            val format = if (internalformat < 0) Gles.GL_RGBA else internalformat
            Gles.glTexImage2D(target, level, format, bitmap.width, bitmap.height, border, Gles.GL_RGBA, Gles.GL_UNSIGNED_BYTE, rgba(bitmap))
            return 0
        }

        @JvmStatic @Implementation
        protected fun native_texSubImage2D(target: Int, level: Int, x: Int, y: Int, bitmap: Bitmap, format: Int, type: Int): Int {
            Gpu.gl()
            Gles.glTexSubImage2D(target, level, x, y, bitmap.width, bitmap.height, Gles.GL_RGBA, Gles.GL_UNSIGNED_BYTE, rgba(bitmap))
            return 0
        }
    }
}

/**
 * The device's answer to which OpenGL ES it offers (`ActivityManager.getDeviceConfigurationInfo`, which GPUImage asks
 * before it renders): 2.0, the version of the GPU stand-in's contexts, unless a test sets another configuration.
 * Robolectric's own [ShadowActivityManager] answers the rest.
 */
@Implements(ActivityManager::class)
class ShadowGpuActivityManager : ShadowActivityManager() {
    @Implementation
    override fun getDeviceConfigurationInfo(): ConfigurationInfo =
        super.getDeviceConfigurationInfo().apply { if (reqGlEsVersion == 0) reqGlEsVersion = 0x20000 }
}
